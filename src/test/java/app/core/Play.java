package app.core;

import game.Host;

/** Drives app.core.main: its GameScreen with the game thread stopped. */
public class Play extends Host {
	final main midlet;
	final GameScreen canvas;

	public Play() throws Exception {
		super(21, 22);
		midlet = new main();
		canvas = (GameScreen) startApp(midlet);
		while (canvas.gameThread.isAlive()) {
			canvas.running = false;
			canvas.gameThread.join(50);
		}
		GameScreen.state = GameScreen.phaseNothing;
		GameScreen.nextState = GameScreen.phaseNothing;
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

	public int column() {
		return GameScreen.playerX / 8000;
	}

	public int state() {
		return GameScreen.state;
	}

	public int levelIndex() {
		return GameScreen.levelIndex;
	}

	public int score() {
		return GameScreen.score;
	}

	public int levelId() {
		return GameScreen.lastLevelId;
	}

	public int lives() {
		return GameScreen.lives;
	}

	public int energy() {
		return GameScreen.shield;
	}

	public void setLives(int lives) {
		GameScreen.lives = lives;
	}

	public void setEnergy(int energy) {
		GameScreen.shield = energy;
	}

	public void save(int lives, int levelIndex, int score) {
		GameScreen.lives = lives;
		GameScreen.levelIndex = levelIndex;
		GameScreen.score = score;
		canvas.saveGame();
	}

	public int menuIndex() {
		return GameScreen.menuIndex;
	}

	public boolean mapLoaded() {
		return GameScreen.collisionData != null;
	}

	public void hit() {
		canvas.takeDamage();
	}

	public int page() {
		return GameScreen.subPhase;
	}

	public int rank() {
		return GameScreen.webScore;
	}

	public String[] table() {
		String[] rows = new String[6];
		for (int i = 0; i < 6; i++)
		{
			rows[i] = GameScreen.highscoreNames[i] + " " + GameScreen.highscoreValues[i];
		}
		return rows;
	}
}
