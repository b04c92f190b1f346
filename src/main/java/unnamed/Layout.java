/*
 * Fixed screen coordinates, {x, y} offset pairs and font choices shared by the drawing code. Game
 * draws the five table cards at heldCardPositions, the three split-mode hand cards at
 * splitCardPositions and the five split cards at dealCardPositions.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class Layout {
    public static final int[] backOffset = new int[] { 0, 0 };
    public static final int[] faceUpOffset = new int[] { 22, 0 };
    public static final int[] selectedBackOffset = new int[] { 0, 33 };
    public static final int[] selectedFaceUpOffset = new int[] { 22, 33 };
    /**
     * Fifteen {x, y} pairs stepping 4 along x at y 66; indexes 0 and 10 share {0, 66}.
     */
    public static final int[][] rankOffsets = new int[][] { { 0, 66 }, { 4, 66 }, { 8, 66 }, { 12, 66 }, { 16, 66 }, { 20, 66 }, { 24, 66 }, { 28, 66 }, { 32, 66 }, { 36, 66 }, { 0, 66 }, { 40, 66 }, { 44, 66 }, { 48, 66 }, { 52, 66 } };
    /**
     * Same layout one row lower, at y 72.
     */
    public static final int[][] smallRankOffsets = new int[][] { { 0, 72 }, { 4, 72 }, { 8, 72 }, { 12, 72 }, { 16, 72 }, { 20, 72 }, { 24, 72 }, { 28, 72 }, { 32, 72 }, { 36, 72 }, { 0, 72 }, { 40, 72 }, { 44, 72 }, { 48, 72 }, { 52, 72 } };
    /**
     * Four pairs at y 78 whose x values run 0, 9, 27, 18, not in ascending order.
     */
    public static final int[][] suitOffsets = new int[][] { { 0, 78 }, { 9, 78 }, { 27, 78 }, { 18, 78 } };

    /**
     * Five columns at x 25, 51, 78, 104 and 130.
     */
    public static final int[][] heldCardPositions = new int[][] { { 25, 132 }, { 25 + 26, 132 }, { 25 + 53, 132 }, { 25 + 79, 132 }, { 25 + 105, 132 } };
    /**
     * The middle three of those columns, placed higher at y 114.
     */
    public static final int[][] splitCardPositions = new int[][] { { 25 + 26, 114 }, { 25 + 53, 114 }, { 25 + 79, 114 } };
    public static final int[][] dealCardPositions = new int[][] { { 25, 150 }, { 25 + 26, 150 }, { 25 + 53, 150 }, { 25 + 79, 150 }, { 25 + 105, 150 } };

    public static final int[] betLabelPos = new int[] { 21 + 16, 21 };
    public static final int[] textPositions = new int[] { 54 + 1, 57 + 1 };
    public static final int[] titlePos = new int[] { 83, 0 };
    public static final int[][] labelPos = new int[][] { { 8, 26 }, { 26 + 16, 26 }, { 150 + 8, 26 } };
    public static final int[][] entryPos = new int[][] { { 6 + 4, 55 - 5 }, { 8 + 42, 55 - 5 }, { 150 + 8, 55 - 5 } };

    /**
     * smallFont, mediumFont and bodyFont request the same bold medium font whatever their names
     * say, and headerFont and textFont request the same monospace bold medium font.
     */
    public static final Font smallFont = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font boldFont = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static Font mediumFont = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static Font headerFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font bodyFont = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public Layout() {
    }
}
