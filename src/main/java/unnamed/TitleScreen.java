/*
 * Runs the title menu. enter loads the data, UI widgets and logo images and picks the menu list.
 * render draws the logos, the current menu label with animated arrows, and any open overlay.
 * updateFrame sends input to a handler chosen by state: 0 is the menu, 1 the new-game
 * confirmation, 2 help, 3 settings and 5 about, and each sub-screen hides its widget and returns
 * to 0 when closed. hasSavedGame decides both which list is shown and how a menu index maps to an
 * action, so the list and the switch must stay in step.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen extends GameScreen
{
    private Image logoImage;
    private Image arrowImage;
    private Image logoImage2;
    private Image aboutImage;
    /**
     * Text ids of the menu entries, indexed by menuIndex and chosen in enter.
     */
    private short[] menuIds;
    /**
     * Either 0 or 1 in the confirmation dialog. It picks which of the children st3 and st4 is
     * shown, and only 0 lets confirm start a new game.
     */
    private byte yesNoIndex;
    /**
     * Counts repaints from 0 to 4 and then wraps, which drives the arrow animation in render.
     */
    private short arrowFrame;
    /**
     * Image count passed to loadImages on the first load.
     */
    private int uiImageCount;
    /**
     * Widget names loaded from the uissms resource on the first load and later looked up by name,
     * such as setting, help, about and msgyn.
     */
    private String[] uiNames;
    /**
     * Lines drawn in the about overlay, 20 pixels apart starting at y 50.
     */
    public String[] aboutLines;
    private byte menuIndex;
    
    public TitleScreen() {
        this.logoImage = null;
        this.arrowImage = null;
        this.logoImage2 = null;
        this.aboutImage = null;
        this.yesNoIndex = 0;
        this.uiImageCount = 290;
        this.uiNames = new String[] { "battle", "round", "speak", "help", "shop", "msgbuess", "msgyn", "msgwarm", "msggold", "gamemenu", "skillmenu", "msgrole", "choiceskill", "system", "blackscreen", "gameitem", "gamequest", "gameequip", "msgequip", "gamelose", "gamewin", "uplevel", "gameform", "worldmap", "about", "setting", "gamestat", "fallequip", "smspoint", "world", "msgquest" };
        this.aboutLines = new String[] { "游戏名称：武林秘史2-真3D", "发行商：示例科技", "客服电话：", "0000-0000000", "客服EMAIL：", "service@publisher.example", "内容提供：示例工作室" };
    }
    
    /**
     * The title images are dropped here and are reloaded on the next enter, since it loads them
     * only when logoImage is null.
     */
    public final void releaseMemory() {
        if (this.logoImage != null) {
            this.logoImage = null;
        }
        if (this.arrowImage != null) {
            this.arrowImage = null;
        }
        if (this.logoImage2 != null) {
            this.logoImage2 = null;
        }
        if (this.aboutImage != null) {
            this.aboutImage = null;
        }
        super.releaseMemory();
    }
    
    public final boolean enter(final String dataFile) {
        this.startLoading();
        // progressTarget steps up as each loading stage finishes. progress is raised to at least
        // 90 once the widgets and images are in place, and set to 100 at the end.
        TitleScreen.progressTarget = 40;
        this.loadData(dataFile);
        TitleScreen.progressTarget = 50;
        this.resources = UiManager.getInstance();
        if (GameMain.firstLoad) {
            // UI images and widgets are loaded only on the first load; later enters reuse what the
            // UiManager instance already holds.
            this.resources.loadImages("uis", this.uiImageCount);
            this.resources.loadWidgets("uissms", this.uiNames);
        }
        if (this.logoImage == null) {
            // All three images load in one try block, so if one fails the ones after it stay null.
            // render checks each for null before drawing it.
            try {
                this.logoImage = Image.createImage(new StringBuffer().append(TitleScreen.resourceDirs[5]).append("logo.png").toString());
                this.arrowImage = Image.createImage(new StringBuffer().append(TitleScreen.resourceDirs[5]).append("logo1.png").toString());
                this.logoImage2 = Image.createImage(new StringBuffer().append(TitleScreen.resourceDirs[5]).append("logo2.png").toString());
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        this.resources.hideAll();
        TitleScreen.progressTarget = 70;
        if (TitleScreen.progress < 90) {
            TitleScreen.progress = 90;
        }
        // Must run before menuIds is chosen, because hasSavedGame decides which menu list is
        // used.
        this.loadSettings();
        TitleScreen.progressTarget = 100;
        // With a saved game the menu gains a "continue" entry at the top
        if (TitleScreen.hasSavedGame) {
            // Every shared entry sits one index higher here than in the list below, which is why
            // handleMenuInput has a separate switch for each list.
            this.menuIds = new short[] { 11, 10, 12, 13, 326, 417, 15 };
        }
        else {
            this.menuIds = new short[] { 10, 12, 13, 326, 417, 15 };
        }
        GameMain.getInstance().playMusic("map0");
        this.arrowFrame = 0;
        this.stopLoading();
        TitleScreen.progress = 100;
        return true;
    }
    
    public final void render(final Graphics graphics) {
        if (this.logoImage != null) {
            graphics.drawImage(this.logoImage, 0, 0, 0);
        }
        if (this.logoImage2 != null) {
            graphics.drawImage(this.logoImage2, 182, 82, 0);
        }
        // Outline the menu label by drawing it offset in four directions, then draw it on top
        graphics.setColor(16737843);
        // The label is centred in a box 113 pixels wide and 22 high at (151, 198). For a label 53
        // pixels wide, x is 151 + (113 - 53) / 2 = 181. Anchor 20 is top-left.
        graphics.drawString(this.getText(this.menuIds[this.menuIndex]), 151 + (113 - this.getTextWidth(this.menuIds[this.menuIndex])) / 2 + 1, 198 + (22 - this.getFont().getHeight()) / 2, 20);
        graphics.drawString(this.getText(this.menuIds[this.menuIndex]), 151 + (113 - this.getTextWidth(this.menuIds[this.menuIndex])) / 2 - 1, 198 + (22 - this.getFont().getHeight()) / 2, 20);
        graphics.drawString(this.getText(this.menuIds[this.menuIndex]), 151 + (113 - this.getTextWidth(this.menuIds[this.menuIndex])) / 2, 198 + (22 - this.getFont().getHeight()) / 2 + 1, 20);
        graphics.drawString(this.getText(this.menuIds[this.menuIndex]), 151 + (113 - this.getTextWidth(this.menuIds[this.menuIndex])) / 2, 198 + (22 - this.getFont().getHeight()) / 2 - 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(this.getText(this.menuIds[this.menuIndex]), 151 + (113 - this.getTextWidth(this.menuIds[this.menuIndex])) / 2, 198 + (22 - this.getFont().getHeight()) / 2, 20);
        if (this.arrowImage != null) {
            // Frames 0 and 1 draw the arrows at x 130 and 266. Frames 2 to 4 draw them two pixels
            // further out, at 128 and 268, and then the counter wraps to 0, giving a five-repaint
            // cycle. The right arrow is a 19 by 19 region drawn with transform 2, the mirror
            // transform.
            if (this.arrowFrame < 2) {
                graphics.drawImage(this.arrowImage, 130, 198, 20);
                graphics.drawRegion(this.arrowImage, 0, 0, 19, 19, 2, 266, 198, 20);
                ++this.arrowFrame;
            }
            else if (this.arrowFrame < 4) {
                graphics.drawImage(this.arrowImage, 128, 198, 20);
                graphics.drawRegion(this.arrowImage, 0, 0, 19, 19, 2, 268, 198, 20);
                ++this.arrowFrame;
            }
            else if (this.arrowFrame == 4) {
                graphics.drawImage(this.arrowImage, 128, 198, 20);
                graphics.drawRegion(this.arrowImage, 0, 0, 19, 19, 2, 268, 198, 20);
                this.arrowFrame = 0;
            }
        }
        // The scene is drawn over the menu and the arrows, and the about text and image are drawn
        // over the scene.
        this.renderScene(graphics);
        switch (this.state) {
            case 5: {
                graphics.setColor(0);
                for (int i = 0; i < this.aboutLines.length; ++i) {
                    graphics.drawString(this.aboutLines[i], 20, 50 + i * 20, 20);
                }
                // aboutImage is set only when the about entry is chosen from the menu. Anchor 17
                // centres the image horizontally by its top edge, so its bottom sits 4 pixels
                // above the bottom of the screen.
                graphics.drawImage(this.aboutImage, this.getScreenWidth() >> 1, this.getScreenHeight() - this.aboutImage.getHeight() - 4, 17);
                break;
            }
        }
    }
    
    public final void updateFrame(final int delta) {
        // While inactive, no input is handled and no widgets are updated.
        if (!this.active) {
            return;
        }
        this.update();
        // State 4 has no handler, so in that state only the widgets advance.
        switch (this.state) {
            case 0: {
                this.handleMenuInput();
                break;
            }
            case 1: {
                this.handleYesNoInput();
                break;
            }
            case 2: {
                this.handleHelpInput();
                break;
            }
            case 3: {
                this.handleSettingInput();
                break;
            }
            case 5: {
                this.handleAboutInput();
                break;
            }
        }
        this.resources.updateWidgets(delta);
    }
    
    private void handleMenuInput() {
        // Mask 32832 is the sum of the keyToMask bits for key code -4 (32768) and key code 54 or
        // 104 (64). Mask 16400 combines -3 (16384) with 52 or 102 (16). Only one branch of this
        // chain runs per frame.
        if (this.isPressed(32832)) {
            // Both directions wrap. Moving past the last entry goes to 0, and moving below 0 goes
            // to the last index, for example 5 when there are six entries.
            ++this.menuIndex;
            if (this.menuIndex > this.menuIds.length - 1) {
                this.menuIndex = 0;
            }
        }
        else if (this.isPressed(16400)) {
            --this.menuIndex;
            if (this.menuIndex < 0) {
                this.menuIndex = (byte)(this.menuIds.length - 1);
            }
        }
        else if (this.isPressed(196640)) {
            // Without a saved game the indices follow the six-entry list: 0 enters state 9, 1
            // opens settings, 2 help, 3 about, 4 opens a link and 5 closes the application.
            if (!TitleScreen.hasSavedGame) {
                switch (this.menuIndex) {
                    case 0: {
                        GameMain.getInstance().setState((byte)9);
                        return;
                    }
                    case 1: {
                        this.resources.setWidgetVisible("setting", true);
                        // The volume label shows one of four words for levels 0 to 3; any other
                        // level leaves the label's previous text in place.
                        if (GameMain.volumeLevel == 0) {
                            this.resources.getWidget("setting").getChild("st4").setText("关");
                        }
                        else if (GameMain.volumeLevel == 1) {
                            this.resources.getWidget("setting").getChild("st4").setText("小");
                        }
                        else if (GameMain.volumeLevel == 2) {
                            this.resources.getWidget("setting").getChild("st4").setText("中");
                        }
                        else if (GameMain.volumeLevel == 3) {
                            this.resources.getWidget("setting").getChild("st4").setText("大");
                        }
                        this.state = 3;
                        return;
                    }
                    case 2: {
                        ((ScrollText)this.resources.getWidget("help").getChild("ta0")).setTextStatic(this.getText(416));
                        // The page label reads current/total, for example 1/4, and is set again
                        // whenever the help text scrolls.
                        this.resources.getWidget("help").getChild("st9").setText(new StringBuffer().append(((ScrollText)this.resources.getWidget("help").getChild("ta0")).getCurrentPage()).append("/").append(((ScrollText)this.resources.getWidget("help").getChild("ta0")).getPageCount()).toString());
                        this.resources.setWidgetVisible("help", true);
                        this.state = 2;
                        return;
                    }
                    case 3: {
                        this.resources.setWidgetVisible("about", true);
                        // The about image is loaded each time this entry is chosen and is kept
                        // until releaseMemory runs.
                        this.aboutImage = GameUtil.loadImage((byte)6, "about");
                        this.state = 5;
                        return;
                    }
                    case 4: {
                        GameCanvas.getInstance().openLink(GameState.getExtraCodeB());
                        return;
                    }
                    case 5: {
                        GameCanvas.getInstance().midlet.destroyApp(true);
                        return;
                    }
                }
            }
            else {
                // With a saved game, 0 enters state 9 directly, 1 asks for confirmation before a
                // new game, and 6 switches to state 1.
                switch (this.menuIndex) {
                    case 0: {
                        GameMain.getInstance().setState((byte)9);
                        return;
                    }
                    case 1: {
                        // The dialog always opens with index 0 chosen, st3 shown and st4 hidden.
                        this.yesNoIndex = 0;
                        this.resources.getWidget("msgyn").getChild("ta0").setText("新游戏将清除之前所有记录，是否继续？");
                        this.resources.getWidget("msgyn").getChild("st3").visible = true;
                        this.resources.getWidget("msgyn").getChild("st4").visible = false;
                        this.resources.setWidgetVisible("msgyn", true);
                        this.state = 1;
                        return;
                    }
                    case 2: {
                        this.resources.setWidgetVisible("setting", true);
                        if (GameMain.volumeLevel == 0) {
                            this.resources.getWidget("setting").getChild("st4").setText("关");
                        }
                        else if (GameMain.volumeLevel == 1) {
                            this.resources.getWidget("setting").getChild("st4").setText("小");
                        }
                        else if (GameMain.volumeLevel == 2) {
                            this.resources.getWidget("setting").getChild("st4").setText("中");
                        }
                        else if (GameMain.volumeLevel == 3) {
                            this.resources.getWidget("setting").getChild("st4").setText("大");
                        }
                        this.state = 3;
                        return;
                    }
                    case 3: {
                        ((ScrollText)this.resources.getWidget("help").getChild("ta0")).setTextStatic(this.getText(416));
                        this.resources.getWidget("help").getChild("st9").setText(new StringBuffer().append(((ScrollText)this.resources.getWidget("help").getChild("ta0")).getCurrentPage()).append("/").append(((ScrollText)this.resources.getWidget("help").getChild("ta0")).getPageCount()).toString());
                        this.resources.setWidgetVisible("help", true);
                        this.state = 2;
                        return;
                    }
                    case 4: {
                        this.resources.setWidgetVisible("about", true);
                        this.aboutImage = GameUtil.loadImage((byte)6, "about");
                        this.state = 5;
                        return;
                    }
                    case 5: {
                        GameCanvas.getInstance().openLink(GameState.getExtraCodeB());
                        return;
                    }
                    case 6: {
                        GameMain.getInstance().setState((byte)1);
                        return;
                    }
                }
            }
        }
    }
    
    private void handleYesNoInput() {
        // Mask 49232 combines the bits of masks 32832 and 16400 used to move through the menu, so
        // any of those keys toggles between the two choices.
        if (this.isPressed(49232)) {
            if (this.yesNoIndex == 0) {
                this.yesNoIndex = 1;
                this.resources.getWidget("msgyn").getChild("st3").visible = false;
                this.resources.getWidget("msgyn").getChild("st4").visible = true;
            }
            else if (this.yesNoIndex == 1) {
                this.yesNoIndex = 0;
                this.resources.getWidget("msgyn").getChild("st3").visible = true;
                this.resources.getWidget("msgyn").getChild("st4").visible = false;
            }
        }
        else if (this.isPressed(196640) && this.yesNoIndex == 0) {
            // hasSavedGame is cleared before the save is deleted and state 9 is entered, so a
            // later enter shows the six-entry list.
            TitleScreen.hasSavedGame = false;
            this.resources.setWidgetVisible("msgyn", false);
            this.deleteSavedGame();
            GameMain.getInstance().setState((byte)9);
        }
        else if (this.isPressed(458784)) {
            this.resources.setWidgetVisible("msgyn", false);
            this.state = 0;
        }
    }
    
    private void handleHelpInput() {
        // Only the 262144 bit, from key code -7 or -22, closes help; the other two tests scroll by
        // a page.
        if (this.isPressed(262144)) {
            this.resources.setWidgetVisible("help", false);
            this.state = 0;
            return;
        }
        if (this.isPressed(16400) && ((ScrollText)this.resources.getWidget("help").getChild("ta0")).getCurrentPage() > 1) {
            ((ScrollText)this.resources.getWidget("help").getChild("ta0")).setTopLine((((ScrollText)this.resources.getWidget("help").getChild("ta0")).getCurrentPage() - 2) * ((ScrollText)this.resources.getWidget("help").getChild("ta0")).getVisibleLineCount());
            this.resources.getWidget("help").getChild("st9").setText(new StringBuffer().append(((ScrollText)this.resources.getWidget("help").getChild("ta0")).getCurrentPage()).append("/").append(((ScrollText)this.resources.getWidget("help").getChild("ta0")).getPageCount()).toString());
            return;
        }
        if (this.isPressed(32832) && ((ScrollText)this.resources.getWidget("help").getChild("ta0")).getCurrentPage() < ((ScrollText)this.resources.getWidget("help").getChild("ta0")).getPageCount()) {
            ((ScrollText)this.resources.getWidget("help").getChild("ta0")).setTopLine(((ScrollText)this.resources.getWidget("help").getChild("ta0")).getCurrentPage() * ((ScrollText)this.resources.getWidget("help").getChild("ta0")).getVisibleLineCount());
            this.resources.getWidget("help").getChild("st9").setText(new StringBuffer().append(((ScrollText)this.resources.getWidget("help").getChild("ta0")).getCurrentPage()).append("/").append(((ScrollText)this.resources.getWidget("help").getChild("ta0")).getPageCount()).toString());
        }
    }
    
    private void handleAboutInput() {
        // Only the 262144 bit closes the about overlay; no other key is handled in this state.
        if (this.isPressed(262144)) {
            this.resources.setWidgetVisible("about", false);
            this.state = 0;
        }
    }
    
    private void handleSettingInput() {
        // Mask 16400 calls changeVolume(true) and mask 32832 calls changeVolume(false); the close
        // test runs first and returns.
        if (this.isPressed(262144)) {
            this.resources.setWidgetVisible("setting", false);
            this.state = 0;
            return;
        }
        if (this.isPressed(16400)) {
            GameMain.getInstance().changeVolume(true);
            return;
        }
        if (this.isPressed(32832)) {
            GameMain.getInstance().changeVolume(false);
        }
    }
}
