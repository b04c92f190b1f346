/*
 * Builds 52 cards, suits 0 to 3 and ranks 2 to 14, shuffles them in place and hands them out from
 * the index next.
 */
package unnamed;

import java.util.Random;

public class Deck
{
    /*
     * Deck
     */
    private Random rand;
    private Card[] cards;
    private Card[] dealed;
    private int    next;

    public Deck()
    {
        int index = 0;

        rand = new Random();
        cards = new Card[52];

        /*
         * Deck of cards
         */
        for( int i = 0; i < 4; i++ )
            for( int j = 2; j < 15; j++ )
                cards[index++] = new Card( i, j, true );
        /*
         * Dealed cards
         */
        dealed = new Card[5];
        for( int i = 0; i < 5; i++ )
            dealed[i] = new Card();
    }

    public void shuffle()
    {
        int i, i1, i2;
        next = 0;

        for( i = 0; i < 52; i++ )
        {
            // Swap cards at two random locations
            i1 = rand.nextInt() % 52;
            i2 = rand.nextInt() % 52;

            // The remainder of a negative int lies in -51..0, so abs keeps each index within 0 to
            // 51.
            i1 = Math.abs( i1 );
            i2 = Math.abs( i2 );

            Card c = cards[i1];
            cards[i1] = cards[i2];
            cards[i2] = c; // Swap
        }
    }

    /*
     * Return array of the next dealed cards.
     */
    public Card[] deal( int max )
    {
        int i;

        for( i = 0; i < max; i++ )
        {
            // The same dealed array is filled and returned on each call, so earlier results are
            // overwritten. A max over 5, or more than 52 cards taken since shuffle reset next,
            // goes past an array's range.
            dealed[i] = cards[next++];
        }
        return dealed;
    }

}
