/*
 * Holds one stored record and static helpers over Vectors of them. Equality compares type, slot
 * and normalized key and ignores label and payload, so the Vector contains and removeElement calls
 * in removeFirstFrom match records by that identity.
 */
package unnamed;

import java.util.Vector;

public class StoredRecord {
	public byte[] payload;
	public String key;
	public int type;
	public int slot;
	public String label;

	/**
	 * Checks whether two records have same key, type and slot.
	 */
	public boolean equals(Object o) {
		if (o != null && o instanceof StoredRecord) {
			StoredRecord record = (StoredRecord) o;
			if (record.type == this.type
					&& record.slot == this.slot
					&& AppController.normalize(record.key).equals(AppController.normalize(this.key))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares dates split into high and low ints, and the low part only breaks a tie: (1,5)
	 * against (1,3) gives true, and equal dates give false.
	 */
	public static boolean isLaterThan(int dateHigh, int dateLow, int dateHigh2, int dateLow2) {
		if (dateHigh > dateHigh2 || (dateHigh == dateHigh2 && dateLow > dateLow2)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null rather than an empty Vector when no record has a null payload and an empty
	 * label.
	 */
	public static Vector selectUnlabeled(Vector records) {
		Vector targetRecords = null;
		for (int i = 0; i < records.size(); i++) {
			StoredRecord record = (StoredRecord) records.elementAt(i);
			if (record.payload == null && record.label.equals("")) {
				if (targetRecords == null) {
					targetRecords = new Vector();
				}
				targetRecords.addElement(record);
			}
		}
		return targetRecords;
	}

	/**
	 * Deletes first <nmax> items of <targetRecords> from <records> vector.
	 * Uses contains to find targetRecord.
	 */
	public static void removeFirstFrom(Vector records, Vector targetRecords, int nmax) {
		// nmax must not exceed targetRecords.size(), or elementAt throws.
		for (int i = 0; i < nmax; i++) {
			StoredRecord record = (StoredRecord) targetRecords.elementAt(i);
			if (records.contains(record)) {
				records.removeElement(record);
			}
		}
	}

	public StoredRecord(int type, int slot, String key, String label, byte[] payload) {
		this.type = type;
		this.slot = slot;
		this.key = key;
		this.label = label;
		this.payload = payload;
	}
}
