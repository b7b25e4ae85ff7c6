/*
 * Runs the game's top-level state machine as a single shared instance. update advances a byte
 * state each tick, and paint draws whatever that state shows. Startup goes from a splash countdown
 * in state 15, through script loading in state 3 and a sound prompt in state 6, to state 7. States
 * 7, 9 and 14 release the old GameScreen, create and enter a new one and hand it input. The pause
 * state 2 relies on previousState so resume can return. Music is one static MIDI Player that
 * playMusic rebuilds on every call, and changeVolume, resume and the update retry all go through
 * it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The private constructor means getInstance is the only way to obtain the object, so every caller
 * shares the same state and screen.
 */
public final class GameMain extends InputController implements Scene, GameTables {
   private static GameMain instance = null;
   /**
    * Set by the first getInstance call; nothing else in this class reads these flags.
    */
   public static boolean firstLoad = true;
   public static boolean backdropFailed = false;
   private Image flagImage;
   /**
    * Counts ticks of the splash state 15. paint shows splashImage below 15 and titleImage below
    * 30, and update moves on to state 3 once the count passes 30.
    */
   private short frameTick = 0;
   /**
    * Track name without folder or .mid suffix, kept even when volume is 0 so resume, changeVolume
    * and the update retry can start it again.
    */
   public static String currentTrack = "";
   public static UiManager ui;
   private Image titleImage = null;
   private Image splashImage = null;
   /**
    * Volume step, 0 to 3 when set through changeVolume. At 0 playMusic builds no player, and the
    * step times 30 becomes the VolumeControl level, so step 3 gives 90.
    */
   public static byte volumeLevel;
   public static Player player;
   public VolumeControl volumeControl;
   /**
    * Current state code. Only values below 16 pass setState, but the constructor and resume write
    * it directly.
    */
   public byte state;
   private byte previousState;
   public GameScreen currentScreen;
   /**
    * Filled by loadScripts. Row 0 holds the strings handed to each new screen's enter: column 0
    * for TitleScreen, column 1 for GameState.
    */
   private Object[][] scripts;
   /**
    * Set only by a MediaException in playMusic and cleared after a successful start. While it is
    * set, each update tick calls playMusic again.
    */
   public boolean musicError = false;

   /**
    * First call also resets firstLoad and backdropFailed and binds the shared UiManager.
    */
   public static final GameMain getInstance() {
      if (instance == null) {
         instance = new GameMain();
         firstLoad = true;
         backdropFailed = false;
         ui = UiManager.getInstance();
      }

      return instance;
   }

   private GameMain() {
      // State 0 matches no case in update or paint, so nothing happens until startScreen runs.
      this.state = 0;
   }

   /**
    * Replaces the base setActive. startScreen and stopScreen still reach the base version through
    * super after changing state.
    */
   public final void setActive(boolean active) {
      if (active) {
         this.startScreen();
      } else {
         this.stopScreen();
      }

   }

   public final void startScreen() {
      // Both images serve only the splash state 15, and update drops them when that state ends.
      this.titleImage = GameUtil.loadImage((byte)6, "cwa");
      this.splashImage = GameUtil.loadImage((byte)6, "qq");
      this.setState((byte)15);
      // The base class is activated after images and state are ready, because update and paint
      // return early while the active flag is off.
      super.setActive(true);
   }

   public final void stopScreen() {
      // State 1 matches no case in update or paint.
      this.setState((byte)1);
      super.setActive(false);
   }

   public final void pause() {
      // The guard stops a second pause from copying 2 into previousState, which would leave resume
      // stuck in the pause state.
      if (this.state != 2) {
         this.setState((byte)2);
         this.stopMusic();
      }

   }

   public final void resume() {
      // Bypasses setState, so previousState keeps its value. The track is restarted because pause
      // stopped it.
      this.state = this.previousState;
      this.playMusic(currentTrack);
   }

