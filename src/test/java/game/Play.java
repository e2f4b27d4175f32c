package game;

/** Drives game.main: its GameCanvas with the timer stopped. */
class Play extends Host {
    final main midlet;
    final GameCanvas canvas;

    Play() throws Exception {
        super(-6, -7);
        midlet = new main();
        GameCanvas.timer.cancel();
        canvas = (GameCanvas) startApp(midlet);
        GameCanvas.state = 0;
        GameCanvas.screen = 0;
    }

    /** One tick of UpdateTask (which catches what update throws), then the paint it asks for. */
    protected void frame() {
        new UpdateTask(canvas, midlet).run();
        canvas.paint(screen);
    }

    protected void press(int key) {
        canvas.keyPressed(key);
    }

    protected void release(int key) {
        canvas.keyReleased(key);
    }

    public int column() {
        return GameCanvas.playerX / 8000;
    }

    public int state() {
        return GameCanvas.state;
    }

    public int levelIndex() {
        return GameCanvas.levelIndex;
    }

    public int score() {
        return GameCanvas.score;
    }

    public int levelId() {
        return GameCanvas.lastLevelKey;
    }

    public int lives() {
        return GameCanvas.lives;
    }

    public int energy() {
        return GameCanvas.energyBar;
    }

    public void setLives(int lives) {
        GameCanvas.lives = lives;
    }

    public void setEnergy(int energy) {
        GameCanvas.energyBar = energy;
    }

    public void save(int lives, int levelIndex, int score) {
        GameCanvas.lives = lives;
        GameCanvas.levelIndex = levelIndex;
        GameCanvas.score = score;
        canvas.saveGame();
    }

    public int menuIndex() {
        return GameCanvas.menuIndex;
    }

    public boolean mapLoaded() {
        return GameCanvas.collisionData != null;
    }

    public void hit() {
        canvas.knockback();
    }

    public int page() {
        return GameCanvas.infoStep;
    }

    public int rank() {
        return GameCanvas.onlineScore;
    }

    public String[] table() {
        String[] rows = new String[6];
        for (int i = 0; i < 6; i++) {
            rows[i] = GameCanvas.scoreNames[i] + " " + GameCanvas.scoreValues[i];
        }
        return rows;
    }
}
