// Stand-in for the JSR-120 (Wireless Messaging API) type the payment menu compiles against; the
// emulator does not serve this API.
package javax.wireless.messaging;

public interface Message {
}
