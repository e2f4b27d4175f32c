/*
 * Starts app.core through its MIDlet and checks that its canvas becomes current, passes the
 * image-loading phase and reaches the title menu with its entry labels.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void startsIntoLogoFadeAndTitleMenu() throws Exception {
		Play play = new Play();
		assertSame(play.canvas, Display.getDisplay(play.midlet).getCurrent());
		// Play left the state at phaseNothing, so three frames must already reach phaseLoadImages.
		play.frames(3);
		assertEquals(GameScreen.phaseLoadImages, GameScreen.state);
		assertTrue(play.until(() -> GameScreen.state == GameScreen.phaseMenu, 400));
		assertEquals("New game", GameScreen.menuLabels[0]);
		assertEquals("Sound: YES", GameScreen.menuLabels[2]);
	}
}
