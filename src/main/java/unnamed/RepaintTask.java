/*
 * Timer task that asks the single game canvas to repaint each run.
 */
package unnamed;

import java.util.TimerTask;

public final class RepaintTask extends TimerTask {

    public final void run() {
        GameCanvas.getInstance().repaint();
    }
}
