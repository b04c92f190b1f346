/*
 * Runs the timed steps of a round, and the blinking splash, through one ActionTask at a time.
 * Every start method goes through scheduleAction, which cancels the running task first; the task
 * then calls revealCard, dealNextCard, shuffleStep, abortDeal or toggleBlink on the timer thread.
 * Those steps share the card counter, which cancelAction resets to 0 as each sequence ends, before
 * Game is told to go on. state is 6 while the splash blinks, 7 after stopAll, and 8 once either is
 * left.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class DealController implements KeyHandler
{
    private Game       game;
    private ActionTask scrollAction;
    private Random     rand;
    private int        card;
    private boolean    stop;
    /**
     * Per-position flags; a true entry makes dealNextCard skip that card. setDealFlags keeps the
     * caller's array itself, not a copy.
     */
    private boolean[]  opened;
    private int        op;
    private boolean    showFlash;
    private int        state;

    public DealController( Game game )
    {
        this.game = game;
        opened = new boolean[5];
        rand = new Random();
    }

    public void onKeyReleased( int key )
    {
    }

    public void onKeyRepeated( int key )
    {
    }

    public void startIntro()
    {
        scheduleAction( ActionTask.REVEAL, 100, 100 );
    }

    public void setDealFlags( boolean[] cards )
    {
        opened = cards;
        scheduleAction( ActionTask.DEAL, 100, 100 );
    }

    public void startDuration()
    {
        scheduleAction( ActionTask.SHUFFLE, 100, 100 );
    }

    public void startDelay()
    {
        scheduleAction( ActionTask.STOP, 2000, 100 );
    }

    public void startAutoDraw()
    {
        state = 6;
        scheduleAction( ActionTask.BLINK, 0, 500 );
    }

    public void stopAll()
    {
        if( scrollAction != null )
            scrollAction.cancel();
        state = 7;
        game.drawTable();
    }

    private void scheduleAction( int action, int delay, int period )
    {
        if( scrollAction != null )
            scrollAction.cancel();
        scrollAction = new ActionTask( this, action );
        AppStorage.timer.schedule( scrollAction, delay, period );
    }

    private void cancelAction()
    {
        card = 0;
        scrollAction.cancel();
        scrollAction = null;
    }

    public void revealCard()
    {
        game.showCard( card++ );

        if( card == 5 )
        {
            cancelAction();
            game.beginHold();
        }
    }

    public void dealNextCard()
    {
        // Flagged positions are skipped. For example, flags {F,T,T,F,F} show cards 0, 3 and 4 on
        // three ticks and settle on the third. With all five flagged, the first tick settles at
        // once.
        while( ( card < 5 ) && opened[card] )
            card++;

        if( card < 5 )
        {
            game.showCard( card );
            card++;
        }

        if( card >= 5 )
        {
            cancelAction();
            game.settleHands();
        }
    }

    public void shuffleStep()
    {
        if( card == 0 )
        {
            game.revealHandCards();
            // op is 1 to 10 and the run ends on tick op+1. With op 3, the hand is revealed once
            // and then three random positions from 0 to 4 are selected.
            op = Math.abs( rand.nextInt() % 10 ) + 1;
        }
        else
        {
            int flashCard = Math.abs( rand.nextInt() % 5 );
            game.selectSplit( flashCard );
        }

        if( card == op )
        {
            cancelAction();
            op = 0;
            game.resolveSplit();
        }
        else
            card++;
    }

    public void abortDeal()
    {
        cancelAction();
        game.returnToTable();
    }

    public void toggleBlink()
    {
        // After FIRE sets stop during the splash, the next blink tick ends the task and opens the
        // main menu instead of flipping the flash.
        if( !stop )
        {
            showFlash = !showFlash;
            game.paintFrame();
        }
        else
        {
            cancelAction();
            showFlash = false;
            stop = false;
            state = 8;
            game.showMainMenu();
        }
    }

    public void onKeyPressed( int key )
    {
        if( key == Canvas.FIRE )
            if( state == 6 )
                stop = true;
            else if( state == 7 )
            {
                state = 8;
                game.closeHighScores();
            }
    }

    public void paintIntro( Graphics g )
    {
        if( state == 6 )
        {
            g.setClip( 0, 0, 176, 220 );
            g.drawImage( Images.splashImage, 0, 0, Graphics.TOP
                    | Graphics.LEFT );

            if( showFlash )
            {
                g.setFont( Layout.smallFont );
                g.setColor( 0xFFFFFF );
                g.drawString( AppStorage.strings[21], 88, 140,
                        Graphics.TOP | Graphics.HCENTER );
            }
        }
    }
}
