/*
 * Timer task that turns one fixed action code into a call on DealController each time the timer
 * fires. DealController schedules it with a delay and period, and cancels it when that sequence
 * ends.
 */
package unnamed;

import java.util.TimerTask;

public class ActionTask extends TimerTask
{
    public static final int REVEAL = 0;
    public static final int DEAL = 2;
    public static final int SHUFFLE = 4;
    public static final int STOP = 5;
    public static final int BLINK = 6;

    private DealController  dl;
    private int             action;

    public ActionTask( DealController dl, int action )
    {
        this.dl = dl;
        this.action = action;
    }

    public void run()
    {
        switch( action )
        {
            case REVEAL:

                dl.revealCard(); // Reveal next card of the dealed hand
                break;

            case DEAL:

                dl.dealNextCard(); // Deal next card that is not held
                break;

            case SHUFFLE:

                dl.shuffleStep(); // Step of shuffle
                break;

            case STOP:

                dl.abortDeal(); // Abort Deal
                break;

            case BLINK:

                dl.toggleBlink(); // Blink
                break;

            default:

                // An unknown code would otherwise fire forever doing nothing, so the task removes
                // itself from the timer on its first run.
                cancel();
                break;
        }
    }
}
