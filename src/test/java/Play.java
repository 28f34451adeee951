import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Plays the game in the tests as a player would: a headless phone, the Game
 * loaded frame by frame, keys and taps between frames, a painted frame.
 */
final class Play {

    /**
     * Raw key codes passed straight to keyPressed; press also takes a character such as '0' for a
     * number key.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static {
        // Static initialisers run in textual order, so the phone is installed before the screen
        // Image below is made.
        try {
            Phone.install();
        } catch (Exception e) {
            // A static initialiser cannot throw a checked exception, so it is wrapped.
            throw new RuntimeException(e);
        }
    }

    /**
     * The Game being played; every start replaces it.
     */
    static Game game;
    static final Image screen = Image.createImage(240, 400);

    /** A new Game with an empty save (keepSave: the save of the last run), loaded up to the blinking hint. */
    static Game start(boolean keepSave) throws Exception {
        if (!keepSave) {
            try {
                RecordStore.deleteRecordStore("PG09");
            } catch (Exception e) {
                // no save yet
            }
        }
        // what a first start of the application has (a kept save restores its part)
        GameState.menuScreen = -1;
        // GameState is static and outlives each Game and each test in the JVM, so every field a
        // test may change and a first start depends on is reset here by hand.
        GameState.phase = GameState.screen = GameState.holeState = GameState.currentPlayer = 0;
        GameState.messageState = 4;
        GameState.inGame = GameState.debugMenu = GameState.quitRequested = false;
        GameState.coins = GameState.courseIndex = GameState.selectedItem = GameState.selectedLevel = 0;
        // Only the first 26 achievements and 9 records are cleared.
        for (int i = 0; i < 26; i++) {
            GameState.achievements[i] = 0;
        }
        for (int i = 0; i < 9; i++) {
            GameState.records[i] = 0;
        }
        GameState.gameMode = 0;
        GameState.modeStarted[0] = GameState.modeStarted[1] = 0;
        GameState.firstRun = true;
        GameState.soundOn = true;
        GameState.volumeLevel = 1;
        GameState.vibrationOn = true;
        GameState.promptState = 0;
        game = new Game(new GolfMIDlet());
        // No frame limit: a load that stops short of 73 keeps the test running.
        while (GameState.loadProgress < 73) {
            frame();
        }
        return game;
    }

    /** Started and past the hint: the main menu. */
    static Game menu() throws Exception {
        start(false);
        press(FIRE);
        return game;
    }

    /** A quick round of a course from the main menu, past the hole overview and the flyover: the first tee. */
    static void round(int course) throws Exception {
        menu();
        firstTee(course);
    }

    /** From the main menu: a quick round of a course, past the hole overview and the flyover. */
    static void firstTee(int course) {
        press(FIRE);
        press(FIRE);
        // course counts RIGHT presses from the course shown first, so 0 is that course.
        for (int i = 0; i < course; i++) {
            press(RIGHT);
        }
        press(FIRE);
        press(FIRE);
        press(FIRE);
        frames(2);
    }

    /**
     * Makes a flat, calm hole in the test from rows of terrain characters (the legend of
     * courses.txt) and a HOLE line (tee, cup, par); objects and colliders as courses.txt has them.
     */
    static void hole(String line, String[] rows, Vector objects, Vector colliders) {
        // Width comes from the first row; a longer later row writes into the next row's cells, and
        // a shorter one leaves cells at 0.
        GameState.courseWidth = rows[0].length();
        GameState.courseHeight = rows.length;
        GameState.cells = new byte[GameState.courseWidth * GameState.courseHeight];
        GameState.cellFlags = new byte[GameState.cells.length];
        // No height map, so the hole is flat.
        GameState.heights = null;
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                char c = rows[y].charAt(x);
                // '.' becomes 23 and other characters their index in the legend, e.g. 'W' is 2 and
                // 'G' is 4; a character outside it gives -1.
                GameState.cells[y * GameState.courseWidth + x] = (byte) (c == '.' ? 23 : "FrWBGfRTt".indexOf(c));
            }
        }
        GameState.setUpHole(line, objects, colliders);
    }

    /** A private field of MediaTrackPlayer: its Player ("player") or the track it plays ("currentTrack"). */
    static Object sound(String field) throws Exception {
        // Throws if the field is renamed; get(null) needs the field to be static.
        Field f = MediaTrackPlayer.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Every frame is also painted, so painting runs in every test that plays.
     */
    static void frame() {
        game.step();
        game.paint(screen.getGraphics());
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /**
     * Down and up each get a frame, so the game sees the key held and then released; one press
     * costs two frames.
     */
    static void press(int keyCode) {
        game.keyPressed(keyCode);
        frame();
        game.keyReleased(keyCode);
        frame();
    }

    static void tap(int x, int y) {
        game.pointerPressed(x, y);
        frame();
        game.pointerReleased(x, y);
        frame();
    }

    /** Taps the middle of the touch zone with this id of the screen shown. */
    static void tapZone(int id) {
        // Searched from the end, so the zone added last wins when two share an id.
        for (int i = GameState.hitAreas.size() - 1; i >= 0; i--) {
            MinimapView zone = (MinimapView) GameState.hitAreas.elementAt(i);
            if (zone.id == id) {
                tap(zone.x + zone.w / 2, zone.y + zone.h / 2);
                return;
            }
        }
        throw new IllegalStateException("no zone " + id + " on screen " + GameState.menuScreen);
    }

    private Play() {
    }
}
