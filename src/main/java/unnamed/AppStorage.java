/*
 * Static storage shared by the whole game: settings values, the localized string table and
 * language list read from UTF-8 resources, MIDI players built from bundled files, and a small
 * record-store serializer. Saving is a sequence of three steps: beginRecordWrite creates a fresh
 * buffer, the write methods append to it, and saveRecord stores the buffer as record 1 of the
 * named store. Loading mirrors this: openRecordForRead copies record 1 into recordReader, and the
 * read methods must consume values in the order they were written. loadLanguages must run before
 * loadTexts, and loadTexts before replaceAll, because loadTexts creates the shared builder.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class AppStorage {
    /* Settings defaults */
    public static int languageIndex = 0;
    /**
     * playMidi only plays while this is 0, and loadMidi skips loading while it is 1.
     */
    public static int soundState = 0;
    public static int vibrationMode = 0;

    /* MIDI Resources */
    public static final String[] MIDI_FILES = { "/mel.mid", "/splong.mid" };
    /**
     * Byte counts read for each entry of MIDI_FILES, matched by index.
     */
    public static final int[] MIDI_SIZES = { 1120, 115 };

    /* Strings */
    public static String[] strings;
    /** Raised each time loadTexts loads the strings. */
    public static int version;

    /* Application Properties */
    public static String midletName;
    public static String midletVersion;
    public static String platform;

    /* Misc functions */
    public static Timer timer = new Timer();

    /* Writing fields */
    public static DataOutputStream recordWriter;

    /* Reading fields */
    public static DataInputStream recordReader;

    /* Common buffer */
    public static ByteArrayOutputStream recordBuffer;

    /**
     * The player started last; it is stopped before another one starts, so only one plays at a
     * time.
     */
    private static Player currentPlayer = null;

    /* For playing MIDI sounds */
    private static byte[][] midiData;
    private static ByteArrayInputStream[] midiStreams;
    private static Player[] players;
    /**
     * Set by loadMidi from the device's supported content types; playMidi stays silent while it is
     * false.
     */
    private static boolean midiSupported;

    /* For Replace function */
    private static StringBuffer stringBuilder;

    /* Multi-line String */
    public static String multilineText;

    public static String[] languageNames;
    public static String[] languageCodes;
    /**
     * Set only after every player was created, so a failed load is tried again on the next
     * loadMidi call.
     */
    public static boolean midiLoaded;

    public AppStorage() {
    }

    public static void loadMidi() {
        if (midiLoaded || soundState == 1) {
            return;
        }

        int i = MIDI_FILES.length;
        midiStreams = new ByteArrayInputStream[i];
        // midiStreams is already allocated at this point, so it exists even when MIDI is
        // unsupported and no players are built.
        midiSupported = isContentTypeSupported("audio/midi");
        if (!midiSupported) {
            return;
        }
        players = new Player[i];
        midiData = new byte[i][];
        try {
            for (i = 0; i < MIDI_FILES.length; i++) {
                // The timer serves only as a Class for resource lookup; the absolute path resolves
                // from the root of the JAR.
                InputStream is1 = timer.getClass().getResourceAsStream(MIDI_FILES[i]);
                midiData[i] = new byte[MIDI_SIZES[i]];
                is1.read(midiData[i]);
                midiStreams[i] = new ByteArrayInputStream(midiData[i]);
                players[i] = Manager.createPlayer(midiStreams[i], "audio/midi");
                is1.close();
            }
            // Reached only if every file loaded; any exception leaves midiLoaded false, while the
            // players created so far remain.
            midiLoaded = true;
        } catch (Exception e) {
        }
    }

    public static boolean isContentTypeSupported(String aContentType) {
        boolean res = false;
        // Passing null asks for the content types of all protocols; matching is exact, so
        // "audio/midi" must appear verbatim.
        String[] ct = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < ct.length; i++) {
            if (ct[i].compareTo(aContentType) == 0) {
                res = true;
                break;
            }
        }
        return res;
    }

    public static void playMidi(int index) {
        try {
            // Exceptions from stopping or starting are swallowed, so sound problems never reach
            // the caller.
            if (soundState == 0 && midiSupported) {
                if (currentPlayer != null) {
                    currentPlayer.stop();
                }
                currentPlayer = players[index];
                currentPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    public static boolean openRecordForRead(String name) {
        RecordStore rs = null;
        byte[] data = null;

        try {
            // Passing false means a missing store is not created; the open failure is swallowed
            // and reported as a false return.
            rs = RecordStore.openRecordStore(name, false);
        } catch (Exception e) {
        }

        if (rs == null) {
            return false;
        }

        try {
            // Only record 1 is used, matching saveRecord, which writes the whole buffer into that
            // single record.
            data = rs.getRecord(1);

            if (data == null) {
                rs.closeRecordStore();
                return false;
            }

            ByteArrayInputStream  recordBufferReader = new ByteArrayInputStream(data);
            recordReader  = new DataInputStream(recordBufferReader);
            // The store can be closed at once because recordReader reads from the copied byte
            // array.
            closeRecordStore(rs);
        } catch (Exception e) {
            closeRecordStore(rs);
            return false;
        }

        // Returns true only for a non-empty record; an empty record still replaces recordReader.
        return data.length != 0;
    }

    public static boolean saveRecord(String name) {
        RecordStore rs = null;

        try {
            // If beginRecordWrite was never called, recordBuffer is null and this throws; because
            // no store was opened, the method then returns false.
            byte[] data = recordBuffer.toByteArray();

            try {
                rs = RecordStore.openRecordStore(name, false);
            } catch (Exception e) {
            }

            if (rs == null) {
                // The first record added to a new store gets ID 1, so later saves reach it through
                // setRecord(1, ...).
                rs = RecordStore.openRecordStore(name, true);
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        }

        // The result only reports whether a store was opened; a failure while adding or setting
        // the record is swallowed and still returns true.
        if (rs == null) {
            return false;
        }

        closeRecordStore(rs);
        return true;
    }

    private static void closeRecordStore(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static void beginRecordWrite() {
        // Each call discards the previous buffer, so a save sequence must start here before any
        // write call.
        recordBuffer = new ByteArrayOutputStream();
        recordWriter = new DataOutputStream(recordBuffer);
    }

    public static boolean writeIntArray(int[] array) {
        int size = array.length;
        try {
            // Writes the length first so readIntArray knows how many values follow; e.g. {1, 250,
            // 5} is written as 3, 1, 250, 5.
            recordWriter.writeInt(size);
            for (int i = 0; i < size; i++) {
                recordWriter.writeInt(array[i]);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean writeInt(int value) {
        try {
            recordWriter.writeInt(value);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean writeString(String string) {
        try {
            recordWriter.writeUTF(string);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static int readInt() {
        // -1 is also the failure value, so a stored -1 cannot be told apart from a read error.
        int data = -1;
        try {
            data = recordReader.readInt();
        } catch (Exception e) {
        }
        return data;
    }

    public static String readString() {
        String data = null;
        try {
            data = recordReader.readUTF();
        } catch (Exception e) {
            data = null;
        }
        return data;
    }

    public static int[] readIntArray() {
        int[] data = null;
        try {
            int size = recordReader.readInt();
            // A negative or corrupt size makes this throw, and the catch turns that into a null
            // result.
            data = new int[size];
            for (int i = 0; i < size; i++) {
                data[i] = recordReader.readInt();
            }
        } catch (Exception e) {
            data = null;
        }
        return data;
    }

    public static void loadTexts() {
        // Creates the builder that replaceAll reuses, so replaceAll cannot run before the first
        // loadTexts call.
        stringBuilder = new StringBuffer();
        StringBuffer buffer = new StringBuffer(1024);

        try {
            char[] charBuffer = new char[1024];
            int charsRead = 0;
            // The resource name comes from languageCodes, so loadLanguages must have filled it and
            // languageIndex must be in range.
            InputStreamReader textReader = new InputStreamReader(buffer.getClass().getResourceAsStream(languageCodes[languageIndex]), "UTF-8");
            while ((charsRead = textReader.read(charBuffer, 0, charBuffer.length)) != -1) {
                buffer.append(charBuffer, 0, charsRead);
            }
            textReader.close();
            // Entries are separated by carriage returns; callers index strings by fixed positions
            // such as 16, 20 or 62.
            strings = splitString(buffer.toString(), "\r");
            version++;
            // Turns each two-character backslash-n sequence in entry 62 into a real line break;
            // e.g. "A\nB" as typed text becomes A, a newline, then B.
            multilineText = replaceAll(strings[62], "\\n", "\n");
        } catch (Exception e) {
        }
    }

    public static void loadLanguages() {
        StringBuffer languagesBuffer = new StringBuffer(100);
        int charsRead = 0;

        try {
            InputStreamReader languagesReader = new InputStreamReader(languagesBuffer.getClass().getResourceAsStream("/language.dat"), "UTF-8");
            char[] charBuffer = new char[1024];
            while ((charsRead = languagesReader.read(charBuffer, 0, charBuffer.length)) != -1) {
                languagesBuffer.append(charBuffer, 0, charsRead);
            }
            languagesReader.close();
            // Trimmed so that whitespace at either end does not become part of the first or last
            // entry.
            String contentStr = languagesBuffer.toString().trim();
            String[] lines = splitString(contentStr, "\r");
            languageNames = new String[lines.length];
            languageCodes = new String[lines.length];
            for (int i = 0; i < lines.length; i++) {
                // Each line is "name,code"; a line without a comma throws here, and the catch
                // leaves both arrays filled only up to that line.
                String[] parts = splitString(lines[i], ",");
                languageNames[i] = parts[0];
                languageCodes[i] = parts[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String replaceAll(String original, String searchPattern, String replaceWith) {
        int pos = 0;
        int lastEnd = 0;
        int searchPatternLength = searchPattern.length();
        // Reuses the one shared builder, which is emptied first, so calls must not overlap.
        int bufferLength = stringBuilder.length();

        if (bufferLength > 0) {
            stringBuilder.delete(0, bufferLength);
        }

        // Copies the text before each match, then the replacement, and resumes after the match;
        // e.g. "a--b" with "--" and "+" gives "a+b".
        while ((pos = original.indexOf(searchPattern, lastEnd)) >= 0) {
            String substr = original.substring(lastEnd, pos);
            stringBuilder.append(substr);
            stringBuilder.append(replaceWith);
            lastEnd = pos + searchPatternLength;
        }
        // Appends whatever follows the last match; if the string ends with a match, nothing is
        // left to append.
        if (lastEnd < original.length()) {
            String substr = original.substring(lastEnd);
            stringBuilder.append(substr);
        }
        return stringBuilder.toString();
    }

    public static String[] splitString(String contentStr, String splitter) {
        int pos = 0;
        int i = 0;
        int lastEnd = 0;
        int numSplits = 0;
        int splitterLength = splitter.length();

        // The first pass only counts separators, so that the result array can be sized exactly.
        while ((pos = contentStr.indexOf(splitter, lastEnd)) >= 0) {
            numSplits += 1;
            lastEnd = pos + splitterLength;
        }

        // A non-empty tail after the last separator adds one more part and a trailing separator
        // adds none, so "a,b," gives two parts and an empty string gives none.
        if (lastEnd < contentStr.length()) {
            numSplits += 1;
        }

        String[] splits = new String[numSplits];
        pos = 0;
        lastEnd = 0;
        while (i < splits.length) {
            pos = contentStr.indexOf(splitter, lastEnd);

            // Only the last slot may lack a following separator; e.g. "a,b,c" takes "a" and "b"
            // before separators and "c" from the remainder.
            if ((i == (splits.length - 1)) && (pos == -1)) {
                splits[i] = contentStr.substring(lastEnd);
            } else  {
                splits[i] = contentStr.substring(lastEnd, pos);
            }

            lastEnd = pos + splitterLength;
            i+=1;
        }
        return splits;
    }

    /**
     * Drops references so the data can be reclaimed; strings is null afterwards, so loadTexts must
     * run again before any text is drawn.
     */
    public static void releaseResources() {
        currentPlayer = null;
        strings = null;
        stringBuilder = null;
        if (midiLoaded) {
            for (int i = 0; i < players.length; i++) {
                players[i] = null;
            }
            players = null;
            for (int i = 0; i < midiData.length; i++) {
                midiData[i] = null;
            }
            midiData = null;
            for (int i = 0; i < midiStreams.length; i++) {
                midiStreams[i] = null;
            }
            midiStreams = null;
        }
    }
}
