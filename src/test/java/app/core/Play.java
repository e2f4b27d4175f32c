package app.core;

import game.Host;

/** Drives app.core.main: its GameScreen with the game thread stopped. */
public class Play extends Host {
	final main midlet;
	final GameScreen canvas;

	public Play() throws Exception {
		super(21, 22);
		freshStatics(GameScreen.class);
		midlet = new main();
		canvas = (GameScreen) startApp(midlet);
		while (canvas.gameThread.isAlive()) {
			canvas.running = false;
			canvas.gameThread.join(50);
		}
		GameScreen.state = GameScreen.phaseNothing;
		GameScreen.nextState = GameScreen.phaseNothing;
		// Seeded, so robots and drones act the same in every run.
		GameScreen.random = new java.util.Random(1);
	}

	/** One frame of GameScreen.run(), which drops what update throws, then the paint it asks for. */
	protected void frame() {
		try {
			canvas.update();
		} catch (Exception dropped) {
		}
		canvas.paint(screen);
	}

	protected void press(int key) {
		canvas.keyPressed(key);
	}

	protected void release(int key) {
		canvas.keyReleased(key);
	}

	public javax.microedition.midlet.MIDlet midlet() {
		return midlet;
	}

	protected Object canvas() {
		return canvas;
	}

	protected String fieldName(String name) {
		return name;
	}

	public void save(int lives, int levelIndex, int score) {
		GameScreen.lives = lives;
		GameScreen.levelIndex = levelIndex;
		GameScreen.score = score;
		canvas.saveGame();
	}

	public void hit() {
		canvas.takeDamage();
	}

	public void enemyShot(int direction, int x, int y) {
		canvas.fireShot(direction, x, y, 0x00ffde00);
	}
}