   public final void releaseScreen() {
      // The old screen is freed before any new one is built. GameScreen.loadMessage runs even when
      // no screen exists.
      if (this.currentScreen != null) {
         this.currentScreen.releaseMemory();
         this.currentScreen = null;
      }

      GameScreen.loadMessage();
   }

   public final boolean loadScripts(String dataFile) {
      ScriptData data;
      if ((data = ScriptData.getInstance()).load(GameUtil.resourceDirs[3] + dataFile, "cwa")) {
         // scripts keeps what copyTable returns, taken before the shared ScriptData instance is
         // reset for other loads.
         this.scripts = data.copyTable();
         data.reset();
         // A false result from loading texts and tables fails the whole call, and the logo and
         // flag images are then not loaded.
         if (!GameScreen.loadTextsAndTables(this.scripts)) {
            System.out.println("initGlobal error!!");
            return false;
         } else {
            // Both images are loaded only once, so repeated calls reuse them.
            if (GameScreen.logo == null) {
               GameScreen.logo = GameUtil.loadImage((byte)5, "loading");
            }

            if (this.flagImage == null) {
               this.flagImage = GameUtil.loadImage((byte)5, "flag");
            }

            return true;
         }
      } else {
         System.out.println("cannot find c.txt!!");
         return false;
      }
   }

   /**
    * States 16 and above are ignored; previousState is kept so resume can return from the
    * pause state 2.
    */
   public final void setState(byte state) {
      if (state >= 16) {
         return;
      }

      this.previousState = this.state;
      this.state = state;
   }

   public final void setVolume(int volume) {
      // Stores the step without a range check and without restarting music. State 6 uses it to
      // pick 1 or 0.
      volumeLevel = (byte)volume;
   }

