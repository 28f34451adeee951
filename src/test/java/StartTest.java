import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.install();
    }

    @Test
    public void startShowsTheGameAndPaintsAFrame() throws Exception {
        GolfMIDlet midlet = new GolfMIDlet();
        midlet.startApp();
        Thread.sleep(500);
        Object current = Display.getDisplay(midlet).getCurrent();
        assertTrue(current instanceof Game);
        Image frame = Image.createImage(240, 400);
        ((Game) current).paint(frame.getGraphics());
        GameState.quitRequested = true;
        midlet.loop.join();
    }
}
