/*
 * Two-entry menu drawn on a black screen. UP and DOWN move the highlight with wraparound, and FIRE
 * acts on the highlighted entry. Each move repaints through the shared graphics and then flushes
 * the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class InstructionsScreen implements KeyHandler {
    private final int itemCount = 2;
    private final int menuTop = 60;
    private     final int menuLeft = 60;

    private GameScreen canvas;
    private Graphics graphics;

    private int selectedIndex; 

    public InstructionsScreen(GameScreen canvas, Graphics graphics) 
    {
        this.canvas = canvas;
        this.graphics = graphics;
    }

    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
        case GameCanvas.UP:
            // Wraps from the first entry to the last, just as DOWN wraps from the last entry back
            // to 0.
            selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : itemCount-1;
            repaint();
            break;
        case GameCanvas.DOWN:
            selectedIndex = selectedIndex < (itemCount-1) ? selectedIndex + 1 : 0;
            repaint();
            break;
        // Item 0 ends the game; item 1 shows the main menu.
        case GameCanvas.FIRE:
            if (selectedIndex == 0) {
                canvas.endGame();
            } else {
                canvas.showDealScreen();
            }
            break;
        }
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onKeyRepeated(int keyCode) {
    }

    public void paint(Graphics g) {
        int posY = 0;

        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 220);

        posY = 83;

        // The first entry keeps this color unless it is selected; the second sets its color either
        // way because the first may have left yellow in effect.
        g.setColor(0xc1d9cd);
        g.setFont(Layout.smallFont);

        if (selectedIndex == 0) {
            g.setColor(0xffff00);
        }
        // Entries come from strings 5 and 11, placed 18 pixels apart.
        g.drawString(AppStorage.strings[5], 88, posY, Graphics.HCENTER|Graphics.TOP);

        posY += 18;

        if (selectedIndex == 1) {
            g.setColor(0xffff00);
        } else {
            g.setColor(0xc1d9cd);
        }
        g.drawString(AppStorage.strings[11], 88, posY, Graphics.HCENTER|Graphics.TOP);
    }

    public void repaint() {
        paint(graphics);
        canvas.flushGraphics();
    }
}
