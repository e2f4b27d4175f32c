/*
 * Checks in both programs that used-up energy costs a life. The player respawns near the
 * checkpoint with full energy, and the last life ends in the game-over pages. Falling below the
 * map at a pit also costs a life.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DeathTest {
    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void usedUpEnergyCostsALifeAndRespawnsAtTheCheckpointAndTheLastLifeEndsTheGame(String program) throws Exception {
        Host play = Host.atLevel(program, 0);
        play.walkTo(10);
        int x = play.get("playerX");
        // hit() takes 50 energy, so 50 left brings energy to zero.
        play.set("energy", 50);
        play.hit();
        assertTrue(play.until(() -> play.lives() == 4, 200));
        play.frames(30);
        assertEquals(20, play.state());
        assertEquals(400, play.energy());
        // A delta of one tile allows for the respawn point lying next to where the player stood.
        assertEquals(x / 8000, play.column(), 1);
        assertEquals(22, play.row());
        play.set("lives", 1);
        play.set("energy", 50);
        play.hit();
        assertTrue(play.until(() -> play.state() == 300, 200));
        // Phase 3 with page 1 is the game-over result page.
        assertEquals(3, play.get("phase"));
        assertEquals(1, play.page());
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void fallBelowTheMapCostsALife(String program) throws Exception {
        Host.clearStores();
        Host play = Host.of(program);
        // level9.NOK (test data): a pit out of the map at column 26.
        ((int[][]) play.value("levelTable"))[0][0] = 109;
        play.newGame();
        play.tap(Host.FIRE);
        play.hold(Host.RIGHT, () -> play.lives() < 5, 300);
        assertEquals(4, play.lives());
        assertTrue(play.until(() -> play.row() == 22, 100));
        // With the pit at column 26, the respawn is accepted from column 24 to 27.
        assertTrue(play.column() >= 24 && play.column() <= 27, "respawned at " + play.column());
    }
}
