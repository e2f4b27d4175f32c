/*
 * Reaches game over with a score above the lowest in the table, types a name with the cursor keys
 * and saves it. A fresh start then shows that name first in the six-row table, followed by the
 * default scores in order.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class HighScoreTest {
    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void nameEntryTakesLettersAtTheCursorAndTheTableKeepsSixInOrder(String program) throws Exception {
        Host.clearStores();
        Host play = Host.of(program);
        play.gameOverWithHighScore();
        play.tap(play.softRight);
        assertEquals(3, play.page());
        assertEquals(".......", play.value("playerName"));
        // Each DOWN steps the letter under the cursor once: '.' becomes '/'.
        play.tap(Host.DOWN);
        assertEquals("/......", play.value("playerName"), "one letter a press");
        play.tap(Host.RIGHT);
        assertEquals(1, play.get("nameCursor"));
        // UP at the second position steps '.' the other way, to 'Z'.
        play.tap(Host.UP);
        assertEquals("/Z.....", play.value("playerName"));
        play.tap(play.softRight);
        assertTrue(play.until(() -> play.state() == 10, 400));
        // A new driver resets the statics, so the table that entry 6 shows is the one that was
        // stored.
        Host again = Host.of(program);
        again.choose(6);
        int[] values = (int[]) again.value("highscoreValues");
        assertEquals("/Z.....", ((String[]) again.value("highscoreNames"))[0]);
        assertTrue(values[0] > 7000, "the new score " + values[0]);
        assertArrayEquals(new int[] {5000, 4000, 3000, 2000, 1000}, Arrays.copyOfRange(values, 1, 6));
    }
}
