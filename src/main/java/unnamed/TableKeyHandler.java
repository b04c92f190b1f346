/*
 * Maps left and right to moving the split selection and FIRE to standing. It then redraws the
 * board after every key press, including keys it has no case for.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class TableKeyHandler implements KeyHandler
{
    private GameScreen canvas;
    private Game       game;

    public TableKeyHandler( Game game, GameScreen canvas )
    {
        this.game = game;
        this.canvas = canvas;
    }

    public void onKeyPressed( int key )
    {
        switch( key )
        {
            case Canvas.LEFT:

                game.selectPreviousSplit();
                break;

            case Canvas.RIGHT:

                game.selectNextSplit();
                break;

            case Canvas.FIRE:

                game.stand();
                break;
        }
        game.drawBoard();
    }

    public void onKeyReleased( int key )
    {
    }

    public void onKeyRepeated( int key )
    {
    }
}
