// Stand-in for the first operator's billing SDK: its fee mode (system property "fee.mode": 1 plain
// SMS, 2 the second operator's SDK, else the first's), its ids and charge parameters, and the
// plain-mode entries ("do.N" = "text,number"). It sends nothing itself and reaches no network.
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class QqSms {
	public QqSms(MIDlet midlet) {
	}

	public static int getFeeMode() {
		String mode = System.getProperty("fee.mode");
		return mode == null ? 0 : Integer.parseInt(mode);
	}

	public static String getGameId() {
		return "G01";
	}

	public static String getChannelId() {
		return "C01";
	}

	public static String getDeviceId() {
		return "D01";
	}

	public static String getVersion() {
		return "1.0";
	}

	public static String getUserId() {
		return "U01";
	}

	/** {prefix of the message, suffix of the address} for a fee in yuan. */
	public static String[] getFeeParams(int fee) {
		return new String[] { "QF" + fee + " ", "" };
	}

	/** Plain-mode entry n (from 1): {text, number}, or null past the last. */
	public String[] getDoEntry(int n, int field) {
		String entry = System.getProperty("do." + n);
		if (entry == null)
			return null;
		int comma = entry.indexOf(',');
		return new String[] { entry.substring(0, comma), entry.substring(comma + 1) };
	}
}
