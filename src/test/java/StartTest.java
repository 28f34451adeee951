/*
 * Starts the application two ways. Through GolfMIDlet.startApp on the installed phone, a Game
 * becomes the current displayable and paints a frame. Through Play, loading stops at step 73 and
 * one key opens the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheGameAndPaintsAFrame() throws Exception {
        Phone.install();
        GolfMIDlet midlet = new GolfMIDlet();
        midlet.startApp();
        // Gives the midlet's loop thread time to show the Game.
        Thread.sleep(500);
        Object current = Display.getDisplay(midlet).getCurrent();
        assertTrue(current instanceof Game);
        Image frame = Image.createImage(240, 400);
        ((Game) current).paint(frame.getGraphics());
        // Requests a quit, then waits for the loop thread to finish.
        GameState.quitRequested = true;
        midlet.loop.join();
    }

    @Test
    public void theLoadingScreenThenAKeyShowTheMainMenu() throws Exception {
        Play.start(false);
        assertEquals(73, GameState.loadProgress);
        assertEquals("Press any key", GameState.text(169));
        Play.press(Play.FIRE);
        assertEquals(16, GameState.menuScreen);
        assertEquals("Quick round", GameState.text(GameState.optionLabel(GameState.selection)));
    }
}
