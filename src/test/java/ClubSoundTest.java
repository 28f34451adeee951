import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A shot's hit reaches MediaTrackPlayer with its club's track and a Player of the phone. Sound
 * comes on just before the swing, so that Player is the first of this JVM: MicroEmulator's list
 * of players is not safe when a playing clip is stopped (it is closed from two threads at once).
 */
public class ClubSoundTest {

    @Test
    public void aDriveOnTheFirstTeePlaysTheWoodHit() throws Exception {
        Play.start(false);
        // Sound stays off through the menu and aiming, so no Player is made before the swing.
        GameState.soundOn = false;
        Play.press(Play.FIRE);
        Play.firstTee(0);
        Play.press(Play.FIRE);
        Play.frames(8);
        Play.press(Play.FIRE);
        Play.frames(14);
        // Turned on only for the last press, which starts the swing.
        GameState.soundOn = true;
        Play.press(Play.FIRE);
        // Runs frames until screen 2; this never ends if it is not reached.
        while (GameState.screen != 2) {
            Play.frame();
        }
        // Track 2 is the one this test expects for a drive's wood hit.
        assertEquals(2, ((Integer) Play.sound("currentTrack")).intValue());
        assertTrue(Play.sound("player") != null);
    }
}
