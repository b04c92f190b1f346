/*
 * Drives the main menu, the pause menu, Settings and Help of the MIDlet as the emulator runs it.
 * Each test sends game-action keys and commands through Phone on the MIDlet's event thread, then
 * reads the menu's private cursor, mode and firstIndex fields and the stored settings by
 * reflection. Several tests exit and start again over the same record stores, so what one run
 * saved into "aosgame.dat" and the settings can be checked in the next run.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Jobs 1, 9, 10, 11, 14 and 15: the menus of the MIDlet as MicroEmulator starts it. */
public class MenuTest {
    /**
     * Game actions, not key codes: Phone.key turns each into the canvas's key code for that
     * action.
     */
    private static final int UP = Canvas.UP, DOWN = Canvas.DOWN, RIGHT = Canvas.RIGHT, LEFT = Canvas.LEFT,
            FIRE = Canvas.FIRE;

    /**
     * The menu is the object the canvas holds in its "dealScreen" field; cursor, mode and
     * firstIndex are read from it.
     */
    private static Object menu(Phone phone) throws Exception {
        return Phone.get(phone.canvas, "dealScreen");
    }

    /**
     * The record must open before readIntArray can read it. The tests here find credits in the
     * second place and the bet in the third, as in { 1, 100, 2 }.
     */
    private static int[] savedRound(Phone phone) throws Exception {
        assertTrue((Boolean) phone.storageCall("openRecordForRead", new Class[] { String.class }, "aosgame.dat"));
        return (int[]) phone.storageCall("readIntArray", new Class[0]);
    }

    /** The soft key of the menus: "Back" on the main menu and in Settings. */
    private static void back(Phone phone) throws Exception {
        // The Settings test shows this command labelled "Zurück" in German, so it is the menus'
        // Back soft key.
        phone.command(phone.canvas, "playCommand");
    }

    /** Picks the main menu's last row, Exit, and starts the MIDlet again over the same record stores. */
    private static Phone exitAndRestart(Phone phone) throws Exception {
        // DOWN moves the cursor by one and wraps, so the loop ends on row 5 whichever row it
        // starts from.
        while ((Integer) Phone.get(menu(phone), "cursor") != 5)
            phone.key(DOWN);
        phone.key(FIRE);
        // A null game field means the MIDlet has ended.
        assertNull(Phone.get(phone.canvas, "game")); // the MIDlet has ended
        // Passing this run's stores lets the new MIDlet read what this one saved; null keeps the
        // JAD's UploadURL.
        return Phone.start(phone.stores, null);
    }

    @Test
    public void mainMenuRowsWrapAndBackEndsTheProgram() throws Exception {
        Phone phone = Phone.startAtMenu();
        // With no saved round the cursor starts on row 1, not row 0.
        assertEquals(1, Phone.get(menu(phone), "cursor")); // "New game": no "Continue"
        phone.key(UP);
        // UP from row 1 wraps to row 5, and DOWN from row 5 lands on row 1, so row 0 is skipped
        // when there is nothing to continue.
        assertEquals(5, Phone.get(menu(phone), "cursor"));
        phone.key(DOWN);
        assertEquals(1, Phone.get(menu(phone), "cursor"));
        phone.key(DOWN);
        phone.key(FIRE); // Settings
        // Mode 1 is Settings. The first Back returns to mode 0, and a second Back ends the MIDlet.
        assertEquals(1, Phone.get(menu(phone), "mode"));
        back(phone);
        assertEquals(0, Phone.get(menu(phone), "mode"));
        back(phone);
        assertNull(Phone.get(phone.canvas, "game"));
    }

