package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** What the player does in a level, in both programs, on the shipped levels (LEVELS.md). */
class PlayTest {
    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void wallsStopWalkingAndTheLiftRidesUpAndDownAndTheDoorPairBeams(String program) throws Exception {
        Host play = Host.atLevel(program, 0);
        play.hold(Host.LEFT, () -> false, 60);
        int stopped = play.get("playerX");
        play.hold(Host.LEFT, () -> false, 20);
        assertEquals(stopped, play.get("playerX"));
        assertEquals(2, play.column());
        play.walkTo(26);
        play.tap(Host.UP);
        assertTrue(play.until(() -> play.row() == 14, 200), "lift up");
        play.frames(30);
        play.tap(Host.DOWN);
        assertTrue(play.until(() -> play.row() == 22, 200), "lift down");
        play.frames(30);
        play.tap(Host.UP);
        assertTrue(play.until(() -> play.row() == 14, 200));
        play.frames(30);
        play.walkTo(29);
        play.crouchAndFire(Host.LEFT, 10);
        play.walkTo(5);
        play.tap(Host.UP);
        assertTrue(play.until(() -> play.row() == 6, 200), "beamed to the top room");
        assertEquals(26, play.column());
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void shieldArcStopsAnEnemyShotFromTheFront(String program) throws Exception {
        Host play = Host.atLevel(program, 0);
        int x = play.get("playerX") / 1000;
        int y = play.get("playerY") / 1000 - 16;
        play.press(42);
        play.frames(20);
        play.enemyShot(2, x + 60, y);
        assertTrue(play.until(() -> play.get("flashTimer") > 0, 30), "the arc stops the shot");
        play.release(42);
        play.frames(20);
        assertEquals(400, play.energy());
        play.enemyShot(2, x + 60, y);
        play.frames(20);
        assertEquals(350, play.energy());
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void robotIsShotDown(String program) throws Exception {
        Host play = Host.atLevel(program, 0);
        play.walkTo(26);
        play.tap(Host.UP);
        play.frames(100);
        play.walkTo(29);
        assertEquals(2, play.robotParts());
        play.crouchAndFire(Host.LEFT, 10);
        assertEquals(0, play.robotParts());
    }
}
