/*
 * Runs the game's MIDlet lifecycle: construction builds the canvas, startApp shows it, and
 * destroyApp saves when GameCanvas.state is 20 or menuOpen is 1, then closes the score store,
 * cancels the shared timer and signals destruction.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/*
 * Entry point MIDlet of the game.
 */
public class main extends MIDlet {
  private Display display;
  GameCanvas canvas;
  public boolean active = false;

  public main() {	
    // Instantiates canvas with the screen that the game has to load
    canvas = new GameCanvas(this);
  }
  public void startApp() throws MIDletStateChangeException {
    // The Display is fetched once and reused on later startApp calls.
    if (display == null) {
        display = Display.getDisplay(this);
    }
    display.setCurrent(canvas);
  }
  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
	  if (GameCanvas.state == 20)
	    {
	    	canvas.saveGame();
	    }
	    else if (GameCanvas.menuOpen == 1)
	    {
	    	canvas.saveGame();
	    }
	    // Close errors are swallowed so the timer still stops and notifyDestroyed still runs.
	    try {
	      GameCanvas.scoreStore.closeRecordStore();
	    } catch (Exception e) {
	    }
	    GameCanvas.timer.cancel();
    
    notifyDestroyed();
  }
  public void exit() {
    destroyApp(false);
  }
}
