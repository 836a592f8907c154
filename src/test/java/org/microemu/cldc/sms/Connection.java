package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * An "sms" protocol for the tests alone (MicroEmulator looks it up by this name). Closed unless a
 * test opens it; then it records each address and text it sends.
 */
public class Connection implements ConnectionImplementation, MessageConnection {
	public static boolean open;
	public static Vector sent = new Vector();
	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		if (!open)
			throw new ConnectionNotFoundException(name);
		Connection c = new Connection();
		c.address = name;
		return c;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) {
		sent.addElement(address + "|" + ((Text) msg).text);
	}

	public void close() {
	}

	static class Text implements TextMessage {
		String text;

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
