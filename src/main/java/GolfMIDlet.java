/*
 * Runs the game's lifecycle: the first startApp creates the Game, shows it and starts its loop
 * thread, and later calls only clear the paused flag. pauseApp sets that flag and stops the sound
 * player, and destroyApp saves state before stopping sound.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one Game, shows it and starts its loop.
 */
public final class GolfMIDlet extends MIDlet {

    private Game game;
    Thread loop;

    protected void startApp() {
        if (game == null) {
            game = new Game(this);
            Display.getDisplay(this).setCurrent(game);
            loop = new Thread(game);
            loop.start();
        }
        GameState.paused = false;
    }

    protected void pauseApp() {
        GameState.paused = true;
        MediaTrackPlayer.stopPlayer();
    }

    protected void destroyApp(boolean unconditional) {
        ResultScreens.persistState(true);
        MediaTrackPlayer.stopPlayer();
    }

    void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
