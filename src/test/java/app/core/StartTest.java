package app.core;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

import game.Host;

class StartTest {
	@Test
	void startsIntoLogoFade() throws Exception {
		Host.start();
		main midlet = new main();
		midlet.startApp();
		for (int i = 0; i < 200 && Display.getDisplay(midlet).getCurrent() == null; i++)
			Thread.sleep(10);
		GameScreen screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
		while (screen.gameThread.isAlive()) {
			screen.running = false;
			screen.gameThread.join(50);
		}
		GameScreen.state = GameScreen.phaseNothing;
		Image shot = Image.createImage(176, 220);
		for (int i = 0; i < 5; i++) {
			screen.update();
			screen.paint(shot.getGraphics());
		}
		assertEquals(GameScreen.phaseLoadImages, GameScreen.state);
	}
}
