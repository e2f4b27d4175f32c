/*
 * Checks that a new Play shows its canvas on the MIDlet's display, is in state 70 after three
 * frames, and reaches state 10 within 400 frames with its title menu labels set.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startsIntoLogoFadeAndTitleMenu() throws Exception {
        Play play = new Play();
        assertSame(play.canvas, javax.microedition.lcdui.Display.getDisplay(play.midlet).getCurrent());
        play.frames(3);
        assertEquals(70, GameCanvas.state);
        assertTrue(play.until(() -> GameCanvas.state == 10, 400));
        assertEquals("New game", GameCanvas.menuLabels[0]);
        assertEquals("Sound: YES", GameCanvas.menuLabels[2]);
    }
}
