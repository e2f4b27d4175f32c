package game;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startsIntoLogoFade() throws Exception {
        Host.start();
        main midlet = new main();
        GameCanvas.timer.cancel();
        midlet.startApp();
        assertTrue(Host.waitCurrent(midlet, midlet.canvas));
        Image screen = Image.createImage(176, 220);
        for (int i = 0; i < 5; i++) {
            midlet.canvas.update();
            midlet.canvas.paint(screen.getGraphics());
        }
        assertEquals(70, GameCanvas.state);
    }
}
