package unnamed;

import java.lang.reflect.Field;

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

  /**
   * Waits until the condition holds, for at most 600 game frames (40 s at full speed): on a busy machine the frames,
   * and what the game does in them, come more slowly, so the limit counts frames, not seconds. Three minutes bound a
   * game loop that has stopped.
   */
  static void waitFor(String what, Condition condition) {
    long end = GameCanvas.totalTime + 600L * GameCanvas.minFrameMs;
    long stopped = System.currentTimeMillis() + 180000;
    while (!condition.holds()) {
      if (GameCanvas.totalTime > end || System.currentTimeMillis() > stopped) {
        throw new AssertionError("timed out waiting for " + what);
      }
      pause(5);
    }
  }

  static void waitForState(final int state) {
    waitFor("GameMain state " + state, new Condition() {
      public boolean holds() {
        return GameMain.getInstance().state == state;
      }
    });
  }

  /** A key press that the game has taken and answered before this returns. */
  static void press(int key) {
    hold(key, 2);
  }

  /**
   * Holds a key over n whole frames, then releases it and waits for the game to take the release. (A frame reads the
   * keys when it starts, so a key pressed during one frame is first read by the next.)
   */
  static void hold(int key, int n) {
    GameCanvas.getInstance().keyPressed(key);
    frames(n);
    GameCanvas.getInstance().keyReleased(key);
    frames(2);
  }

  /** Holds a key until the condition holds, then releases it as press and hold do. */
  static void holdUntil(int key, String what, Condition condition) {
    GameCanvas.getInstance().keyPressed(key);
    try {
      waitFor(what, condition);
    } finally {
      GameCanvas.getInstance().keyReleased(key);
    }
    frames(2);
  }

  /**
   * Waits until the game loop has run n more frames (it adds minFrameMs to totalTime at the end of each), or has ended.
   */
  static void frames(int n) {
    final long until = GameCanvas.totalTime + n * GameCanvas.minFrameMs;
    waitFor(n + " frames", new Condition() {
      public boolean holds() {
        return GameCanvas.totalTime >= until || GameMain.getInstance().state <= 1;
      }
    });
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

  static GameScreen3 map() {
    return ((GameState) GameMain.getInstance().currentScreen).world2;
  }

  /** The map takes the player's keys: no event, battle, menu, message or loading is in the way. */
  static boolean walking() {
    return GameMain.getInstance().state == 10 && GameMain.getInstance().currentScreen instanceof GameState && !GameState.inBattle
        && map().currentState == 0 && GameScreen3.gameState == 0 && !map().hasActiveTask();
  }

  /**
   * Walks the player into cell x, y, first along x, once the map takes keys; stops early where the map stops taking
   * them.
   */
  static void walkTo(int x, int y) {
    waitFor("the map to take keys", new Condition() {
      public boolean holds() {
        return walking();
      }
    });
    walk(true, x);
    walk(false, y);
  }

  /**
   * Walks the player into column (across) or row cell. A held arrow key moves a step (player.scale) a frame, but a
   * turn moves its steps in the new direction whether the key is held or not: a quarter turn three, a half turn
   * five. So the player first backs off until the turn ends in the cell or before it (or, where something stands
   * behind, turns, passes the cell and backs off on its far side), then holds the key until it stands in the cell.
   */
  static void walk(boolean across, int cell) {
    final Creature player = map().player;
    final int mapId = map().mapId;
    boolean blocked = false;
    for (int i = 0; i < 40 && walking() && map().mapId == mapId; i++) {
      int at = across ? player.posX : player.posY;
      final int edge = cell * TileMap.tileWidth;
      if (at >= edge && at < edge + TileMap.tileWidth) {
        return;
      }
      boolean forward = at < edge;
      int toward = across ? (forward ? 3 : 2) : (forward ? 1 : 0); // the facing: 0 up, 1 down, 2 left, 3 right
      int steps = (forward ? edge - at : at - edge - TileMap.tileWidth + player.scale) / player.scale; // to the cell
      if (player.facing == toward) {
        final boolean x = across;
        holdUntil(-1 - toward, "a walk to cell " + cell + ", at " + player.cellX + "," + player.cellY, new Condition() {
          public boolean holds() {
            int now = x ? player.posX : player.posY;
            return now >= edge && now < edge + TileMap.tileWidth || !walking() || map().mapId != mapId;
          }
        });
      } else {
        int turn = player.facing == (toward ^ 1) ? 5 : 3;
        boolean back = turn > steps + TileMap.tileWidth / player.scale - 1 && !blocked;
        blocked = !tap(player, -1 - (back ? toward ^ 1 : toward)) && back;
      }
    }
  }

  /**
   * Presses an arrow key for the one frame that reads it, waits until the player stands still and tells whether it
   * moved.
   */
  private static boolean tap(final Creature player, int key) {
    final int x = player.posX;
    final int y = player.posY;
    holdUntil(key, "a step", new Condition() {
      public boolean holds() {
        return player.action != 0 || player.posX != x || player.posY != y || !walking();
      }
    });
    waitFor("the player to stand", new Condition() {
      public boolean holds() {
        return player.action == 0 || !walking();
      }
    });
    return player.posX != x || player.posY != y;
  }

  /** Walks into a portal's corridor until the world map opens or another map loads. */
  static void takePortal(int key) {
    final int mapId = map().mapId;
    holdUntil(key, "the portal", new Condition() {
      public boolean holds() {
        return map().currentState == 19 || map().mapId != mapId || GameMain.getInstance().state != 10;
      }
    });
  }

  /** A private field of the game's, read for a test. */
  static Object field(Object owner, String name) {
    try {
      Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static LayerItem widget(String name) {
    return UiManager.getInstance().getWidget(name);
  }

  /** Reads the running event scripts to their end: key 0 closes black-screen text, fire the dialogs. */
  static void finishEvents() {
    for (int i = 0; map().hasActiveTask() || widget("speak").visible || widget("msgwarm").visible || widget("blackscreen").visible; i++) {
      if (i == 100) {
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
