/*
 * Drives game.main for the shared tests. The constructor resets GameCanvas's statics, makes the
 * MIDlet, cancels the canvas timer before startApp, and sets state and screen to 0 on the canvas
 * that startApp returns. Each frame then runs one UpdateTask tick and one paint by hand. fieldName
 * maps the GameScreen names the tests use onto GameCanvas's fields. save, hit and enemyShot go
 * through the canvas's own saveGame, knockback and updateBullets.
 */
package game;

/** Drives game.main: its GameCanvas with the timer stopped. */
class Play extends Host {
    final main midlet;
    final GameCanvas canvas;

    Play() throws Exception {
        // This phone's soft keys send -6 (left) and -7 (right), where app.core's uses 21 and 22.
        super(-6, -7);
        // The reset comes before new main(), so the MIDlet finds every non-final static as it was
        // at class load.
        freshStatics(GameCanvas.class);
        midlet = new main();
        GameCanvas.timer.cancel();
        canvas = (GameCanvas) startApp(midlet);
        // State 0 and screen 0 start from the beginning, as Host.of promises.
        GameCanvas.state = 0;
        GameCanvas.screen = 0;
        // Seeded, so robots and drones act the same in every run.
        GameCanvas.rng = new java.util.Random(1);
    }

    /** One tick of UpdateTask (which catches what update throws), then the paint it asks for. */
    protected void frame() {
        // A new task is made each frame, so no tick depends on the cancelled timer.
        new UpdateTask(canvas, midlet).run();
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

    /** GameCanvas's names for the state GameScreen names otherwise. */
    protected String fieldName(String name) {
        // Names not listed are the same in both programs and pass through unchanged.
        switch (name) {
        case "nextState": return "screen";
        case "phase": return "subScreen";
        case "subPhase": return "infoStep";
        case "inGameMenu": return "menuOpen";
        case "lastLevelId": return "lastLevelKey";
        case "selectedOption": return "menuCursor";
        case "soundEnabled": return "sfxOn";
        case "musicEnabled": return "musicOn";
        case "scrollIndex": return "textOffset";
        case "sprites": return "objects";
        case "highscoreNames": return "scoreNames";
        case "highscoreValues": return "scoreValues";
        case "webScore": return "onlineScore";
        case "transitioning": return "fading";
        case "shots": return "bullets";
        default: return name;
        }
    }

    public void save(int lives, int levelIndex, int score) {
        GameCanvas.lives = lives;
        GameCanvas.levelIndex = levelIndex;
        GameCanvas.score = score;
        canvas.saveGame();
    }

    public void hit() {
        canvas.knockback();
    }

    public void enemyShot(int direction, int x, int y) {
        // 16768512 is 0x00ffde00, the colour app.core's driver passes for an enemy shot.
        canvas.updateBullets(direction, x, y, 16768512);
    }
}
