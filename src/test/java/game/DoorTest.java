package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DoorTest {
    /**
     * level9.NOK (test data) has fewer than ten objects: a hall with the start at column 2,
     * door pair 01 at columns 4 and 20 and a pit out of the map at column 26, so object slot 9 stays free.
     */
    @Test
    void doorPairBeamsThePlayerInALevelWithFewerThanTenObjects() throws Exception {
        Host.clearStores();
        Play play = new Play();
        GameCanvas.levelTable[0][0] = 109;
        try {
            play.newGame();
            assertTrue(GameCanvas.objectCount < 10, "objects: " + GameCanvas.objectCount);
            play.tap(Host.FIRE);
            play.walkTo(4);
            play.tap(Host.UP);
            play.frames(150);
            assertEquals(20, play.column());
        } finally {
            GameCanvas.levelTable[0][0] = 101;
        }
    }
}
