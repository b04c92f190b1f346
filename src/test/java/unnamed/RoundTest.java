/*
 * Plays rounds on the table of the MIDlet as the emulator runs it. Phone.arrange fixes the order
 * of the deck, and savedRound writes a round record and starts again, so a test can begin with
 * chosen credits and bet. The key handler's class name tells each phase apart: ActionPanel for the
 * table, DealKeyHandler for holding, InfoScreen for a win, TableKeyHandler for the double-up and
 * DealController after the last credit or at the cap. waitFor covers the timed steps between these
 * phases.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Jobs 2 to 8: a round played on the table of the MIDlet as MicroEmulator starts it. */
public class RoundTest {
    /**
     * Canvas game actions; Phone.key maps each to the canvas's key code.
     */
    private static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT,
            FIRE = Canvas.FIRE;
    /** Two aces, then 7, 2, 9 of three suits; the draw then brings two kings and a three. */
    private static final int[] TWO_PAIR_AFTER_DRAW = { 0, 14, 1, 14, 2, 7, 3, 2, 0, 9, 1, 13, 2, 13, 0, 3 };
    /** No win, and none after a draw of all five. */
    static final int[] NOTHING = { 0, 14, 1, 12, 2, 7, 3, 2, 0, 9, 1, 3, 2, 5, 3, 8, 0, 11, 1, 10 };

