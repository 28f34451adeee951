/*
 * Drives the game on the phone's canvas: the thread GolfMIDlet starts runs run(), which each frame
 * calls step(), then repaints and sleeps out the rest of FRAME_MS. Phone callbacks on the event
 * thread only append to a small event queue, and takeInput replays it at the start of step,
 * turning it into GameState's one-frame flags and held-key state. While loadProgress is 0 or more,
 * step loads one resource per frame through loadNext, but only after paint has run once, and a key
 * or tap once loading ends opens menu 16. After that, step hands each frame to ActionHandler for
 * menus or to GolfGame for the round, and paint picks the matching painter from the same state.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's Canvas: loads the resources, runs the main loop at FRAME_MS,
 * turns keys and pointer events into GameState's input fields and paints
 * the menus or the round.
 */
public class Game extends GameState implements Runnable {

    // Sheets of the sprites array by index (null = unused slot)
    private static final String[] SPRITE_SHEETS = {
        null, null, null, null, null, null, null, "sprites7", "sprites8", "sprites9",
        "sprites10", "sprites11", null, null, null, "sprites15", "sprites16", null, "sprites18", "sprites19",
        null, "golfer", "golfer", "golfer", "golfer"
    };

    /**
     * Loaded after the SPRITE_SHEETS slots, one per loadNext call; loadSheet decides by name which
     * static each sheet fills.
     */
    private static final String[] NAMED_SHEETS = {
        "fontTitle", "fontHeader", "fontMap", "font", "statusFont", "holeFont",
        "iconSprite", "iconSprites", "hudSprites", "buttonSprites", "panelSprites",
        "characterSprites", "backdrop", "objects", "wind", "cursor", "widget", "golfer"
    };

    private final GolfMIDlet midlet;
    /**
     * Next resource index for loadNext: 0..24 walk SPRITE_SHEETS, 25..42 walk NAMED_SHEETS, and 43
     * runs the final step.
     */
    private int loaded;
    /**
     * Set by the first paint; loading waits for it so the loading screen is on view before the
     * first load.
     */
    private boolean shown;

    /**
     * Builds only what the loading screen and input need and leaves the rest to loadNext; slot 15
     * of sprites is made here, so loadNext's null check skips it later.
     */
    Game(GolfMIDlet midlet) {
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        setFullScreenMode(true);
        loadTexts("/texts.txt");
        backBuffer = Image.createImage(240, 400);
        backGraphics = backBuffer.getGraphics();
        fontSmall = new Font("fontSmall");
        fontMain = new Font("fontMain");
        backgroundSprites = new Font("backgroundSprites");
        sprites = new Font[SPRITE_SHEETS.length];
        sprites[15] = new Font(SPRITE_SHEETS[15]);
        hitAreas = new Vector();
        // 0 starts loading in step, and any value of 0 or more keeps paint on the loading screen.
        loadProgress = 0;
        // the testers' switch: java -Dgolf.debug=on (no phone sets it)
        debugKeys = "on".equals(System.getProperty("golf.debug"));
    }

    /** Loads the next resource while the loading screen shows its bar. */
    private void loadNext() {
        // 25 sprite slots plus 18 named sheets give 43 load steps; the call after the last of them
        // does the final work.
        int count = SPRITE_SHEETS.length + NAMED_SHEETS.length;
        if (loaded < SPRITE_SHEETS.length) {
            String name = SPRITE_SHEETS[loaded];
            if (name != null && sprites[loaded] == null) {
                sprites[loaded] = new Font(name);
            }
        } else if (loaded < count) {
            loadSheet(NAMED_SHEETS[loaded - SPRITE_SHEETS.length]);
        } else {
            // Final step, reached once every sheet is in; setting progress to 73, one above the
            // highest value the bar formula gives, is what step treats as finished.
            tileImage = Image.createImage(264, 440);
            tileGraphics = tileImage.getGraphics();
            MediaTrackPlayer.initTracks(27);
            for (int track = 0; track < 27; track++) {
                MediaTrackPlayer.loadTrack("/sounds.bin", track);
            }
            readCourses(0, 0);
            loadGame();
            musicRestart = true;
            loadProgress = 73;
            return;
        }
        loaded++;
        // Example: after the tenth load, 1 + 10*71/43 = 17; after the 43rd it reaches 72, so the
        // bar never reads 73 before the final step.
        loadProgress = 1 + loaded * 71 / count;
    }

