import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Sound effects and music reach MediaTrackPlayer and a Player of the phone, unless sound is off
 * (this machine has no sound device: the Player is made and started, then closes).
 */
public class SoundTest {

    private static Object player(String field) throws Exception {
        Field f = MediaTrackPlayer.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    private static int track() throws Exception {
        return ((Integer) player("currentTrack")).intValue();
    }

    @Test
    public void theMenuMusicAndAShotPlayTheirTracks() throws Exception {
        Play.start(false);
        GameState.musicRestart = true;
        Play.press(Play.FIRE);
        assertEquals(0, track());
        assertTrue(player("player") != null);

        Play.round(0);
        MediaTrackPlayer.stopPlayer();
        Play.press(Play.FIRE);
        Play.frames(8);
        Play.press(Play.FIRE);
        Play.frames(14);
        Play.press(Play.FIRE);
        while (GameState.screen != 2) {
            Play.frame();
        }
        assertEquals(2, track());
        assertTrue(player("player") != null);
    }

    @Test
    public void withSoundOffNothingPlays() throws Exception {
        Play.start(false);
        GameState.musicRestart = false;
        Play.press(Play.FIRE);
        Play.tapZone(4);
        Play.tapZone(11);
        assertFalse(GameState.soundOn);
        int before = track();
        GameState.playSoundId(10, 1);
        assertEquals(before, track());
    }
}
