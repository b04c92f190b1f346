/*
 * Scores a five-card hand as a payout multiple and draws the scrolling pay table. evaluate copies
 * the hand, sorts the copy by falling rank and tests hand types in a fixed order. Each is*()
 * helper therefore relies on sorted order, and some rely on earlier tests having failed.
 * paintPayTable shows seven of the nine rows, starting at row y, with labels from
 * AppStorage.strings and amounts from the row for the current bet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PayTable
{
    /*
     * Pay table
     */
    private static final int[]    payouts       = { 1000, 50, 25, 9, 6, 4, 3, 2,
            1                                   };
    /**
     * Display amounts, one row per bet of 1 to 5, where each entry is the payout multiple times
     * the bet; for example, bet 3 shows 27 at index 3 (9 x 3).
     */
    private static final String[][] payOffs = {
                                                  {
                                                          "1000", "50",
                                                          "25", "9", "6", "4",
                                                          "3", "2", "1" },
                                                  {
                                                          "2000",
                                                          "100", "50", "18",
                                                          "12", "8", "6", "4",
                                                          "2"                 },
                                                  {
                                                          "3000",
                                                          "150", "75", "27",
                                                          "18", "12", "9",
                                                          "6", "3"            },
                                                  {
                                                          "4000",
                                                          "200", "100",
                                                          "36", "24", "16",
                                                          "12", "8", "4"      },
                                                  {
                                                          "5000", "250",
                                                          "125", "45", "30",
                                                          "20", "15", "10",
                                                          "5"                 } };

    /**
     * Bet from 1 to 5; paintPayTable uses bet - 1 as the payOffs row.
     */
    private int                   bet           = 1;

    /**
     * First visible row, 0 to 2, so that rows y to y+6 of the nine fit.
     */
    private int                   y;

    private Card[]                hand          = new Card[5];

    public PayTable()
    {
    }

    public void paintPayTable( Graphics gr )
    {
        int dy = 25;

        gr.setColor( 0 );
        // Scroll bar: a black track, then a 73-pixel white thumb that moves 10 pixels per scrolled
        // row; for example, y 2 puts it at 47.
        gr.fillRect( 155, 24, 10, 99 );

        gr.setColor( 0xFFFFFF );
        gr.fillRect( 158, 27 + y * 10, 4, 73 );

        for( int i = y; i < y + 7; i++ )
        {
            gr.setColor( 0xFFFF00 );
            // Row labels are strings 27 to 35, in the same order as the payOffs columns.
            gr.drawString( AppStorage.strings[27 + i], 23, dy, Graphics.TOP
                    | Graphics.LEFT );

            gr.drawString( payOffs[bet - 1][i], 154, dy, Graphics.TOP
                    | Graphics.RIGHT );

            dy += 14;
        }
        gr.setColor( 0 );
    }

    public void moveUp()
    {
        // Scrolling wraps: up from row 0 goes to 2, and down from 2 goes back to 0.
        y = y == 0 ? 2 : y - 1;
    }

    public void moveDown()
    {
        y = y == 2 ? 0 : y + 1;
    }

    public void setBet( int betOption )
    {
        bet = betOption;
    }

    /*
     * Compute payout for the specified hand of five cards.
     */
    public int evaluate( Card[] cards )
    {
        int payOff = 0;

        // Sorting works on this private copy, so the caller's array keeps its order; cards must
        // hold at least five entries.
        System.arraycopy( cards, 0, hand, 0, 5 );

        sortHand();

        boolean straight = isStraight();
        boolean flush = isFlush();

        // Order matters. A straight flush also passes both isStraight and isFlush. K,K,K,7,2 also
        // satisfies isTwoPair, so three of a kind is tested first. payouts indices are: 0 royal
        // flush, 1 straight flush, 2 four of a kind, 3 full house, 4 flush, 5 straight, 6 three of
        // a kind, 7 two pair, 8 jacks or better.
        if( straight && flush )
        {
            // After sorting, a straight flush led by rank 14 is the ace-high one.
            if( hand[0].getRank() == 14 )
                payOff = payouts[0]; // Royal Flush
            else
                payOff = payouts[1]; // Straight Flush
        }
        else if( flush )
            payOff = payouts[4]; // Flush
        else if( straight )
            payOff = payouts[5]; // Straight
        else if( isFourOfAKind() )
            payOff = payouts[2]; // Four of a Kind
        else if( isFullHouse() )
            payOff = payouts[3]; // Full House
        else if( isThreeOfAKind() )
            payOff = payouts[6]; // Three of a Kind
        else if( isTwoPair() )
            payOff = payouts[7]; // Two Pair
        else if( isJacksOrBetter() )
            payOff = payouts[8]; // Jacks or Better

        return payOff;
    }

    /*
     * Sort the hand into descending order by rank.
     */
    private void sortHand()
    {
        int i, j;

        // Bubble sort: each pass moves the lowest remaining rank to the end, which leaves hand[0]
        // the highest.
        for( i = 0; i < 4; i++ )
        {
            for( j = 0; j < 4 - i; j++ )
            {
                if( hand[j + 1].getRank() > hand[j].getRank() )
                {
                    Card cd = hand[j];
                    hand[j] = hand[j + 1];
                    hand[j + 1] = cd;
                }
            }
        }
    }

    /*
     * Return true if the hand is a straight.
     */
    private boolean isStraight()
    {
        int high = hand[0].getRank();
        boolean is = true;

        // Each card must be exactly one rank below the one before it, as in 9,8,7,6,5; any pair
        // breaks the run.
        for( int i = 1; i < 5; i++ )
            if( hand[i].getRank() != (high - i) )
            {
                is = false;
                break;
            }
        return is;
    }

    /*
     * Return true if the hand is a flush.
     */
    private boolean isFlush()
    {
        int suit = hand[0].getSuit();

        for( int i = 1; i < 5; i++ )
            if( hand[i].getSuit() != suit )
                return false;

        return true;
    }

    /*
     * Return true if the hand contains four cards of the same rank.
     */
    private boolean isFourOfAKind()
    {
        int i, j, rank;
        boolean is = true;

        // Tests the only two places four equal ranks can sit in a sorted hand: positions 0-3 or
        // 1-4.
        for( i = 0; i < 2; i++ )
        {
            rank = hand[i].getRank();
            is = true;
            for( j = 0; j < 3; j++ )
            {
                if( hand[i + j + 1].getRank() != rank )
                {
                    is = false;
                    break;
                }
            }
            if( is )
                break;
        }

        return is;
    }

    /*
     * Return true if the hand contains three cards of the same rank.
     */
    private boolean isThreeOfAKind()
    {
        int i, j, rank;
        boolean repeat = true;

        // Looks for three equal neighbours starting at position 0, 1 or 2.
        for( i = 0; i < 3; i++ )
        {
            rank = hand[i].getRank();
            repeat = true;
            for( j = 0; j < 2; j++ )
                if( hand[i + j + 1].getRank() != rank )
                {
                    repeat = false;
                    break;
                }
            if( repeat )
                break;
        }
        return repeat;
    }

    /*
     * Return true if the hand contains a three-card set and a two-card set
     * of the same rank.
     */
    private boolean isFullHouse()
    {
        int rank = hand[0].getRank();
        boolean is = true;
        int useNewRank = 0;

        for( int i = 1; i < 5; i++ )
        {
            if( useNewRank == 0 )
            {
                if( hand[i].getRank() != rank )
                {
                    // The rank may change only once, and only at position 2 or 3, giving a 2+3 or
                    // 3+2 split. For example, 9,9,9,4,4 changes at 3 and passes, while K,K,K,K,5
                    // changes at 4 and fails.
                    if( i != 2 && i != 3 )
                    {
                        is = false;
                        break;
                    }
                    rank = hand[i].getRank();
                    useNewRank = 1;
                }
            }
            else
            {
                // trying to find second rank ...
                if( hand[i].getRank() != rank )
                {
                    is = false;
                    break;
                }
            }
        }
        return is;
    }

    /*
     * Return true if the hand contains two different pairs.
     */
    private boolean isTwoPair()
    {
        int rank = hand[0].getRank();
        int ranks = 0;

        // Counts neighbours of equal rank: K,K,7,7,2 gives 2, but so does K,K,K,7,2, which
        // evaluate has already caught as three of a kind.
        for( int i = 1; i < 5; i++ )
            if( hand[i].getRank() != rank )
                rank = hand[i].getRank();
            else
                ranks++;

        return(ranks == 2);
    }

    /*
     * Return true if the hand contains a pair of jacks, queens,
     * kings, or aces.
     */
    private boolean isJacksOrBetter()
    {
        int rank = hand[0].getRank();
        boolean is = false;

        // True when any pair of equal neighbours ranks above 10, that is jacks (11) to aces (14).
        for( int i = 1; i < 5; i++ )
            if( hand[i].getRank() != rank )
                rank = hand[i].getRank();
            else
                // rank == hand[i].getRank()
                if( rank > 10 )
                    is = true;

        return is;
    }
}
