/*
 * Brings a Host on each program to game over with a high score, then uses the soft keys on the
 * following pages either to upload the score or to store it locally. The first test uses the
 * process from Host.scoreServer, the second a local socket that answers late, and the third a
 * killed server so that the upload fails. framesUntilPage drives frames while each upload runs and
 * reports the slowest frame.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** A new high score sent from the game's own name entry to the score server stand-in. */
class UploadTest {
    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void leftSoftKeySendsTheScoreAndShowsTheRank(String program) throws Exception {
        Host.clearStores();
        Process server = Host.scoreServer();
        try {
            Host play = Host.of(program);
            play.gameOverWithHighScore();
            play.tap(play.softRight);
            // After game over, the right soft key leads to page 3, where the left soft key starts
            // the upload.
            assertEquals(3, play.page());
            play.tap(play.softLeft);
            framesUntilPage(play, 8);
            assertEquals(8, play.page());
            assertEquals(1, play.get("webScore"));
        } finally {
            server.destroy();
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void framesGoOnWhileASlowServerAnswersAndARankEndingInALineBreakIsRead(String program) throws Exception {
        Host.clearStores();
        // Port 0 takes any free port, and the proxy properties route the game's HTTP request to
        // this socket.
        try (ServerSocket server = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.getLocalPort());
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Request lines are read up to the blank line that ends the headers, and only
                    // then is the answer held back for two seconds.
                    while (!request.readLine().isEmpty()) {
                    }
                    Thread.sleep(2000);
                    // The rank body ends in CRLF, so the game must still read it as 2.
                    client.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n2\r\n".getBytes());
                } catch (Exception closed) {
                }
            }).start();
            Host play = Host.of(program);
            play.gameOverWithHighScore();
            play.tap(play.softRight);
            // The key is pressed but not released, so it stays held while frames run; it is
            // released once page 8 shows.
            play.press(play.softLeft);
            long slowest = framesUntilPage(play, 8);
            play.release(play.softLeft);
            // Each frame must finish under 1000 ms while the answer waits 2000 ms, so the upload
            // cannot hold up frames.
            assertTrue(slowest < 1000, "the slowest frame took " + slowest + " ms");
            assertEquals(8, play.page());
            assertEquals(2, play.get("webScore"));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void failedUploadShowsTheErrorAndTheRightSoftKeyStoresLocally(String program) throws Exception {
        Host.clearStores();
        // The server is killed and waited for, so no server answers the upload.
        Host.scoreServer().destroyForcibly().waitFor();
        Host play = Host.of(program);
        play.gameOverWithHighScore();
        play.tap(play.softRight);
        play.tap(play.softLeft);
        framesUntilPage(play, 6);
        assertEquals(6, play.page());
        // From error page 6, one right soft key returns to page 3, and a second one stores the
        // score locally.
        play.tap(play.softRight);
        assertEquals(3, play.page());
        play.tap(play.softRight);
        assertTrue(play.until(() -> play.state() == 10, 400));
        assertTrue(play.table()[0].endsWith(" 7500"), play.table()[0]);
        // Only the top row may hold 7500; a second such row would mean the score was stored twice.
        assertFalse(play.table()[1].endsWith(" 7500"), "stored once: " + play.table()[1]);
        play.gameOverWithHighScore();
        play.tap(play.softRight);
        play.tap(play.softRight);
        assertTrue(play.until(() -> play.state() == 10, 400));
        assertTrue(play.table()[1].endsWith(" 7500"), "the next game's score is stored: " + play.table()[1]);
    }

    /** Frames ten milliseconds apart until the page shows, for ten seconds at most; returns the slowest frame's time. */
    private static long framesUntilPage(Host play, int page) throws InterruptedException {
        long slowest = 0;
        // Each pass draws one frame and sleeps 10 ms. The loop stops once the page shows or 10 s
        // pass, and it returns 0 if the page is already showing.
        for (long end = System.currentTimeMillis() + 10000; play.page() != page && System.currentTimeMillis() < end; Thread.sleep(10)) {
            long start = System.currentTimeMillis();
            play.frame();
            slowest = Math.max(slowest, System.currentTimeMillis() - start);
        }
        return slowest;
    }
}