    @Test
    public void pauseMainMenuSavesTheRoundWithContinueOnTop() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.key(FIRE);
        // RIGHT selects the Bet button, so FIRE raises the bet from 1 to 2.
        phone.key(RIGHT);
        phone.key(FIRE); // bet 2
        // The soft key opens the pause screen, whose key handler is InstructionsScreen; its second
        // row is "Main menu".
        phone.softKey();
        assertTrue(phone.handlerIs("InstructionsScreen"));
        phone.key(DOWN);
        phone.key(FIRE); // "Main menu"
        assertTrue(phone.handlerIs("MenuController"));
        // With a round saved, the list starts at row 0 ("Continue") and the cursor sits there. The
        // record holds 100 credits and bet 2, unchanged because no cards were dealt.
        assertEquals(0, Phone.get(menu(phone), "firstIndex"));
        assertEquals(0, Phone.get(menu(phone), "cursor"));
        assertArrayEquals(new int[] { 1, 100, 2 }, savedRound(phone));
    }

    @Test
    public void pauseExitEndsTheGameAndPutsItsCreditsIntoTheHighScores() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.key(FIRE);
        phone.softKey();
        phone.key(FIRE); // "Exit"
        assertTrue(phone.handlerIs("MainScreen"));
        // The high-score entry asks for initials on a Form, so the test waits for it before
        // reading row 0. The saved round is then all zeros.
        Phone.waitFor(() -> phone.current() instanceof Form); // initials for the new entry
        assertEquals(100, Phone.get(phone.entry(0), "value"));
        assertArrayEquals(new int[] { 0, 0, 0 }, savedRound(phone));
    }

    @Test
    public void continuePlaysOnAfterARestartAndNewGameStartsOver() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.key(FIRE);
        phone.key(RIGHT);
        phone.key(FIRE); // bet 2
        phone.key(LEFT);
        // NOTHING leaves no win either on the deal or after a full draw. The deal takes the bet of
        // 2, and the draw pays nothing, so credits end at 100 - 2 = 98.
        phone.arrange(RoundTest.NOTHING);
        phone.key(FIRE);
        Phone.waitFor(() -> phone.handlerIs("DealKeyHandler"));
        phone.key(FIRE);
        Phone.waitFor(() -> phone.handlerIs("ActionPanel"));
        assertEquals(98, phone.credits());
        phone.softKey();
        phone.key(DOWN);
        phone.key(FIRE); // "Main menu"

        Phone again = exitAndRestart(phone);
        // The second start has a language stored, so it opens straight on the main menu.
        assertEquals(0, Phone.get(menu(again), "mode")); // no language list
        assertEquals(0, Phone.get(menu(again), "cursor")); // "Continue"
        again.key(FIRE);
        // Continue brings back both the 98 credits and the bet of 2 from the record.
        assertEquals(98, again.credits());
        assertEquals(2, again.bet());

        again.softKey();
        again.key(DOWN);
        again.key(FIRE); // "Main menu"
        // From "Continue" on row 0, DOWN reaches "New game", which resets to 100 credits and bet 1
        // and saves a round of zeros.
        again.key(DOWN);
        again.key(FIRE); // "New game"
        assertEquals(100, again.credits());
        assertEquals(1, again.bet());
        assertArrayEquals(new int[] { 0, 0, 0 }, savedRound(again));
    }

    @Test
    public void settingsChangeLanguageSoundAndVibrationAndAreKept() throws Exception {
        Phone phone = Phone.startAtMenu();
        phone.key(DOWN);
        phone.key(FIRE); // Settings
        // The language list opens; its second row is Deutsch.
        phone.key(FIRE); // Language
        phone.key(DOWN);
        phone.key(FIRE); // Deutsch
        // The strings and both commands' labels switch at once, without a restart.
        assertEquals("Neues Spiel", phone.strings()[1]);
        assertEquals("Zurück", ((Command) Phone.get(phone.canvas, "playCommand")).getLabel());
        assertEquals("Wählen", ((Command) Phone.get(phone.canvas, "backCommand")).getLabel());
        phone.key(DOWN);
        phone.key(FIRE); // Sound
        // Opening the Sound list puts the cursor on row 0 ("on"); DOWN then FIRE picks row 1
        // ("off").
        assertEquals(0, Phone.get(menu(phone), "cursor")); // on
        phone.key(DOWN);
        phone.key(FIRE); // off
        phone.key(DOWN);
        phone.key(FIRE); // Vibration
        phone.key(DOWN);
        phone.key(FIRE); // off
        back(phone);

        Phone again = exitAndRestart(phone);
        assertEquals(0, Phone.get(menu(again), "mode")); // no language list
        // Each stored index is 1, the second row picked in each list, and all of them survive the
        // restart.
        assertEquals(1, again.storage("languageIndex"));
        assertEquals("Neues Spiel", again.strings()[1]);
        assertEquals(1, again.storage("soundState"));
        assertEquals(1, again.storage("vibrationMode"));
        again.key(FIRE); // New game: with the sound off no MIDI is loaded
        // No MIDI streams are loaded for a new game because sound is stored as off.
        assertNull(again.storage("midiStreams"));
    }

    @Test
    public void helpShowsTheHelpTextAndBackReturnsToTheMainMenu() throws Exception {
        Phone phone = Phone.startAtMenu();
        // Two UPs from row 1 wrap to row 5 and then reach row 4, Help.
        phone.key(UP);
        phone.key(UP);
        phone.key(FIRE); // Help
        Phone.waitFor(() -> phone.current() instanceof Form);
        Form form = (Form) phone.current();
        assertEquals("Help", form.getTitle());
        String text = phone.formText();
        // formText joins the title and items with '|'. The help text must hold real line breaks
        // and no literal "\n" escapes.
        assertTrue(text.contains("video poker.\n\nBet 1 to 5"));
        assertFalse(text.contains("\\n"));
        // The Help form's okCommand brings the canvas back with the menu's key handler.
        phone.command(Phone.get(phone.canvas, "helpScreen"), "okCommand");
        Phone.waitFor(() -> phone.current() == phone.canvas);
        assertTrue(phone.handlerIs("MenuController"));
    }
}
