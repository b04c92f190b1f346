/*
 * Maps game-action keys to Game calls while cards are chosen for the draw. Up or down plays MIDI 1
 * and calls discardSelected, left and right move the selection, and FIRE calls drawReplacements.
 * Each of the first three redraws at once through refreshScreen; FIRE calls no refresh here.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class DealKeyHandler implements KeyHandler
{
    private GameScreen canvas;
    private Game       game;

    public DealKeyHandler( Game game, GameScreen canvas )
    {
        this.game = game;
        this.canvas = canvas;
    }

    public void onKeyPressed( int key )
    {
        switch( key )
        {
            case Canvas.UP:
            case Canvas.DOWN:

                AppStorage.playMidi( 1 );
                game.discardSelected();
                game.refreshScreen();
                break;

            case Canvas.LEFT:

                game.selectPreviousCard();
                game.refreshScreen();
                break;

            case Canvas.RIGHT:

                game.selectNextCard();
                game.refreshScreen();
                break;

            case Canvas.FIRE:

                game.drawReplacements();
                break;
        }
    }

    public void onKeyReleased( int key )
    {
    }

    public void onKeyRepeated( int key )
    {
    }
}
