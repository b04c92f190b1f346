/*
 * Uploads the score table to a server over HTTP in a background thread and reports the outcome
 * through host.table.showResult. submit builds the request body and starts a thread. run then
 * POSTs the body, reads the reply and pulls out a few fields. Both request and reply are key=value
 * fields separated by form-feeds. cancel can be called from another thread: it sets cancelled and
 * closes the connection, so the blocked thread fails and reports 2 instead of -1.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ScoreUploader implements Runnable {
    private Thread thread;
    private GameScreen host;

    private String requestBody;

    public static String url;
    public static String userAgent;
    public static final String[] requestKeys = {"v=", "srl=", "m=", "gn=", "gv=", "ng=", "usr=", "pwd=", "lang=", "n", "l", "d", "s", "key=", "pos=", "infLogin=", "infHelp=", "infMore="};
    /**
     * Indexed by a decimal digit 0–9. computeChecksum writes each digit's entry in front of that
     * digit.
     */
    public static final int[] digitWeights = {8, 9, 0, 1, 2, 3, 4, 5, 6, 7};

    public HttpConnection connection = null;
    public String position, serial, infoLogin, infoHelp;
    public DataOutputStream requestOut, dataOut;
    private String response;
    /**
     * Static, so the value is shared by every instance and outlives one upload. MainScreen reads
     * it in showResult.
     */
    public static int responseCode;
    public ByteArrayOutputStream requestBuffer;
    public boolean cancelled;

    public ScoreUploader(GameScreen host) {
        this.host = host;
    }

    public void run() {
        InputStream in = null;
        OutputStream out = null;
        // cancelled is reset at the start of each run, so a cancel from an earlier upload does not
        // carry over.
        cancelled = false;
        try {
            connection = (HttpConnection)Connector.open(url);

            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "text/plain");
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("Content-Language", AppStorage.strings[64]);

            out = connection.openOutputStream();
            requestOut = new DataOutputStream(out);
            // writeUTF writes a two-byte length prefix and then the body in modified UTF-8.
            requestOut.writeUTF(requestBody);
            requestOut.close();
            requestOut = null;
        }
        catch (Exception e) {
            if (cancelled) {
                host.table.showResult(2);
                return;
            }
            try {
                if (out != null)
                    out.close();
                if (connection != null)
                    connection.close();
            }
            catch (Exception ex) {
            }
            if (cancelled) {
                host.table.showResult(2);
                return;
            }
            host.table.showResult(-1);
            return;
        }
        // Checked again between sending and reading, so a cancel during the write is reported as 2
        // even if no exception was thrown.
        if (cancelled) {
            host.table.showResult(2);
            return;
        }
        try {
            in = connection.openInputStream();
            responseCode = connection.getResponseCode();
            StringBuffer sb = new StringBuffer();
            int ch;
            long len = 0;

            // getLength returns -1 when the server sends no length, and then the stream is read to
            // its end.
            len = connection.getLength();
            if (len != -1) {
                for (int i = 0; i < len; i++)
                    if ((ch = in.read()) != -1) {
                        sb.append((char)ch);
                    }
            }
            else {
                while ((ch = in.read()) != -1) {
                    sb.append((char)ch);
                }
            }
            // Each byte was stored as one char from 0 to 255. Encoding as ISO-8859-1 gives the
            // same bytes back, and they are then decoded as UTF-8.
            response = new String(sb.toString().getBytes("ISO-8859-1"), "UTF-8");
            in.close();
            // Fields are parsed only from a 200 reply. Otherwise they keep their values from an
            // earlier upload.
            if (responseCode == HttpConnection.HTTP_OK) {
                position = getValue("pos=");
                serial = getValue("srl=");
                infoLogin = getValue("infLogin=");
                infoHelp = getValue("infHelp=");
            }
        }
        catch (Exception e) {
            if (cancelled) {
                host.table.showResult(2);
                return;
            }
            host.table.showResult(-1);
            return;
        }
        finally {
            try {
                if (in != null)
                    in.close();
                if (connection != null)
                    connection.close();
            }
            catch (Exception ex) {
            }
        }

        // Code 0 means a reply was read, not that it succeeded. The receiver checks responseCode.
        host.table.showResult(0);
    }

    public void submit(Vector entries, String name, String password, String language) {

        requestBody = buildRequest(entries, name, password, language);
        thread = new Thread(this);
        thread.start();
    }

    /**
     * The streams are closed only when a connection exists. Any exception from closing is ignored.
     */
    public void cancel() {
        cancelled = true;
        try {
            if (connection != null) {
                connection.close();
                connection = null;
                if (requestOut != null) {
                    requestOut.close();
                    requestOut = null;
                }
                if (dataOut != null) {
                    dataOut.close();
                    dataOut = null;
                }
                if (requestBuffer != null) {
                    requestBuffer.close();
                    requestBuffer = null;
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns the text after the first match of key, up to the next form-feed or the end of the
     * reply, or null if key is missing. For example, "pos=7\fsrl=x" gives "7" for "pos=".
     */
    private String getValue(String key) {
        int start = response.indexOf(key);
        int end = response.indexOf('\f', start);

        if (start == -1)
            return null;
        if (end == -1)
            end = response.length();

        return response.substring(key.length() + start, end);
    }

    private String buildRequest(Vector entries, String name, String password, String language) {
        StringBuffer sb = new StringBuffer();
        int cnt = 0;

        // Counts rows from the top until the first value of 0 or less. Values 500, 300, 0 give 2,
        // and only those rows are sent.
        for (int i = 0; i < entries.size(); i++)
            if (((ScoreEntry)entries.elementAt(i)).value <= 0)
                break;
            else
                cnt++;

        sb.append(requestKeys[0]);
        sb.append(11);
        sb.append('\f');
        if (serial != null) {
            sb.append(requestKeys[1]);
            sb.append(serial);
        }
        else
        {
            // With no serial, the field is sent as "srl=" followed by a NUL character.
            sb.append("srl=\0");
        }
        sb.append('\f');
        String phoneModel = AppStorage.platform;
        sb.append(requestKeys[2]);
        sb.append(phoneModel);
        sb.append('\f');
        sb.append(requestKeys[3]);
        sb.append(AppStorage.midletName);
        sb.append('\f');
        sb.append(requestKeys[4]);
        sb.append(AppStorage.midletVersion);
        sb.append('\f');
        sb.append(requestKeys[5]);
        sb.append(cnt);
        sb.append('\f');
        sb.append(requestKeys[6]);
        sb.append(name);
        sb.append('\f');
        sb.append(requestKeys[7]);
        sb.append(password);
        sb.append('\f');
        sb.append(requestKeys[8]);
        sb.append(AppStorage.strings[64]);
        sb.append('\f');
        // For each row: "n" carries the label, with an empty label sent as three spaces; "d"
        // carries secondary, or -99 when it is -1; "l" carries tertiary, or 0 when it is -1; "s"
        // carries value.
        for (int i = 0; i < cnt; i++) {
            ScoreEntry e = (ScoreEntry)entries.elementAt(i);

            sb.append(requestKeys[9]);
            sb.append(i);
            sb.append("=");
            String nm = e.label;
            if (nm.length() == 0)
                nm = "   ";
            sb.append(nm);
            sb.append('\f');
            sb.append(requestKeys[11]);
            sb.append(i);
            sb.append("=");
            if (e.secondary != -1)
                sb.append(e.secondary);
            else
                sb.append("-99");
            sb.append('\f');
            sb.append(requestKeys[10]);
            sb.append(i);
            sb.append("=");
            if (e.tertiary != -1)
                sb.append(e.tertiary);
            else
                sb.append(0);
            sb.append('\f');
            sb.append(requestKeys[12]);
            sb.append(i);
            sb.append("=");
            sb.append(e.value);
            sb.append('\f');
        }
        // The checksum covers every field before it and is appended last as "key=".
        String checksum = computeChecksum(sb.toString(), 11);
        sb.append(requestKeys[13]);
        sb.append(checksum);
        sb.append('\f');

        return sb.toString();
    }

    /**
     * Adds up all char codes and writes each decimal digit of the sum after its weight. r adds up
     * the weights and digits, is put in front, and gets a leading zero when below 100. A sum of
     * 305 gives "138035" with r = 20, so the result is "020138035". Only security 12 adds a
     * leading '1' or '0', chosen by whether r is even.
     */
    public String computeChecksum(String request, int security) {
        int sum = 0;
        char[] arr = request.toCharArray();
        for (int i = 0; i < arr.length; i++)
            sum += arr[i];

        char[] intArr = Integer.toString(sum).toCharArray();
        StringBuffer sb = new StringBuffer();
        int r = 0;
        for (int i = 0; i < intArr.length; i++) {
            int c = intArr[i] - '0';
            sb.append(digitWeights[c]);
            r += digitWeights[c];
            sb.append(intArr[i]);
            r += c;
        }
        sb.insert(0, r);
        if (r < 100)
            sb.insert(0, '0');
        if (security == 12)
            if (r % 2 == 0)
                sb.insert(0, '1');
            else
                sb.insert(0, '0');

        return sb.toString();
    }
}
