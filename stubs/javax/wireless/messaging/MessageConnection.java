// Stand-in for the JSR-120 (Wireless Messaging API) type the payment menu compiles against. The
// emulator has no "sms" protocol, so Connector.open("sms://...") fails there.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
