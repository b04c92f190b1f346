/*
 * Keeps a player's credits, bet, five current cards and a held flag for each card.
 */
package unnamed;

public class Hand
{
    /*
     * Hand
     */
    private int       credits;
    private int       bet;
    private Card[]    cards;    
    private boolean[] held;

    public Hand()
    {
    	held = new boolean[5];     
        cards = new Card[5];
        for( int i = 0; i < 5; i++ )
        {
            cards[i] = new Card();
            held[i] = false;
        }
    }

    /*
     * Hand
     */
    public Card[] getCards()
    {
        return cards;
    }

    public void setBet( int bet )
    {
        this.bet = bet;
    }

    public int getBet()
    {
        return bet;
    }

    public int addCredits( int credits )
    {
        // Returns the new total; for example, 10 credits plus 5 returns 15.
        return this.credits += credits;
    }

    public int getCredits()
    {
        return credits;
    }

    public void setCredits( int credits )
    {
        this.credits = credits;
    }

    public void copyCards( Card[] c, int max )
    {
        // Copies card references into the first max slots, so the Card objects themselves are
        // shared with c.
        for( int i = 0; i < max; i++ )
            cards[i] = c[i];
    }

    public void replaceUnheld( Card[] c )
    {
        // Fills unheld slots from c in order. For example, held {T,F,T,F,F} puts c[0], c[1] and
        // c[2] into slots 1, 3 and 4, so c needs at least 5 minus countHeld cards.
        int k = 0;
        for( int i = 0; i < 5; i++ )
            if( !held[i] )
                cards[i] = c[k++];
    }

    public void toggleHeld( int index )
    {
    	held[index] = !held[index];        
    }
    
    public boolean[] getHeld()
    {
        return held;
    }

    public int countHeld()
    {
    	int i, n = 0;
        for( i = 0; i < 5; i++ )
            if( held[i] )
                n++;
        return n;
    }

    public void clearHeld()
    {
        for( int i = 0; i < 5; i++ )
            held[i] = false;
    }
}