    /**
     * Stores a named sheet in its GameState static. The wind, cursor and widget names wrap it in a
     * new SpriteAnimator instead, and golfer is set on each existing golfer animator with sequence
     * 1, 0. A name outside the list builds the Font and drops it.
     */
    private static void loadSheet(String name) {
        Font f = new Font(name);
        if (name.equals("fontTitle")) {
            fontTitle = f;
        } else if (name.equals("fontHeader")) {
            fontHeader = f;
        } else if (name.equals("fontMap")) {
            fontMap = f;
        } else if (name.equals("font")) {
            font = f;
        } else if (name.equals("statusFont")) {
            statusFont = f;
        } else if (name.equals("holeFont")) {
            holeFont = f;
        } else if (name.equals("iconSprite")) {
            iconSprite = f;
        } else if (name.equals("iconSprites")) {
            iconSprites = f;
        } else if (name.equals("hudSprites")) {
            hudSprites = f;
        } else if (name.equals("buttonSprites")) {
            buttonSprites = f;
        } else if (name.equals("panelSprites")) {
            panelSprites = f;
        } else if (name.equals("characterSprites")) {
            characterSprites = f;
        } else if (name.equals("backdrop")) {
            backdrop = f;
        } else if (name.equals("objects")) {
            objectSprites = f;
        } else if (name.equals("wind")) {
            windIndicator = new SpriteAnimator();
            windIndicator.setSprite(f);
        } else if (name.equals("cursor")) {
            cursor = new SpriteAnimator();
            cursor.setSprite(f);
            cursor.setAnimation(0);
            cursor.setOffset(200, 140);
        } else if (name.equals("widget")) {
            overviewAnimator = new SpriteAnimator();
            overviewAnimator.setSprite(f);
            overviewAnimator.setAnimation(0);
        } else if (name.equals("golfer")) {
            for (int i = 0; i < golferAnimators.length; i++) {
                golferAnimators[i].setSprite(f);
                golferAnimators[i].setSequence(1, 0);
            }
        }
    }

