/*
 * Ties the MIDlet lifecycle to one canvas: starting shows it and calls start, pausing or
 * destroying calls stop, and exit stops it before telling the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class VolleyballMIDlet extends MIDlet {
	
    private final VolleyballCanvas canvas;
	static String version = "1.0.0";
    
	public VolleyballMIDlet() {
        canvas = new VolleyballCanvas(this);
    }

    public final void startApp() {
    	Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    public final void pauseApp() {
        canvas.stop();
    }

    public final void destroyApp(boolean unconditional) {
    	canvas.stop();
    }
    
    final void exit() {
        // Called directly because notifyDestroyed does not invoke destroyApp, so the canvas is
        // stopped first.
        destroyApp(false);
        notifyDestroyed();
    }
    
}