   /**
    * Always tears down the old player first. Unless volume is 0, it then builds a looping player
    * from resourceDirs[4] plus the name plus ".mid". With volume 0 the name is still recorded, so
    * raising the volume later restarts that track.
    */
   public final void playMusic(String musicName) {
      currentTrack = musicName;
      InputStream stream = null;

      try {
         if (player != null) {
            // Stopping and closing are skipped for a player that is already closed, but the
            // reference is still dropped.
            if (player.getState() != Player.CLOSED) {
               player.stop();
               player.close();
            }

            player = null;
            System.gc();
         }

         if (volumeLevel == 0) {
            return;
         }

         // stream is assigned inside the call so the finally block can close it if a later step
         // throws.
         player = Manager.createPlayer(stream = this.getClass().getResourceAsStream(GameUtil.resourceDirs[4] + musicName + ".mid"), "audio/midi");
         player.realize();
         this.volumeControl = (VolumeControl)player.getControl("VolumeControl");
         // For example, step 2 gives a level of 60.
         this.volumeControl.setLevel(volumeLevel * 30);
         player.prefetch();
         // A loop count of -1 repeats the track without end under the Mobile Media API.
         player.setLoopCount(-1);
         stream.close();
         System.gc();
         player.start();
         this.musicError = false;
      } catch (MediaException e) {
         this.musicError = true;
         logError(e, "startMusic:");
         e.printStackTrace();
      } catch (Exception e) {
         logError(e, "startMusic");
         e.printStackTrace();
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

   }

   /**
    * Volume cycles between 0 and 3: decrease lowers the step and wraps 0 to 3, otherwise it raises it and wraps
    * 3 to 0, and the setting label then shows off, small, medium or large.
    */
   public final void changeVolume(boolean decrease) {
      if (decrease) {
         if (volumeLevel <= 0) {
            volumeLevel = 3;
         } else {
            --volumeLevel;
         }
      } else if (volumeLevel >= 3) {
         volumeLevel = 0;
      } else {
         ++volumeLevel;
      }

      if (volumeLevel == 0) {
         // getWidget returns null for an unknown id, so the setting widget must already be loaded
         // before the volume is changed.
         ui.getWidget("setting").getChild("st4").setText("关");
      } else if (volumeLevel == 1) {
         ui.getWidget("setting").getChild("st4").setText("小");
      } else if (volumeLevel == 2) {
         ui.getWidget("setting").getChild("st4").setText("中");
      } else if (volumeLevel == 3) {
         ui.getWidget("setting").getChild("st4").setText("大");
      }

      // Restarting applies the new level; at step 0 this only stops the old player.
      this.playMusic(currentTrack);
   }

   /**
    * currentTrack is left unchanged, so resume can restart the same track.
    */
   public final void stopMusic() {
      try {
         if (player != null) {
            if (player.getState() != Player.CLOSED) {
               player.stop();
               player.close();
            }

            player = null;
            System.gc();
         }
      } catch (MediaException e) {
         logError(e, "stopMusic");
         e.printStackTrace();
      }

   }

   /**
    * Each tick runs the state machine; states 7, 9 and 14 swap in a new screen and move to 8 or
    * 10, where that screen is updated each tick, and any failure to enter ends the screen.
    */
   public final void update(int delta) {
      if (!this.active) {
         return;
      }

      this.update();
      switch (this.state) {
      default:
         break;
      case 2:
         // Pause waits for one key, then restores the saved state, restarts the track and calls
         // reset.
         if (isPressed(262144)) {
            this.resume();
            this.reset();
         }
         break;
      case 3:
         // The config is loaded before the scripts; if the scripts fail to load, the whole screen
         // stops instead of going on to the sound prompt.
         GameState.loadConfig();
         if (this.loadScripts("c")) {
            this.setState((byte)6);
            break;
         }

         this.stopScreen();
         break;
      case 4:
         // One key ends the screen and the other returns to previousState.
         if (isPressed(131072)) {
            this.stopScreen();
            break;
         }

         if (isPressed(262144)) {
            this.resume();
         }
         break;
      case 6:
         // Sound prompt: one key turns music on at step 1, the other leaves it off at step 0, and
         // both go on to state 7.
         if (isPressed(131072)) {
            this.setVolume(1);
            this.setState((byte)7);
            break;
         }

         if (isPressed(262144)) {
            this.setVolume(0);
            this.setState((byte)7);
         }
         break;
      case 7:
         // The previous screen is released before the new one is built, so both are never held at
         // once.
         this.releaseScreen();
         this.currentScreen = new TitleScreen();
         if (this.currentScreen.enter((String) this.scripts[0][0])) {
            // Input goes to the new screen only after enter succeeds; on failure the whole screen
            // stops.
            this.setListener(this.currentScreen);
            this.setState((byte)8);
         } else {
            this.stopScreen();
         }
         break;
      case 9:
         this.releaseScreen();
         this.currentScreen = new GameState();
         // Same as state 7 but for GameState, with the update and paint of state 10 afterwards.
         if (this.currentScreen.enter((String)this.scripts[0][1])) {
            this.setListener(this.currentScreen);
            this.setState((byte)10);
         } else {
            this.stopScreen();
         }
         break;
      case 11:
         // Casts assume the current screen is a GameState, which states 11 to 13 are entered
         // from.
         if (((GameState) this.currentScreen).loadBattle()) {
            this.setState((byte)10);
         } else {
            this.stopScreen();
         }
         break;
      case 12:
      case 13:
         if (((GameState) this.currentScreen).loadMap()) {
            this.setState((byte)10);
         } else {
            this.stopScreen();
         }
         break;
      case 14:
         this.releaseScreen();
         this.currentScreen = new GameState();
         // Repeats state 9 for a fresh GameState. paint shows the loading view here, as it does
         // for 11 to 13.
         if (this.currentScreen.enter((String)this.scripts[0][1])) {
            this.setListener(this.currentScreen);
            this.setState((byte)10);
         } else {
            this.stopScreen();
         }
         break;
      case 8:
      case 10:
         // Unlike paint, this does not check for null; states 8 and 10 are reached only after a
         // screen was entered.
         this.currentScreen.updateFrame(delta);
         break;
      case 15:
         // Ticks run from 1 upward; at 31 the counter resets and state 3 starts. paint shows the
         // splash for 1 to 14, the title for 15 to 29 and nothing at 30.
         ++this.frameTick;
         if (this.frameTick > 30) {
            this.frameTick = 0;
            this.splashImage = null;
            this.titleImage = null;
            this.setState((byte)3);
         }
      }

      // Retries every tick after a MediaException until a start succeeds.
      if (this.musicError) {
         this.playMusic(currentTrack);
      }

   }

   public final void paint(Graphics g) {
      if (!this.active) {
         return;
      }

      // Each frame starts black with white text; some states then switch to other RGB colours.
      g.setColor(0);
      g.fillRect(0, 0, this.getScreenWidth(), this.getScreenHeight());
      g.setColor(16777215);
      g.setFont(this.getFont());
      switch (this.state) {
      case 2:
         g.setColor(16757760);
         // Subtraction binds before the shift, so this centres the text; a 240 wide screen and 100
         // wide text give x = 70.
         g.drawString(this.getText(1), this.getScreenWidth() - this.getTextWidth(1) >> 1, 100, Graphics.TOP|Graphics.LEFT);
         g.setColor(16704523);
         // Right-aligned 10 pixels in from the right and bottom edges.
         g.drawString(this.getText(3), this.getScreenWidth() - 10 - this.getTextWidth(3), this.getScreenHeight() - 10 - this.getFont().getHeight(), Graphics.TOP|Graphics.LEFT);
         break;
      case 4:
         g.setColor(16757760);
         g.drawString(this.getText(6), this.getScreenWidth() - this.getTextWidth(6) >> 1, 150, Graphics.TOP|Graphics.LEFT);
         g.setColor(16704523);
         // Text 4 sits at the bottom-left and text 5 at the bottom-right, each 10 pixels from the
         // edges.
         g.drawString(this.getText(4), 10, this.getScreenHeight() - 10 - this.getFont().getHeight(), Graphics.TOP|Graphics.LEFT);
         g.drawString(this.getText(5), this.getScreenWidth() - 10 - this.getTextWidth(5), this.getScreenHeight() - 10 - this.getFont().getHeight(), Graphics.TOP|Graphics.LEFT);
         break;
      case 6:
         g.setColor(16757760);
         g.drawString(this.getText(8), this.getScreenWidth() - this.getTextWidth(8) >> 1, 80, Graphics.TOP|Graphics.LEFT);
         g.drawString(this.getText(9), this.getScreenWidth() - this.getTextWidth(9) >> 1, 120, Graphics.TOP|Graphics.LEFT);
         g.setColor(16704523);
         g.drawString(this.getText(4), 10, this.getScreenHeight() - 10 - this.getFont().getHeight(), Graphics.TOP|Graphics.LEFT);
         g.drawString(this.getText(5), this.getScreenWidth() - 10 - this.getTextWidth(5), this.getScreenHeight() - 10 - this.getFont().getHeight(), Graphics.TOP|Graphics.LEFT);
         break;
      case 7:
      case 9:
         // States 7 and 9 draw the loading view of whatever screen exists; currentScreen can still
         // be null here.
         if (this.currentScreen != null) {
            this.currentScreen.drawLoading(g);
         }
         break;
      case 8:
      case 10:
         if (this.currentScreen != null) {
            this.currentScreen.render(g);
         }
         break;
      case 11:
      case 12:
      case 13:
      case 14:
         if (this.currentScreen != null) {
            this.currentScreen.drawLoading(g);
         }
         break;
      case 15:
         // Splash first, then the centred title, matching the countdown in update.
         if (this.frameTick < 15) {
            g.drawImage(this.splashImage, 0, 0, Graphics.TOP|Graphics.LEFT);
         } else if (this.frameTick < 30) {
            g.drawImage(this.titleImage, this.getScreenWidth() >> 1, this.getScreenHeight() >> 1, Graphics.HCENTER|Graphics.VCENTER);
         }
      }

   }
}
