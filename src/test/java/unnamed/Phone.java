package unnamed;

import org.microemu.app.Headless;

/**
 * Test helper: runs the game as a player does, Game.MIDlet3D in MicroEmulator without a window,
 * and presses its keys.
 */
final class Phone {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

  private static boolean started;

  private Phone() {
  }

  static synchronized GameMain start() {
    if (!started) {
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--appclassloader", "system", "Game.MIDlet3D", "--propertiesjad", "MIDlet3D.jad"});
      started = true;
      waitFor("the canvas", new Condition() {
        public boolean holds() {
          return GameCanvas.getInstance() != null;
        }
      });
    }
    return GameMain.getInstance();
  }

  interface Condition {
    boolean holds();
  }

  static void waitFor(String what, Condition condition) {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      pause(20);
    }
  }

  static void waitForState(final int state) {
    waitFor("GameMain state " + state, new Condition() {
      public boolean holds() {
        return GameMain.getInstance().state == state;
      }
    });
  }

  static void press(int key) {
    hold(key, 150);
  }

  static void hold(int key, long ms) {
    GameCanvas.getInstance().keyPressed(key);
    pause(ms);
    GameCanvas.getInstance().keyReleased(key);
    pause(150);
  }

  /** Waits until the game loop has run n more frames (it adds a frame's time to totalTime each). */
  static void frames(int n) {
    long end = System.currentTimeMillis() + 3000;
    long seen = GameCanvas.totalTime;
    while (n > 0 && System.currentTimeMillis() < end) {
      pause(5);
      if (GameCanvas.totalTime != seen) {
        seen = GameCanvas.totalTime;
        n--;
      }
    }
  }

  /** Starts the phone, turns the sound off at the prompt and starts a new game from the title. */
  static GameState newGame() {
    start();
    waitForState(6);
    press(RIGHT_SOFT);
    waitForState(8);
    press(FIRE);
    waitForState(10);
    return (GameState) GameMain.getInstance().currentScreen;
  }

  static LayerItem widget(String name) {
    return UiManager.getInstance().getWidget(name);
  }

  /** Reads the running event scripts to their end: key 0 closes black-screen text, fire the dialogs. */
  static void finishEvents() {
    GameScreen3 map = ((GameState) GameMain.getInstance().currentScreen).world2;
    long end = System.currentTimeMillis() + 30000;
    while (map.hasActiveTask() || widget("speak").visible || widget("msgwarm").visible || widget("blackscreen").visible) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("events still running");
      }
      press(widget("blackscreen").visible ? '0' : FIRE);
    }
  }

  static void press(int key, int times) {
    for (int i = 0; i < times; i++) {
      press(key);
    }
  }

  static void pause(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
