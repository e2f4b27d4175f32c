/*
 * Plays the shipped levels in both programs through Host's routes and keys, and checks the rules a
 * level keeps. These cover walls, lifts and door pairs, the shield arc, robots and shots,
 * stations, lasers and switches, crates and hiding, locked doors and the map. Each test starts
 * with Host.atLevel at a level index, so the player has five lives and full energy. Most checks
 * read canvas statics by name after a fixed number of frames, so they depend on the seeded random
 * set in Play.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** What the player does in a level, in both programs, on the shipped levels (LEVELS.md). */
class PlayTest {
    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void wallsStopWalkingAndTheLiftRidesUpAndDownAndTheDoorPairBeams(String program) throws Exception {
        Host play = Host.atLevel(program, 0);
        // Holding LEFT for 60 frames, with a condition that never holds, walks into the wall.
        // Twenty more frames must leave playerX unchanged, with the feet at column 2.
        play.hold(Host.LEFT, () -> false, 60);
        int stopped = play.get("playerX");
        play.hold(Host.LEFT, () -> false, 20);
        assertEquals(stopped, play.get("playerX"));
        assertEquals(2, play.column());
        play.walkTo(26);
        play.tap(Host.UP);
        // The lift at column 26 rides from row 22 up to row 14 and back again.
        assertTrue(play.until(() -> play.row() == 14, 200), "lift up");
        play.frames(30);
        play.tap(Host.DOWN);
        assertTrue(play.until(() -> play.row() == 22, 200), "lift down");
        play.frames(30);
        play.tap(Host.UP);
        assertTrue(play.until(() -> play.row() == 14, 200));
        play.frames(30);
        play.walkTo(29);
        // The robot is shot first, so the walk back to the door at column 5 is clear.
        play.crouchAndFire(Host.LEFT, 10);
        play.walkTo(5);
        play.tap(Host.UP);
        // Door pair 01 beams from column 5 to the top room at column 26, row 6.
        assertTrue(play.until(() -> play.row() == 6, 200), "beamed to the top room");
        assertEquals(26, play.column());
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void shieldArcStopsAnEnemyShotFromTheFront(String program) throws Exception {
        Host play = Host.atLevel(program, 0);
        // Positions are 1000 units a pixel (8000 a tile of 8 pixels), so dividing by 1000 gives
        // pixels. y is lifted 16 pixels from the feet.
        int x = play.get("playerX") / 1000;
        int y = play.get("playerY") / 1000 - 16;
        // Key 42, '*', is held to raise the arc.
        play.press(42);
        play.frames(20);
        // Direction 2 flies left, from 60 pixels right of the player.
        play.enemyShot(2, x + 60, y);
        assertTrue(play.until(() -> play.get("flashTimer") > 0, 30), "the arc stops the shot");
        play.release(42);
        play.frames(20);
        // The blocked shot cost nothing. Without the arc the same shot costs 50, taking 400 to
        // 350.
        assertEquals(400, play.energy());
        play.enemyShot(2, x + 60, y);
        play.frames(20);
        assertEquals(350, play.energy());
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void robotIsShotDown(String program) throws Exception {
        Host play = Host.atLevel(program, 0);
        play.toUpperHallA();
        // Two robot parts are active before the ten shots and none after.
        assertEquals(2, play.robotParts());
        play.crouchAndFire(Host.LEFT, 10);
        assertEquals(0, play.robotParts());
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void aShotFiredWhileAnotherFliesLeavesThatOneAtTenPixelsAFrame(String program) throws Exception {
        Host play = Host.atLevel(program, 0);
        play.turn(Host.RIGHT);
        // turn(FIRE) is a one-frame press, which fires exactly one shot.
        play.turn(Host.FIRE);
        int[][] shots = (int[][]) play.value("shots");
        int x = shots[0][1];
        play.turn(Host.FIRE);
        assertEquals(1, shots[1][0], "the second shot flies right");
        // The second turn runs two frames, so the first shot moves 20 pixels at 10 a frame.
        assertEquals(x + 20, shots[0][1]);
    }

    /** Level 1 (world 1) has a repair at station 01, level 5 (world 2) an upgrade there. */
    @ParameterizedTest
    @CsvSource({"app.core, 0, repairsLeft, upgradesLeft", "game, 0, repairsLeft, upgradesLeft",
            "app.core, 4, upgradesLeft, repairsLeft", "game, 4, upgradesLeft, repairsLeft"})
    void stationRepairsInWorldOneAndUpgradesInWorldTwo(String program, int level, String work, String unused) throws Exception {
        // Rows pair level index 0 (world 1) with repairs and index 4 (world 2) with upgrades. The
        // other counter reads -1.
        Host play = Host.atLevel(program, level);
        play.toStationA();
        assertEquals(1, play.get(work));
        assertEquals(-1, play.get(unused));
        play.tap(Host.UP);
        play.frames(30);
        // UP at the station opens its dialog (state 30). FIRE works it until the count falls to
        // zero or below.
        assertEquals(30, play.state());
        play.tap(Host.FIRE);
        assertTrue(play.until(() -> play.get(work) <= 0, 200));
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void stationSwitchesItsLaserOffAndASwitchCallsTheLift(String program) throws Exception {
        Host play = Host.atLevel(program, 2);
        // Level index 2 starts with the laser on, so the walk right is stopped and hurts.
        play.hold(Host.RIGHT, () -> play.column() >= 13, 150);
        assertTrue(play.column() < 12, "the beam at column 12 stops the player");
        assertTrue(play.energy() < 400);
        // Station 02 at column 7 is worked with the same keys routeC uses to switch the laser off.
        play.walkTo(7);
        play.tap(Host.UP);
        play.frames(30);
        play.tap(Host.FIRE);
        play.frames(30);
        play.tap(Host.DOWN);
        play.tap(Host.FIRE);
        play.frames(40);
        assertEquals(20, play.state());
        assertTrue(play.walkTo(21), "the beam is off");
        int[][] sprites = (int[][]) play.value("sprites");
        int lift = ((int[]) play.value("lifts"))[0];
        // Sprite field 3 is y in pixels, so /8 gives the row. The array is read once, and the
        // lambda sees the lift move through it.
        assertEquals(14, sprites[lift][3] / 8);
        play.tap(Host.UP);
        assertTrue(play.until(() -> sprites[lift][3] / 8 == 6, 300), "the lift comes up to the switch's floor");
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void crateOpensAfterThreeHitsItsItemsArePickedUpAndHashRefills(String program) throws Exception {
        Host play = Host.atLevel(program, 1);
        play.turn(Host.RIGHT);
        // Image 18 is counted three times at level index 1. Three hits remove one, and nine more
        // shots remove the other two.
        assertEquals(3, play.sprites(18, 18));
        for (int hit = 1; hit <= 3; hit++) {
            assertEquals(3, play.sprites(18, 18), "after " + (hit - 1) + " hits");
            play.tap(Host.FIRE);
            play.frames(10);
        }
        assertEquals(2, play.sprites(18, 18));
        for (int i = 0; i < 9; i++) {
            play.tap(Host.FIRE);
            play.frames(6);
        }
        assertEquals(0, play.sprites(18, 18));
        // Walking to column 20 picks up one medal, one spare and one energy pack.
        play.walkTo(20);
        assertEquals(1, play.get("medalCount"));
        assertEquals(1, play.get("spareCount"));
        assertEquals(1, play.get("energyPackCount"));
        play.set("energy", 100);
        // Key 35, '#', uses the pack: energy goes from 100 back to 400.
        play.tap(35);
        assertEquals(400, play.energy());
        assertEquals(0, play.get("energyPackCount"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void standingAtTheFirstOfThreeCratesHidesThePlayer(String program) throws Exception {
        Host play = Host.atLevel(program, 1);
        assertEquals(0, play.get("hiddenByCrate"));
        // Column 7 is the first of the three crates, where hiddenByCrate turns to 1.
        play.walkTo(7);
        assertEquals(1, play.get("hiddenByCrate"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void lockedDoorOffersNoUnlockWithoutAMedalAndOpensWithOne(String program) throws Exception {
        Host play = Host.atLevel(program, 1);
        play.walkTo(26);
        play.tap(Host.UP);
        play.frames(30);
        // Dialog 1 stays open on FIRE without a medal. DOWN then FIRE closes it.
        assertEquals(1, play.get("dialogType"));
        play.tap(Host.FIRE);
        play.frames(10);
        assertEquals(1, play.get("dialogType"), "no medal, no unlock");
        play.tap(Host.DOWN);
        play.tap(Host.FIRE);
        play.frames(10);
        assertEquals(20, play.state());
        play.tap(Host.UP);
        play.frames(30);
        play.set("medalCount", 1);
        play.tap(Host.FIRE);
        play.frames(10);
        // With one medal, FIRE switches to dialog 2 and uses the medal up.
        assertEquals(2, play.get("dialogType"));
        assertEquals(0, play.get("medalCount"));
        play.tap(Host.FIRE);
        play.frames(10);
        play.tap(Host.UP);
        // Through the unlocked door the player lands on row 14.
        assertTrue(play.until(() -> play.row() == 14, 200), "beamed through the unlocked door");
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void zeroOpensAndClosesTheMap(String program) throws Exception {
        Host play = Host.atLevel(program, 0);
        // Key 48, '0', opens the map as dialog 10 in state 30. A second press returns to state 20
        // with no dialog open.
        play.tap(48);
        play.frames(20);
        assertEquals(10, play.get("dialogType"));
        assertEquals(30, play.state());
        play.tap(48);
        play.frames(20);
        assertEquals(20, play.state());
        assertEquals(0, play.get("dialogOpen"));
    }
}
