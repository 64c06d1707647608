/*
 * Runs the MIDlet's own threaded canvas. Back-dating startTime starts the demo match and the
 * computer serves; back-dating pauseStamp by 16 s then triggers the idle return to screen 1.
 */
package example.volleyball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DemoTest {

	@Test
	public void theDemoServesAndIdleReturnsToTheAttractSequence() throws Exception {
		VolleyballCanvas canvas = Host.canvas();
		assertEquals(1, canvas.screen);
		assertTrue(Host.await(() -> canvas.attractStarted));
		canvas.startTime = System.currentTimeMillis() - 79000L;
		assertTrue(Host.await(() -> canvas.screen == 3 && canvas.demoMode));
		assertTrue("the computer's serve is struck", Host.await(() -> !canvas.serveReady));
		canvas.pauseStamp = System.currentTimeMillis() - 16000L;
		assertTrue("15 s idle returns to the attract sequence", Host.await(() -> canvas.screen == 1));
	}
}
