/*
 * Pausing the MIDlet stops the game loop, so keys still change screens but the idle timeout goes
 * unchecked until startApp runs the loop again and it returns to screen 1.
 */
package example.volleyball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LifecycleTest {

	@Test
	public void pauseAppStopsTheGameThreadAndStartAppStartsItAgain() throws Exception {
		VolleyballMIDlet midlet = Host.midlet();
		VolleyballCanvas canvas = Host.canvas();
		midlet.pauseApp();
		Thread.sleep(300L);
		Host.keys(canvas, -5);
		assertEquals(2, canvas.screen);
		canvas.pauseStamp = System.currentTimeMillis() - 16000L;
		Thread.sleep(300L);
		assertEquals("no loop checks the idle time", 2, canvas.screen);
		midlet.startApp();
		assertTrue(Host.await(() -> canvas.screen == 1));
	}
}
