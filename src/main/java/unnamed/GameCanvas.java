/*
 * Runs the game as a single full-screen canvas that owns the frame loop thread. The constructor
 * sets a 66 ms minimum frame time and a 320x240 screen size, makes GameMain the active input
 * scene, and starts the thread. run() updates the game with a frame delta, requests a repaint and
 * sleeps out the rest of the frame. It stops and destroys the midlet once the game state drops to
 * 1 or below. Key events go to whichever InputListener setScene last activated, and hideNotify
 * pauses the game unless GameState.sending is set.
 */
package unnamed;

import Game.MIDlet3D;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
  private static GameCanvas instance = null;
  private Thread loopThread;
  public MIDlet3D midlet;
  private InputListener scene;
  private GameMain game;
  private long lastTime;
  private short frameDelta;
  public static short minFrameMs;
  public static long totalTime;
  public static long completionTime;

  /**
   * The midlet argument is used only by the first call; later calls return the existing canvas
   * whatever is passed.
   */
  public static final GameCanvas getOrCreate(MIDlet3D midlet) {
    if(instance == null) {
      instance = new GameCanvas(midlet);
    }

    return instance;
  }

  public static final GameCanvas getInstance() {
    return instance;
  }

  private GameCanvas(MIDlet3D midlet) {
    this.setFullScreenMode(true);
    this.midlet = midlet;
    minFrameMs = 66;
    this.game = GameMain.getInstance();
    GameUtil.setScreenSize((short)320, (short)240);
    this.setScene(this.game);
    this.loopThread = new Thread(this);
    this.loopThread.start();
  }

  /**
   * If the platform has no handler for the url, the exception is printed and the app keeps running
   * instead of being destroyed.
   */
  public final void openLink(String url) {
    try {
      this.midlet.platformRequest(url);
      this.midlet.destroyApp(true);
    } catch (ConnectionNotFoundException e) {
      e.printStackTrace();
    }

  }

  /**
   * The old scene is deactivated before the new one is activated; passing null leaves no scene, so
   * key events are dropped.
   */
  public final void setScene(InputListener newScene) {
    if(this.scene != null) {
      this.scene.setActive(false);
      this.scene = null;
    }

    if(newScene != null) {
      newScene.setActive(true);
      this.scene = newScene;
    }

  }

  public final void run() {
    this.lastTime = System.currentTimeMillis();

    try {
      // The loop and the app both end once the game state drops to 1 or below; any exception also
      // closes the app.
      while(this.game.state > 1) {
        long frameStart = System.currentTimeMillis();
        // The game is never given a delta below minFrameMs, so slow frames pass their real time
        // and fast ones are padded.
        this.frameDelta = (short)((int)(frameStart - this.lastTime));
        // For example, 100 ms since the last frame passes 100, while 30 ms passes 66.
        if(this.frameDelta < minFrameMs) {
          this.frameDelta = minFrameMs;
        }

        this.game.update(this.frameDelta);
        this.repaint();
        this.lastTime = System.currentTimeMillis();
        long elapsed;
        // Clamping keeps the sleep from going negative: a 20 ms frame sleeps 46 ms, and an 80 ms
        // frame sleeps 0.
        if((elapsed = this.lastTime - frameStart) > minFrameMs) {
          elapsed = minFrameMs;
        }

        try {
          Thread.sleep(minFrameMs - elapsed);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        // Adds the nominal frame length, not the measured time, so slow frames are undercounted.
        totalTime += minFrameMs;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    this.midlet.destroyApp(true);
  }

  public final void paint(Graphics graphics) {
    // Uses the same state test as the loop, so nothing is drawn after the loop has ended.
    if(this.game.state > 1) {
      this.game.paint(graphics);
    }
  }

  public final void hideNotify() {
    if(!GameState.sending) {
      this.game.pause();
    }

  }

  public final void keyPressed(int keyCode) {
    if(this.scene != null) {
      this.scene.onKeyPressed(keyCode);
    }

  }

  public final void keyReleased(int keyCode) {
    if(this.scene != null) {
      this.scene.onKeyReleased(keyCode);
    }

  }

  public final void pointerPressed(int x, int y) {
  }

  public final void pointerReleased(int x, int y) {
  }

  public final void pointerDragged(int x, int y) {
  }
}
