/*
 * Tests the high-score table through Phone. A helper plays a first game to its immediate end and
 * enters "ABC" for 100 credits. The tests then check that the entry blinks, that it survives a
 * restart through the same stores, and that it can be reset with a confirmation. They also submit
 * against a ScoreServer process started on a free port. That process is kept in a field so the
 * @After method can end it even when an assertion fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

/** Jobs 12 and 13: the high-score table and the score submission, against the stand-in in stubs/. */
public class ScoreTest {
    /**
     * Set only by startServer, so it stays null in tests without a server.
     */
    private Process server;

    @After
    public void stopServer() {
        if (server != null)
            server.destroy();
    }

    private static int freePort() throws Exception {
        // Port 0 lets the operating system choose an unused port; the socket is closed again
        // before the server process binds that number.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private String startServer() throws Exception {
        int port = freePort();
        // Runs the server as a single source file with this JDK's launcher, so the working
        // directory must hold stubs/. Merging stderr into stdout lets readLine see error output
        // too.
        server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/ScoreServer.java", Integer.toString(port)).redirectErrorStream(true).start();
        // Blocks until the process prints its first line, so no request is sent before it listens.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine(); // "score server on port"
        return "http://localhost:" + port + "/index.jsp";
    }

    private static Object table(Phone phone) throws Exception {
        return Phone.get(phone.canvas, "table");
    }

    /** A first start whose game ends at once from the pause menu: 100 credits go in as "ABC". */
    private static Phone entered(String url) throws Exception {
        // Null stores makes this a first start. The url is the upload address, and callers pass
        // null when no submission is made.
        Phone phone = Phone.start(null, url);
        phone.key(Canvas.FIRE); // language
        phone.key(Canvas.FIRE); // New game
        phone.softKey();
        phone.key(Canvas.FIRE); // Exit
        Phone.waitFor(() -> phone.formText().contains("Initials"));
        ((TextField) Phone.get(table(phone), "answerField")).setString("ABC");
        phone.command(table(phone), "applyCommand");
        return phone;
    }

    /** Submits from the login form and waits for the screen that follows the sending screen. */
    private static String submit(Phone phone, String name, String password) throws Exception {
        // Names a field nameField and the other messageField, and the second is filled with the
        // password.
        Object table = table(phone);
        phone.command(table, "editCommand");
        ((TextField) Phone.get(table, "nameField")).setString(name);
        ((TextField) Phone.get(table, "messageField")).setString(password);
        phone.command(table, "submitCommand");
        // Taken before waiting so the check compares screen identity rather than text.
        Object result = Phone.get(table, "resultForm");
        Phone.waitFor(() -> phone.current() == result);
        return phone.formText();
    }

    @Test
    public void aNewEntryBlinksAndTheTableSurvivesARestartUntilReset() throws Exception {
        Phone phone = entered(null);
        Object table = table(phone);
        assertEquals("ABC", Phone.get(phone.entry(0), "label"));
        assertEquals(0, Phone.get(table, "selected"));
        // Two readings of blinkIndex that differ show that a timer is changing it.
        int blink = (Integer) Phone.get(table, "blinkIndex");
        Phone.waitFor(() -> (Integer) Phone.get(table, "blinkIndex") != blink);

        phone.key(Canvas.FIRE); // back to the main menu
        // From New game at index 1 (see StartTest), four steps down reach Exit at index 5.
        for (int i = 0; i < 4; i++)
            phone.key(Canvas.DOWN);
        phone.key(Canvas.FIRE); // Exit
        // Passing the same stores makes the new start read the saved table.
        Phone again = Phone.start(phone.stores, null);
        // Two steps down from index 1 reach High scores at index 3.
        again.key(Canvas.DOWN);
        again.key(Canvas.DOWN);
        again.key(Canvas.FIRE); // High scores
        Object kept = table(again);
        assertEquals(100, Phone.get(again.entry(0), "value"));
        assertEquals("ABC", Phone.get(again.entry(0), "label"));
        assertEquals(1, Phone.get(kept, "submittable"));

        // The reset asks first, so noCommand must leave the 100 in place and yesCommand clears all
        // six rows to 0.
        again.command(kept, "infoCommand"); // Reset
        again.command(kept, "noCommand");
        assertEquals(100, Phone.get(again.entry(0), "value"));
        again.command(kept, "infoCommand");
        again.command(kept, "yesCommand");
        for (int i = 0; i < 6; i++)
            assertEquals(0, Phone.get(again.entry(i), "value"));
    }

    @Test
    public void submitShowsThePositionAndKeepsTheServerNotesAndSerial() throws Exception {
        String url = startServer();
        Phone phone = entered(url);
        // Ann's score is the only one the server keeps, so her rank is 1. Because no serial was
        // sent, the server issues its first serial, S1.
        assertEquals("Scores sent|Your position:|1|", submit(phone, "ann", "secret"));
        Object uploader = Phone.get(table(phone), "uploader");
        assertEquals("S1", Phone.get(uploader, "serial"));
        phone.command(table(phone), "continueCommand");

        phone.key(Canvas.FIRE); // main menu
        for (int i = 0; i < 4; i++)
            phone.key(Canvas.DOWN);
        phone.key(Canvas.FIRE); // Exit
        // The restart reuses the stores, so the serial and the server's login and help notes must
        // come back from storage.
        Phone again = Phone.start(phone.stores, url);
        assertEquals("S1", Phone.get(Phone.get(table(again), "uploader"), "serial"));
        again.command(table(again), "editCommand");
        Phone.waitFor(() -> again.formText().contains("Welcome back, ann: 1 of your scores are kept."));
        again.command(table(again), "helpCommand");
        Phone.waitFor(() -> again.formText().contains("1 scores are kept on this server; ann has 1."));
    }

    @Test
    public void aWrongPasswordOrNoServerShowsTheErrorScreen() throws Exception {
        String url = startServer();
        // This first submission fixes bob's password as "right" on the server, so the following
        // "wrong" one is refused.
        submit(entered(url), "bob", "right");
        // MicroEmulator's HttpConnection throws on a 401, so the error screen shows instead of "try again?".
        assertEquals("Error|The scores could not be sent.|", submit(entered(url), "bob", "wrong"));
        server.destroy();
        // Waiting for exit means the port is closed before the next submit, so this attempt cannot
        // connect.
        server.waitFor();
        assertEquals("Error|The scores could not be sent.|", submit(entered(url), "bob", "right"));
    }

    @Test
    public void cancelWhileTheServerHasNotAnsweredShowsTheCancelledScreen() throws Exception {
        // This socket accepts a connection but never replies, which keeps the request open while
        // Cancel is pressed.
        try (ServerSocket silent = new ServerSocket(0)) {
            Phone phone = entered("http://localhost:" + silent.getLocalPort() + "/");
            Object table = table(phone);
            phone.command(table, "editCommand");
            phone.command(table, "submitCommand");
            // Accepting first makes sure the request has arrived before the cancel.
            try (Socket request = silent.accept()) {
                Phone.waitFor(() -> phone.formText().startsWith("Sending|"));
                phone.command(table, "saveCommand"); // Cancel
                Phone.waitFor(() -> phone.formText().startsWith("Cancelled|"));
            }
        }
    }
}
