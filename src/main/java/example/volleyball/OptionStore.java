/*
 * Keeps string records in one named MIDP record store. open must come first, addRecord and
 * readRecords act only while the store is open, and deleteStore acts only after close. Each method
 * catches and prints its own exceptions rather than throwing, so a failed open leaves isOpen false
 * and later reads return null. size and sizeAvailable are refreshed after each store operation.
 */
package example.volleyball;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class OptionStore
{

    RecordStore recordStore = null;
	String storeName;
    int numRecords = 0;
    int size = 0;
    int sizeAvailable = 0;
    boolean hasRead = false;
    boolean isOpen = false;

    public OptionStore(String recordName)
    {
        this.storeName = recordName;
    }

    public final void open(){
    	try {
	        if (!isOpen){
	            // The true argument creates the store when it is absent, so the first open of a
	            // new name gives an empty store.
	            recordStore = RecordStore.openRecordStore(storeName, true);
	            isOpen = true;
	            size = recordStore.getSize();
	            sizeAvailable = recordStore.getSizeAvailable();
	            System.out.println("Open " + this.storeName + ", Size " + size) ;
	        }
    	} catch (Exception e) {
    		System.out.println(e.toString()) ;
		}
    }
    
    public final void close(){
    	try {
    		if (isOpen){
    			System.out.println("Close " + this.storeName) ;
	            isOpen = false;
	            // Sizes are read before closeRecordStore, since a closed store can no longer
	            // report them.
	            size = recordStore.getSize();
	            sizeAvailable = recordStore.getSizeAvailable();
	    		recordStore.closeRecordStore();
    		}
    	} catch (Exception e) {
    		System.out.println(e.toString()) ;
    	}
    }

    public final void addRecord(String record){
    	// Encoded with the platform default charset, the same one readRecords uses to decode.
    	byte[] rec_byte = record.getBytes();
    	try {
    		if (isOpen) {
    			System.out.println("Write " + record);
    			recordStore.addRecord(rec_byte, 0, rec_byte.length);
		        size = recordStore.getSize();
		        sizeAvailable = recordStore.getSizeAvailable();
    		}
    	} catch (RecordStoreException rse) {
    		System.out.println(rse.toString()) ;
    	}
    }

    // Will return null if no record exists in the RecordStore
    public final String[] readRecords(){
    	String[] records = null;
    	try {
    		if (!isOpen) {
        		return records;
        	} else
        		hasRead = false;
	        byte[] byte_records;
	        int len;

	        if (recordStore.getNumRecords() == 0) {
	        	return null;
	        }
	        records = new String[recordStore.getNumRecords()];
	        numRecords = recordStore.getNumRecords();
	        size = recordStore.getSize();
	        sizeAvailable = recordStore.getSizeAvailable();
	        // Reads record IDs 1 to getNumRecords in order, sizing each buffer from getRecordSize
	        // so a record of any length is read whole.
	        for (int i=1;i<=recordStore.getNumRecords();i++ ){
	            byte_records = new byte[recordStore.getRecordSize(i)];
	            len = recordStore.getRecord(i, byte_records, 0);
	            records[i-1] = new String(byte_records, 0, len);
	            System.out.println("Read " + records[i-1]);
	        }
	        hasRead = true;
	        return records;
    	} catch (Exception e) {
    		return records;
    	}
    }

    public final void deleteStore(){
        // listRecordStores returns null when the MIDlet has no stores at all, and then nothing is
        // deleted.
        if (RecordStore.listRecordStores() != null){
        	try {
	            if (!isOpen) {
	                System.out.println("Delete " + this.storeName);
	                numRecords = 0;
	                RecordStore.deleteRecordStore(this.storeName);
	            } else
	                System.out.println("Still Open");
        	} catch (Exception e) {
        		System.out.println(e.toString());
        	}
        } else {
        	System.out.println("=null") ;
        }
    }
	
}
