package game;

import static org.junit.jupiter.api.Assertions.*;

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
            assertEquals(3, play.page());
            play.tap(play.softLeft);
            assertTrue(play.until(() -> play.page() == 8, 100));
            assertEquals(1, play.get("webScore"));
        } finally {
            server.destroy();
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void failedUploadShowsTheErrorAndTheRightSoftKeyStoresLocally(String program) throws Exception {
        Host.clearStores();
        Host.scoreServer().destroyForcibly().waitFor();
        Host play = Host.of(program);
        play.gameOverWithHighScore();
        play.tap(play.softRight);
        play.tap(play.softLeft);
        assertTrue(play.until(() -> play.page() == 6, 100));
        play.tap(play.softRight);
        assertEquals(3, play.page());
        play.tap(play.softRight);
        assertTrue(play.until(() -> play.state() == 10, 400));
        assertTrue(play.table()[0].endsWith(" 7500"), play.table()[0]);
    }
}