    /** Reads the text table: one string per line, line n = id n, "\\n" = line break. */
    private static void loadTexts(String path) {
        Vector table = new Vector();
        try {
            Reader in = new InputStreamReader(Game.class.getResourceAsStream(path), "UTF-8");
            String line;
            while ((line = readLine(in)) != null) {
                StringBuffer text = new StringBuffer(line);
                // Each literal backslash-n pair becomes one newline: the backslash is deleted, and
                // the n that slides into its place is overwritten. The search restarts on the
                // edited text, so Par\n4 ends as Par, a newline, then 4.
                for (int i = line.indexOf("\\n"); i >= 0; i = text.toString().indexOf("\\n")) {
                    text.deleteCharAt(i);
                    text.setCharAt(i, '\n');
                }
                table.addElement(text.toString());
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Ids are line positions, so one missing line shifts every later id.
        texts = new String[table.size()];
        table.copyInto(texts);
    }

    /**
     * Loops until quitRequested is set; serviceRepaints finishes this frame's paint before the
     * sleep is worked out.
     */
    public void run() {
        while (!quitRequested) {
            long start = System.currentTimeMillis();
            step();
            repaint();
            serviceRepaints();
            // Sleeps the rest of FRAME_MS, and at least 5 ms even when the frame took longer than
            // FRAME_MS.
            long rest = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
        // quit saves through destroyApp and then ends the MIDlet.
        midlet.quit();
    }

    /** One frame of the game: the input since the last one, then loading, the menus or the round. */
    void step() {
        // Input comes first, so every branch below sees this frame's flags.
        takeInput();
        if (loadProgress >= 0) {
            // Below 73, one resource loads per frame once a paint has happened; at 73, step waits
            // for a key or a finished tap, then leaves loading for menu 16.
            if (loadProgress < 73) {
                if (shown) {
                    loadNext();
                }
            } else if (keyPressed || touchReleased) {
                loadProgress = -1;
                ActionHandler.openMenu(16, true);
            }
            tickFrame();
        } else if (menuScreen != -1 || phase != 4) {
            ActionHandler.updateMenu();
            tickFrame();
        } else if (softKey && screen != 11) {
            ActionHandler.openMenu(6, true);
            tickFrame();
        } else {
            if (keyEvent != null && (keyEvent.code == KEY_NUM1 || keyEvent.code == KEY_NUM3) && screen == 0 && holeState == 0
                    && isHeld(currentPlayer)) {
                // KEY_NUM1 - KEY_NUM2 is -1 and KEY_NUM3 - KEY_NUM2 is +1, so 1 and 3 step the
                // club down or up, only on screen 0 with holeState 0.
                ActionHandler.changeClub(keyEvent.code - KEY_NUM2);
            }
            // the debug menu's overlay and keys are in GolfGame.paint, which the overview and loading do not use
            if (debugKeys && keyEvent != null && keyEvent.code == KEY_NUM0 && screen != 14 && screen != 16) {
                debugMenu = true;
            }
            // GolfGame.update may move frameCounter itself; tickFrame runs only when it did not,
            // so both never run in the same frame.
            int frame = frameCounter;
            GolfGame.update();
            if (frame == frameCounter) {
                tickFrame();
            }
            if (screen == 16) {
                GameState.loadStep++;
            }
        }
        // holdTime counts frames while any key bit or the pointer is down; keyUp and a pointer
        // press reset it to 0.
        if (keyStates != 0 || touchHeld) {
            holdTime++;
        }
    }

    // keys and pointer events of the phone (kind 1 key down, 2 key up, 3 press, 4 drag, 5 release, 6 hidden, a, b), taken each frame
    private final int[] events = new int[60];
    /**
     * Ints in use in events, three per event; 60 ints hold 20 events, and later ones are dropped
     * until takeInput drains the queue.
     */
    private int eventCount;

    /**
     * Synchronized with takeInput because the phone callbacks run on the event thread while
     * takeInput runs on the game loop.
     */
    private synchronized void queue(int kind, int a, int b) {
        if (eventCount < events.length) {
            events[eventCount++] = kind;
            events[eventCount++] = a;
            events[eventCount++] = b;
        }
    }

    /** The flags of the last frame end; the events since then set the new ones (a key let go in the frame it went down waits a frame). */
    private synchronized void takeInput() {
        keyPressed = fireKey = softKey = selectPressed = false;
        keyAction = keyBack = false;
        touchPressed = touchReleased = pointerPressed = false;
        actionPending = false;
        keyEvent = softKeyEvent = null;
        int kept = 0;
        for (int i = 0; i < eventCount; i += 3) {
            int kind = events[i];
            int a = events[i + 1];
            int b = events[i + 2];
            // Once a release follows a press handled in this pass, it and every later event stay
            // for the next frame, so their order is kept. Example: key down then up in one frame
            // gives one frame with the key pressed, and the up is handled in the next.
            if (kind == 2 && keyPressed || kind == 5 && touchPressed || kept > 0) {
                events[kept++] = kind;
                events[kept++] = a;
                events[kept++] = b;
            } else if (kind == 1) {
                keyDown(a);
            } else if (kind == 2) {
                keyUp(a);
            } else if (kind == 6) {
                // A hide during a round with no menu open opens menu 6, the same menu the soft key
                // opens.
                if (phase == 4 && menuScreen == -1) {
                    ActionHandler.openMenu(6, true);
                }
            } else {
                pointer(kind, a, b);
            }
        }
        // Kept events now sit at the front of the array.
        eventCount = kept;
    }

    protected void keyPressed(int keyCode) {
        queue(1, keyCode, 0);
    }

    protected void keyReleased(int keyCode) {
        queue(2, keyCode, 0);
    }

    protected void pointerPressed(int x, int y) {
        queue(3, x, y);
    }

    protected void pointerDragged(int x, int y) {
        queue(4, x, y);
    }

    protected void pointerReleased(int x, int y) {
        queue(5, x, y);
    }

    private void keyDown(int keyCode) {
        int action = gameAction(keyCode);
        keyPressed = true;
        actionPending = true;
        // With debugKeys, the digits 1 to 4 become codes 200 to 203 (199 plus the digit's distance
        // from KEY_NUM0); otherwise the raw key code is kept.
        keyEvent = new MinimapView(0, 0, 0, 0, debugKeys && keyCode > KEY_NUM0 && keyCode < KEY_NUM5 ? 199 + keyCode - KEY_NUM0 : keyCode);
        // One bit per game action; soft keys and unmapped keys share bit 0 because gameAction
        // returns 0 for them.
        keyStates |= 1 << action;
        switch (action) {
            case UP:
                keyUp = true;
                break;
            case DOWN:
                keyDown = true;
                break;
            case LEFT:
                keyLeft = true;
                break;
            case RIGHT:
                keyRight = true;
                break;
            case FIRE:
                keyFire = keyAction = fireKey = selectPressed = true;
                break;
            default:
                // -6 gives a softKeyEvent with id 10; -7 and -8 set softKey, which step turns into
                // menu 6 during a round.
                if (keyCode == -6) {
                    softKeyEvent = new MinimapView(0, 0, 0, 0, 10);
                } else if (keyCode == -7 || keyCode == -8) {
                    softKey = keyBack = true;
                }
                break;
        }
    }

    private void keyUp(int keyCode) {
        int action = gameAction(keyCode);
        keyStates &= ~(1 << action);
        holdTime = 0;
        switch (action) {
            case UP:
                keyUp = false;
                break;
            case DOWN:
                keyDown = false;
                break;
            case LEFT:
                keyLeft = false;
                break;
            case RIGHT:
                keyRight = false;
                break;
            case FIRE:
                keyFire = false;
                break;
            default:
                break;
        }
    }

    private int gameAction(int keyCode) {
        // Codes of -6 and below are handled by number in keyDown; getGameAction throws
        // IllegalArgumentException for codes the phone does not know, and both cases give 0.
        if (keyCode <= -6) {
            return 0;
        }
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    private void pointer(int kind, int x, int y) {
        pointerX = x;
        pointerY = y;
        // Every pointer event, drags included, updates the position and the zone under it; only
        // press and release change the touch flags.
        touchZone = zoneAt(x, y);
        if (kind == 3) {
            pressX = x;
            pressY = y;
            touchPressed = touchHeld = pointerPressed = true;
            holdTime = 0;
        } else if (kind == 5) {
            if (phase == 4 && menuScreen == -1) {
                // touchZone is null when the release lands outside every zone.
                softKeyEvent = touchZone;
            }
            touchHeld = false;
            touchReleased = actionPending = true;
        }
    }

    private static MinimapView zoneAt(int x, int y) {
        // Searches from the last added zone, so where zones overlap the later one wins; returns
        // null when no zone contains the point.
        for (int i = hitAreas.size() - 1; i >= 0; i--) {
            MinimapView zone = (MinimapView) hitAreas.elementAt(i);
            if (zone.contains(x, y)) {
                return zone;
            }
        }
        return null;
    }

    protected void hideNotify() {
        // Queued like input, so any menu it opens opens on the game loop, not on the event thread.
        queue(6, 0, 0);
    }

    public void paint(Graphics g) {
        screenGraphics = g;
        // The first paint unblocks loading in step.
        shown = true;
        if (loadProgress >= 0) {
            GameScreens.paintLoading(g);
        } else if (menuScreen == -1 && phase == 4 && screen == 14) {
            ResultScreens.paintScroll(g);
        } else if (menuScreen == -1 && phase == 4) {
            GolfGame.paint(g);
        } else {
            GameScreens.paintFrame(g);
        }
    }
}
