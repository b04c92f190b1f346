package unnamed;

import javax.microedition.lcdui.Canvas;

public class DealKeyHandler implements KeyHandler
{
    /**
     * Stored but never read here.
     */
    private GameScreen canvas;
    private Game       game;

    public DealKeyHandler( Game game, GameScreen canvas )
    {
        this.game = game;
        this.canvas = canvas;
    }

    public void onKeyPressed( int key )
    {
        // Every navigation key repaints after updating the game; FIRE leaves any redraw to
        // onCommand.
        switch( key )
        {
            // UP and DOWN both toggle the selection, so the direction does not matter.
            case Canvas.UP:
            case Canvas.DOWN:

                AppStorage.playSound( 1 );
                game.onSelect();
                game.refresh();
                break;

            case Canvas.LEFT:

                game.onPrevious();
                game.refresh();
                break;

            case Canvas.RIGHT:

                game.onNext();
                game.refresh();
                break;

            case Canvas.FIRE:

                game.onCommand();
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
