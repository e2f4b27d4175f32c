/*
 * Plays the level endings in both programs. Level 1's exit is refused until the station repair is
 * done, and then the level ends with the time bonus. The end of level 4 leads to the world 2
 * briefing, and the end of level 8 leads through the ending to name entry. After each right soft
 * key the tests check the phase and page numbers.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The end of a level, in both programs, through their own MIDlet and canvas on the shipped resources. */
class LevelTest {
    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void exitStaysLockedUntilTheRepairThenEndsLevelOneWithTheTimeBonus(String program) throws Exception {
        Host.clearStores();
        Host play = Host.of(program);
        play.newGame();
        play.toStationA();
        play.walkTo(5);
        play.tap(Host.UP);
        play.frames(30);
        assertEquals(6, play.get("dialogType"), "the exit is locked");
        // FIRE closes the locked-exit dialog back to the running level.
        play.tap(Host.FIRE);
        play.frames(10);
        assertEquals(20, play.state());
        play.walkTo(17);
        play.useStation();
        play.walkTo(5);
        play.tap(Host.UP);
        play.frames(150);
        assertEquals(300, play.state());
        assertTrue(play.score() > 7000 && play.score() <= 7500, "time bonus " + play.score());
        play.tap(play.softRight);
        assertTrue(play.until(() -> play.state() == 20, 400));
        // Level index 1 loads map 102: icon set 1 times 100, plus file 2.
        assertEquals(1, play.levelIndex());
        assertEquals(102, play.levelId());
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void levelFourIsFollowedByTheWorldTwoBriefing(String program) throws Exception {
        // Index 3 is level 4, which follows layout B.
        Host play = Host.atLevel(program, 3);
        play.routeB();
        assertEquals(2, play.get("phase"));
        play.tap(play.softRight);
        // The soft key moves from phase 2 to phase 1, page 10, the first briefing page of world 2.
        assertEquals(1, play.get("phase"));
        assertEquals(10, play.page());
        play.tap(play.softRight);
        assertEquals(11, play.page());
        assertTrue(play.until(() -> play.get("typeStage") == 8, 400), "the continue mark");
        play.tap(play.softRight);
        assertTrue(play.until(() -> play.state() == 20, 400));
        // Map 205 is icon set 2 and file 5, the first level of world 2.
        assertEquals(205, play.levelId());
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void levelEightIsFollowedByTheEndingAndTheNameEntry(String program) throws Exception {
        // Index 7 is level 8, the last one, on layout C.
        Host play = Host.atLevel(program, 7);
        play.routeC();
        assertEquals(2, play.get("phase"));
        play.tap(play.softRight);
        assertEquals(1, play.get("phase"));
        // Pages 30 and 31 are the ending, then phase 3 with page 3 is name entry.
        assertEquals(30, play.page());
        play.tap(play.softRight);
        assertEquals(31, play.page());
        play.tap(play.softRight);
        assertEquals(3, play.get("phase"));
        assertEquals(3, play.page());
    }
}
