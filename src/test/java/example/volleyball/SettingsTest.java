/*
 * Checks that the sound choice survives exit and restart by reading the VBoptions store directly.
 * It also tests how OptionStore handles an empty store, deletion and long records, using separate
 * store names.
 */
package example.volleyball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest {

	/** Flips the sound in Options, then leaves by Exit and Yes. */
	private static void flipSoundAndExit(VolleyballCanvas canvas) {
		// Menu, down to Options, open, flip the sound, back, down twice to Exit, open, then Yes,
		// ending on the goodbye screen.
		Host.keys(canvas, -5, -2, -5, -5, -7, -2, -2, -5, -5);
		assertEquals(100, canvas.screen);
	}

	private static String[] saved() {
		OptionStore store = new OptionStore("VBoptions");
		store.open();
		String[] records = store.readRecords();
		store.close();
		return records;
	}

	@Test
	public void theSoundSettingIsKeptFromOneStartToTheNext() throws Exception {
		VolleyballCanvas canvas = Host.fresh();
		assertTrue(canvas.soundOn);
		flipSoundAndExit(canvas);
		assertArrayEquals(new String[] {"off"}, saved());
		VolleyballCanvas next = Host.fresh();
		assertFalse(next.soundOn);
		flipSoundAndExit(next);
		assertArrayEquals(new String[] {"on"}, saved());
	}

	@Test
	public void anEmptyStoreReadsNullAndAnOpenStoreIsNotDeleted() throws Exception {
		// Makes sure the emulator is running, since its in-memory record stores are what
		// OptionStore opens.
		Host.midlet();
		OptionStore store = new OptionStore("VBtest");
		store.open();
		assertNull(store.readRecords());
		store.addRecord("kept");
		// Deletion is refused while the store is open, so the record is still read; after close
		// the delete succeeds, and reopening creates an empty store.
		store.deleteStore();
		assertArrayEquals(new String[] {"kept"}, store.readRecords());
		store.close();
		store.deleteStore();
		store.open();
		assertNull(store.readRecords());
		store.close();
	}

	@Test
	public void aRecordLongerThanFiftyBytesIsReadWhole() throws Exception {
		Host.midlet();
		String record = "a record of sixty bytes, ten more than the old fixed buffer!";
		OptionStore store = new OptionStore("VBlong");
		store.open();
		store.addRecord(record);
		// The 60-byte record comes back whole because readRecords sizes each buffer to its record.
		assertArrayEquals(new String[] {record}, store.readRecords());
		store.close();
		store.deleteStore();
		RecordStoreHelper helper = new RecordStoreHelper("VBlong");
		helper.open();
		helper.write(record);
		assertArrayEquals(new String[] {record}, helper.readAll());
		helper.close();
		store.deleteStore();
	}
}
