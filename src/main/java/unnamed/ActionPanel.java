/*
 * Handles keys for the game screen's bottom action line and draws its label. Up and down scroll
 * the pay table. Left and right flip `toggled` between two labels. FIRE either starts a new game
 * or steps the bet, depending on `toggled`. Every handled key ends with `menu.refreshScreen()` so
 * the change is redrawn.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ActionPanel implements KeyHandler {
    private GameScreen host;
    private Game menu;
    private int selection;
    private int maxIndex;
    private int toggled;

    public ActionPanel(Game menu, GameScreen host) {
        this.menu = menu;
        this.host = host;
        this.selection = 1;
        this.toggled = 0;
    }

    /**
     * Only UP, LEFT, RIGHT, DOWN and FIRE do anything; any other code is ignored and causes no
     * redraw.
     */
    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case Canvas.UP:
                this.menu.scrollPayTable(true);
                this.menu.refreshScreen();
                break;
            case Canvas.LEFT:
            case Canvas.RIGHT:
                // The two toggle states select the labels strings[12] and strings[13].
                this.toggled = this.toggled == 0 ? 1 : 0;
                this.menu.refreshScreen();
                break;
            case Canvas.DOWN:
                this.menu.scrollPayTable(false);
                this.menu.refreshScreen();
                break;
            case Canvas.FIRE:
                if (this.toggled == 0) {
                    this.menu.newGame();
                } else {
                    this.advance();
                }

                this.menu.refreshScreen();
        }

    }

    /**
     * Only scrolling repeats, so holding left or right does not keep flipping the label.
     */
    public void onKeyRepeated(int keyCode) {
        if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
            this.onKeyPressed(keyCode);
        }

    }

    public void onKeyReleased(int keyCode) {
    }

    public void paint(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.drawString(AppStorage.strings[12 + this.toggled], 88, 200, Graphics.TOP | Graphics.HCENTER);
        // Resets the colour to black for whatever draws after this panel.
        graphics.setColor(0);
    }

    /**
     * Cycles the bet level from 1 up to whichever of 5 or `maxIndex` comes first, then back to 1.
     * With `maxIndex` 3, the sequence 1, 2, 3 goes back to 1; with `maxIndex` 0, it runs up to 5.
     */
    public void advance() {
        this.selection = this.selection != 5 && this.selection != this.maxIndex ? this.selection + 1 : 1;
        this.menu.placeBet(this.selection);
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    public void setToggled(int toggled) {
        this.toggled = toggled;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }
}
