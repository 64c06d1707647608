package example.volleyball;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the host starts it: once per JVM, and
 * again only after a test has ended it.
 */
final class Host {

	private static VolleyballMIDlet midlet;

	static synchronized VolleyballMIDlet midlet() throws Exception {
		if (midlet == null || MIDletBridge.getCurrentMIDlet() != midlet) {
			MIDlet ended = midlet;
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "example.volleyball.VolleyballMIDlet"});
			long end = System.currentTimeMillis() + 30000L;
			while (System.currentTimeMillis() < end) {
				MIDlet current = MIDletBridge.getCurrentMIDlet();
				if (current instanceof VolleyballMIDlet && current != ended && Display.getDisplay(current).getCurrent() != null) {
					midlet = (VolleyballMIDlet) current;
					break;
				}
				Thread.sleep(50L);
			}
		}
		return midlet;
	}

	/** The canvas the MIDlet shows, once its own thread has finished loading. */
	static VolleyballCanvas canvas() throws Exception {
		VolleyballCanvas canvas = (VolleyballCanvas) Display.getDisplay(midlet()).getCurrent();
		long end = System.currentTimeMillis() + 30000L;
		while (!canvas.loaded && System.currentTimeMillis() < end) {
			Thread.sleep(50L);
		}
		return canvas;
	}

	/** Waits up to 10 s for the running game to reach a state. */
	static boolean await(BooleanSupplier state) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000L;
		while (!state.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20L);
		}
		return true;
	}

	/** Presses and releases each key in turn. */
	static void keys(VolleyballCanvas canvas, int... codes) {
		for (int code : codes) {
			canvas.keyPressed(code);
			canvas.keyReleased(code);
		}
	}

	static Graphics graphics() {
		return Image.createImage(128, 128).getGraphics();
	}

	/**
	 * A canvas of its own, with no thread, loaded by painting it as the loop does once the
	 * MIDlet's own canvas has loaded, so the two never share the settings store.
	 */
	static VolleyballCanvas fresh() throws Exception {
		canvas();
		VolleyballCanvas canvas = new VolleyballCanvas(midlet());
		Graphics graphics = graphics();
		while (canvas.screen == 0) {
			canvas.paint(graphics);
		}
		return canvas;
	}
}
