/*
 * Walks a fresh canvas through the main menu with raw key codes and runs its thread for the idle
 * timeout. It also checks the Help, Options and Exit screens.
 */
package example.volleyball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

	@Test
	public void theMainMenuOpensEachItemAndReturnsToTheAttractSequence() throws Exception {
		VolleyballCanvas canvas = Host.fresh();
		Host.keys(canvas, -6, -1);
		assertEquals(2, canvas.screen);
		assertEquals(1, canvas.menuIndex);
		// Screens opened by menu items 1 to 4; -7 then returns to the menu and -2 moves to the
		// next item.
		int[] opens = {20, 4, 1, 50};
		for (int item = 1; item <= 4; item++) {
			assertEquals(item, canvas.menuIndex);
			Host.keys(canvas, -5);
			assertEquals(opens[item - 1], canvas.screen);
			Host.keys(canvas, -7, -2);
			assertEquals(2, canvas.screen);
		}
		assertEquals(4, canvas.menuIndex);
		Host.keys(canvas, -7);
		assertEquals(1, canvas.screen);
		Host.keys(canvas, -5);
		// Only the game thread checks the idle timeout, so the thread is started here and stopped
		// in finally.
		canvas.startThread();
		try {
			assertTrue(Host.await(() -> canvas.idleStarted));
			canvas.pauseStamp = System.currentTimeMillis() - 16000L;
			assertTrue("15 s idle returns to the attract sequence", Host.await(() -> canvas.screen == 1));
		} finally {
			canvas.stopThread();
		}
	}

	@Test
	public void helpScrollsTheInstructionsThenTheMenuReturns() throws Exception {
		VolleyballCanvas canvas = Host.fresh();
		Graphics graphics = Host.graphics();
		Host.keys(canvas, -5, -2, -2, -5);
		assertEquals(1, canvas.screen);
		int frames = 0;
		while (canvas.screen == 1 && frames < 1000) {
			canvas.paint(graphics);
			frames++;
		}
		assertEquals(2, canvas.screen);
		// Each paint moves the help screen on one frame; it must last more than 140 frames, within
		// a cap of 1000, before the menu returns.
		assertTrue("the instructions scroll first", frames > 140);
	}

	@Test
	public void optionsFlipTheSoundAndItsMusic() throws Exception {
		VolleyballCanvas canvas = Host.fresh();
		Host.keys(canvas, -5, -2, -5);
		assertEquals(4, canvas.screen);
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Sound logs play and stop to System.out, so output is captured to see the tune stop and
		// start; finally restores the stream.
		System.setOut(new PrintStream(log, true));
		try {
			Host.keys(canvas, -5);
			assertFalse(canvas.soundOn);
			assertTrue(log.toString().contains("Sound stop tune"));
			log.reset();
			Host.keys(canvas, -5);
			assertTrue(canvas.soundOn);
			assertTrue(log.toString().contains("Sound play tune"));
		} finally {
			System.setOut(out);
		}
		Host.keys(canvas, -7);
		assertEquals(2, canvas.screen);
	}

	@Test
	public void exitAsksThenSaysGoodbyeAndEndsTheMidlet() throws Exception {
		VolleyballMIDlet midlet = Host.midlet();
		VolleyballCanvas canvas = Host.fresh();
		Host.keys(canvas, -5, -2, -2, -2, -5);
		assertEquals(50, canvas.screen);
		Host.keys(canvas, -7);
		assertEquals(2, canvas.screen);
		Host.keys(canvas, -5, -2, -5);
		assertEquals("No returns to the menu", 2, canvas.screen);
		Host.keys(canvas, -5, -1, -5);
		assertEquals(100, canvas.screen);
		Graphics graphics = Host.graphics();
		// The goodbye screen lasts 37 painted frames with the MIDlet still current, after which it
		// has ended and the next Host.midlet call starts a new one.
		for (int frame = 0; frame < 37; frame++) {
			assertEquals(midlet, MIDletBridge.getCurrentMIDlet());
			canvas.paint(graphics);
		}
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
