package game;

import java.util.TimerTask;

/**
 * Timer task that runs one update step of the game canvas.
 */
class UpdateTask extends TimerTask {
  private final GameCanvas canvas;
  public UpdateTask(GameCanvas canvas, main midlet)
  {
    this.canvas = canvas;
  }
  public void run() {
	    // Catching here keeps an exception in one update from killing the Timer thread and
	    // stopping all later runs.
	    try {
	        canvas.update();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
  }
}
