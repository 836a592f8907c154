package unnamed;

import javax.microedition.rms.RecordStore;

/** Keeps a number under a name in its own record store. */
public final class Records {
	public static void save(String name, int value) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			byte[] b = { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
			if (rs.getNumRecords() == 0)
				rs.addRecord(b, 0, 4);
			else
				rs.setRecord(1, b, 0, 4);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
