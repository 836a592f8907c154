// Stand-in for the second operator's billing SDK: its ids and charge parameters. It sends nothing
// itself and reaches no network.
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class SinaSms {
	public SinaSms(MIDlet midlet) {
	}

	/** {prefix of the message, suffix of the address} for a fee in yuan. */
	public String[] getChargeParams(int fee) {
		return new String[] { "SF" + fee, "" };
	}

	public String getAppId() {
		return "A01";
	}

	public String getChannelId() {
		return "C02";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDeviceId() {
		return "D02";
	}
}
