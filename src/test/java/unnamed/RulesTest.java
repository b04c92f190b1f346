/*
 * Checks the game classes on their own: the pay table's multipliers, the deck and hold rules,
 * score-entry order, string splitting and the upload request. Most tests build PayTable, Deck,
 * Hand, ScoreEntry and ScoreUploader directly. The high-score and record tests start the MIDlet
 * through Phone and reach its table, storage and game by reflection, because those objects live in
 * the emulator's class loader.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

/** The rules the jobs rest on: hand ranking, deck, hand, storage, high-score order and the request. */
public class RulesTest {

    /** Five cards from suit and rank pairs. */
    private static Card[] cards(int... suitRank) {
        // Builds exactly five cards from the first ten numbers, read as (suit, rank) pairs.
        Card[] hand = new Card[5];
        for (int i = 0; i < 5; i++)
            hand[i] = new Card(suitRank[2 * i], suitRank[2 * i + 1], true);
        return hand;
    }

    @Test
    public void payTableRanksEveryLineAndTheHandsJustShortOfOne() {
        PayTable table = new PayTable();
        // evaluate returns the multiplier of the hand's best line, or 0 when the hand makes no
        // line.
        assertEquals(1000, table.evaluate(cards(2, 10, 2, 14, 2, 12, 2, 11, 2, 13))); // royal flush
        assertEquals(50, table.evaluate(cards(1, 9, 1, 13, 1, 12, 1, 11, 1, 10))); // straight flush
        assertEquals(25, table.evaluate(cards(0, 14, 1, 14, 2, 14, 3, 14, 0, 13))); // four of a kind
        // Three aces and two kings count as a full house (9), not four of a kind.
        assertEquals(9, table.evaluate(cards(0, 14, 1, 14, 2, 14, 3, 13, 0, 13))); // full house, not four
        assertEquals(9, table.evaluate(cards(0, 4, 1, 4, 2, 9, 3, 9, 0, 9))); // pair below the three
        assertEquals(6, table.evaluate(cards(3, 2, 3, 9, 3, 5, 3, 11, 3, 7))); // flush
        // The ranks 6 to 10 with one card off suit 3 make a straight (4), not a flush.
        assertEquals(4, table.evaluate(cards(3, 6, 0, 7, 3, 8, 3, 9, 3, 10))); // straight, one suit off
        assertEquals(3, table.evaluate(cards(0, 5, 1, 5, 2, 5, 3, 9, 0, 13))); // three of a kind
        assertEquals(2, table.evaluate(cards(0, 5, 1, 5, 2, 9, 3, 9, 0, 13))); // two pair
        assertEquals(1, table.evaluate(cards(0, 11, 1, 11, 2, 9, 3, 4, 0, 2))); // jacks
        // A pair of tens pays 0 while jacks pay 1, so pairs pay only from jacks up.
        assertEquals(0, table.evaluate(cards(0, 10, 1, 10, 2, 9, 3, 4, 0, 2))); // tens
        assertEquals(0, table.evaluate(cards(0, 14, 1, 13, 2, 12, 3, 11, 0, 9))); // four to a straight
    }

    @Test
    public void deckDeals52DistinctCardsAndHandReplacesOnlyUnheldCards() {
        Deck deck = new Deck();
        deck.shuffle();
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < 52; i++) {
            Card c = deck.deal(1)[0];
            assertTrue(c.getRank() >= 2 && c.getRank() <= 14 && c.getSuit() >= 0 && c.getSuit() <= 3);
            // Ranks stay below 100, so suit * 100 + rank is unique per card, and 52 distinct keys
            // mean no card repeats.
            seen.add(c.getSuit() * 100 + c.getRank());
        }
        assertEquals(52, seen.size());