    /**
     * Startup lands on the main menu at row 1, "New game", so one FIRE starts a game with 100
     * credits and bet 1.
     */
    private static Phone newGame() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.key(FIRE); // "New game"
        return phone;
    }

    /** A restart over a saved round of these credits and bet, played on with "Continue". */
    static Phone savedRound(int credits, int bet) throws Exception {
        // The first run exits before the record is written, so the record below is the last thing
        // saved to "aosgame.dat" before the restart.
        Phone first = Phone.start();
        first.exit();
        first.storageCall("beginRecordWrite", new Class[0]);
        first.storageCall("writeIntArray", new Class[] { int[].class }, new int[] { 1, credits, bet });
        first.storageCall("saveRecord", new Class[] { String.class }, "aosgame.dat");
        Phone phone = Phone.start(first.stores, null);
        // With a saved round, row 0 is "Continue" and the cursor starts there.
        phone.key(FIRE); // "Continue"
        return phone;
    }

    /**
     * Arranging must come before FIRE, because FIRE deals from the top of the deck.
     */
    private static void deal(Phone phone, int... cards) throws Exception {
        phone.arrange(cards);
        phone.key(FIRE);
        Phone.waitFor(() -> phone.handlerIs("DealKeyHandler"));
    }

    /**
     * One flag per hand position, set as each card is shown.
     */
    private static boolean[] shown(Phone phone) throws Exception {
        return (boolean[]) Phone.get(phone.game, "shownCards");
    }

    @Test
    public void tableScrollsThePayTableTogglesTheFooterAndStepsTheBet() throws Exception {
        Phone phone = newGame();
        Object payTable = Phone.get(phone.game, "payTable");
        assertEquals(100, phone.credits());
        assertEquals(1, phone.bet());
        assertTrue(phone.handlerIs("ActionPanel"));

        phone.key(DOWN);
        // DOWN moves y from 0 to 1. Two UPs then give 0 and wrap to 2.
        assertEquals(1, Phone.get(payTable, "y"));
        phone.key(UP);
        phone.key(UP);
        assertEquals(2, Phone.get(payTable, "y"));

        phone.key(RIGHT); // "Bet"
        // Each FIRE on Bet steps the bet by one up to 5 and then back to 1, and the pay table
        // follows it.
        for (int bet : new int[] { 2, 3, 4, 5, 1 }) {
            phone.key(FIRE);
            assertEquals(bet, phone.bet());
            assertEquals(bet, Phone.get(payTable, "bet"));
        }
        phone.key(LEFT); // "Deal"
        assertEquals(0, Phone.get(Phone.get(phone.game, "actionPanel"), "toggled"));
    }

    @Test
    public void betNeverGoesAboveTheCredits() throws Exception {
        // With only 3 credits, the bet wraps from 3 back to 1 instead of going on to 4 and 5.
        Phone phone = savedRound(3, 1);
        assertEquals(3, phone.credits());
        phone.key(RIGHT);
        for (int bet : new int[] { 2, 3, 1 }) {
            phone.key(FIRE);
            assertEquals(bet, phone.bet());
        }
    }

    @Test
    public void dealTakesTheBetAndShowsTheCardsOneByOne() throws Exception {
        Phone phone = newGame();
        phone.arrange(NOTHING);
        // The bet of 1 leaves the credits at once, as the deal starts: 100 - 1 = 99.
        phone.key(FIRE);
        assertEquals(99, phone.credits());
        boolean between = false;
        // Polls while the cards are being dealt. "between" records whether it ever saw 1 to 4
        // cards shown, which proves the cards appear one by one.
        while (!phone.handlerIs("DealKeyHandler")) {
            int n = 0;
            for (boolean b : shown(phone))
                n += b ? 1 : 0;
            between |= n > 0 && n < 5;
            Thread.sleep(10);
        }
        assertTrue(between);
        assertEquals(0, Phone.get(phone.game, "selectedCard"));
        for (boolean b : shown(phone))
            assertTrue(b);
        // Position 1 holds NOTHING's second card, the 12 of suit 1, so the arranged order reached
        // the hand.
        assertEquals(12, Phone.rank(((Object[]) Phone.call(phone.hand(), "getCards"))[1]));
    }

    @Test
    public void holdAndDrawReplacesOnlyUnheldCardsAndPaysTheHand() throws Exception {
        Phone phone = newGame();
        deal(phone, TWO_PAIR_AFTER_DRAW);
        Object[] before = ((Object[]) Phone.call(phone.hand(), "getCards")).clone();
        // Both UP and DOWN toggle the hold of the selected card. Cards 0 and 1 end held, and card
        // 2 is held and released again.
        phone.key(UP); // hold the first ace
        phone.key(RIGHT);
        phone.key(DOWN); // hold the second ace
        phone.key(RIGHT);
        phone.key(UP);
        phone.key(UP); // held and released again
        boolean[] held = (boolean[]) Phone.call(phone.hand(), "getHeld");
        assertTrue(held[0] && held[1] && !held[2] && !held[3] && !held[4]);

        // A win ends the draw on the InfoScreen.
        phone.key(FIRE);
        Phone.waitFor(() -> phone.handlerIs("InfoScreen"));
        Object[] after = (Object[]) Phone.call(phone.hand(), "getCards");
        // The held cards are the very same objects. The three replacements are the arranged 13, 13
        // and 3.
        assertSame(before[0], after[0]);
        assertSame(before[1], after[1]);
        assertEquals(13, Phone.rank(after[2]));
        assertEquals(13, Phone.rank(after[3]));
        assertEquals(3, Phone.rank(after[4]));
        // The win is not yet added: credits stay at 100 - 1 = 99 until Collect.
        assertEquals(2, Phone.get(phone.game, "winnings")); // two pair: 2 x bet 1
        assertEquals(99, phone.credits());
    }

    @Test
    public void aLosingHandShowsNoWinAndTheTableTakesKeysAgain() throws Exception {
        Phone phone = newGame();
        deal(phone, NOTHING);
        // With nothing held, every card is replaced by the last five of NOTHING, which still wins
        // nothing.
        phone.key(FIRE); // replace all five: the 9 of clubs and the next four
        Phone.waitFor(() -> phone.handlerIs("ActionPanel"));
        assertTrue((Boolean) Phone.get(phone.game, "showMessage"));
        assertEquals(0, Phone.get(phone.game, "winnings"));
        assertEquals(99, phone.credits());
    }

    /** Deals two aces, holds them and draws two kings: two pair, which pays 2 x the bet. */
    private static void winTwoPair(Phone phone) throws Exception {
        // UP holds the first ace, RIGHT moves to the second, and UP holds it too.
        deal(phone, TWO_PAIR_AFTER_DRAW);
        phone.key(UP);
        phone.key(RIGHT);
        phone.key(UP);
        phone.key(FIRE);
        Phone.waitFor(() -> phone.handlerIs("InfoScreen"));
    }

    /** Double, then picks the first of the three cards (this rank) against the phone's card (that rank). */
    private static void doubleUp(Phone phone, int mine, int phones) throws Exception {
        // RIGHT picks Double on the win screen. arrange puts (0, mine), (1, 2), (2, 2) and (3,
        // phones) on top, and its Random of 0 keeps that order through the double-up draw.
        phone.key(RIGHT);
        phone.arrange(0, mine, 1, 2, 2, 2, 3, phones);
        phone.key(FIRE);
        assertTrue(phone.handlerIs("TableKeyHandler"));
        phone.key(LEFT);
        phone.key(FIRE);
    }

    @Test
    public void collectAddsTheWinAndDoubleWinsOnAHigherRankAndLosesOnAnEqualOne() throws Exception {
        Phone phone = newGame();
        winTwoPair(phone);
        // A king against a 5 doubles the win from 2 to 4, and Collect gives 99 + 4 = 103.
        doubleUp(phone, 13, 5);
        Phone.waitFor(() -> phone.handlerIs("InfoScreen"));
        assertEquals(4, Phone.get(phone.game, "winnings"));
        phone.key(FIRE); // Collect
        assertEquals(103, phone.credits());
        assertTrue(phone.handlerIs("ActionPanel"));

        winTwoPair(phone);
        // An equal rank loses: winnings drop to 0, and the table takes keys again only after a
        // pause. Credits are 103 - 1 = 102.
        doubleUp(phone, 5, 5);
        Phone.waitFor(() -> (Integer) Phone.get(phone.game, "winnings") == 0);
        assertFalse(phone.handlerIs("ActionPanel"));
        Phone.waitFor(() -> phone.handlerIs("ActionPanel")); // after the pause
        assertEquals(102, phone.credits());
    }

    @Test
    public void noCreditsLeftBlinksGameOverUntilFire() throws Exception {
        // The first deal takes the bet of 3 from 4, and the bet is then lowered to match the 1
        // credit left.
        Phone phone = savedRound(4, 3);
        deal(phone, NOTHING);
        phone.key(FIRE);
        Phone.waitFor(() -> phone.handlerIs("ActionPanel"));
        assertEquals(1, phone.credits());
        assertEquals(1, phone.bet()); // lowered to the credits

        deal(phone, NOTHING);
        phone.key(FIRE);
        // The deal takes the last credit, and dealController moves to state 6. The flip in
        // showFlash shows that "game over" is blinking until FIRE returns to the menu.
        Phone.waitFor(() -> (Integer) Phone.get(Phone.get(phone.game, "dealController"), "state") == 6);
        assertEquals(0, phone.credits());
        Object blink = Phone.get(phone.game, "dealController");
        boolean flash = (Boolean) Phone.get(blink, "showFlash");
        Phone.waitFor(() -> (Boolean) Phone.get(blink, "showFlash") != flash);
        phone.key(FIRE);
        Phone.waitFor(() -> phone.handlerIs("MenuController"));
    }

    @Test
    public void reaching999999StopsThereAndFireEntersTheScore() throws Exception {
        // The deal takes 1, leaving 999997. The hand is five cards of suit 0 with ranks 14, 9, 7,
        // 4 and 2: a flush with no straight.
        Phone phone = savedRound(999998, 1);
        deal(phone, 0, 14, 0, 9, 0, 7, 0, 4, 0, 2);
        // Each pass holds the selected card and moves right, so all five are held and the draw
        // replaces none.
        for (int i = 0; i < 5; i++) {
            phone.key(UP);
            phone.key(RIGHT);
        }
        phone.key(FIRE); // all five kept: a flush pays 6
        Phone.waitFor(() -> phone.handlerIs("InfoScreen"));
        phone.key(FIRE); // Collect
        // The flush pays 6 x 1, so 999997 + 6 would be 1000003; the credits stop at 999999.
        assertEquals(999999, phone.credits());
        assertTrue((Boolean) Phone.get(phone.game, "inHighScoreView"));
        // At the cap the game shows the high scores, and FIRE leads to the initials Form.
        assertTrue(phone.handlerIs("DealController"));

        phone.key(FIRE);
        Phone.waitFor(() -> phone.current() instanceof Form); // initials for the new entry
        assertEquals(999999, Phone.get(phone.entry(0), "value"));
    }
}
