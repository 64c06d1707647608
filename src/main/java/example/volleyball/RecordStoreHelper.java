/*
 * Wraps one MIDP record store named at construction, keeping it open across calls and caching its
 * size and free space, plus its record count after a read. open must come before write or readAll,
 * which do nothing while the store is closed. Strings are stored in the platform default encoding
 * and read back in record id order. Exceptions are printed and swallowed.
 */
package example.volleyball;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStoreHelper {
	
	RecordStore store = null;
	String name;
	
	int recordCount = 0;
	int storeSize = 0;
	int availableBytes = 0;
	boolean loaded = false;
	boolean open = false;
	
	public RecordStoreHelper(String name) {
		this.name = name;
	}
	
	public final void open() {
		try {
			if (!open) {
				// Passing true creates the store if it does not exist yet.
				store = RecordStore.openRecordStore(name, true);
				open = true;
				storeSize = store.getSize();
				availableBytes = store.getSizeAvailable();
				System.out.println("Open " + name + ", Size " + storeSize);
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	public final void close() {
		try {
			if (open) {
				System.out.println("Close " + name);
				open = false;
				// Sizes are cached before closeRecordStore, after which the store can no longer be
				// queried.
				storeSize = store.getSize();
				availableBytes = store.getSizeAvailable();
				store.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	public final void write(String s) {

		byte[] record = s.getBytes();
		
		try {
			if (open) {
				System.out.println("Write " + s);				
				store.addRecord(record, 0, record.length);
				storeSize = store.getSize();
				availableBytes = store.getSizeAvailable();
			}
		} catch (RecordStoreException ex) {
			System.out.println(ex.toString());
		}
	}
	
	public final String[] readAll() {
		
		String[] out = null;
		
		try {
			
			// Closed store gives null, as does an empty one below.
			if (!open) return out;
			
			loaded = false;
			byte[] recData;
			
			if (store.getNumRecords() != 0) {
				
				int len = 0;
				out = new String[store.getNumRecords()];
				
				recordCount = store.getNumRecords();
				storeSize = store.getSize();
				availableBytes = store.getSizeAvailable();
				
				// record ids start at 1
				for (int i = 1; i <= store.getNumRecords(); i++) {
					// Each record is read into a buffer of its own size.
					recData = new byte[store.getRecordSize(i)];
					len = store.getRecord(i, recData, 0);
					out[i-1] = new String(recData, 0, len);
					System.out.println("Read " + out[i-1]);
				}
				
				loaded = true;
				
				return out;
			}
		} catch (Exception e) {
			// Gives any partly filled array, with null tail entries, and loaded stays false.
			return out;
		}
		
		return null;
	}

}
