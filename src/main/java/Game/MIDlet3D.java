/*
 * Device entry point: starting shows the shared game canvas, and destroying stops the music,
 * reports the MIDlet destroyed, then stops the screen.
 */
package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameMain;

public class MIDlet3D extends MIDlet {

    protected void startApp() {
        Display.getDisplay(this).setCurrent(GameCanvas.getOrCreate(this));
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        GameMain.getInstance().stopMusic();
        notifyDestroyed();
        GameMain.getInstance().stopScreen();
    }
}
