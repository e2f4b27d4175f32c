/*
 * Runs each save scenario against both programs, "app.core" and "game", driving a Host through
 * menu choices, key taps and frames. It then opens a new Host on the same program to read back
 * what the record store kept. Every test first calls Host.clearStores so that no earlier save
 * reaches it. The first test sets the sound and music flags back to YES in its finally block, so
 * later tests start with both set that way.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;


import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** What the record store "savegame" keeps, and the menu entries and exits around it. */
class SaveTest {
    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void soundAndMusicTogglesChangeTheirLabelsAndAreSavedWithTheGame(String program) throws Exception {
        Host.clearStores();
        Host play = Host.of(program);
        try {
            // Choosing menu entry 2 or 3 flips sound or music, and the label at the same index
            // changes with it.
            play.choose(2);
            assertEquals("Sound: NO", ((String[]) play.value("menuLabels"))[2]);
            play.choose(3);
            assertEquals("Music: NO", ((String[]) play.value("menuLabels"))[3]);
            play.choose(2);
            assertEquals("Sound: YES", ((String[]) play.value("menuLabels"))[2]);
            // A third sound choice leaves sound at NO, so the new Host must show NO for both sound
            // and music.
            play.choose(2);
            play.newGame();
            play.tap(play.softRight);
            // Entry 5 of the menu that the right soft key opens is the quit that the next test
            // checks for a save.
            play.choose(5);
            play.frames(2);
            String[] labels = (String[]) Host.of(program).value("menuLabels");
            assertEquals("Sound: NO", labels[2]);
            assertEquals("Music: NO", labels[3]);
        } finally {
            play.set("soundEnabled", "YES");
            play.set("musicEnabled", "YES");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void inGameMenuResumesAndQuitSavesLivesLevelAndScore(String program) throws Exception {
        Host.clearStores();
        Host play = Host.of(program);
        play.newGame();
        play.routeA();
        play.pagesUntilPlayOrMenu();
        play.set("energy", 50);
        play.hit();
        // The hit has up to 200 frames to cost a life and bring the count to 4.
        assertTrue(play.until(() -> play.lives() == 4, 200));
        play.frames(40);
        play.tap(play.softRight);
        assertEquals(10, play.state());
        assertEquals(1, play.get("inGameMenu"));
        play.tap(Host.FIRE);
        // FIRE on the in-game menu moves from state 10 back to state 20.
        assertEquals(20, play.state());
        play.tap(play.softRight);
        play.choose(5);
        play.frames(2);
        Host again = Host.of(program);
        assertEquals(1, again.get("hasSave"));
        assertEquals(4, again.lives());
        assertEquals(1, again.levelIndex());
        // The score only has to lie within 500 of 7500.
        assertEquals(7500, again.score(), 500);
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void continueResumesTheSavedLevelWithItsLivesAndScoreAndIsSkippedWithoutASave(String program) throws Exception {
        Host.clearStores();
        Host play = Host.of(program);
        play.until(() -> play.state() == 10, 400);
        assertEquals(0, play.menuIndex());
        play.tap(Host.RIGHT);
        // RIGHT from entry 0 lands on entry 2 because entry 1, the continue entry, is skipped
        // while no save exists.
        assertEquals(2, play.menuIndex());
        play.tap(Host.LEFT);
        assertEquals(0, play.menuIndex());
        play.save(3, 2, 1234);
        Host saved = Host.of(program);
        saved.choose(1);
        assertTrue(saved.until(() -> saved.state() == 20, 400));
        // The values passed to save(3, 2, 1234) are read back as level id 103, lives 3 and score
        // 1234.
        assertEquals(103, saved.levelId());
        assertEquals(3, saved.lives());
        assertEquals(1234, saved.score());
    }

    @ParameterizedTest
    @ValueSource(strings = {"app.core", "game"})
    void destroyAppInALevelSavesAndEndsTheMidlet(String program) throws Exception {
        Host.clearStores();
        Host play = Host.of(program);
        play.newGame();
        play.set("score", 4321);
        int ended = Host.ended;
        // destroyApp is called through reflection on the MIDlet, and Host.ended must rise by
        // exactly one.
        play.midlet().getClass().getMethod("destroyApp", boolean.class).invoke(play.midlet(), true);
        assertEquals(ended + 1, Host.ended);
        Host again = Host.of(program);
        assertEquals(1, again.get("hasSave"));
        assertEquals(4321, again.score());
    }
}
