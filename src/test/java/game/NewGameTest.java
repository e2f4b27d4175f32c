/*
 * Starts a new game in each program, turns the briefing pages with the right soft key and checks
 * that level 1 (id 101) is built as its file lays it out. The checks cover the start position, the
 * lift's pixel x, the door pair and exit, and the station's repair.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class NewGameTest {
    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void briefingPagesAreTurnedThenLevelOneIsBuiltFromItsFile(String program) throws Exception {
        Host.clearStores();
        Host play = Host.of(program);
        play.choose(0);
        assertEquals(300, play.state());
        // Paging starts once phase 1 is reached. Pages 1 and 2 stay in state 300, and the third
        // tap starts the level.
        assertTrue(play.until(() -> play.get("phase") == 1, 200));
        for (int page = 1; page < 3; page++) {
            play.tap(play.softRight);
            assertEquals(page, play.page());
            assertEquals(300, play.state());
        }
        play.tap(play.softRight);
        assertTrue(play.until(() -> play.state() == 20, 400));
        assertEquals(101, play.levelId());
        assertEquals(5, play.lives());
        // The start S at (3,21): feet on row 22.
        assertEquals(3, play.column());
        assertEquals(22, play.row());
        // Lift 01 at (24,22), drawn from its top-left.
        int[][] sprites = (int[][]) play.value("sprites");
        int lift = ((int[]) play.value("lifts"))[0];
        // Sprite field 2 is x in pixels at 8 per tile, so tile 24 gives 192.
        assertEquals(24 * 8, sprites[lift][2]);
        // Door pair 01 and the exit door; station 01 with one repair.
        int[][] doors = (int[][]) play.value("doors");
        int pair = 0, exits = 0;
        for (int[] door : doors) {
            // A door slot counts when field 0 is nonzero. Field 3 is 1 for pair 01 and -99 for an
            // exit.
            pair += door[0] != 0 && door[3] == 1 ? 1 : 0;
            exits += door[0] != 0 && door[3] == -99 ? 1 : 0;
        }
        assertEquals(2, pair);
        assertEquals(1, exits);
        assertEquals(1, ((int[][]) play.value("stations"))[0][0]);
        assertEquals(1, play.get("repairsLeft"));
    }
}
