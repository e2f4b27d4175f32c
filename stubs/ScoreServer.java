/*
 * Stand-in for the online high-score server that both versions send a new high score to
 * (GameScreen.submitScore and GameCanvas.submitScore). It answers
 * GET /highscores/addscore.asp?device=..&score=..&nick=.. with status 200 and, as plain digits,
 * the rank of that score among all scores received since it started (1 is best), kept in memory.
 * Any other request gets 404. The MIDlets reach it through -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT, so the request line holds the absolute URI.
 *
 * Start: java stubs/ScoreServer.java PORT
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {
    public static void main(String[] args) throws IOException {
        List<Integer> scores = new ArrayList<>();
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            System.out.println("score server on 127.0.0.1:" + server.getLocalPort());
            while (true) {
                try (Socket client = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                    String request = in.readLine();
                    for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                    }
                    String status = "404 Not Found";
                    String body = "";
                    // The nick may hold spaces, so the target runs up to the last " HTTP/".
                    int end = request == null ? -1 : request.lastIndexOf(" HTTP/");
                    String target = end > 4 && request.startsWith("GET ") ? request.substring(4, end) : "";
                    int query = target.indexOf("/highscores/addscore.asp?");
                    if (query >= 0) {
                        Integer score = null;
                        for (String pair : target.substring(target.indexOf('?', query) + 1).split("&")) {
                            if (pair.startsWith("score=")) {
                                try {
                                    score = Integer.valueOf(pair.substring(6));
                                } catch (NumberFormatException notANumber) {
                                }
                            }
                        }
                        if (score == null) {
                            status = "400 Bad Request";
                        } else {
                            int rank = 1;
                            for (int other : scores) {
                                if (other > score) {
                                    rank++;
                                }
                            }
                            scores.add(score);
                            status = "200 OK";
                            body = String.valueOf(rank);
                            System.out.println(target + " -> rank " + rank);
                        }
                    }
                    OutputStream out = client.getOutputStream();
                    out.write(("HTTP/1.0 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: " + body.length()
                            + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                } catch (IOException dropped) {
                }
            }
        }
    }
}
