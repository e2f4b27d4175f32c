package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Both programs, through their own MIDlet and canvas, on the shipped resources. */
class LevelTest {
    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void levelOneIsFinishedByItsRouteWithTheTimeBonus(String program) throws Exception {
        Host play = Host.of(program);
        play.newGame();
        assertEquals(101, play.levelId());
        assertEquals(3, play.column());
        play.routeA();
        assertEquals(300, play.state());
        assertTrue(play.score() > 7000 && play.score() <= 7500, "time bonus " + play.score());
        play.tap(play.softRight);
        assertTrue(play.until(() -> play.state() == 20, 400));
        assertEquals(1, play.levelIndex());
        assertEquals(102, play.levelId());
    }
}
