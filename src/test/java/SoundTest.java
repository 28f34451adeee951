import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The menu music reaches MediaTrackPlayer and a Player of the phone, unless sound is off
 * (this machine has no sound device: the Player is made and started, then closes).
 */
public class SoundTest {

    private static int track() throws Exception {
        return ((Integer) Play.sound("currentTrack")).intValue();
    }

    @Test
    public void theMenuMusicPlaysItsTrack() throws Exception {
        Play.start(false);
        // musicRestart is not reset by Play.start, so each test sets it.
        GameState.musicRestart = true;
        Play.press(Play.FIRE);
        assertEquals(0, track());
        assertTrue(Play.sound("player") != null);
    }

    @Test
    public void withSoundOffNothingPlays() throws Exception {
        Play.start(false);
        GameState.musicRestart = false;
        Play.press(Play.FIRE);
        // These two zones turn sound off, as the assertion below checks.
        Play.tapZone(4);
        Play.tapZone(11);
        assertFalse(GameState.soundOn);
        int before = track();
        // With sound off, playing a sound leaves the current track unchanged.
        GameState.playSoundId(10, 1);
        assertEquals(before, track());
    }
}
