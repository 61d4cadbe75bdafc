/*
 * Decodes one message from a PacketBuffer: a long id resolved to actor, then fields chosen by a
 * kind byte. Also saves and loads byte arrays in a MIDP RecordStore, where a record's first byte
 * is its key. writeRecord replaces the first record whose first byte matches the key or else adds
 * a new one. readRecord returns the matching record with the key byte removed.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveData {
	public GameObject actor;
	public int kind;
	public int code;
	public int param1;
	public int param2;
	public String text;

	/**
	 * After the id and the kind: kinds 0 and 1 read a code byte, a 4-byte param1 and a param2
	 * byte; kind 2 reads the code only; kind 3 reads a code, a signed param1 and an unsigned
	 * param2; kind 4 reads text; kind 6 reads and drops a long. Fields that are not read stay 0 or
	 * null.
	 */
	public SaveData(PacketBuffer data) {
		actor = Hud.findById(data.getLong());
		kind = data.getByte();
		switch (kind) {
		case 0:
			code = data.getByte();
			param1 = data.getInt();
			param2 = data.getByte();
			break;
		case 1:
			code = data.getByte();
			param1 = data.getInt();
			param2 = data.getByte();
			break;
		case 2:
			code = data.getByte();
			break;
		case 3:
			code = data.getByte();
			param1 = data.getByte();
			param2 = data.getUnsignedByte();
			break;
		case 4:
			text = data.getString();
			break;
		case 5:
			// A negative code ends the message with no further fields.
			if ((code = data.getByte()) >= 0) {
				param1 = data.getByte();
				param2 = data.getUnsignedByte();
			}

			break;
		case 6:
			data.getLong();
			break;
		}
	}

	public SaveData() {
	}

	/**
	 * Saves the whole backing array, whose first byte serves as the record key.
	 */
	public static void saveBuffer(String path, PacketBuffer data) {
		writeRecord(path, data.toArray());
	}

	private static boolean writeRecord(String recordStoreName, byte[] buf) {
		RecordStore rs = null;
		try				
		{
			rs = RecordStore.openRecordStore(recordStoreName, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			int recordId = -1;
			while (re.hasNextElement()) {
				int nextId = re.nextRecordId();
				byte[] data = null;

				// Empty records are skipped. An empty buf throws at buf[0] and returns false
				// through the catch.
				if ((data = rs.getRecord(nextId)).length > 0 && data[0] == buf[0]) {
					recordId = nextId;
					break;
				}
			}
			re.destroy();
			re = null;
			
			if (recordId == -1) {
				rs.addRecord(buf, 0, buf.length);
			} else {
				rs.setRecord(recordId, buf, 0, buf.length);
			}
			return true;
		} catch (Exception ex) {
			return false;
		} finally {
			if ((rs) != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception ex) {
				}
			}
			rs = null;
		}
	}
	
	private static byte[] readRecord(String recordStoreName, int opcode) {
		RecordStore rs = null;
		byte[] result = null;
		try {
			// Opening with false fails for a store that does not exist, which returns null through
			// the catch.
			rs = RecordStore.openRecordStore(recordStoreName, false);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				byte[] data = null;
				// opcode is compared with a signed byte, so a value above 127 never matches.
				if ((data = re.nextRecord()).length > 0 && data[0] == opcode) {
					result = data;
					break;
				}
			}
			re.destroy();

			if (result != null) {
				// Removes the key byte; for example, a record [7, 1, 2] is returned as [1, 2].
				byte[] tmp = new byte[result.length - 1];
				System.arraycopy(result, 1, tmp, 0, result.length - 1);
				result = tmp;
			}
			return result;
		} catch (Exception ex) {
			return null;
		} finally {
			if ((rs) != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception ex) {
				}
			}

			rs = null;
		}
	}

	public static boolean loadInto(String path, int fid, PacketBuffer pbuf) {
		byte[] data;
		if ((data = readRecord(path, fid)) == null) {
			return false;
		}

		// A larger record replaces pbuf.data. Otherwise it is copied to the front of pbuf.data,
		// and the bytes after it, position and limit are left as they were.
		if (data.length > pbuf.data.length) {
			pbuf.data = data;
		} else {
			System.arraycopy(data, 0, pbuf.data, 0, data.length);
		}
		return true;
	}
}
