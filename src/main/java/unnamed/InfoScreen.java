/*
 * Handles keys and drawing for a two-page prompt shown over the game board. LEFT or RIGHT flips
 * the page between 2 and 3 and redraws the board. FIRE runs the action for the current page on the
 * Game. paint draws the page's caption from AppStorage.strings near the bottom centre.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class InfoScreen implements KeyHandler {
    private GameScreen host;
    private Game navigator;
    private int page;

    public InfoScreen(Game navigator, GameScreen host) {
        this.navigator = navigator;
        this.host = host;
        page = 2;
    }

    public void onKeyPressed(int x) {
        switch (x) {
            case Canvas.LEFT:
            case Canvas.RIGHT:
                page = (page == 2 ? 3 : 2);
                break;
            // FIRE returns without redrawing the board. Page 2 calls resolveBet. Page 3 calls
            // startSplit and then resets to page 2, so the next visit starts there.
            case Canvas.FIRE:
                if (page == 2) {
                    navigator.resolveBet();
                    return;
                }
                navigator.startSplit();
                page = 2;
                return;
            default:
                break;
        }
        navigator.drawBoard();
    }

    public void onKeyReleased(int x) {
    }

    public void onKeyRepeated(int x) {
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, 176, 220);
        g.setColor(0xffffff);
        // Page 2 shows strings[14] and page 3 shows strings[15].
        g.drawString(AppStorage.strings[12 + page], 88, 200, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0);
    }
}
