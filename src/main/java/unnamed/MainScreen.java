/*
 * Keeps a six-entry score table and drives the LCDUI screens around it: entering a new score,
 * naming it, drawing the table on the game canvas, saving and loading it through AppStorage, and
 * uploading it with ScoreUploader. Several commands are shared by more than one form, so the int
 * state records which screen is active, and commandAction acts on the pair of command and state.
 * The forms are built once and refilled with text for the current language. startEntry rebuilds
 * commands and titles when the language has changed since they were made. The result of an upload
 * comes back through showResult.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class MainScreen implements KeyHandler, CommandListener {

    /**
     * Colours that the selected row cycles through. paintRecords moves to the next one on each
     * paint and wraps after the third.
     */
    private static final int[] colors = { 0xffffff, 0xffff00, 0xff0000 };
    /**
     * The constructor fills this with six entries, and insertScore removes one for each one it
     * inserts, so the size stays at six.
     */
    private Vector entries;
    private ScoreEntry current;
    /**
     * Index of the row being named and blinking. -1 means none, and startEntry then goes straight
     * to the main menu.
     */
    private int selected;
    private int state;

    private Command startCommand;
    private Command editCommand;
    private Command infoCommand;
    private Command submitCommand;
    private Command helpCommand;
    private Command yesCommand;
    private Command noCommand;
    private Command okCommand;
    private Command continueCommand;
    private Command saveCommand;
    private Command applyCommand;

    private Form editForm;
    private Form scoresForm;
    private Form answerForm;
    private Form resultForm;
    private Form infoForm;
    private Form confirmForm;
    private TextField nameField;
    private TextField messageField;
    private TextField answerField;
    private String playerName;
    private String message;
    private String serialNumber;
    private String[] loginNotes;
    private String[] helpNotes;

    /**
     * Set to 1 when a new score enters the table, and to 0 after an HTTP 200 upload or a reset.
     * Only at 1 does the main menu offer the edit (upload) command. It is saved as the first int
     * of the record.
     */
    private int submittable;
    /**
     * saveData writes nothing unless a change has set this.
     */
    private boolean dirty;

    /**
     * The language the commands and titles were last built for, compared in startEntry to spot a
     * language switch.
     */
    private int languageIndex;
    private int blinkIndex;
    private RefreshTask animation;

    private GameScreen canvas;
    private Graphics graphics;
    private ScoreUploader uploader;

    /**
     * The note arrays are sized by the number of languages before initialize runs, because
     * setTitles goes on to fillEditForm, which indexes loginNotes.
     */
    public MainScreen(GameScreen canvas, Graphics graphics) {

        this.canvas = canvas;
        this.uploader = canvas.uploader;
        this.graphics = graphics;

        entries = new Vector(6);
        for (int i = 0; i < 6; i++)
            entries.addElement(new ScoreEntry());
        current = new ScoreEntry();

        dirty = false;
        selected = -1;

        loginNotes = new String[AppStorage.languageNames.length];
        helpNotes = new String[AppStorage.languageNames.length];

        initialize();

        serialNumber = null;
    }

    private void initialize() {
        languageIndex = AppStorage.languageIndex;
        // The forms and fields are created only on the first call. Later rebuilds reuse them and
        // only replace the commands and text.
        if (editForm == null) {
            editForm = new Form("");
            scoresForm = new Form("");
            answerForm = new Form("");
            resultForm = new Form("");
            infoForm = new Form("");
            confirmForm = new Form("");
            nameField = new TextField("","",40,0);
            // The second field is masked as a password and is later sent as the password. The
            // answer field takes at most 3 characters.
            messageField = new TextField("","",40, TextField.PASSWORD);
            answerField = new TextField("","",3,0);
        }

        createCommands();
        setTitles();
        addCommands();
    }

    private void setTitles() {
        languageIndex = AppStorage.languageIndex;

        answerForm.setTitle(AppStorage.strings[43]);
        editForm.setTitle(AppStorage.strings[40]);
        scoresForm.setTitle(AppStorage.strings[4]);
        infoForm.setTitle(AppStorage.strings[50]);

        nameField.setLabel(AppStorage.strings[41]);
        messageField.setLabel(AppStorage.strings[42]);
        answerField.setLabel(AppStorage.strings[43]);

        fillEditForm();
        fillScoresForm();
    }

    /**
     * submitCommand and continueCommand share the same label, but they are separate objects, and
     * commandAction tells them apart by identity.
     */
    private void createCommands() {
        startCommand = new Command(AppStorage.strings[36], Command.BACK, 1);
        editCommand = new Command(AppStorage.strings[44], Command.HELP, 4);
        infoCommand = new Command(AppStorage.strings[45], Command.HELP, 6);
        yesCommand = new Command(AppStorage.strings[52], Command.SCREEN, 2);
        noCommand = new Command(AppStorage.strings[53], Command.SCREEN, 2);
        submitCommand = new Command(AppStorage.strings[49], Command.SCREEN, 2);
        helpCommand = new Command(AppStorage.strings[4], Command.SCREEN, 2);
        okCommand = new Command(AppStorage.strings[46], Command.SCREEN, 2);
        saveCommand = new Command(AppStorage.strings[47], Command.SCREEN, 2);
        applyCommand = new Command(AppStorage.strings[48], Command.SCREEN, 2);
        continueCommand = new Command(AppStorage.strings[49], Command.SCREEN, 2);
    }

    /**
     * The new score is wrapped in the spare entry current, with a null label. When an existing row
     * compares as 2 against it, it is inserted before that row, and the last row is cut off to
     * become the new current. The loop does not stop there: later rows are compared with that
     * pushed-out entry, and selected ends at the last index where an insertion happened.
     */
    public void insertScore(int value) {
        state = 6;
        current.set(null, value);
        animation = null;

        for (int i = 0, cnt = entries.size(); i < cnt; i++)
            if (((ScoreEntry)entries.elementAt(i)).compareTo(current) == 2) {
                selected = i;
                blinkIndex = 0;
                entries.insertElementAt(current, i);
                current = (ScoreEntry)entries.lastElement();
                entries.removeElementAt(entries.size() - 1);
                dirty = true;
                submittable = 1;
            }
    }

    /**
     * If the language changed, the old commands and form contents are removed before new ones are
     * made, so nothing is duplicated. A selected row opens the answer form, which shows the row's
     * sortKey. It also schedules a RefreshTask every 150 ms, which cancelAnimation later stops.
     */
    public void startEntry() {
        if (languageIndex != AppStorage.languageIndex) {
            clearForms();
            languageIndex = AppStorage.languageIndex;
            createCommands();
            setTitles();
            addCommands();
        }
        if (selected != -1) {
            state = 6;
            canvas.setScreen(answerForm);
            ScoreEntry se = (ScoreEntry)entries.elementAt(selected);
            clearForm(answerForm);
            answerForm.append(AppStorage.strings[39]);
            answerForm.append(se.sortKey);
            answerForm.append(answerField);
            animation = new RefreshTask(this);
            AppStorage.timer.schedule(animation, 0, 150);
        }
        else {
            showMainMenu();
        }
    }

    /**
     * A top entry with a value of 0 or less counts as an empty table, and then the main menu hides
     * the info (reset) command.
     */
    private boolean isTopEmpty() {
        if (((ScoreEntry)entries.firstElement()).value <= 0)
            return true;
        return false;
    }

    /**
     * Only states 8, 9 and 10 change the screen. Any other value just sets state and removes the
     * three canvas commands. State 8 shows the upload-in-progress form with save. State 9 shows
     * the cancelled form with continue and start.
     */
    private void showState(int state) {
        this.state = state;
        canvas.removeCommand(startCommand);
        canvas.removeCommand(editCommand);
        canvas.removeCommand(infoCommand);
        if (this.state == 8) {
            clearForm(confirmForm);
            confirmForm.removeCommand(continueCommand);
            confirmForm.removeCommand(startCommand);
            confirmForm.addCommand(saveCommand);
            confirmForm.setTitle(AppStorage.strings[65]);
            confirmForm.append(AppStorage.strings[66]);
            canvas.setScreen(confirmForm);
        }
        else if (this.state == 9) {
            confirmForm.removeCommand(saveCommand);
            confirmForm.removeCommand(startCommand);
            clearForm(confirmForm);
            confirmForm.addCommand(continueCommand);
            confirmForm.addCommand(startCommand);
            confirmForm.setTitle(AppStorage.strings[67]);
            confirmForm.append(AppStorage.strings[68]);
            canvas.setScreen(confirmForm);
        }
        else if (this.state == 10) {
            canvas.addCommand(startCommand);
            canvas.setScreen(canvas);
        }
    }

    /**
     * All three commands are removed first, so edit and info disappear when their conditions no
     * longer hold, and start is always present. Only state 1 lets paintMenu draw the table.
     */
    private void showMainMenu() {
        state = 1;
        canvas.removeCommand(startCommand);
        canvas.removeCommand(editCommand);
        canvas.removeCommand(infoCommand);
        canvas.addCommand(startCommand);
        canvas.setCommandListener(this);

        if (submittable == 1)
            canvas.addCommand(editCommand);
        if (!isTopEmpty())
            canvas.addCommand(infoCommand);
        canvas.setScreen(canvas);
    }

    /**
     * The canvas becomes its own command listener again, and the score screen's commands and
     * blinking row are cleared before control is handed over.
     */
    public void startGame() {
        canvas.removeCommand(startCommand);
        canvas.removeCommand(editCommand);
        canvas.removeCommand(infoCommand);
        cancelAnimation();
        canvas.setPlayCommandVisible(true);
        canvas.setCommandListener(canvas);
        canvas.handleMenuCommand(0);
    }

    public void commandAction(Command c, Displayable s) {

        if (c == startCommand) {
            if (state == 1) {
                startGame();
                return;
            }
            // State 4 is the scores text reached from the edit form, so start there returns to the
            // edit form. In state 8 it cancels the running upload.
            if (state == 4) {
                state = 3;
                canvas.setScreen(editForm);
            }
            else if (state == 8) {
                uploader.cancel();
            }
            else if (state == 9) {
                showMainMenu();
            }
        }
        else if (c == infoCommand) {
            state = 2;
            canvas.setScreen(infoForm);
        }
        else if (c == yesCommand || c == noCommand) {
            // State 2 is the reset question on infoForm: yes clears all six entries. State 7 is
            // the result form, where yes and no exist only after an HTTP 401 reply; yes reopens
            // the edit form to retry.
            if (state == 2) {
                if (c == yesCommand) {
                    resetEntries();
                    cancelAnimation();
                }
                showMainMenu();
            }
            else if (state == 7) {
                if (c == yesCommand)
                    canvas.setScreen(editForm);
                else
                    showMainMenu();
            }
        }
        else if (c == editCommand) {
            state = 3;
            canvas.setScreen(editForm);
        }
        else if (c == submitCommand) {
            // The waiting screen is shown before the upload thread starts. Form-feeds are stripped
            // from the name and password because the request uses them as separators. The password
            // field is emptied after it is read, so it is never kept.
            showState(8);
            playerName = nameField.getString();
            if (playerName.indexOf('\f') >= 0)
                playerName = stripSeparators(playerName);

            message = messageField.getString();
            if (message.indexOf('\f') >= 0)
                message = stripSeparators(message);
            messageField.setString("");
            uploader.submit(entries, playerName, message, AppStorage.strings[63]);
        }
        else if (c == helpCommand) {
            state = 4;
            canvas.setScreen(scoresForm);
        }
        else if (c == saveCommand || c == continueCommand) {
            // In state 8 this cancels the upload. In every other state it returns to the main
            // menu.
            if (state == 8) {
                uploader.cancel();
            }
            else if (state == 9) {
                showMainMenu();
            }
            else
                showMainMenu();
        }
        else if (c == applyCommand) {
            // The typed name becomes the label of the row that insertScore selected. Form-feeds
            // are removed for the same reason as on upload.
            String nn = answerField.getString();
            if (nn.indexOf('\f') >= 0)
                nn = stripSeparators(nn);
            ((ScoreEntry)entries.elementAt(selected)).label = nn;
            showMainMenu();
        }
        // Redraws after every command, but paintMenu draws only in state 1.
        repaint();
    }

    /**
     * ScoreUploader reports 2 after a cancel, -1 when connecting or reading fails, and 0 once a
     * reply was read, whatever its HTTP status. For code 0, the server's notes are stored for the
     * current language. A serial sent back by the server is remembered; if none came, the
     * remembered one is put back on the uploader. dirty is set so these values are saved.
     */
    public void showResult(int code) {
        if (code == 2)
            showState(9);
        else {
            state = 7;
            clearResultForm();
            if (code == 0) {
                if (uploader.responseCode == HttpConnection.HTTP_OK) {
                    resultForm.setTitle(AppStorage.strings[57]);
                    resultForm.append(AppStorage.strings[56]);
                    resultForm.append(uploader.position);
                    resultForm.addCommand(continueCommand);
                    submittable = 0;
                }
                else if (uploader.responseCode == HttpConnection.HTTP_UNAUTHORIZED) {
                    resultForm.setTitle(AppStorage.strings[55]);
                    resultForm.append(AppStorage.strings[54]);
                    resultForm.addCommand(yesCommand);
                    resultForm.addCommand(noCommand);
                }
                else {
                    resultForm.setTitle(AppStorage.strings[59]);
                    resultForm.append(AppStorage.strings[58]);
                    resultForm.addCommand(continueCommand);
                }
                helpNotes[AppStorage.languageIndex] = uploader.infoHelp;
                loginNotes[AppStorage.languageIndex] = uploader.infoLogin;
                if (uploader.serial != null)
                    serialNumber = uploader.serial;
                else
                    uploader.serial = serialNumber;

                fillEditForm();
                fillScoresForm();
                dirty = true;
            }
            else {
                resultForm.setTitle(AppStorage.strings[59]);
                resultForm.append(AppStorage.strings[58]);
                resultForm.addCommand(continueCommand);
            }
            canvas.setScreen(resultForm);
        }
    }

    /**
     * Deletes from the last item down, so each index is still valid when it is used.
     */
    private void clearForm(Form form) {
        for (int i = form.size() - 1; i >= 0; i--)
            form.delete(i);
    }

    /**
     * Also removes every command showResult may have added, so a new result never shows old
     * buttons.
     */
    private void clearResultForm() {
        clearForm(resultForm);
        resultForm.removeCommand(continueCommand);
        resultForm.removeCommand(yesCommand);
        resultForm.removeCommand(noCommand);
    }

    /**
     * A login note received from the server for this language replaces the default text in
     * strings[61]. A saved player name is filled back into the name field.
     */
    private void fillEditForm() {
        String text = loginNotes[AppStorage.languageIndex] == null ? AppStorage.strings[61] : loginNotes[AppStorage.languageIndex];
        clearForm(editForm);
        editForm.append(text);
        editForm.append(nameField);
        editForm.append(messageField);
        if (playerName != null)
            nameField.setString(playerName);
    }

    private void fillScoresForm() {
        String text = helpNotes[AppStorage.languageIndex] == null ? AppStorage.strings[60] : helpNotes[AppStorage.languageIndex];
        clearForm(scoresForm);
        scoresForm.append(text);
    }

    /**
     * Resets the six rows, hides the upload command and marks the data for saving.
     */
    public void resetEntries() {
        for (int i = 0; i < 6; i++)
            ((ScoreEntry)entries.elementAt(i)).reset();
        dirty = true;
        submittable = 0;
    }

    public void onKeyPressed(int x) {
        switch (x) {
            case Canvas.FIRE:
                if (state == 1) {
                    startGame();
                }
                break;
            default:
                break;
        }
    }

    public void onKeyReleased(int x) {
    }

    /**
     * A held key acts as a repeated press, so holding FIRE on the menu starts the game.
     */
    public void onKeyRepeated(int x) {
        onKeyPressed(x);
    }

    public void paintMenu(Graphics g) {
        if (state != 1)
            return;

        g.setClip(0, 0, 176, 220);
        g.drawImage(Images.splashImage, 176, 220, Graphics.RIGHT | Graphics.BOTTOM);
        paintRecords(g);
    }

    /**
     * Each title and label is drawn twice, first in dark green and then in white offset by one
     * pixel, which gives a drop shadow. The last of the three column labels is right aligned, like
     * the score column below it.
     */
    private void paintRecords(Graphics g) {
        Font f1 = Layout.boldFont;
        Font f2 = Layout.mediumFont;
        int cnt = 3;

        g.setColor(0x0f5700);
        g.setFont(f1);
        g.drawString(AppStorage.strings[3], Layout.titlePos[0], Layout.titlePos[1], Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xffffff);
        g.drawString(AppStorage.strings[3], Layout.titlePos[0] + 1, Layout.titlePos[1] + 1, Graphics.HCENTER | Graphics.TOP);

        g.setColor(0xff0000);
        g.setFont(f2);
        for (int i = 0; i < cnt; i++) {
            int a = Graphics.LEFT;
            if (i == cnt - 1)
                a = Graphics.RIGHT;
            g.setColor(0x0f5700);
            g.drawString(AppStorage.strings[37 + i], Layout.labelPos[i][0], Layout.labelPos[i][1], a | Graphics.TOP);
            g.setColor(0xffffff);
            g.drawString(AppStorage.strings[37 + i], Layout.labelPos[i][0] + 1, Layout.labelPos[i][1] + 1, a | Graphics.TOP);
        }

        // Rows are 20 pixels apart. The rank is drawn as one character, '1' to '6'.
        int off = 20;
        int cnt2 = entries.size();
        int x2a = Layout.entryPos[0][0];
        int y2a = Layout.entryPos[0][1];
        int x2b = Layout.entryPos[1][0];
        int y2b = Layout.entryPos[1][1];
        int x2c = Layout.entryPos[2][0];
        int y2c = Layout.entryPos[2][1];

        g.setFont(Layout.bodyFont);

        for (int i = 0; i < cnt2; i++) {
            ScoreEntry entry;
            entry = (ScoreEntry)entries.elementAt(i);
            g.setColor(0xff0000);
            if (i == selected) {
                // Each paint moves the blink colour on one step, so the speed of the blink depends
                // on how often the menu is repainted.
                g.setColor(colors[blinkIndex]);
                blinkIndex = (blinkIndex + 1 >= colors.length ? 0 : blinkIndex + 1);
            }
            g.drawChar((char)(i + '1'), x2a, y2a, Graphics.LEFT | Graphics.TOP);
            g.drawString(entry.label, x2b, y2b, Graphics.LEFT | Graphics.TOP);
            g.drawString(entry.sortKey, x2c, y2c, Graphics.RIGHT | Graphics.TOP);
            if (i == selected)
                g.setColor(0xff0000);
            y2a += off;
            y2b += off;
            y2c += off;
        }
    }

    /**
     * Record layout: the submittable flag, then value, tertiary and label for each of the six
     * rows, then the serial, one login note per language, one help note per language, and the
     * player name. loadData must read in exactly this order. A missing note is written as a single
     * space, which loadData rejects because it is shorter than three characters.
     */
    public void saveData() {
        if (!dirty)
            return;

        AppStorage.beginRecordWrite();
        AppStorage.writeInt(submittable);
        for (int i = 0; i < 6; i++) {
            ScoreEntry e = (ScoreEntry)entries.elementAt(i);
            AppStorage.writeInt(e.value);
            AppStorage.writeInt(e.tertiary);
            AppStorage.writeString(nonNull(e.label));
        }
        AppStorage.writeString(nonNull(serialNumber));
        for (int i = 0, cnt = loginNotes.length; i < cnt; i++)
            if (loginNotes[i] == null)
                AppStorage.writeString(nonNull(" "));
            else
                AppStorage.writeString(nonNull(loginNotes[i]));
        for (int i = 0, cnt = helpNotes.length; i < cnt; i++)
            if (helpNotes[i] == null)
                AppStorage.writeString(nonNull(" "));
            else
                AppStorage.writeString(nonNull(helpNotes[i]));
        AppStorage.writeString(nonNull(playerName));
        AppStorage.saveRecord("aoshs.dat");
    }

    public void loadData() {
        int value;
        String tmp, lbl;

        // If the record cannot be opened, the defaults from the constructor stay in place.
        if (!AppStorage.openRecordForRead("aoshs.dat"))
            return;

        submittable = AppStorage.readInt();
        for (int i = 0; i < 6; i++) {
            ScoreEntry entry = (ScoreEntry)entries.elementAt(i);
            value = AppStorage.readInt();
            // The second int of each row (tertiary) is read only to keep the reads aligned. The
            // row is rebuilt from value and label alone.
            AppStorage.readInt();
            entry.set(AppStorage.readString(), value);
        }

        tmp = AppStorage.readString();
        // An empty saved serial leaves serialNumber null, so the upload sends an empty serial.
        if (tmp != null && tmp.length() != 0) {
            serialNumber = tmp;
            uploader.serial = serialNumber;
        }
        for (int i = 0, cnt = loginNotes.length; i < cnt; i++) {
            tmp = AppStorage.readString();
            // Notes of 2 characters or fewer, such as the single-space placeholder, are treated as
            // absent.
            if((tmp != null) && tmp.length() != 0 && tmp.length() > 2)
                loginNotes[i] = tmp;
        }
        for (int i = 0, cnt = helpNotes.length; i < cnt; i++) {
            tmp = AppStorage.readString();
            if ((tmp != null) && tmp.length() != 0 && tmp.length() > 2)
                helpNotes[i] = tmp;
        }
        tmp = AppStorage.readString();
        if (tmp != null && tmp.length() != 0)
            playerName = tmp;

        // The forms are refilled only when a loaded note applies to the current language.
        if (loginNotes[AppStorage.languageIndex] != null)
            fillEditForm();
        if (helpNotes[AppStorage.languageIndex] != null)
            fillScoresForm();
    }

    private String nonNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * The reset question text is appended to infoForm here. clearForms deletes it again, so a
     * rebuild after a language change does not show it twice.
     */
    private void addCommands() {
        answerForm.addCommand(applyCommand);
        answerForm.setCommandListener(this);

        editForm.addCommand(submitCommand);
        editForm.addCommand(helpCommand);
        editForm.addCommand(saveCommand);
        editForm.setCommandListener(this);

        scoresForm.addCommand(startCommand);
        scoresForm.setCommandListener(this);

        resultForm.setCommandListener(this);
        confirmForm.setCommandListener(this);

        infoForm.addCommand(yesCommand);
        infoForm.addCommand(noCommand);
        infoForm.setCommandListener(this);
        infoForm.append(AppStorage.strings[51]);
    }

    /**
     * Each form is checked for null before use.
     */
    private void clearForms() {
        if (answerForm != null) {
            answerForm.removeCommand(applyCommand);
            clearForm(answerForm);
        }
        if (editForm != null) {
            editForm.removeCommand(submitCommand);
            editForm.removeCommand(helpCommand);
            editForm.removeCommand(saveCommand);
            clearForm(editForm);
        }
        if (scoresForm != null) {
            scoresForm.removeCommand(startCommand);
            clearForm(scoresForm);
        }
        if (infoForm != null) {
            infoForm.removeCommand(yesCommand);
            infoForm.removeCommand(noCommand);
            clearForm(infoForm);
        }
        if (resultForm != null)
            clearResultForm();

        if (confirmForm != null) {
            confirmForm.removeCommand(continueCommand);
            confirmForm.removeCommand(saveCommand);
            confirmForm.removeCommand(startCommand);
            clearForm(confirmForm);
        }
    }

    /**
     * Repaints only while the main menu is showing.
     */
    public void update() {
        if (state == 1)
            repaint();
    }

    /**
     * Removes every form-feed, the separator of the upload request's fields. For example, "a\fb"
     * becomes "ab".
     */
    private String stripSeparators(String text) {
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0, len = text.length(); i < len; i++) {
            char ch = text.charAt(i);
            if (ch != '\f')
                sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Also clears selected, so the row stops blinking even if no task was running.
     */
    private void cancelAnimation() {
        selected = -1;
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    /**
     * Draws into the canvas's stored Graphics and then flushes it to the screen.
     */
    public void repaint() {
        paintMenu(graphics);
        canvas.flushGraphics();
    }
}
