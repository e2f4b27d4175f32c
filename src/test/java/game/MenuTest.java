/*
 * Opens the score table, help and about from the title menu of each program. It checks the state
 * and page numbers they show, and that the right soft key brings back the menu (state 10).
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The title menu's pages and settings, in both programs. */
class MenuTest {
    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void scoreTableIsShownAndLeft(String program) throws Exception {
        Host.clearStores();
        Host play = Host.of(program);
        // Entry 6 gives state 310 with nextState 320. After clearStores, the first row is the
        // default top score.
        play.choose(6);
        assertEquals(310, play.state());
        assertEquals(320, play.get("nextState"));
        assertEquals("NeutroNick 5000", play.table()[0]);
        play.tap(play.softRight);
        assertEquals(10, play.state());
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void helpIsScrolledToItsEndAndLeftWithTheRightSoftKey(String program) throws Exception {
        Host play = Host.of(program);
        play.choose(4);
        assertEquals(400, play.state());
        // Holding DOWN for 100 frames, with a condition that never holds, scrolls to the end. One
        // more DOWN must not move past it.
        play.hold(Host.DOWN, () -> false, 100);
        int end = play.get("scrollIndex");
        assertTrue(end > 40, "scrolled to " + end);
        play.tap(Host.DOWN);
        assertEquals(end, play.get("scrollIndex"));
        play.tap(Host.UP);
        assertTrue(play.get("scrollIndex") < end);
        // FIRE does not leave help; only the right soft key does.
        play.tap(Host.FIRE);
        assertEquals(400, play.state());
        play.tap(play.softRight);
        assertEquals(10, play.state());
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void aboutShowsBothPagesThenTheMenu(String program) throws Exception {
        Host play = Host.of(program);
        // About has two pages, nextState 310 then 311, each turned by the right soft key.
        play.choose(7);
        assertEquals(310, play.get("nextState"));
        play.tap(play.softRight);
        assertEquals(311, play.get("nextState"));
        play.tap(play.softRight);
        assertEquals(10, play.state());
    }
}
