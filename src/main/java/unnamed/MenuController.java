/*
 * Runs the start menu and its settings pages as a small state machine, and stores language, sound
 * and vibration in the record "aosmenu.dat". `mode` picks the page. `itemOffset`, `itemCount`,
 * `firstIndex` and `cursor` describe which rows of a string array are shown and which is selected,
 * and `drawItems` renders them. Keys go through `dispatchKey`: FIRE on the main page runs
 * `applyCommand`, on the settings page opens a sub-list, and on a sub-list writes the chosen value
 * to `AppStorage` and returns to settings. `update` acts as a back step. `load` must run before
 * `setActive`, since it decides whether the first-run language choice is pending.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MenuController implements KeyHandler {
    private final int MODE_MAIN = 0;
    private final int MODE_OPTIONS = 1;
    private final int MODE_SELECT = 2;
    private final int MODE_LIST = 3;
    private final int MODE_VALUE = 4;

    private final int ITEM_NONE = 0;
    private final int ITEM_FIRST = 1;
    private final int ITEM_SECOND = 2;
    private final int ITEM_THIRD = 3;
    private final int ITEM_FOURTH = 4;
    private final int ITEM_FIFTH = 5;

    private GameScreen host;

    /**
     * Last chosen main-menu row, restored as the cursor when the main page is shown again.
     */
    private int savedIndex;
    /**
     * Last chosen settings row, restored as the cursor when the settings page is shown again.
     */
    private int submenuIndex;
    private int mode;
    /**
     * Lowest selectable row; rows below it are neither drawn nor reachable with up and down.
     */
    private int firstIndex;
    /**
     * When true, the main page includes row 0 (which calls `startGameplay(true)`); when false, the
     * main page starts at row 1.
     */
    private boolean active;
    private int textY;
    private int textX;
    private int cursor;
    private int itemCount;
    private int itemOffset;
    /**
     * True while the first-run language choice is pending; it is cleared once a language is
     * confirmed.
     */
    private boolean initialized;
    private Graphics graphics;

    public MenuController(GameScreen host, Graphics graphics) {
        this.host = host;
        this.graphics = graphics;
        this.textX = Layout.textPositions[0];
        this.textY = Layout.textPositions[1];
    }

    /**
     * Returns true only on first run, when no record exists. In that case the defaults are set to
     * 0 and the language list opens directly with the cursor on language 0.
     */
    public boolean load() {
        if (AppStorage.openRecordForRead("aosmenu.dat")) {
            int[] values = AppStorage.readIntArray();
            AppStorage.languageIndex = values[0];
            AppStorage.soundState = values[1];
            AppStorage.vibrationMode = values[2];
            this.initialized = false;
        } else {
            AppStorage.languageIndex = 0;
            AppStorage.soundState = 0;
            AppStorage.vibrationMode = 0;
            this.mode = MODE_SELECT;
            this.itemOffset = 0;
            this.itemCount = AppStorage.languageNames.length;
            this.cursor = AppStorage.languageIndex;
            this.initialized = true;
        }

        return this.initialized;
    }

    /**
     * Writes the three values in the same order load reads them back: language, sound, vibration.
     */
    public void save() {
        int[] values = new int[3];
        AppStorage.beginRecordWrite();
        values[0] = AppStorage.languageIndex;
        values[1] = AppStorage.soundState;
        values[2] = AppStorage.vibrationMode;
        AppStorage.writeIntArray(values);
        AppStorage.saveRecord("aosmenu.dat");
    }

    /**
     * Outside first run, rebuilds the main page so `firstIndex` matches the new flag. When
     * `active` is true, `firstIndex` becomes 0, and the cursor then goes to row 0.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (!this.initialized) {
            this.showMainMenu();
        }

        if (active) {
            this.cursor = 0;
        }

    }

    public void onKeyPressed(int keyCode) {
        dispatchKey(keyCode);
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onKeyRepeated(int keyCode) {
        onKeyPressed(keyCode);
    }

    /**
     * Steps back one page: from settings to the main page, and from a sub-list to settings.
     * Returns false on the main page, where there is nothing to go back to, but still repaints.
     */
    public boolean update() {
        boolean handled = true;
        switch (this.mode) {
            case MODE_MAIN:
                handled = false;
                break;
            case MODE_OPTIONS:
                this.showMainMenu();
                break;
            case MODE_SELECT:
            case MODE_LIST:
            case MODE_VALUE:
                this.showSettings();
                break;
            default:
                handled = false;
        }

        this.refresh();
        return handled;
    }

    /**
     * `cursor` is copied into `savedIndex` first, so returning to the main page lands on this row
     * again.
     */
    private void applyCommand() {
        this.savedIndex = this.cursor;
        switch (this.savedIndex) {
            case ITEM_NONE:
                this.host.startGameplay(true);
                break;
            case ITEM_FIRST:
                this.host.startGameplay(false);
                break;
            case ITEM_SECOND:
                // The main page may have `firstIndex` 1; resetting it to 0 makes all three
                // settings rows reachable. The cursor starts on the first settings row.
                this.firstIndex = 0;
                this.submenuIndex = 0;
                this.showSettings();
                this.refresh();
                break;
            case ITEM_THIRD:
                this.host.handleMenuCommand(1);
                break;
            case ITEM_FOURTH:
                this.host.handleMenuCommand(2);
                break;
            case ITEM_FIFTH:
                this.host.exitGame();
        }

    }

    /**
     * Up and down wrap between firstIndex and itemCount - 1. FIRE confirms the row under the
     * cursor.
     */
    private void dispatchKey(int keyCode) {
        // Example with `itemCount` 6 and `firstIndex` 1: UP from row 1 wraps to 5, and DOWN from 5
        // wraps to 1.
        switch (keyCode) {
            case Canvas.UP:
                if (this.cursor > this.firstIndex) {
                    --this.cursor;
                } else {
                    this.cursor = this.itemCount - 1;
                }

                this.refresh();
                break;
            case Canvas.DOWN:
                if (this.cursor < this.itemCount - 1) {
                    ++this.cursor;
                } else {
                    this.cursor = this.firstIndex;
                }

                this.refresh();
                break;
            case Canvas.FIRE:
                switch (this.mode) {
                    case MODE_MAIN:
                        this.applyCommand();
                        break;
                    case MODE_OPTIONS:
                        this.enterSubMenu();
                        break;
                    case MODE_SELECT:
                        // `host.resetCommands()` is called only when the language actually
                        // changes.
                        if (AppStorage.languageIndex != this.cursor) {
                            AppStorage.languageIndex = this.cursor;
                            this.host.resetCommands();
                        }

                        // On first run, confirming a language ends the first-run state and goes
                        // straight to the main page with the play command shown. Otherwise it
                        // returns to settings.
                        if (!this.initialized) {
                            this.showSettings();
                        } else {
                            this.initialized = false;
                            this.showMainMenu();
                            this.host.setPlayCommandVisible(true);
                        }

                        this.refresh();
                        break;
                    case MODE_LIST:
                        AppStorage.soundState = this.cursor;
                        this.showSettings();
                        this.refresh();
                        break;
                    case MODE_VALUE:
                        AppStorage.vibrationMode = this.cursor;
                        this.showSettings();
                        this.refresh();
                }
        }

    }

    private void showMainMenu() {
        this.mode = MODE_MAIN;
        this.itemCount = 6;
        this.itemOffset = 0;
        if (this.active) {
            this.firstIndex = 0;
        } else {
            this.firstIndex = ITEM_FIRST;
        }

        // Clamps a remembered row 0 up to row 1 when row 0 is not offered, so the cursor never
        // sits on a hidden row.
        if (this.savedIndex < this.firstIndex) {
            this.savedIndex = this.firstIndex;
        }

        this.cursor = this.savedIndex;
    }

    /**
     * Leaves `firstIndex` unchanged. The settings rows rely on it already being 0, which
     * `applyCommand` sets before opening this page.
     */
    private void showSettings() {
        this.mode = MODE_OPTIONS;
        // Settings labels are strings[6..8].
        this.itemOffset = 6;
        this.itemCount = 3;
        this.cursor = this.submenuIndex;
    }

    /**
     * Each sub-list opens with the cursor on the currently stored value. Any row other than 0 to 2
     * falls back to the main page.
     */
    private void enterSubMenu() {
        this.submenuIndex = this.cursor;
        switch (this.submenuIndex) {
            case ITEM_NONE:
                this.mode = MODE_SELECT;
                this.itemOffset = 0;
                this.itemCount = AppStorage.languageNames.length;
                this.cursor = AppStorage.languageIndex;
                break;
            case ITEM_FIRST:
                this.mode = MODE_LIST;
                // Both two-choice sub-lists use the labels strings[9..10].
                this.itemOffset = 9;
                this.itemCount = 2;
                this.cursor = AppStorage.soundState;
                break;
            case ITEM_SECOND:
                this.mode = MODE_VALUE;
                this.itemOffset = 9;
                this.itemCount = 2;
                this.cursor = AppStorage.vibrationMode;
                break;
            default:
                this.showMainMenu();
        }

        this.refresh();
    }

    /**
     * Each row is drawn twice, dark and then light one pixel lower right, giving a shadow, with
     * rows 18 pixels apart. The selected row is redrawn in yellow over its light copy. Its y
     * position is counted from `firstIndex`: for example, `cursor` 3 with `firstIndex` 1 draws at
     * `textY + 1 + 36`.
     */
    private void drawItems(Graphics graphics, String[] menuItems) {
        int count = this.itemCount;
        int y = this.textY;

        for (int index = this.firstIndex; index < count; ++index) {
            graphics.setColor(0x0f5700);
            graphics.drawString(menuItems[index + this.itemOffset], this.textX, y,
                    Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xc1d9cd);
            graphics.drawString(menuItems[index + this.itemOffset], this.textX + 1,
                    y + 1, Graphics.TOP | Graphics.LEFT);
            y += 18;
        }

        graphics.setColor(0xffff00);
        graphics.drawString(menuItems[this.cursor + this.itemOffset],
                this.textX + 1, this.textY + 1 + (this.cursor - this.firstIndex) * 18, Graphics.TOP | Graphics.LEFT);
    }

    public void paint(Graphics graphics) {
        // Anchored at its bottom-right corner at (176, 220).
        graphics.drawImage(Images.splashImage, 176, 220, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.setFont(Layout.smallFont);
        // Only the language list draws from languageNames. Every other mode draws from strings
        // with itemOffset.
        if (this.mode != MODE_SELECT) {
            this.drawItems(graphics, AppStorage.strings);
        } else {
            this.drawItems(graphics, AppStorage.languageNames);
        }

        this.host.flushGraphics();
    }

    /**
     * Repaints into the `Graphics` held since construction, so the menu can be redrawn outside a
     * system paint call.
     */
    public void refresh() {
        this.paint(graphics);
        this.host.flushGraphics();
    }
}
