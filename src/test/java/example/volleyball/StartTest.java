/*
 * Uses the MIDlet's own canvas once loading is done. It checks that the canvas reached the attract
 * screen at load step 30, with every image set and the sound option stored as "on".
 */
package example.volleyball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void loadingReachesTheAttractScreenWithArtAndSettings() throws Exception {
		VolleyballCanvas canvas = Host.canvas();
		assertTrue(canvas.loaded);
		assertEquals(1, canvas.screen);
		assertEquals(30, canvas.loadStep);
		assertNotNull(canvas.logoImage);
		assertNotNull(canvas.numberImage);
		assertNotNull(canvas.arrowImage);
		assertNotNull(canvas.ballsImage);
		assertNotNull(canvas.yellowSprite);
		assertNotNull(canvas.redSprite);
		assertNotNull(canvas.shadowImage);
		OptionStore store = new OptionStore("VBoptions");
		store.open();
		// "on" is also the value SettingsTest leaves after its two flips.
		assertArrayEquals(new String[] {"on"}, store.readRecords());
		store.close();
	}
}
