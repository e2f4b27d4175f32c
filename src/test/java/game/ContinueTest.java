/*
 * For both programs, saves a game at level index 7 with five lives and continues it from the menu.
 * It then plays layout C to the end and continues once more, checking that level 208 is built
 * again with its collision map and the player at column 2.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ContinueTest {
    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void continueAfterTheEndingPlaysTheLastLevelAgainWithItsMap(String program) throws Exception {
        Host.clearStores();
        // The saving driver is thrown away; only the record store carries the save into the next
        // start.
        Host.of(program).save(5, 7, 0);
        Host play = Host.of(program);
        play.choose(1);
        assertTrue(play.until(() -> play.state() == 20, 400));
        assertEquals(208, play.levelId());
        play.routeC();
        play.pagesUntilPlayOrMenu();
        assertEquals(10, play.state());
        play.choose(1);
        assertTrue(play.until(() -> play.state() == 20, 400));
        assertNotNull(play.value("collisionData"));
        assertEquals(208, play.levelId());
        assertEquals(2, play.column());
    }
}
