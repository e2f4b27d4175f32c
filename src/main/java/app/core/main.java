package app.core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class main extends MIDlet {

    private Display display;
    private GameScreen canvas;
    public boolean started=false;

    public main() {
        canvas=new GameScreen(this);
    }
    
    /**
     * Shows the game canvas
     *
     */
    public void startApp() throws MIDletStateChangeException {
        // startApp runs again after a pause, so the Display is fetched only once.
        if(display==null)
            display = Display.getDisplay(this);
        display.setCurrent(canvas);
    }

    public void pauseApp() {

    }
    /**
     * Saves the game if needed, closes the record store and destroys the midlet
     *
     */
    public void destroyApp(boolean unconditional) {
        // Outside state 20, saving happens only when inGameMenu is 1.
        if(canvas.state!=GameScreen.phaseGame) {
            if(canvas.inGameMenu==1)
                canvas.saveGame();
            
        } else {
            canvas.saveGame();
        }
        // A failure closing the store is ignored so notifyDestroyed is still reached.
        try {
            canvas.scoresStore.closeRecordStore();
        } catch (Exception e) {
        }
        notifyDestroyed();
    }

    /**
     * Exits the application
     */
    public void exit() {
        destroyApp(false);
    }
}
