/*
 * Holds one card's suit, rank and face-up flag, and draws the card from the single sprite sheet
 * Images.elementsImage. Each part is drawn by clipping to a small cell and drawing the whole sheet
 * shifted back by a Layout offset, so only that cell of the sheet shows. The clip is then reset to
 * the 176x220 screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Card
{
    /*
     * Card
     */
    private int     suit;
    private int     rank;
    private boolean faceUp;

    /**
     * Leaves suit 0, rank 0 and face down; Deck and Hand fill their five-card arrays with these
     * before real cards are copied in.
     */
    public Card()
	{
		// Do nothing
	}
    
    public Card( int s, int r, boolean faceUp )
    {
        suit = s;
        rank = r;
        this.faceUp = faceUp;
    }

    public void drawCard( Graphics gr, int x, int y, boolean selected )
    {
        int dxBack = 0;
        int dyBack = 0;
        int dxRank = 0;
        int dyRank = 0;
        int dxSuit = 0;
        int dySuit = 0;

        /*
         * background
         */
        gr.setClip( x, y, 22, 33 );
        // The 22x33 background cell comes from one of four sheet offsets: face-up or back, each in
        // a plain and a selected form.
        if( !selected )
            gr.drawImage( Images.elementsImage, x- (faceUp ? Layout.faceUpOffset[0] : Layout.backOffset[0]),
                    y- (faceUp ? Layout.faceUpOffset[1] : Layout.backOffset[1]),
                    Graphics.TOP | Graphics.LEFT );
        else
            gr
                    .drawImage(
                            Images.elementsImage,
                            x
                                    - (faceUp ? Layout.selectedFaceUpOffset[0]
                                            : Layout.selectedBackOffset[0]),
                            y
                                    - (faceUp ? Layout.selectedFaceUpOffset[1]
                                            : Layout.selectedBackOffset[1]),
                            Graphics.TOP | Graphics.LEFT );

        if( !faceUp )
            return;

        /*
         * Suit
         */
        dxSuit = x + 2;
        dySuit = y + 2;
        // Two passes draw the 9x9 suit mark, first at the top-left and then lower right; the
        // second position is set at the end of the first pass.
        for( int i = 0; i < 2; i++ )
        {
            gr.setClip( dxSuit, dySuit, 9, 9 );
            gr.drawImage( Images.elementsImage, dxSuit - Layout.suitOffsets[suit][0], dySuit
                    - Layout.suitOffsets[suit][1], Graphics.TOP | Graphics.LEFT );
            gr.setClip( 0, 0, 176, 220 );
            dxSuit = x + 11;
            dySuit = y + 22;
        }

        /*
         * Rank
         */
        dxRank = x + 15;
        dyRank = y + 4;
        for( int i = 0; i < 2; i++ )
        {
            if( rank != 10 )
            {
                gr.setClip( dxRank, dyRank, 4, 6 );
                // A suit below 2 takes the row from rankOffsets, otherwise from smallRankOffsets;
                // the column always comes from rankOffsets[rank], which therefore needs entries up
                // to rank 14.
                int dy = suit < 2 ? Layout.rankOffsets[0][1] : Layout.smallRankOffsets[0][1];
                gr.drawImage( Images.elementsImage, dxRank - Layout.rankOffsets[rank][0], dyRank - dy,
                        Graphics.TOP | Graphics.LEFT );
                dxRank = x + 3;
                dyRank = y + 24;
            }
            else
            {
                // Rank 10 uses two 4x6 glyphs, from rankOffsets entries 0 and 1: the first one
                // pixel right of the usual spot, the second four pixels left of it.
                dxRank++;
                gr.setClip( dxRank, dyRank, 4, 6 );
                int dy = suit < 2 ? Layout.rankOffsets[0][1] : Layout.smallRankOffsets[0][1];
                gr.drawImage( Images.elementsImage, dxRank - Layout.rankOffsets[0][0], dyRank - dy,
                        Graphics.TOP | Graphics.LEFT );
                dxRank -= 4;
                gr.setClip( dxRank, dyRank, 4, 6 );
                gr.drawImage( Images.elementsImage, dxRank - Layout.rankOffsets[1][0], dyRank - dy,
                        Graphics.TOP | Graphics.LEFT );

                dxRank = x + 3;
                dyRank = y + 24;
            }
            gr.setClip( 0, 0, 176, 220 );

        }
    }

    /**
     * Yellow outline one pixel outside the 22x33 cell; the colour is reset to black afterwards.
     */
    public void drawSelection( Graphics gr, int x, int y )
    {
        gr.setColor( 0xFFFF00 );

        gr.drawRect( x - 1, y - 1, 23, 34 );

        gr.setColor( 0 );
    }

    public int getSuit()
    {
        return suit;
    }

    public int getRank()
    {
        return rank;
    }

    public void setFaceUp( boolean faceUp )
    {
        this.faceUp = faceUp;
    }

}
