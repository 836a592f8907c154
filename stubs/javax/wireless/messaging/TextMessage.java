// Stand-in for the JSR-120 (Wireless Messaging API) type the payment menu compiles against.
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String data);
}
