/*
 * Stand-in for the online high-score server, which cannot be had here. A JDK-only program:
 *
 *     java stubs/ScoreServer.java [port]      (port 8765 by default, as in poker.jad's UploadURL)
 *
 * It reads the request that ScoreUploader posts (one DataOutputStream.writeUTF string of
 * key=value fields separated by \f), keeps the submitted scores per user while it runs and
 * answers 401 when a known user comes with another password; otherwise 200 with the fields pos=
 * (rank of the user's best score among all kept), srl= (a new serial on a first submission, else
 * the one sent), infLogin= and infHelp=. It does not check the key= checksum.
 */

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, List<Integer>> scores = new HashMap<>();
    private static int serials;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("score server on port " + port);
    }

    private static synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> request = new HashMap<>();
        String body = new DataInputStream(exchange.getRequestBody()).readUTF();
        for (String field : body.split("\f")) {
            int eq = field.indexOf('=');
            if (eq > 0)
                request.put(field.substring(0, eq), field.substring(eq + 1));
        }
        String user = request.getOrDefault("usr", "");
        String known = passwords.get(user);
        if (known != null && !known.equals(request.get("pwd"))) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        passwords.put(user, request.get("pwd"));
        List<Integer> kept = scores.computeIfAbsent(user, u -> new ArrayList<>());
        int count = Integer.parseInt(request.getOrDefault("ng", "0"));
        for (int i = 0; i < count; i++)
            kept.add(Integer.parseInt(request.get("s" + i)));

        int best = Integer.MIN_VALUE;
        for (int s : kept)
            best = Math.max(best, s);
        int position = 1;
        int all = 0;
        for (List<Integer> list : scores.values())
            for (int s : list) {
                all++;
                if (s > best)
                    position++;
            }
        String serial = request.get("srl");
        if (serial == null || serial.equals("\0"))
            serial = "S" + (++serials);

        String answer = "pos=" + position + "\fsrl=" + serial
                + "\finfLogin=Welcome back, " + user + ": " + kept.size() + " of your scores are kept."
                + "\finfHelp=" + all + " scores are kept on this server; " + user + " has " + kept.size() + ".\f";
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
