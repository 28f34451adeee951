/*
 * Stores raw audio bytes and a content type for each track id, read from resources, and plays one
 * track at a time through a single shared MIDP Player. initTracks must run first to create the
 * 27-slot tables that loadTrack fills. playTrack closes any previous Player before it builds a new
 * one from the stored bytes, and it records currentTrack so that a request for a track already
 * running is ignored. All state is static.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class MediaTrackPlayer {

    static private byte[][] trackData = null;
    static private Player player = null;
    static private String[] trackTypes = null;
    /**
     * This is -2 before any track has played and -1 after a release, so it never matches a real
     * track id.
     */
    static private int currentTrack = -2;

    static void initTracks(int trackCount) {
        trackTypes = new String[27];
        trackData = new byte[27][];
    }

    static boolean isPlayerReady() {
        if (!Game.soundOn) {
            return false;
        }

        if (player == null) {
            return false;
        }

        // A player that exists but has stopped, for example after its loop count ran out, counts
        // as not ready.
        if (player.getState() != Player.STARTED) {
            return false;
        }

        return true;
    }

    static void loadTrack(String assetPath, int trackId) {
        if (trackId < 0) {
            return;
        }

        Game.openResourceFile(assetPath);
        // The bytes and the content type are both read while the same resource file is open,
        // before it is closed.
        trackData[trackId] = Game.readResource(trackId);
        trackTypes[trackId] = Game.readString(Game.contentTypeIndex);
        Game.closeResourceFile();
    }

    static void playTrack(int loopCount, int trackId, int playMode) {
        if (!Game.soundOn) {
            return;
        }

        if (trackId < 0) {
            return;
        }

        try {
            // A track with no data or an empty content type is skipped without any error.
            if (trackData == null || trackData[trackId] == null || trackTypes[trackId].compareTo("") == 0) {
                return;
            }

            // a running track 0 or 1 is only replaced by another of these two
            if (player != null && (isValidRepeat(currentTrack)) && player.getState() == Player.STARTED && !isValidRepeat(trackId)) {
                return;
            }

            // A request for the track that is already running leaves it playing instead of
            // restarting it.
            if (player != null && currentTrack == trackId && player.getState() == Player.STARTED) {
                return;
            }

            // Only one Player exists at a time, so the old one is closed before a new one is
            // created.
            releasePlayer();

            if ((player = Manager.createPlayer(new ByteArrayInputStream(trackData[trackId]), trackTypes[trackId])) != null) {
                player.setLoopCount(loopCount);
                player.start();
            }

            currentTrack = trackId;
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    private static boolean isValidRepeat(int trackId) {
        if (trackId != 0 && trackId != 1) {
            return false;
        }
        return true;
    }

    static void stopPlayer() {
        releasePlayer();
    }

    private static void releasePlayer() {
        try {
            if (player == null) {
                return;
            }
            player.close();
            player = null;
            currentTrack = -1;
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
