/*
 * Platform lifecycle calls drive the game canvas: starting shows it and starts its thread, pausing
 * or destroying stops the thread, and exitApp destroys before notifying the platform.
 */
package example.volleyball;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class VolleyballMIDlet extends MIDlet {

    private final VolleyballCanvas game = new VolleyballCanvas(this);
    
    static String version = "1.0.6";
    
    public VolleyballMIDlet() { 
    	// Replaces the default with the MIDlet-Version attribute, which is null if that attribute
    	// is undefined.
    	version = this.getAppProperty("MIDlet-Version");
    }
    
    public final void startApp() {
        Display.getDisplay(this).setCurrent(game);
        game.startThread();
    }

    public final void pauseApp() {
        game.stopThread();
    }

    public final void destroyApp(boolean unconditional) {
        game.stopThread();
    }

    final void exitApp() {
	destroyApp(false);
        notifyDestroyed();
    }
}