        Hand hand = new Hand();
        Card[] dealt = cards(0, 2, 0, 3, 0, 4, 0, 5, 0, 6);
        hand.copyCards(dealt, 5);
        // Positions 1, 3 and 4 are toggled, and 4 again, which leaves only 1 and 3 held.
        hand.toggleHeld(1);
        hand.toggleHeld(3);
        hand.toggleHeld(4);
        hand.toggleHeld(4);
        assertEquals(2, hand.countHeld());
        Card[] drawn = cards(1, 7, 1, 8, 1, 9, 1, 10, 1, 11);
        // The unheld positions 0, 2 and 4 take drawn[0], drawn[1] and drawn[2] in order.
        hand.replaceUnheld(drawn);
        assertArrayEquals(new Card[] { drawn[0], dealt[1], drawn[1], dealt[3], drawn[2] }, hand.getCards());
    }

    @Test
    public void scoreEntriesOrderByValueThenSecondaryThenLowerTertiary() {
        ScoreEntry a = new ScoreEntry(), b = new ScoreEntry();
        a.set("A", 50);
        b.set("B", 40);
        // compareTo returns 1 when the receiver ranks higher, 2 when it ranks lower and 0 on a
        // tie.
        assertEquals(1, a.compareTo(b));
        assertEquals(2, b.compareTo(a));
        b.set("B", 50);
        assertEquals(0, a.compareTo(b));
        a.secondary = 3;
        // On equal values, the higher secondary ranks higher.
        assertEquals(1, a.compareTo(b));
        b.secondary = 3;
        b.tertiary = 5;
        a.tertiary = 7;
        // With value and secondary equal, the lower tertiary ranks higher, so a (7) loses to b
        // (5).
        assertEquals(2, a.compareTo(b));
        // sortKey is the value right-aligned in six characters.
        assertEquals("    50", a.sortKey);
    }

    @Test
    public void highScoresInsertAtTopMiddleAndBottomAndNotBelowAllSix() throws Exception {
        Phone phone = Phone.startAtMenu();
        Object table = Phone.get(phone.canvas, "table");
        // These six inserts give 60, 50, 40, 30, 20, 10. 70 pushes out 10, 35 pushes out 20, and
        // 31 pushes out 30 and lands on the sixth row, index 5.
        for (int v : new int[] { 50, 30, 10, 40, 20, 60 })
            Phone.call(table, "insertScore", v);
        Phone.call(table, "insertScore", 70); // top
        Phone.call(table, "insertScore", 35); // middle
        Phone.call(table, "insertScore", 31); // bottom
        assertEquals(5, Phone.get(table, "selected"));
        // 30 is below the lowest row, 31, so the table stays as it was.
        Phone.call(table, "insertScore", 30); // not above the lowest
        Vector<?> entries = (Vector<?>) Phone.get(table, "entries");
        int[] values = new int[entries.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = (Integer) Phone.get(entries.elementAt(i), "value");
        assertArrayEquals(new int[] { 70, 60, 50, 40, 35, 31 }, values);
    }

    @Test
    public void recordsRoundTripAndLoadSaveRefusesARecordOfTheWrongLength() throws Exception {
        Phone phone = Phone.start();
        Class<?>[] name = { String.class }, none = {}, ints = { int[].class };
        // Opening a record that was never saved returns false.
        assertFalse((Boolean) phone.storageCall("openRecordForRead", name, "missing"));
        phone.storageCall("beginRecordWrite", none);
        // A negative value and a six-digit value both survive the write and the read.
        phone.storageCall("writeIntArray", ints, new int[] { 7, -1, 999999 });
        assertTrue((Boolean) phone.storageCall("saveRecord", name, "round"));
        assertTrue((Boolean) phone.storageCall("openRecordForRead", name, "round"));
        assertArrayEquals(new int[] { 7, -1, 999999 }, (int[]) phone.storageCall("readIntArray", none));

        phone.storageCall("beginRecordWrite", none);
        // A two-int record in "aosgame.dat" is refused by loadSave: no saved game, and the credits
        // are left at 0.
        phone.storageCall("writeIntArray", ints, new int[] { 1, 500 });
        phone.storageCall("saveRecord", name, "aosgame.dat");
        Phone.call(phone.game, "loadSave");
        assertFalse((Boolean) Phone.call(phone.game, "hasSavedGame"));
        assertEquals(0, phone.credits());
    }

    @Test
    public void splitStringAndTheHelpTextLineBreaks() throws Exception {
        // A trailing separator adds no element, a doubled separator gives an empty string, and an
        // empty input gives an empty array.
        assertArrayEquals(new String[] { "a", "b" }, AppStorage.splitString("a,b,", ","));
        assertArrayEquals(new String[] { "a", "", "b" }, AppStorage.splitString("a,,b", ","));
        assertArrayEquals(new String[0], AppStorage.splitString("", ","));
        // Spaces around separators are kept as they are.
        assertArrayEquals(new String[] { "Poker", " ", " x" }, AppStorage.splitString("Poker, , x", ","));

        Phone phone = Phone.start();
        String help = (String) phone.storage("multilineText");
        // multilineText must be strings[62] with each "\n" escape turned into a real line break.
        String raw = phone.strings()[62];
        assertFalse(help.contains("\\n"));
        assertEquals(Arrays.asList(raw.split("\\\\n")), Arrays.asList(help.split("\n")));
    }

    @Test
    public void requestHoldsTheFieldsTheRowsAboveZeroAndTheKey() throws Exception {
        // Only index 64 (the language) is set among the strings.
        AppStorage.strings = new String[69];
        AppStorage.strings[64] = "en";
        AppStorage.platform = "K700";
        AppStorage.midletName = "Poker";
        AppStorage.midletVersion = "1.0.0";
        Vector<ScoreEntry> entries = new Vector<ScoreEntry>();
        for (int v : new int[] { 120, 80, 0, 0, 0, 0 }) {
            ScoreEntry e = new ScoreEntry();
            e.set("AB", v);
            entries.addElement(e);
        }
        ScoreUploader uploader = new ScoreUploader(null);
        Method build = ScoreUploader.class.getDeclaredMethod("buildRequest", Vector.class, String.class,
                String.class, String.class);
        build.setAccessible(true);
        // Fields are ended by form feeds. srl holds "\0" while there is no serial, and ng=2 counts
        // only the rows above zero. Each row gives n, d, l and s, and the key over all fields
        // comes last.
        String fields = "v=11\fsrl=\0\fm=K700\fgn=Poker\fgv=1.0.0\fng=2\fusr=ann\fpwd=pw\flang=en\f"
                + "n0=AB\fd0=-99\fl0=0\fs0=120\fn1=AB\fd1=-99\fl1=0\fs1=80\f";
        assertEquals(fields + "key=" + uploader.computeChecksum(fields, 11) + "\f",
                build.invoke(uploader, entries, "ann", "pw", "en"));
        uploader.serial = "S1";
        // Once a serial is set, it replaces "\0" in srl.
        assertTrue(((String) build.invoke(uploader, entries, "ann", "pw", "en")).startsWith("v=11\fsrl=S1\f"));

        // "ab": 97 + 98 = 195; each digit after its weight (1 -> 9, 9 -> 7, 5 -> 3): 917935; their sum 34
        // in front, padded to three digits.
        assertEquals("034917935", uploader.computeChecksum("ab", 11));
    }
}
