import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The global state of the game: every static field and helper that the
 * screens, the renderers and the round share. Game extends it and is the
 * Canvas, so Game.x and GameState.x are the same member.
 */
public abstract class GameState extends Canvas {

    /** Main-loop period in ms (SpriteAnimator durations are 40-ms ticks). */
    static final int FRAME_MS = 40;

    // ---- Timing and game flow

    static int frameCounter;

    static void tickFrame() {
        frameCounter++;
    }

    static int frameCount() {
        return frameCounter;
    }

    static int phase;        // 4 = a round is being played (the status bar reads it)
    static int screen;       // in-game state of the round
    static int mode;         // view: 0 behind the ball, 1 course map, 2 green
    static int holeState;    // swing-meter sub-state of screen 0

    /** Stage of the hole start reached from the hole overview: 5 = fly over the hole. */
    static void setState(int s) {
        // Only stage 5 does anything: the flyover starts at the tee, in the map view, as state 48.
        if (s == 5) {
            copyVec(flyoverTarget, startPos);
            GolfGame.setMode(1);
            setNextState(48);
        }
    }

    static void setSubState(int s) {
        holeState = s;
    }

    private static int stateTimer;

    static void setNextState(int n) {
        // Every new state resets stateTimer and the input latch, so isBusy and updateSwing count
        // from 0 again.
        screen = n;
        inputLatched = false;
        stateTimer = 0;
        if (n == 5) {
            // the ball leaves: one stroke
            ballFrame = 0;
            ballSpeed = 1;
            strokes++;
            // Strokes count for every golfer, but the shot counts and the vibration apply only to
            // the local golfer.
            if (isHeld(currentPlayer)) {
                shotsPlayed++;
                totalShots++;
                if (vibrationOn) {
                    display.vibrate(80);
                }
            }
        } else if (n == 16) {
            // step counts loadStep up from here on each frame of state 16.
            loadStep = 0;
        }
    }

    /** Runs the queued and timed work of the round; true while input must wait. */
    static boolean isBusy() {
        // Counts one per call, so state 19 moves on at the 26th call after it was entered.
        stateTimer++;
        // A key or tap that closes a waiting panel is used up here and does not also act in the
        // round.
        if ((keyPressed || touchReleased) && closePanel()) {
            resetKeys();
        }
        if (screen == 19 && stateTimer > 25) {
            nextTurn();
        } else if (screen == 0 && isPlayerDone(currentPlayer)) {
            // the debug menu finished the hole
            setNextState(41);
        } else if (screen == 56 && promptState == 4) {
            GolfGame.startHole(true);
            setNextState(0);
        }
        if (bannerTimer > 0) {
            bannerTimer--;
        }
        if (hintTimer > 0) {
            hintTimer--;
        }
        // Each call takes one off inputDelay, and input waits while it is above 0.
        if (inputDelay > 0) {
            inputDelay--;
            return true;
        }
        return false;
    }

    /** -1 switches the view (map and back while aiming, to the map during a shot); 3 the ball lands; 7..10 the swing is done. */
    static void queueAction(int id) {
        // -1 toggles the view: from 3D to the map centred on the ball, and from the map back to
        // aiming only in state 0. The green view (mode 2) is left as it is.
        if (id == -1) {
            if (mode == 0) {
                setCamera(ballFlightPos);
                GolfGame.setMode(1);
            } else if (mode == 1 && screen == 0) {
                GolfGame.startHole(false);
            }
        } else if (id == 3) {
            playSoundId(12, 1);
        } else if (id >= 7 && mode == 0) {
            setCamera(ballFlightPos);
            GolfGame.setMode(1);
        }
    }

    /** Delayed events: event 20 (after a whiff) has no work left in this game. */
    static void scheduleEvent(int id, int delayFrames, boolean b) {
    }

    static boolean frozen;
    static boolean debugMenu;
    static boolean debugKeys;

    // ---- Input

    static boolean actionPending;
    static boolean keyAction;
    static boolean keyBack;
    static boolean keyUp;
    static boolean keyDown;
    static boolean keyLeft;
    static boolean keyRight;
    static boolean keyFire;
    static boolean keyPressed;
    static boolean fireKey;
    static boolean softKey;
    static boolean selectPressed;
    static MinimapView keyEvent;
    static MinimapView softKeyEvent;
    static int keyStates;

    static boolean isKeyDown(int mask) {
        return (keyStates & mask) != 0;
    }

    /** The local golfer may skip with a key or a tap, but not one on the spin controls (zones 30..33). */
    static boolean canSkip(int player) {
        // A null zone, such as a tap outside every zone, allows the skip.
        return isHeld(player) && (touchZone == null || touchZone.id < 30 || touchZone.id > 33);
    }

    static int holdTimer;
    static int holdTime;
    static int inputDelay;
    static boolean inputLatched;

    static void resetInputs() {
        resetKeys();
        touchPressed = touchHeld = touchReleased = pointerPressed = false;
        touchZone = softKeyEvent = keyEvent = null;
        buttonStates[0][1] = 0;
    }

    static void resetKeys() {
        keyAction = keyBack = keyUp = keyDown = keyLeft = keyRight = keyFire = false;
        keyPressed = fireKey = softKey = selectPressed = false;
        keyStates = 0;
        actionPending = false;
    }

    /**
     * Touch in the round: a tap on the view swings like fire; dragging across the 3D or the
     * green view turns the aim, dragging up or down moves it (the on-screen up/down of the
     * 3D view, the up/down keys of the green), a press on the course map starts its drag;
     * zone 100 pauses, zone 11 changes the club.
     */
    static void updateTouch() {
        // Offsets are taken from the press point, so a drag is measured from where it started, not
        // from the last frame.
        int dx = pointerX - pressX;
        int dy = pointerY - pressY;
        buttonStates[0][1] = 0;
        // Drags over 16 px turn or move the aim while held. The map (mode 1) is left to its own
        // drag.
        if (touchZone == null && mode != 1 && (touchHeld || touchReleased)) {
            keyLeft = touchHeld && dx < -16;
            keyRight = touchHeld && dx > 16;
            // 1 means up and 2 means down, in the 3D view only; isUpTouched and isDownTouched read
            // these values.
            buttonStates[0][1] = touchHeld && mode == 0 ? dy < -16 ? 1 : dy > 16 ? 2 : 0 : 0;
            keyUp = touchHeld && mode == 2 && dy < -16;
            keyDown = touchHeld && mode == 2 && dy > 16;
        }
        if (touchPressed && touchZone == null && mode == 1) {
            dragging = true;
        }
        if (touchZone == null) {
            // A tap is a release at y >= 50 with under 12 px of movement in all. For example, dx
            // 5, dy 6 (11 px) counts, but dx 6, dy 6 (12 px) does not.
            if (touchReleased && pointerY >= 50 && abs(dx) + abs(dy) < 12) {
                keyAction = true;
            }
        } else if (touchReleased && touchZone.id == 100) {
            ActionHandler.openMenu(6, true);
        } else if (touchReleased && touchZone.id == 11 && screen == 0 && holeState == 0) {
            ActionHandler.changeClub(1);
        }
    }

    static int pressX;
    static int pressY;
    static boolean touchPressed;
    static boolean touchHeld;
    static boolean touchReleased;
    static boolean pointerPressed;
    static int pointerX;
    static int pointerY;
    static MinimapView touchZone;
    static MinimapView mapArea = new MinimapView(0, 50, 240, 350, 0);
    static Vector hitAreas = new Vector();

    /** Registers a touch zone; a zone with the same id takes the new place. */
    static void addZone(int x, int y, int w, int h, int id) {
        // A zone updated in place keeps its position in the list, and so its rank in zoneAt. New
        // ids go to the end and win overlaps.
        for (int i = hitAreas.size() - 1; i >= 0; i--) {
            MinimapView zone = (MinimapView) hitAreas.elementAt(i);
            if (zone.id == id) {
                zone.x = x;
                zone.y = y;
                zone.w = w;
                zone.h = h;
                return;
            }
        }
        hitAreas.addElement(new MinimapView(x, y, w, h, id));
    }

    /** Forgets the touch zones of the screen that was shown. */
    static void clearZones() {
        // Also forgets the zone under the finger, which may belong to the screen that was shown.
        hitAreas.removeAllElements();
        zonesReady = statusHintShown = false;
        touchZone = null;
    }

    static boolean zonesReady;
    static boolean statusHintShown;

    /** Dialogs take input from the whole screen: nothing else to restrict here. */
    static void setInputArea(int x, int y, int w, int h) {
    }

    /** The soft-key label set: this game draws no soft-key labels (their art is missing). */
    static void setSoftkeys(int set) {
    }

    static int[][] buttonStates = new int[1][2];

    static boolean isUpTouched(int state) {
        return state == 1;
    }

    static boolean isDownTouched(int state) {
        return state == 2;
    }

    static boolean softKeyPressed;
    static boolean centerKeyPressed;
    static boolean statusButtonActive = true;

    static boolean isStatusBarVisible() {
        return true;
    }

    static int popupId = -1;
    static boolean tapConfirmed;

    /** Hole intro (state 14): the hole overview of ResultScreens until a key, then the flyover. */
    static void updateHoleIntro() {
        // courseSprites is null from beginHole until this block runs, so the setup happens once
        // per hole.
        if (courseSprites == null) {
            GameScreens.buildMinimap();
            courseSprites = new Font("courseSprites");
            teeMarkerY = mapStartY << 16;
            savedCameraX = scrollPos[0];
            savedCameraY = scrollPos[1];
            showDistance = true;
            // This frame's press is dropped, so the overview starts without one.
            keyPressed = pointerPressed = false;
            ResultScreens.initScroll();
        }
        ResultScreens.updateScroll();
    }

    // ---- Text and fonts

    static String[] texts;

    static String text(int id) {
        // ids run from 0 to the line count of texts.txt minus one; any other id throws.
        return texts[id];
    }

    static Font font;
    static Font fontMap;
    static Font fontMain;
    static Font fontSmall;
    static Font fontTitle;
    static Font fontHeader;
    static Font statusFont;
    static Font holeFont;
    static Font messageFont;

    static String formatDistance(int units) {
        return new StringBuffer().append(units).append(" yd").toString();
    }

    static String formatMoney(int amount) {
        return new StringBuffer().append('$').append(amount).toString();
    }

    static String formatScore(int relPar) {
        // 0 gives E, 3 gives +3, and -2 gives -2 (the minus comes with the number).
        if (relPar == 0) {
            return "E";
        }
        return new StringBuffer().append(relPar > 0 ? "+" : "").append(relPar).toString();
    }

    static String formatTotalScore(int player) {
        return formatScore(totalScores[player]);
    }

    /** Par of a hole, printed after text 153 on the hole overview. */
    static String formatPar(int course, int holeSlot) {
        return String.valueOf(pars[course][holeSlot]);
    }

    // ---- Sprites and drawing helpers

    static Font[] sprites;
    static Font iconSprite;
    static Font iconSprites;
    static Font hudSprites;
    static Font buttonSprites;
    static Font panelSprites;
    static Font backgroundSprites;
    static Font characterSprites;
    static Font courseSprites;
    static Object courseIcons;
    static Font backdrop;
    static Graphics screenGraphics;
    static Image backBuffer;
    static Graphics backGraphics;
    static Graphics courseCanvas;
    static Graphics tileGraphics;
    static Image tileImage;
    static Image[] layerImages = new Image[17];

    static void clipTo(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    static void clipScreen(int x, int y, int w, int h) {
        clipTo(screenGraphics, x, y, w, h);
    }

    static void setColor(Graphics g, int rgb) {
        g.setColor(rgb);
    }

    static void fillRect(Graphics g, int x, int y, int w, int h, int rgb) {
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    static void drawBox(Graphics g, int x, int y, int w, int h) {
        fillRect(g, x, y, w, h, 0x0F3B5F);
        g.setColor(0xE0E8F0);
        g.drawRect(x, y, w - 1, h - 1);
    }

    private static int[] shade;

    /** A darkened band over what is painted (the hole overview box, the tutorial overlay). */
    static void drawPanel(Graphics g, int x, int y, int w, int h) {
        // Built once: one row of 240 black pixels at alpha 0x90, blended onto the screen row by
        // row below.
        if (shade == null) {
            shade = new int[240];
            for (int i = 0; i < 240; i++) {
                shade[i] = 0x90000000;
            }
        }
        for (int row = y; row < y + h; row++) {
            // The width is capped at 240, the length of the row buffer.
            g.drawRGB(shade, 0, 240, x, row, w > 240 ? 240 : w, 1, true);
        }
    }

    /** The hole panel of the map view: hole, par and strokes at (x, y). */
    static void drawPanel(Graphics g, int x, int y, int h) {
        // The hole name, the par label and the par, then strokes + 1, which is the stroke about to
        // be played.
        String s = new StringBuffer().append(text(28 + holeSlot(holeIndex))).append("  ").append(text(153))
                .append(' ').append(getPar(holeIndex)).append("  ").append(strokes + 1).toString();
        fontMap.setPalette(0);
        fontMap.measure(s);
        // The measure call above sets Font.textWidth. The band extends 4 px beyond the text on
        // each side.
        drawPanel(g, x - 4, y, Font.textWidth + 8, h);
        // Anchor 6 is LEFT | VCENTER, so the text is centred vertically in the band.
        fontMap.drawString(g, s, x, y + h / 2, 6);
    }

    static void fillBackground(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        // The clip limits frame 3 to the box. Afterwards the clip is set to the whole 240x400
        // screen, not to the clip that was set before.
        backgroundSprites.drawFrame(g, 3, 0, 0, 0, 0, 0);
        g.setClip(0, 0, 240, 400);
    }

    static void drawImageRegion(Image img, int sx, int sy, int w, int h, int transform, int dx, int dy, int anchor) {
        screenGraphics.drawRegion(img, sx, sy, w, h, transform, dx, dy, anchor);
    }

    /** Last layer of the menus: the message panel. */
    private static int effectId;
    private static int effectX;
    private static int effectY;

    /** Shows banner effect id (sprites[18]) at (x, y) for a moment. */
    static void showEffect(int id, int x, int y) {
        effectId = id;
        effectX = x;
        effectY = y;
        // isBusy counts this down, and drawBanner shows the effect while it is above 0.
        bannerTimer = 30;
    }

    /** Last layer of the round: the banner effect. */
    static void drawBanner(Graphics g) {
        if (bannerTimer > 0) {
            sprites[18].drawFrame(g, effectId, effectX, effectY, 0, 0, 0);
        }
    }

    static int dirtyFlags;

    static void requestRepaint(int flags) {
        dirtyFlags |= flags;
        sceneDirty = hudDirty = true;
    }

    static boolean backgroundDirty;
    static boolean contentDirty;
    static boolean hudDirty;
    static boolean sceneDirty;
    static boolean overlayDirty;
    static boolean statusDrawn;
    static boolean redrawAll;

    /** The swing meter: power bar (0..100) with the ideal power mark, then the accuracy needle (-8..8). */
    static void drawPowerMeter(Graphics g, int x, int y, boolean demo) {
        // Drawn only in state 0 while holeState is 2 to 8, or as a demo.
        if (!demo && (holeState < 2 || holeState > 8 || screen != 0)) {
            return;
        }
        int w = 200;
        // Values are 16.16 percent, with 6553600 = 100%. The demo shows 4587520 = 70%, a 140-px
        // bar. While holeState is 2 the moving meter is shown; after that, the power that was set.
        int value = demo ? 4587520 : holeState == 2 ? meterValue : power;
        fillRect(g, x - 2, y - 2, w + 4, 20, 0);
        fillRect(g, x, y, (int) ((long) value * w / 6553600), 16, meterStyle == 1 ? 0x40C0FF : 0xFFC020);
        // The white mark sits at fullPower, the ideal power for the aim point.
        fillRect(g, x + (int) ((long) fullPower * w / 6553600) - 1, y - 2, 2, 20, 0xFFFFFF);
        if (holeState >= 4 && holeState <= 8 && !demo) {
            // The needle moves 10 px per accuracy unit from the middle, so -8 to 8 spans 80 px
            // either side; the green band is 40 px wide, which is +-2 units. In holeState 6 the
            // moving meterValue is shown instead.
            int needle = x + w / 2 + (holeState == 6 ? meterValue : accuracy << 16) * 10 / 65536;
            fillRect(g, x + w / 2 - 20, y + 18, 40, 4, 0x40FF40);
            fillRect(g, needle - 1, y + 14, 3, 10, 0xFF2020);
        }
    }

    /**
     * The course objects of the 3D view (trees, the flag), far ones first,
     * shifted by yOffset; arrowHint 2 adds the distance arrows at the aim target.
     */
    static void drawCourse(Graphics g, int a, int yOffset) {
        // Stays -1 unless the cup object is drawn in this call.
        cupScreenX = -1;
        for (int n = visibleCount - 1; n >= 0; n--) {
            int[] o = objects[visibleObjects[n]];
            if (o[8] < 0 || o[7] == 0) {
                continue;
            }
            int y = 204 + o[7] + yOffset;
            // panned now as drawBackdrop pans the object's ground row
            int x = o[6] - panOffset((aimOffset << 16) - (o[7] >> 2) * ((aimOffset << 16) / 166 << 2));
            // Type 1 is the cup (see setUpHole) and takes frames from 30; the other types take
            // frames from 1.
            objectSprites.drawFrame(g, (o[3] == 1 ? 30 : 1) + (o[8] >> 1), x, y, 0, 0, 0);
            if (o[3] == 1) {
                cupScreenX = x;
                cupScreenY = y;
            }
        }
        if (arrowHint == 2) {
            sprites[8].drawFrame(g, 34, arcPoints[0][0], arcPoints[0][1] + yOffset - 14, 0, 0, 0);
            sprites[8].drawFrame(g, 36, arcPoints[0][0], arcPoints[0][1] + yOffset + 14, 0, 0, 0);
        }
    }

    static void drawCourse(Graphics g, int a) {
        drawCourse(g, a, 0);
    }

    static int[] cursorFlags = new int[1];

    /** The golfer beside the ball at (x, y), and the ring under the ball while cursor flag bit 0 is set. */
    static void drawGolfer(int idx, Graphics g, int x, int y) {
        // The golfer sprite is placed 55 px left of the ball.
        golferAnimators[idx].setOffset(x - 55, y);
        golferAnimators[idx].paint();
        if ((cursorFlags[idx] & 1) != 0) {
            g.setColor(0xFFFFFF);
            // A 16x8 ellipse centred on (x, y).
            g.drawArc(x - 8, y - 4, 16, 8, 0, 360);
        }
    }

    /** Aim marker on the map: 2 red (green or hazard), 11 white. */
    static void drawMarker(int idx, Graphics g, int x, int y) {
        // Every index other than 2 is drawn white.
        g.setColor(idx == 2 ? 0xFF2020 : 0xFFFFFF);
        g.drawRect(x - 4, y - 4, 8, 8);
        g.drawLine(x - 8, y, x + 8, y);
        g.drawLine(x, y - 8, x, y + 8);
    }

    static void drawLabel(Graphics g, Font f, String s, int x, int y, int anchor, int k) {
        f.drawString(g, s, x, y, anchor);
    }

    /** HUD mode of the golfer: 0 the swing starts, 5 the ball was missed. */
    static void setGolferPose(int m) {
        if (m == 0) {
            golferAnimators[0].setSequence(0, 1);
        } else {
            golferAnimators[0].setSequence(1, 0);
        }
    }

    // ---- Math and vectors (angles 4096 a turn, trig results 4096 = 1.0, positions 16.16)

    private static final int[] SINES = new int[1025];

    static {
        for (int i = 0; i <= 1024; i++) {
            // A quarter wave of 1025 entries, so angle 1024 (a right angle) has its own entry:
            // SINES[1024] = 4096.
            SINES[i] = (int) (Math.sin(i * Math.PI / 2048) * 4096 + 0.5);
        }
    }

    static int sin(int angle) {
        // & 4095 also wraps negative angles; for example, -1 becomes 4095.
        angle &= 4095;
        if (angle < 1024) {
            return SINES[angle];
        } else if (angle < 2048) {
            return SINES[2048 - angle];
        } else if (angle < 3072) {
            return -SINES[angle - 2048];
        }
        // For example, sin(3072) = -SINES[1024] = -4096.
        return -SINES[4096 - angle];
    }

    static int cos(int angle) {
        return sin(angle + 1024);
    }

    /** Direction of (dx, dy), 0..4095, with direction a = (cos a, -sin a). */
    static int angleTo(int dx, int dy) {
        long x = abs(dx);
        long y = abs(dy);
        if (x == 0 && y == 0) {
            return 0;
        }
        // Folded into the first eighth of a turn, so lo / hi is at most 1.
        boolean steep = y > x;
        long lo = steep ? x : y;
        long hi = steep ? y : x;
        int a = 0;
        // Binary search for the largest a (0 to 511) with tan(a) <= lo / hi, cross-multiplied to
        // stay in integers. dx = dy gives 511, one short of the eighth at 512.
        for (int step = 256; step > 0; step >>= 1) {
            if (sin(a + step) * hi <= cos(a + step) * lo) {
                a += step;
            }
        }
        if (steep) {
            // Unfolded by mirroring at the eighth, then at the y axis, then at the x axis, since
            // screen y grows downwards. For example, (0, -10) gives 1024, straight up.
            a = 1024 - a;
        }
        if (dx < 0) {
            a = 2048 - a;
        }
        if (dy > 0) {
            a = 4096 - a;
        }
        return a & 4095;
    }

    /** Distance a..b in the x-y plane in 16.16 yards (2 map units a yard). */
    static int distanceBetween(int[] a, int[] b) {
        // Halved because 2 map units make a yard; getDistance drops the fraction.
        return (int) (spanBetween(a, b) >> 1);
    }

    static long spanBetween(int[] a, int[] b) {
        long dx = b[0] - a[0];
        long dy = b[1] - a[1];
        // Done in long because a 16.16 difference squared overflows an int beyond about 0.7 map
        // units.
        return sqrtLong(dx * dx + dy * dy);
    }

    static int abs(int v) {
        return v < 0 ? -v : v;
    }

    static long sqrtLong(long v) {
        if (v <= 0) {
            return 0;
        }
        long r = 0;
        // Starts at the highest power of 4 that a long holds and works down. The result is the
        // floor; for example, sqrtLong(10) = 3.
        long bit = 1L << 62;
        while (bit > v) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (v >= r + bit) {
                v -= r + bit;
                r = (r >> 1) + bit;
            } else {
                r >>= 1;
            }
            bit >>= 2;
        }
        return r;
    }

    static int fixedScale(int a, int b) {
        // A 16.16 product through a long. For example, 1.5 times 0.5 is fixedScale(98304, 32768) =
        // 49152, which is 0.75.
        return (int) (((long) a * b) >> 16);
    }

    static long mulLong(long a, long b) {
        return (a * b) >> 16;
    }

    static int toInt(int fixed) {
        return fixed >> 16;
    }

    static int toIntRounded(int fixed) {
        // Halves round up: 1.5 gives 2, and -1.5 gives -1.
        return (fixed + 32768) >> 16;
    }

    static int toFixed(int v) {
        return v << 16;
    }

    static int toPixel(int v) {
        return v >> 8;
    }

    private static final Random random = new Random();

    static int randomRange(int lo, int hi) {
        // Both ends are included. hi below lo makes nextInt throw.
        return lo + random.nextInt(hi - lo + 1);
    }

    static void copyVec(int[] dst, int[] src) {
        dst[0] = src[0];
        dst[1] = src[1];
        dst[2] = src[2];
    }

    static void set(int[] v, int x, int y, int z) {
        v[0] = x;
        v[1] = y;
        v[2] = z;
    }

    static void addVec(int[] dst, int[] src) {
        dst[0] += src[0];
        dst[1] += src[1];
        dst[2] += src[2];
    }

    static void subVec(int[] dst, int[] src) {
        dst[0] -= src[0];
        dst[1] -= src[1];
        dst[2] -= src[2];
    }

    static void diffVec(int[] out, int[] a, int[] b) {
        out[0] = b[0] - a[0];
        out[1] = b[1] - a[1];
        out[2] = b[2] - a[2];
    }

    static void normalizeVec(int[] v) {
        long len = sqrtLong((long) v[0] * v[0] + (long) v[1] * v[1] + (long) v[2] * v[2]);
        // A zero vector stays zero; any other vector comes out with length 65536.
        if (len != 0) {
            v[0] = (int) ((long) v[0] * 65536 / len);
            v[1] = (int) ((long) v[1] * 65536 / len);
            v[2] = (int) ((long) v[2] * 65536 / len);
        }
    }

    static void scaleVec(int[] v, int k) {
        v[0] *= k;
        v[1] *= k;
        v[2] *= k;
    }

    static void scaleVecBy(int[] v, int f16) {
        v[0] = fixedScale(v[0], f16);
        v[1] = fixedScale(v[1], f16);
        v[2] = fixedScale(v[2], f16);
    }

    static void rotateVec(int[] v, int c, int s) {
        long x = v[0];
        long y = v[1];
        // c and s are in the 4096 scale; z is left unchanged.
        v[0] = (int) ((x * c - y * s) >> 12);
        v[1] = (int) ((x * s + y * c) >> 12);
    }

    static void copyToLong(long[] d, int[] s) {
        d[0] = s[0];
        d[1] = s[1];
        d[2] = s[2];
    }

    static void scaleLong(long[] v, long k) {
        v[0] = mulLong(v[0], k);
        v[1] = mulLong(v[1], k);
        v[2] = mulLong(v[2], k);
    }

    static void addLong(long[] v, int[] a) {
        v[0] += a[0];
        v[1] += a[1];
        v[2] += a[2];
    }

    /** A view: [0..2] eye, [3..5] forward, [6..8] right, [9..11] up (16.16 unit vectors). */
    static void buildView(int[] view, int[] eye, int[] target) {
        int[] f = new int[3];
        diffVec(f, eye, target);
        normalizeVec(f);
        // right is forward turned a quarter turn in the ground plane, with z 0. A forward that
        // points straight up or down, or an eye at the target, leaves it zero.
        int[] r = {-f[1], f[0], 0};
        normalizeVec(r);
        view[0] = eye[0];
        view[1] = eye[1];
        view[2] = eye[2];
        view[3] = f[0];
        view[4] = f[1];
        view[5] = f[2];
        view[6] = r[0];
        view[7] = r[1];
        view[8] = 0;
        // up = forward x right. For example, forward (1, 0, 0) gives right (0, 1, 0) and up (0, 0,
        // 1).
        view[9] = (int) (((long) f[1] * r[2] - (long) f[2] * r[1]) >> 16);
        view[10] = (int) (((long) f[2] * r[0] - (long) f[0] * r[2]) >> 16);
        view[11] = (int) (((long) f[0] * r[1] - (long) f[1] * r[0]) >> 16);
    }

    /** out = (right, up, forward) coordinates of point in seen from the view's eye. */
    static void projectVec(int[] out, int[] in, int[] view) {
        long dx = in[0] - view[0];
        long dy = in[1] - view[1];
        long dz = in[2] - view[2];
        out[0] = (int) ((dx * view[6] + dy * view[7] + dz * view[8]) >> 16);
        out[1] = (int) ((dx * view[9] + dy * view[10] + dz * view[11]) >> 16);
        out[2] = (int) ((dx * view[3] + dy * view[4] + dz * view[5]) >> 16);
    }

    /** Perspective divide into a 240x320 viewport; work[0..1] = screen x, y. */
    static void toScreen(int[] work, int[] proj) {
        // Depth is held at 1.0 or more, so points at or behind the eye neither divide by zero nor
        // flip.
        int z = proj[2] < 65536 ? 65536 : proj[2];
        // A 180-px focal length around (120, 160). For example, (10, 5, 100) maps to (138, 151).
        work[0] = 120 + (int) ((long) proj[0] * 180 / z);
        work[1] = 160 - (int) ((long) proj[1] * 180 / z);
    }

    static int[] tmpVecA = new int[3];
    static int[] tmpVecB = new int[3];
    static int[] dirVec = new int[3];
    static int[] sideVec = new int[3];
    static int[] workVec = new int[3];
    static int[] projVec = new int[3];
    static int[] viewDir = new int[3];
    static int[] leftEdge = new int[3];
    static int[] rightEdge = new int[3];
    static int[] eyeOffset = new int[3];
    static int[] eyePos = new int[3];
    static int[] leftRay = new int[3];
    static int[] rightRay = new int[3];

    // ---- Course and terrain

    static int courseWidth;          // tiles
    static int courseHeight;         // tiles
    static int worldWidth;           // tiles, 16.16
    static int worldHeight;
    static byte[] cells;             // terrain code per tile
    static byte[] heights;           // ground height per tile in yards (null = flat)
    static byte[] cellFlags;

    static int getCellLevel(int cell) {
        return cellFlags[cell] & 63;
    }

    static int cellAt(int[] pos) {
        return terrainAt(pos[0] >> 16, pos[1] >> 16);
    }

    /** Terrain code at map units (x, y); 23 outside the course. */
    static int terrainAt(int x, int y) {
        // 16 map units per tile; position() reads tiles at the same scale (1048576 = 16 << 16).
        x >>= 4;
        y >>= 4;
        if (x < 0 || y < 0 || x >= courseWidth || y >= courseHeight) {
            return 23;
        }
        return cells[y * courseWidth + x];
    }

    static int tileType(int x16, int y16) {
        return terrainAt(x16 >> 16, y16 >> 16);
    }

    private static int heightOf(int tx, int ty) {
        tx = tx < 0 ? 0 : tx >= courseWidth ? courseWidth - 1 : tx;
        ty = ty < 0 ? 0 : ty >= courseHeight ? courseHeight - 1 : ty;
        return heights[ty * courseWidth + tx];
    }

    /** Ground height (16.16 map units) at a 16.16 position, between the tile centres. */
    static int heightAt(int x16, int y16) {
        if (heights == null) {
            return 0;
        }
        // x16 >> 4 turns 16.16 map units into 16.16 tiles. Subtracting half a tile puts the tile
        // centres on whole numbers.
        int fx = (x16 >> 4) - 32768;
        int fy = (y16 >> 4) - 32768;
        int tx = fx >> 16;
        int ty = fy >> 16;
        // The fraction of the way to the next centre. Negative positions floor correctly through
        // the arithmetic shift.
        long ax = fx & 0xFFFF;
        long ay = fy & 0xFFFF;
        long top = heightOf(tx, ty) * (65536 - ax) + heightOf(tx + 1, ty) * ax;
        long bottom = heightOf(tx, ty + 1) * (65536 - ax) + heightOf(tx + 1, ty + 1) * ax;
        // The blended heights carry a 2^32 scale. >> 15 leaves 16.16 map units at 2 map units per
        // yard; for example, all heights 3 give 393216, which is 6.0 map units.
        return (int) ((top * (65536 - ay) + bottom * ay) >> 15);
    }

    // per terrain code (F r W B G f R T t): lie index (text 92+lie), surface, 3D texture
    private static final int[] LIES = {1, 2, 4, 3, 5, 7, 0, 6, 8};
    private static final int[] SURFACES = {1, 0, 0, 3, 2, 1, 0, 0, 1};
    private static final int[] TEXTURES = {0, 1, 2, 3, 4, 0, 5, 5, 0};

    /** 0 rough (spin halved), 1 clean lie, 2 green, 3 sand (spin killed). */
    static int surfaceAt(int[] pos) {
        int c = cellAt(pos);
        // Outside the course (code 23) counts as rough.
        return c < 9 ? SURFACES[c] : 0;
    }

    static boolean isHazard(int cell) {
        // Code 2 is the letter W in the course map; roll treats it as water.
        return cell == 2;
    }

    static int getLieOf(int cell) {
        return cell < 9 ? LIES[cell] : 9;
    }

    static int[][] objects;
    static int entryCount;

    /** First object (sorted by y) with y >= y16. */
    static int firstObjectAtY(int y16) {
        int lo = 0;
        // A lower bound over the objects sorted by y; gives entryCount when every object lies
        // above y16. For example, ys 2, 5, 5, 9 with y16 5 give 1.
        int hi = entryCount;
        while (lo < hi) {
            int mid = (lo + hi) >> 1;
            if (objects[mid][1] < y16) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    static Font objectSprites;

    static Font spriteFor(int type) {
        return objectSprites;
    }

    static int[][] colliders;
    static int[] cupPos = new int[3];
    static int[] startPos = new int[3];

    // course list: theme and type per course, par per hole, rounds (label, first hole, count)
    static int[] courseTypes = new int[4];
    static int[][] pars = new int[4][18];
    static int[] holeTotals = new int[4];
    static int[][][] rounds = new int[4][4][];
    static int roundStart;           // first hole of the round being played, 0-based
    static int roundHoles;           // holes in the round

    static int getPar(int hole) {
        // hole is 0-based within the round. pars is indexed by the course's holes, so roundStart
        // shifts it.
        return pars[currentCourse][roundStart + hole];
    }

    static int holeIndex;            // hole of the round being played, 0-based

    static int holeCount() {
        return 9;
    }

    static int holeSlot(int i) {
        return roundStart + i;
    }

    static boolean specialHole;
    static int skillLevel;
    static int windAngle;            // degrees
    static int windSpeed;            // mph

    /** Next line of a text resource, null at its end. */
    static String readLine(Reader in) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        // Reads up to a line feed and drops carriage returns, so CRLF files read the same as LF
        // files.
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        // An empty line gives an empty string; null comes only once nothing is left.
        return c == -1 && line.length() == 0 ? null : line.toString();
    }

    /** Token n of a line split at spaces. */
    private static String token(String line, int n) {
        int start = 0;
        while (true) {
            int end = line.indexOf(' ', start);
            // Tokens count from 0 and are split at single spaces, so two spaces in a row make an
            // empty token. Asking past the last token gives null.
            if (n-- == 0) {
                return end < 0 ? line.substring(start) : line.substring(start, end);
            }
            if (end < 0) {
                return null;
            }
            start = end + 1;
        }
    }

    /** The value of key=value in a line, null if absent. */
    private static String value(String line, String key) {
        // The key is matched with a space before it, so a key in the first token is never found.
        int i = line.indexOf(new StringBuffer().append(' ').append(key).append('=').toString());
        if (i < 0) {
            return null;
        }
        i += key.length() + 2;
        int end = line.indexOf(' ', i);
        return end < 0 ? line.substring(i) : line.substring(i, end);
    }

    private static int number(String line, String key) {
        return Integer.parseInt(value(line, key));
    }

    /** A position x,y in tiles (decimals allowed) into p as 16.16 map units. */
    private static void position(String s, int[] p) {
        int comma = s.indexOf(',');
        // 1048576 is 16 map units per tile in 16.16. For example, 2.5 tiles gives 2621440, which
        // is 40 map units.
        p[0] = (int) (Double.parseDouble(s.substring(0, comma)) * 1048576);
        p[1] = (int) (Double.parseDouble(s.substring(comma + 1)) * 1048576);
        // z comes from the heights read so far, and null heights give 0. An OBJ line that comes
        // before its hole's HEIGHT block therefore stays at height 0.
        p[2] = heightAt(p[0], p[1]);
    }

    /**
     * Reads /courses.txt. With hole 0: the clubs and the course list (themes,
     * types, pars, rounds). Else hole number hole (1-based) of course: its
     * terrain, heights, tee, cup, aim point, wind, objects and colliders.
     */
    static void readCourses(int course, int hole) {
        try {
            Reader in = new InputStreamReader(GameState.class.getResourceAsStream("/courses.txt"), "UTF-8");
            String line;
            int c = -1;
            int row = -1;
            byte[] block = null;
            boolean mine = false;
            String holeLine = null;
            Vector found = new Vector();
            Vector shapes = new Vector();
            while ((line = readLine(in)) != null) {
                // Inside a MAP or HEIGHT block, every line is a grid row with at least courseWidth
                // characters.
                if (row >= 0) {
                    for (int x = 0; x < courseWidth; x++) {
                        char ch = line.charAt(x);
                        // Heights are digits 0 to 9. Map letters give 0 to 8, '.' gives 23
                        // (outside), and any other character gives -1.
                        block[row * courseWidth + x] = (byte) (block == heights ? ch - '0' : ch == '.' ? 23 : "FrWBGfRTt".indexOf(ch));
                    }
                    if (++row == courseHeight) {
                        row = -1;
                    }
                    continue;
                }
                String key = token(line, 0);
                if (key.equals("CLUB")) {
                    int i = Integer.parseInt(token(line, 1));
                    // Club indices are 0 to 9. The fields are mode, range, power percent, longest
                    // carry and spin, in the order of the clubData comment.
                    clubData[i] = new int[] {number(line, "mode"), number(line, "range"), number(line, "power"),
                        number(line, "max"), number(line, "spin")};
                    clubLoft[i] = number(line, "loft");
                } else if (key.equals("COURSE")) {
                    // A COURSE line must come before its ROUND and HOLE lines, or c is still -1.
                    c = Integer.parseInt(token(line, 1));
                    rounds[c] = new int[4][];
                    courseTheme[c] = number(line, "theme");
                    courseTypes[c] = number(line, "type");
                } else if (key.equals("ROUND")) {
                    // A round goes into the first free slot. Each COURSE line starts a fresh set
                    // of four.
                    int[][] r = rounds[c];
                    int i = 0;
                    while (r[i] != null) {
                        i++;
                    }
                    // Stored as the label, the first hole made 0-based, and the hole count.
                    r[i] = new int[] {Integer.parseInt(token(line, 1)), Integer.parseInt(token(line, 2)) - 1,
                        Integer.parseInt(token(line, 3))};
                } else if (key.equals("HOLE")) {
                    int n = Integer.parseInt(token(line, 1));
                    // Pars and holeTotals are read for every hole of every course on each call.
                    // holeTotals ends at the last HOLE number seen, so holes must be listed in
                    // order.
                    pars[c][n - 1] = number(line, "par");
                    holeTotals[c] = n;
                    // Only the requested hole's MAP, HEIGHT, OBJ and COL lines are read. The grid
                    // rows of other holes have no known key and are skipped. Hole 0 never matches.
                    mine = c == course && n == hole;
                    if (mine) {
                        holeLine = line;
                        String size = value(line, "size");
                        courseWidth = Integer.parseInt(size.substring(0, size.indexOf('x')));
                        courseHeight = Integer.parseInt(size.substring(size.indexOf('x') + 1));
                        cells = new byte[courseWidth * courseHeight];
                        cellFlags = new byte[cells.length];
                        // Flat until this hole has a HEIGHT block.
                        heights = null;
                    }
                } else if (mine && key.equals("MAP")) {
                    block = cells;
                    row = 0;
                } else if (mine && key.equals("HEIGHT")) {
                    block = heights = new byte[cells.length];
                    row = 0;
                } else if (mine && key.equals("OBJ")) {
                    int[] o = new int[11];
                    position(new StringBuffer().append(token(line, 2)).append(',').append(token(line, 3)).toString(), o);
                    String col = value(line, "col");
                    // col is an index into colliders; -1 (no col=) means the object has no
                    // collider.
                    o[2] = col == null ? -1 : Integer.parseInt(col);
                    o[3] = Integer.parseInt(token(line, 1));
                    o[4] = number(line, "flags");
                    o[9] = number(line, "frame");
                    // xform is optional and defaults to 0.
                    o[10] = value(line, "xform") == null ? 0 : number(line, "xform");
                    found.addElement(o);
                } else if (mine && key.equals("COL")) {
                    boolean box = token(line, 2).equals("box");
                    // A box is stored as {3, a, b, 0}; any other shape as {1, a, b, c}.
                    shapes.addElement(new int[] {box ? 3 : 1, Integer.parseInt(token(line, 3)),
                        Integer.parseInt(token(line, 4)), box ? 0 : Integer.parseInt(token(line, 5))});
                }
            }
            in.close();
            // No hole matched (hole 0): the labels come from the first three rounds of course 0,
            // so that course needs at least three rounds. All three itemLabels share one array.
            if (holeLine != null) {
                setUpHole(holeLine, found, shapes);
            } else {
                int[] labels = new int[3];
                for (int i = 0; i < 3; i++) {
                    labels[i] = rounds[0][i][0];
                }
                itemLabels[0] = itemLabels[1] = itemLabels[2] = labels;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Tee, cup, aim point, wind, objects and colliders of the hole just read. */
    static void setUpHole(String line, Vector found, Vector shapes) {
        worldWidth = courseWidth << 16;
        worldHeight = courseHeight << 16;
        position(value(line, "tee"), startPos);
        position(value(line, "cup"), cupPos);
        // The aim point is the cup unless the line has aim=.
        position(value(line, value(line, "aim") != null ? "aim" : "cup"), aimPos);
        copyVec(ballPos, startPos);
        copyVec(ballFlightPos, startPos);
        aimChanged = true;
        String wind = value(line, "wind");
        // wind=angle,speed is in degrees and mph; no wind entry means calm.
        windAngle = wind == null ? 0 : Integer.parseInt(wind.substring(0, wind.indexOf(',')));
        windSpeed = wind == null ? 0 : Integer.parseInt(wind.substring(wind.indexOf(',') + 1));
        // special is recognised only as the last token.
        specialHole = line.endsWith(" special");
        colliders = new int[shapes.size()][];
        shapes.copyInto(colliders);
        entryCount = found.size() + 1;
        objects = new int[entryCount][];
        found.copyInto(objects);
        // The cup is an object too: type 1, no collider, frame 29. sortObjects then moves it to
        // its place by y.
        objects[entryCount - 1] = new int[] {cupPos[0], cupPos[1], -1, 1, 3, 0, 0, 0, 0, 29, 0};
        GolfGame.sortObjects();
        visibleObjects = new int[entryCount];
        visibleCount = 0;
        sceneReady = false;
        entryOrder = new int[entryCount];
        sortedEntryCount = 0;
        for (int i = 0; i < entryCount; i++) {
            // Distances are in whole map units, and 6400 = 80 squared, so this picks the objects
            // within 80 map units (40 yards) of the cup, the cup included.
            long dx = (objects[i][0] - cupPos[0]) >> 16;
            long dy = (objects[i][1] - cupPos[1]) >> 16;
            if (dx * dx + dy * dy < 6400) {
                entryOrder[sortedEntryCount++] = i;
            }
        }
        imageSetIndex = courseTheme[currentCourse];
    }

    // ---- Ball and shot physics (16.16 map units, one path point a frame)

    static int[] ballPos = new int[3];
    static int[] ballFlightPos = new int[3];
    static int[] ballSimPos = new int[3];
    static int[] ballVelocity = new int[3];
    static int[] rollVelocity = new int[3];
    static int[][] pathPoints = new int[700][3];
    static int[] pathTimes = new int[64];
    static int pathCount;
    static int pathLength;
    static int pathOrigin;
    static int slowFrame;
    static int lastFrame;
    static int trackFrame;
    static int ballFrame;
    static int ballSpeed;
    static int ballAnimBase;
    static int ballAnimFrame;
    static int ballScaleMax = 9;

    /** Size in percent of the flying ball at a height (map units above zero). */
    static int heightScale(int h, int k) {
        // For example, height 10 with k 1 gives 160 percent.
        return 100 + h * 6 * k;
    }

    static int ballTimer;
    static boolean ballWaiting;

    static boolean isBallStopped() {
        return ballFrame >= pathLength;
    }

    /** The ball is dropped at pos after out of bounds or water: one penalty stroke. */
    static void placeBall(int[] pos) {
        set(ballPos, pos[0], pos[1], heightAt(pos[0], pos[1]));
        copyVec(ballFlightPos, ballPos);
        strokes++;
    }

    private static final int GRAVITY = 3932;          // 0.06 map units a frame squared
    private static final int CUP_RADIUS = 98304;      // 1.5 map units
    // per terrain code (F r W B G f R T t): bounce kept vertically, speed kept on a bounce, rolling friction
    private static final int[] BOUNCE = {19661, 13107, 0, 3277, 16384, 16384, 6554, 6554, 19661};
    /**
     * 16.16 fractions: BOUNCE 19661 keeps 0.3 of the upward speed, and KEEP 36045 keeps 0.55 of
     * the speed along the ground. The zeros for water are never used, because touching water ends
     * the shot.
     */
    private static final int[] KEEP = {36045, 22938, 0, 6554, 32768, 32768, 13107, 13107, 36045};
    /**
     * Speed taken off per rolling frame, in 16.16 map units: 32768 (0.5) in sand, 1638 (0.025) on
     * the green.
     */
    private static final int[] FRICTION = {3277, 7864, 0, 32768, 1638, 2621, 16384, 13107, 3277};

    /**
     * Simulates a shot from start: club and speed (powerToSpeed units, the
     * club's power percent carries its longest distance) along angle, in the
     * wind, bouncing and rolling by the ground, against the trees, into water,
     * out of bounds or the cup. With rollOn (GameScreens.traceShot after the
     * spin) the ball rolls on from start with ballVelocity. Fills the path and
     * returns 0 stopped, 1 out of bounds, 2 water, 3 holed.
     */
    static int simulateShot(int clubMode, int club, int speed, int[] start, int angle, boolean b1, boolean spin,
            boolean b3, boolean b4, boolean realShot, boolean rollOn, int epsilon) {
        int[] v = ballVelocity;
        if (rollOn) {
            // the spin moves the stopped ball on: its path is played from the start
            ballFrame = 0;
        } else {
            // The wanted carry in 16.16 map units: yards times 2, scaled by speed against the
            // club's power percent. For example, 250 yards at full power gives 500 map units.
            long range = (long) maxDistanceFor(club) * 2 * speed / clubPowerPercent(club) << 16;
            // Putts only roll. Speed v solves v^2 / (2 x green friction) = range, the stopping
            // distance on a flat green.
            if (clubMode == 1) {
                set(v, (int) sqrtLong(2 * range * FRICTION[4]), 0, 0);
            } else {
                // clubLoft is in tenths of a degree, converted to 4096 units per turn; for
                // example, 450 gives 512.
                int loft = (clubLoft[club] << 12) / 3600;
                // Solves the drag-free range R = v^2 sin 2a / g for v. 2 sin cos >> 12 is sin 2a
                // in the 4096 scale.
                long v0 = sqrtLong(range * GRAVITY / (2L * sin(loft) * cos(loft) >> 12) << 12);
                set(v, (int) (v0 * cos(loft) >> 12), 0, (int) (v0 * sin(loft) >> 12));
                // Drag in fly() shortens the carry. The flat-ground carry is measured once, and
                // the speed is scaled by the square root of wanted over measured, as the drag-free
                // carry goes with the square of the speed. fix is 8.8, and the carry is taken as
                // at least 1.0 map unit.
                long carry = flight(v, false);
                long fix = sqrtLong((range << 16) / (carry < 65536 ? 65536 : carry));
                v[0] = (int) (v[0] * fix >> 8);
                v[2] = (int) (v[2] * fix >> 8);
            }
            // Turned to the aim in direction (cos a, -sin a), the same convention as angleTo.
            rotateVec(v, cos(angle), -sin(angle));
        }
        int result = roll(start, v, epsilon);
        if (realShot && isHeld(currentPlayer)) {
            int yards = getDistance(start, ballSimPos);
            // records[3] is the longest club 0 shot that came to rest, and records[4] the longest
            // holed putt. Both count only real shots by the local golfer.
            if (club == 0 && result == 0 && yards > records[3]) {
                records[3] = yards;
            }
            if (clubMode == 1 && result == 3 && yards > records[4]) {
                records[4] = yards;
            }
        }
        return result;
    }

    private static final int[] windDrift = new int[2];

    /** One airborne frame: wind (when asked), gravity and drag. */
    private static void fly(int[] p, int[] v, boolean wind) {
        // Order per frame: wind, gravity, drag (each axis keeps 127/128), then the move.
        if (wind) {
            v[0] += windDrift[0];
            v[1] += windDrift[1];
        }
        v[2] -= GRAVITY;
        v[0] -= v[0] >> 7;
        v[1] -= v[1] >> 7;
        v[2] -= v[2] >> 7;
        addVec(p, v);
    }

    /** Carry (16.16 map units) of a flight over flat ground without wind. */
    private static long flight(int[] v0, boolean wind) {
        int[] p = new int[3];
        int[] v = new int[3];
        copyVec(v, v0);
        // Starts at height 0 and flies along +x until it comes down to 0 or below, then returns x
        // at that point.
        do {
            fly(p, v, wind);
        } while (p[2] > 0);
        return p[0];
    }

    private static final int[] hit = new int[10];

    /** Plays the ball from start with velocity v into the path; see simulateShot. */
    private static int roll(int[] start, int[] v, int epsilon) {
        // Degrees are converted to 4096 units, and the drift is 87 per mph in 16.16. For example,
        // 10 mph at 0 degrees drifts 870 (about 0.013 map units) per frame along +x.
        int w = (windAngle << 12) / 360;
        windDrift[0] = windSpeed * 87 * cos(w) >> 12;
        windDrift[1] = -windSpeed * 87 * sin(w) >> 12;
        int[] p = new int[3];
        int[] last = new int[3];
        copyVec(p, start);
        p[2] = heightAt(p[0], p[1]);
        copyVec(pathPoints[0], p);
        pathCount = 0;
        // -1 marks that no landing, trigger or effect has happened yet.
        pathOrigin = slowFrame = triggerFrame = ratingEffectFrame = greenEffectFrame = -1;
        triggerParam = -2;
        boolean airborne = v[2] > 0;
        int result = 0;
        int frame = 0;
        // At most 699 frames, because pathPoints holds 700 points with the start at index 0.
        while (frame < pathPoints.length - 1) {
            copyVec(last, p);
            int cell = terrainAt(p[0] >> 16, p[1] >> 16);
            if (airborne) {
                fly(p, v, true);
                // triggerFrame is the first frame in which the ball is falling.
                if (v[2] < 0 && triggerFrame < 0) {
                    triggerFrame = frame;
                }
            } else {
                long speed = sqrtLong((long) v[0] * v[0] + (long) v[1] * v[1]);
                // Rolling stops at a speed of epsilon or less, or on a code above 8 (anything
                // outside the map letters).
                if (speed <= epsilon || cell > 8) {
                    break;
                }
                long slow = speed - FRICTION[cell] < 0 ? 0 : speed - FRICTION[cell];
                // Friction slows the roll first, then the slope pushes it: the height difference
                // over 2 map units, shifted >> 6.
                v[0] = (int) (v[0] * slow / speed) - ((heightAt(p[0] + 65536, p[1]) - heightAt(p[0] - 65536, p[1])) >> 6);
                v[1] = (int) (v[1] * slow / speed) - ((heightAt(p[0], p[1] + 65536) - heightAt(p[0], p[1] - 65536)) >> 6);
                p[0] += v[0];
                p[1] += v[1];
            }
            // Only the first trunk hit in a frame is handled.
            for (int i = 0; i < entryCount; i++) {
                if (objects[i][2] >= 0) {
                    int[] centre = {objects[i][0], objects[i][1], 0};
                    GolfGame.intersectSegment(hit, objects[i][2], last, p, centre);
                    if (hit[0] == 1) {
                        // bounce off the trunk: mirror the speed at the normal, a quarter of it kept
                        long dot = ((long) v[0] * hit[7] + (long) v[1] * hit[8]) >> 16;
                        v[0] = fixedScale(v[0] - (int) (2 * dot * hit[7] >> 16), hit[6]);
                        v[1] = fixedScale(v[1] - (int) (2 * dot * hit[8] >> 16), hit[6]);
                        break;
                    }
                }
            }
            int ground = heightAt(p[0], p[1]);
            cell = terrainAt(p[0] >> 16, p[1] >> 16);
            if (p[2] <= ground || !airborne) {
                p[2] = ground;
                // Water or out of bounds ends the shot where the ball touches down.
                if (cell == 2 || cell == 23) {
                    result = cell == 2 ? 2 : 1;
                    copyVec(pathPoints[++frame], p);
                    break;
                }
                // The cup takes a ball within 1.5 map units of it, tested at this point and
                // halfway back to the last one, since a fast ball can jump over it. The ball must
                // also be moving under 3 map units per frame (196608). (p + last) >> 1 is the
                // midpoint because + binds before >>.
                if ((nearCup(p[0], p[1]) || nearCup(p[0] + last[0] >> 1, p[1] + last[1] >> 1))
                        && abs(v[0]) + abs(v[1]) < 196608) {
                    copyVec(p, cupPos);
                    result = 3;
                    copyVec(pathPoints[++frame], p);
                    break;
                }
                if (airborne) {
                    // Up to 32 landings are kept, as pairs of frame and surface.
                    if (pathCount < pathTimes.length / 2) {
                        pathTimes[pathCount * 2] = frame;
                        pathTimes[pathCount * 2 + 1] = SURFACES[cell];
                        pathCount++;
                    }
                    // pathOrigin and slowFrame mark the first landing.
                    if (pathOrigin < 0) {
                        pathOrigin = slowFrame = frame;
                        if (cell == 4) {
                            greenEffectFrame = frame;
                        }
                    }
                    v[2] = fixedScale(-v[2], BOUNCE[cell]);
                    v[0] = fixedScale(v[0], KEEP[cell]);
                    v[1] = fixedScale(v[1], KEEP[cell]);
                    // The ball keeps bouncing only while it leaves the ground faster than 3 x
                    // GRAVITY (11796); otherwise it rolls with no vertical speed.
                    airborne = v[2] > GRAVITY * 3;
                    if (!airborne) {
                        v[2] = 0;
                    }
                }
            }
            // rollVelocity holds the last nonzero ground direction, so a ball that has stopped
            // keeps it.
            if (v[0] != 0 || v[1] != 0) {
                set(rollVelocity, v[0], v[1], 0);
            }
            copyVec(pathPoints[++frame], p);
        }
        copyVec(ballSimPos, p);
        // Points 0 to frame make frame + 1 entries.
        pathLength = lastFrame = trackFrame = frame + 1;
        if (slowFrame < 0) {
            slowFrame = 0;
        }
        if (shotRating >= 3) {
            ratingEffectFrame = 1;
        }
        normalizeVec(rollVelocity);
        // ballVelocity leaves as a unit direction, 65536 long, with z 0.
        copyVec(ballVelocity, rollVelocity);
        return result;
    }

    private static boolean nearCup(int x, int y) {
        long dx = x - cupPos[0];
        long dy = y - cupPos[1];
        // Compared squared and in long, because 98304 squared is beyond the int range.
        return dx * dx + dy * dy < (long) CUP_RADIUS * CUP_RADIUS;
    }

    static boolean routeFlag;
    static int power;
    static int fullPower;
    static int powerBoost;

    /** Launch speed: the power in percent. */
    static int powerToSpeed(int power16) {
        return power16 >> 16;
    }

    static int accuracy;
    static int meterValue;
    static int meterStep;
    static int meterPhase;
    static int meterPause;
    static int meterTimer;

    /** The power meter starts: the ideal power for the aim point, and the meter's step. */
    static int getMeterSpeed() {
        // aimDistance is in 16.16 yards, so ideal is a 16.16 percent. For example, 150 yards with
        // a 200-yard club gives 75 << 16. It is capped at 100%.
        int ideal = (int) (((long) aimDistance * 100) / maxDistanceFor(currentClub));
        fullPower = ideal > 6553600 ? 6553600 : ideal;
        // 3.33 in 16.16: 30 steps bring 0 to 6553590, just short of 100%.
        return 218453;
    }

    static int baseMeterSpeed() {
        // 0.8 in 16.16.
        return 52429;
    }

    static int getSpeedBonus(int difficulty) {
        // 0.2 in 16.16 per difficulty level.
        return 13107 * difficulty;
    }

    static byte difficulty;
    static int assistLevel;

    /** Timing error of the swing: the accuracy needle, |t| > 4 misses the ball. */
    static int getTiming() {
        return accuracy;
    }

    static void cancelSwing() {
        meterValue = power = 0;
    }

    static int shotResult;
    static int shotRating;
    static int shotGrade;
    static boolean shotAdjusted;
    static int shotCount;
    static int shotsPlayed;
    static Object pendingShot;
    static int strokes;
    static boolean spinEnabled;
    static int spinForward;
    static int spinSide;

    static boolean disablesSpin(int club) {
        return clubData[club][4] == 0;
    }

    static int currentClub;
    static int clubType;
    // per club: mode (1 putter), range (ambient sound), power percent, longest carry in yards, spin
    static int[][] clubData = new int[10][];
    static int[] clubLoft = new int[10];

    static int clubRange(int club) {
        return clubData[club][1];
    }

    static int clubMode(int club) {
        return clubData[club][0];
    }

    static int clubPowerPercent(int club) {
        return clubData[club][2];
    }

    /** The club for the lie: the putter on the green, else the one chosen. */
    static int getClubIndex() {
        return isOnGreen(ballPos) ? 9 : currentClub;
    }

    /** Longest carry of a club in yards. */
    static int maxDistanceFor(int club) {
        return clubData[club][3];
    }

    /** The club that reaches a distance (yards): the shortest that carries it, else the driver. */
    static int clubFor(int yards) {
        // Searches from club 8 towards 0 for the first club that carries the distance; a distance
        // beyond club 0's carry also gives 0. Club 9 is never picked. This gives the shortest club
        // only while carries grow from club 8 to club 0.
        int club = 8;
        while (club > 0 && maxDistanceFor(club) < yards) {
            club--;
        }
        return club;
    }

    static int[] swingHistory = new int[8];
    static int[] savedBallX = new int[2];
    static int[] savedBallY = new int[2];
    static int[] savedStrokes = new int[2];
    static int bannerTimer;
    static int[] windAnimations = {0, 1, 2, 3, 4, 5, 6, 7};
    static SpriteAnimator windIndicator;

    /**
     * A key during the flight skips to where the ball stops: the next step of updateBallFlight
     * lands on the last point of the path, and the sand bounces skipped kill the spin as flown.
     */
    static void resetShot() {
        // Only during flight with more than ballSpeed frames left; the next step then lands on the
        // last point.
        if (screen == 5 && ballFrame < pathLength - 1 - ballSpeed) {
            for (int i = 0; i < pathCount; i++) {
                // Surface 3 is sand (see surfaceAt).
                if (pathTimes[i << 1] > ballFrame && pathTimes[(i << 1) + 1] == 3) {
                    spinSide = spinForward = 0;
                }
            }
            ballFrame = pathLength - 1 - ballSpeed;
        }
    }

    // ---- Aiming and camera

    static int aimAngle;
    static int aimSin;
    static int aimCos;
    static int aimDistance;           // 16.16 yards
    static boolean aimChanged;
    static int aimTurn;
    static int aimZoom;
    static int[] aimPos = new int[3];
    static int aimFrames;
    static boolean aimLocked;
    static Object aimPreview;
    static int baseAngle;
    static int startAngle;
    static int aimOffset;
    static int turnStep;
    static boolean zooming;
    static int hintTimer;

    static void processAim() {
        if (mode == 0) {
            SceneRenderer.updateCamera();
        }
    }

    static boolean isCamMoving() {
        return mode != 2;
    }

    /** The aim point turned past the +-120 px pan of the 3D view. */
    static boolean cameraBlocked() {
        // The limits are 208 on the green and 375 elsewhere, in 4096 units; a delta beyond them is
        // wrapped.
        int limit = (isOnGreen(ballPos) ? 832 : 1500) * 120 / 480;
        int delta = baseAngle - aimAngle;
        if (delta < -limit) {
            // Wrapped into 0 to 4095; for example, -4000 (almost a full turn) becomes 96.
            delta = (delta + 4096) % 4096;
        } else if (delta > limit) {
            delta = (delta - 4096) % 4096;
        }
        // Blocked from 375 units off: 375 x 480 / 1500 = 120 px, while 374 gives 119.
        return isCamMoving() && abs(delta * 480 / 1500) >= 120;
    }

    /** On the green. */
    static boolean isOnGreen(int[] pos) {
        return cellAt(pos) == 4;
    }

    static int markerX;
    static int nameOffset;
    static boolean cliffAhead;

    /** Centres the course map on a position (not while the player scrolls it). */
    static void setCamera(int[] pos) {
        if (!scrollPending) {
            setCamTarget(pos[0], pos[1]);
        }
    }

    static void setCamTarget(int x16, int y16) {
        // The map view is 174 x 290 map units, about 240 x 400 px at 22 px per 16 units. 87 and
        // 145 are its halves, so the position ends up in the middle of the view.
        scrollPos[0] = x16 - (87 << 16);
        scrollPos[1] = y16 - (145 << 16);
        setCameraPosition();
    }

    static void setCamFollow(int x16, int y16) {
        // Moves cameraSpeed / 1024 of the remaining way each call.
        scrollPos[0] += (int) ((long) (x16 - (87 << 16) - scrollPos[0]) * cameraSpeed >> 10);
        scrollPos[1] += (int) ((long) (y16 - (145 << 16) - scrollPos[1]) * cameraSpeed >> 10);
        setCameraPosition();
    }

    static int cameraSpeed;

    /** Keeps the map view inside the course. */
    static void setCameraPosition() {
        int maxX = (courseWidth * 16 - 174) << 16;
        int maxY = (courseHeight * 16 - 290) << 16;
        scrollPos[0] = scrollPos[0] < 0 ? 0 : scrollPos[0] > maxX ? maxX : scrollPos[0];
        scrollPos[1] = scrollPos[1] < 0 ? 0 : scrollPos[1] > maxY ? maxY : scrollPos[1];
    }

    /** Camera cuts: this game has one camera, the map follows the ball. */
    static void setNextCamera(int id) {
    }

    static int triggerFrame;
    static int triggerParam;
    static int ratingEffectFrame;
    static int greenEffectFrame;
    static int[] flightEyePos = new int[3];
    static int[] flightLookTarget = new int[3];
    static int[] flightView = new int[12];
    static int[] holeEyePos = new int[3];
    static int[] holeLookTarget = new int[3];
    static int[] holeView = new int[12];

    /** The flight is shown on the map (and on the green through holeView): no flight camera to move. */
    static void updateFlightView(boolean b, int height) {
    }

    /** One frame of the golfer's swing. */
    static void updateView() {
        golferAnimators[0].update();
    }

    /** No swing is being played (the golfer stands idle or has finished). */
    static boolean isViewReady() {
        return golferAnimators[0].getSequenceIndex() != 0 || golferAnimators[0].isDone();
    }

    /** The club meets the ball: the last two frames of the swing. */
    static boolean isViewMoving() {
        SpriteAnimator golfer = golferAnimators[0];
        return golfer.getSequenceIndex() == 0
                && golfer.getFrameIndex() >= golfer.getSprite().getFrameCount(0) - 2;
    }

    static int[] flyoverTarget = new int[3];

    /** State 48: the view flies from the tee to the cup; a key ends it. */
    static void updateFlyover() {
        int dx = cupPos[0] - flyoverTarget[0];
        int dy = cupPos[1] - flyoverTarget[1];
        int dist = (int) sqrtLong((long) dx * dx + (long) dy * dy);
        // Done within 4 map units of the cup, or on a key or tap, which are used up here.
        if (dist <= 4 << 16 || keyPressed || touchReleased) {
            keyPressed = touchReleased = false;
            GolfGame.startHole(true);
            setNextState(0);
            return;
        }
        // Moves 4 map units per call towards the cup. dist is above 4 units here, so it is never
        // 0.
        flyoverTarget[0] += (int) ((long) dx * (4 << 16) / dist);
        flyoverTarget[1] += (int) ((long) dy * (4 << 16) / dist);
    }

    static int cameraX;
    static int cameraY;
    static int cameraZ;
    static int savedCameraX;
    static int savedCameraY;
    static int savedCameraZ;
    static int ballFlags;

    // ---- 3D view

    static boolean sceneReady;
    static boolean backdropDrawn;
    static int cupScreenX;
    static int cupScreenY;
    static int cupScreenSize;
    static int[] entryOrder;
    static int sortedEntryCount;
    static int visibleEntryCount;
    static int[] visibleObjects;
    static int visibleCount;
    static byte[] groundMap = new byte[98 * 65];

    static byte groundCell(int row, int sample) {
        return groundMap[row * 65 + sample];
    }

    static int edgeCount;
    static short[] edgeX = new short[98 * 65];
    static short[] edgeY = new short[98 * 65];
    static short[] edgeHeight = new short[98 * 65];
    static byte[] edgeKind = new byte[98 * 65];
    static boolean skipOverlayOnce;

    /** Panorama x to screen x of the unpanned view (drawCourse pans it). */
    static int toScreenX(int panX) {
        return panX - 120;
    }

    // distance in 16.16 yards from the eye of each ground row, 0 near .. 97 at the horizon
    private static final int[] ROW_DISTANCE = new int[98];

    static {
        for (int k = 0; k < 98; k++) {
            // 196 - 2k runs from 196 down to 2 and is never 0. Row 0 is 2050 / 196, about 10.5
            // yards; row 97 is 1025 yards.
            ROW_DISTANCE[k] = (2050 << 16) / (196 - 2 * k);
        }
    }

    static int rowDistance(int row) {
        return ROW_DISTANCE[row];
    }

    // distance from the ball of the ground row at y = 394 - 2 * level
    static int[] levelThresholds = new int[99];

    static {
        for (int level = 1; level < 99; level++) {
            // 12.5 yards (25 << 15) nearer than row level - 1; for example, level 1 is about -2.0
            // yards. Level 0 stays 0.
            levelThresholds[level] = ROW_DISTANCE[level - 1] - (25 << 15);
        }
    }

    static int panOffset(int pan16) {
        return pan16 >> 16;
    }

    static int tileSprite(int type) {
        return type < 9 ? TEXTURES[type] : 5;
    }

    static ImageCache imageCache = new ImageCache();
    static String[] imageSets = {"park", "coast", "pines"};
    static int imageSetIndex;
    static int[][] arcPoints = new int[129][2];

    static int arcHeightFor(int dist) {
        return dist * 3 / 4;
    }

    static int arcApexIndex;

    static int getDistance(int[] a, int[] b) {
        return distanceBetween(a, b) >> 16;
    }

    static short[] gridHeight = new short[400];
    static int[] gridWater = new int[400];
    static int[] gridX = new int[400];
    static int[] gridY = new int[400];
    static int[] gridColors = new int[400];

    /** Colours of the green mesh: water blue, the grass lit by its slope. */
    static void buildGrid() {
        for (int i = 0; i < 390; i++) {
            // Slope to the entry 10 further on. The last 10 entries keep the colour they had.
            int slope = gridHeight[i + 10] - gridHeight[i];
            // The green channel runs 0x80 to 0xC8: lighter uphill up to +24, darker downhill down
            // to -48.
            int g = 0xB0 + (slope > 24 ? 24 : slope < -48 ? -48 : slope);
            gridColors[i] = gridWater[i] == 1 ? 0x2060D0 : 0x200030 | g << 8;
        }
    }

    static int ballScreenX;
    static int ballScreenY;
    static boolean hintsEnabled = true;
    static boolean hintsForced;

    /** HUD elements are always shown in this game. */
    static boolean isShown(Object hudElement) {
        return true;
    }

    static Object hudPanel;
    static boolean overlayActive;
    static boolean showCornerWidget;
    static SpriteAnimator cornerWidget;

    static boolean isDrawReady() {
        return showCornerWidget;
    }

    static SpriteAnimator overviewAnimator;

    // ---- Course map view and minimap

    static int[] scrollPos = new int[2];
    static int scrollTargetX;
    static int scrollTargetY;
    static boolean scrollPending;

    /** Moves the map towards the scroll target. */
    static void scrollView(boolean b) {
        // Moves an eighth of the remaining way each call.
        scrollPos[0] += (scrollTargetX - scrollPos[0]) >> 3;
        scrollPos[1] += (scrollTargetY - scrollPos[1]) >> 3;
        setCameraPosition();
    }

    /** Screen x to a map offset from the middle of the view. */
    static int screenToMapX(int px) {
        // 22 px per tile of 16 map units, around the screen centre (120, 200). For example, px 142
        // gives 16, one tile to the right.
        return (px - 120) * 16 / 22;
    }

    static int screenToMapY(int px) {
        return (px - 200) * 16 / 22;
    }

    static int toMapUnits(int x16) {
        return x16 >> 16;
    }

    static int mapToScreenX(int mapPx) {
        return (int) ((long) mapPx * 22 / 16);
    }

    static int mapToScreenY(int mapPx) {
        return (int) ((long) mapPx * 22 / 16);
    }

    static int scaleX(int x16) {
        return mapToScreenX(x16 >> 16);
    }

    static int scaleY(int y16) {
        return mapToScreenY(y16 >> 16);
    }

    static int tileX;
    static int tileY;
    static int tileOffsetX;
    static int tileOffsetY;

    static int tileToPixel(int tiles) {
        return tiles * 22;
    }

    static int viewX;
    static int viewY;

    /** A 22x22 map tile in the colour of its terrain. */
    static void drawTile(Graphics g, int cellIndex, int x, int y) {
        // Fill colours sit at even entries; the cell code must be 0 to 8 or 23.
        g.setColor(mapPalette[cells[cellIndex] << 1]);
        g.fillRect(x, y, 22, 22);
    }

    static int objectRenderMode = 1;
    static boolean fixedView;
    static boolean introActive;
    static SpriteAnimator decoration;
    static int[] decorationPos = new int[2];
    static int[] decorationVel = new int[2];
    static int labelBlink;
    static boolean dragActive;
    static boolean dragging;
    static int dragPointer;

    static void resetDrag(boolean b) {
        dragActive = dragging = scrollPending = false;
        dragPointer = -1;
    }

    static int barPos;
    static int barState;
    static int barTimer;

    static int barStep() {
        return 12;
    }

    static int barMax() {
        return 240 + mapWidth;
    }

    /** Slides the minimap of the 3D view in, keeps it a moment, slides it out. */
    static void updateMapPos() {
        // Slides in 12 px per call to 238, holds for 6 calls, slides out to barMax (its own width
        // past the right edge), then stops. For example, with width 60 it goes from 300 to 238 in
        // 6 calls.
        if (barState == 1 && (barPos -= barStep()) < 238) {
            barPos = 238;
            barState = 2;
            barTimer = 6;
        } else if (barState == 2 && --barTimer <= 0) {
            barState = 3;
        } else if (barState == 3 && (barPos += barStep()) > barMax()) {
            barPos = barMax();
            barState = 0;
        }
    }

    static Image mapImage;
    static int mapWidth;
    static int mapHeight;
    static int mapScale;
    static int mapRatio;
    // fill and edge colour per terrain code (F r W B G f R T t, then out of bounds at 23)
    static int[] mapPalette = new int[48];

    static {
        // Fill and edge pairs for codes 0 to 8; entries 18 to 45 stay 0.
        int[] colours = {0xFF3CB44B, 0xFF2E8B3A, 0xFF2E7D32, 0xFF256628, 0xFF2060D0, 0xFF1A4FA8,
            0xFFE8D7A0, 0xFFC8B67E, 0xFF6BE36B, 0xFFFFFFFF, 0xFF55C85A, 0xFF44A848,
            0xFF1F5A22, 0xFF18461A, 0xFF0E3B12, 0xFF0A2C0D, 0xFF7BD67B, 0xFF5FB85F};
        System.arraycopy(colours, 0, mapPalette, 0, colours.length);
        // Code 23 (outside the course) uses entries 46 and 47.
        mapPalette[46] = mapPalette[47] = 0xFF1E3020;
    }

    static int mapStartX;
    static int mapStartY;
    static int mapGoalY;
    static int mapGoalSpan;
    static int mapViewHalfWidth;
    static int mapViewHalfHeight;
    static int mapLabelMode;
    static int mapLabelX;

    /** The minimap is new: it slides in. */
    static void finishMap() {
        barPos = barMax();
        barState = 1;
    }

    static MinimapView mapView = new MinimapView(0, 0, 0, 0, 0);
    static int barX;
    static int barY;
    static int barWidth;
    static int scaleTargetX;
    static int scaleBaseY;
    static int scaleMarks;
    static int markSpacing;
    static int[] markColors = {0xFFFFFF, 0xFFFF80, 0xFFE060, 0xFFC040, 0xFFA020, 0xFF8000, 0xFF6000, 0xFF4000};
    static int teeMarkerY;
    static boolean scrollDirty;
    static boolean showDistance;
    static int scaleX;

    // ---- Animated message text (SceneRenderer glyphs)

    /** Starts a message flying in with transition in, held holdFrames, flying out with transition out. */
    static void showMessage(String text, int x, int y, int anchor, int in, int out, int holdFrames) {
        glyphCount = 0;
        secondaryTextStart = -1;
        Font f = primaryTextFont;
        int line = 0;
        int start = 0;
        // <= lets a trailing line break make an empty last line; empty text still lays out one
        // line.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // From the second line on, the secondary font is used if there is one;
            // secondaryTextStart marks its first glyph.
            if (line > 0 && secondaryTextFont != null) {
                secondaryTextStart = glyphCount;
                f = secondaryTextFont;
            }
            SceneRenderer.drawString(text.substring(start, end), x, y + line * f.frameHeight(0, 0), anchor, f);
            line++;
            start = end + 1;
        }
        inScene = in;
        outScene = out;
        messageTimer = holdFrames;
        colorFrame = 0;
        pendingMessage = text;
        messageState = 0;
    }

    static int messageState = 4;
    static int inScene;
    static int outScene;
    static int messageTimer;
    static int colorFrame;
    static int colorCount;
    static int[] textColors = new int[8];
    static String pendingMessage;
    static int glyphCount;
    static int[] glyphX = new int[128];
    static int[] glyphY = new int[128];
    static int[] glyphTargetX = new int[128];
    static int[] glyphTargetY = new int[128];
    static int[] glyphCodes = new int[128];
    static int[] glyphState = new int[128];
    static int[] glyphVelX = new int[128];
    static int[] glyphVelY = new int[128];
    static int[] glyphAccX = new int[128];
    static int[] glyphAccY = new int[128];
    static int particleTime;
    static int particleTimeLimit;
    static int particleSettleTime;

    /** Moves the glyphs a frame towards their targets; true once the transition is over. */
    static boolean isSceneDone() {
        // Adds 2000 per call. Glyphs close a quarter of the gap each call and snap into place from
        // particleSettleTime.
        particleTime += 2000;
        for (int i = 0; i < glyphCount; i++) {
            if (particleTime >= particleSettleTime) {
                glyphX[i] = glyphTargetX[i];
                glyphY[i] = glyphTargetY[i];
                glyphState[i] = 0;
            } else {
                glyphX[i] += (glyphTargetX[i] - glyphX[i]) >> 2;
                glyphY[i] += (glyphTargetY[i] - glyphY[i]) >> 2;
            }
        }
        return particleTime >= particleTimeLimit;
    }

    static Font primaryTextFont;
    static Font secondaryTextFont;
    static int secondaryTextColor;
    static int secondaryTextStart = -1;
    static boolean textEffectsEnabled;
    static int textOverlayMode;

    // ---- Dialogue panel and menus

    static int menuScreen = -1;

    private static int panelTimeout;
    private static boolean panelAutoClose;

    /** Opens the panel GameScreens.paintPanel draws; y's low 16 bits are its centre. */
    static void showDialog(String text, String caption, int value, int y, int type, boolean autoClose, int timeout) {
        panelText = text;
        panelCaption = caption;
        panelValue = value;
        panelY = y & 0xFFFF;
        panelType = type;
        panelTextX = 120;
        panelAutoClose = autoClose;
        panelTimeout = timeout;
        panelCaptionLines = caption == null ? null : fontSmall.wrap(caption, 230, 0);
        // wrap()[0] is the line count.
        int lines = text == null ? 0 : fontSmall.wrap(text, 230, 0)[0];
        // Type 0 is 30 px tall and type 4 is 80. Other types grow with the line count, with 4 px
        // between lines, plus 16 px, or 36 px with a caption.
        panelHeight = type == 0 ? 30 : type == 4 ? 80 : lines * (fontSmall.getHeight() + 4) + (caption == null ? 16 : 36);
        panelWidth = panelTick = 0;
        // 1 means opening. updatePanel then runs it through 2 (open), 3 (closing), 4 (closed) and
        // 0 (idle).
        promptState = 1;
    }

    static void setDialogTimeout(int ticks, int k) {
        panelTimeout = ticks;
    }

    /** A key closes a panel that waits for one; true if it did. */
    static boolean closePanel() {
        // A key closes the panel only after 5 ticks open, so a key in the first frames does not
        // close it. Auto-closing panels ignore keys.
        if (promptState == 2 && !panelAutoClose && panelTick > 5) {
            promptState = 3;
            return true;
        }
        return false;
    }

    /** The panel opens, waits for its timeout (or a key), closes; 4 lasts one frame. */
    static void updatePanel() {
        // 60 px per call, so the panel is open in 4 calls.
        if (promptState == 1 && (panelWidth += 60) >= 240) {
            panelWidth = 240;
            promptState = 2;
        } else if (promptState == 2 && ++panelTick >= panelTimeout) {
            promptState = 3;
        } else if (promptState == 3 && (panelWidth -= 60) <= 0) {
            panelWidth = 0;
            promptState = 4;
        } else if (promptState == 4) {
            promptState = 0;
        }
    }

    static int promptState;
    static int panelType;
    static String panelText;
    static short[] panelTextLines;
    static int panelTextX;
    static String panelCaption;
    static short[] panelCaptionLines;
    static int panelValue;
    static int panelY;
    static int panelHeight;
    static int panelWidth;
    static int panelTick;

    static void closeMenus() {
        // A panel that is already closing or closed is left alone.
        if (promptState == 1 || promptState == 2) {
            promptState = 3;
        }
    }

    /** Menu cue n (7 confirm, 9 back): the click of the menus. */
    static void playMenuCue(int n) {
        playSoundId(15, 1);
    }

    static int splashState;
    static boolean inGame;
    static boolean paused;
    static boolean running;
    static boolean menuVisible;

    /** The round is shown again from scratch after the pause menu. */
    static void prepareResume() {
        backdropDrawn = sceneReady = statusDrawn = false;
        redrawAll = true;
    }

    static void resumeGame() {
        hudDirty = sceneDirty = overlayDirty = true;
    }

    static int resumeMode;

    static void setHoldTime(int t) {
        holdTime = t;
    }

    /** Leaves the round for the main menu. */
    static void exitGame(boolean toMenu) {
        phase = 0;
        inGame = false;
        stopSound();
        musicRestart = true;
        ActionHandler.openMenu(16, true);
    }

    static boolean quitRequested;
    static boolean quietClose;
    static int actionId;
    static int selection;
    static int selectionCount;
    static int subSelection;
    static int focusRow;
    static int scrollTop;
    static int page;
    static int storePage;
    static int menuIndex;
    static int boxWidth;
    static int boxHeight = -1;
    static int boxCenterY;
    static int boxTop;
    static int lastBoxWidth;
    static int lastBoxHeight;
    static boolean closing;

    /** Animated value slots: 2 the dialog box width, 3 its height; they take their value at once. */
    static void setLayer(int slot, int value, int mode, int time) {
        if (slot == 2) {
            boxWidth = value;
        } else if (slot == 3) {
            boxHeight = value;
        }
    }

    static boolean hasSubtitle;
    static int subtitleHeight;
    static String screenTitle;
    static String screenFooter;
    static String tutorialTitle;
    static int tutorialPage;
    static int tutorialState;
    static int[][] tutorialTextPos = {{120, 120, 3}, {120, 120, 3}, {120, 100, 3}, {120, 100, 3}, {120, 100, 3},
        {120, 250, 3}, {120, 200, 3}};
    static int meterStyle;
    static int arrowHint = 1;
    static SpriteAnimator cursor;
    static String loadingTip;
    static int tipIndex;
    static short[] tipLines;
    static int loadProgress = -1;
    static String helpText;
    static short[] helpLines;
    static int helpLinesPerPage;
    static int helpOffset;
    static int helpPage;
    static int helpPages;
    static int arrowFrame;
    static int arrowHighlight;
    static boolean blinkEnabled;
    static int blinkTimer;
    static int marqueeOffset;

    /** The news row's marquee: without a news service the row is hidden and never scrolls. */
    static void setMarqueeWidth(int px) {
    }

    static boolean newsAvailable;
    static boolean newsSeen;

    // rows of the main menu (16), the pause menu (6) and the options (18) as text ids
    static final int[] MAIN_MENU = {8, 9, 10, 11, 12, 15, 16, 13, 14};
    static final int[] PAUSE_MENU = {47, 48, 49, 50, 51};
    static final int[] OPTIONS_MENU = {55, 52, 56, 57, 59};

    static int optionLabel(int idx) {
        // Menu 16 is the main menu, 6 the pause menu, and any other screen the options.
        return (menuScreen == 16 ? MAIN_MENU : menuScreen == 6 ? PAUSE_MENU : OPTIONS_MENU)[idx];
    }

    /** No entry of this game is locked. */
    static boolean optionLocked(int idx) {
        return false;
    }

    /** The news row without news, "More games" without the notifier's service. */
    static boolean isOptionHidden(int idx) {
        int label = optionLabel(idx);
        return label == 13 && !newsAvailable || label == 14 && !Notifier.hasNews();
    }

    static int[][] optionRanges = {{66, 67}, {53, 54}, {-1, -1}, {-1, -1}, {-1, -1}};
    static int[] optionValues = {66, 53, -1, -1, -1};

    /** The options as the sound player and the save see them. */
    static void applySettings() {
        // optionValues holds text ids from optionRanges: 66/67 for sound, 53/54 for vibration.
        volumeLevel = soundOn ? 1 : 0;
        optionValues[0] = soundOn ? 66 : 67;
        optionValues[1] = vibrationOn ? 53 : 54;
        vibrationOff = !vibrationOn;
        if (!soundOn) {
            stopSound();
        }
    }

    static boolean settingsDirty;
    static int[][] itemLabels = new int[3][];
    static int[][] altItemLabels = itemLabels;
    static int[] leftLabels = {0, 0, 0, 0};
    static int[] rightLabels = {1, 1, 1, 1};

    private static final int[] PRICES = {100, 300, 600, 1000, 1600, 2500};

    static int itemPrice(int item) {
        return PRICES[item];
    }

    static int pendingPrice;

    /** The first-run purchase message is still shown. */
    static boolean tutorialPending() {
        return firstRun && promptState != 0 && promptState != 4;
    }

    static void finishTutorial() {
        promptState = 0;
    }

    static int courseIndex;
    static int[] courseTheme = new int[4];

    static int courseType(int course) {
        return courseTypes[course];
    }

    static int currentCourse;
    static int selectedItem;
    static int selectedLevel;

    /** A round of the course was won at that level. */
    static boolean isCleared(int course, int level) {
        for (int i = 0; i < 4; i++) {
            // challengeDone has 16 entries per level, 4 per course and one per round. For example,
            // level 2, course 1, round 3 is index 39; the 48 entries cover levels 0 to 2.
            if (challengeDone[(level << 4) + (course << 2) + i] == 1) {
                return true;
            }
        }
        return false;
    }

    static int gameMode;
    static int courseSelectMode;
    static int[] holeCourses = new int[18];
    static int selectedCourse;
    static int loadStep;

    // ---- Scores

    static int[][] holeScores = new int[2][18];
    static int[] totalScores = new int[2];
    static int[] earnings = new int[2];

    /** Scorecard of a quick round: strokes against par hole by hole and the total. */
    static void drawScorecard(Graphics g) {
        fontTitle.setPalette(0);
        fontTitle.drawString(g, text(351), 120, 23, 3);
        // The box is 40 px plus 22 per hole. Rows start at y 62, and the total row is at 62 + 22 x
        // holes.
        drawBox(g, 10, 50, 220, 40 + 22 * roundHoles);
        int y = drawHoleRows(g, 0, 62);
        fontMain.setPalette(0);
        fontMain.drawString(g, text(90), 30, y, 20);
        fontMain.drawString(g, formatScore(totalScores[0]), 210, y, 24);
    }

    /** Results of a career round: the scorecard, the prize money of the round and the coins. */
    static void drawResults(Graphics g) {
        drawScorecard(g);
        // 38 px below the total row.
        int y = 100 + 22 * roundHoles;
        fontMain.setPalette(earnings[0] < 0 ? 3 : 0);
        fontMain.drawString(g, text(89), 30, y, 20);
        fontMain.drawString(g, formatMoney(earnings[0]), 210, y, 24);
        fontMain.setPalette(0);
        fontMain.drawString(g, text(326), 30, y + 22, 20);
        fontMain.drawString(g, formatMoney(coins), 210, y + 22, 24);
    }

    /** One row a hole of the round for a player from y; returns the y below them. */
    private static int drawHoleRows(Graphics g, int player, int y) {
        for (int i = 0; i < roundHoles; i++) {
            int score = holeScores[player][i];
            fontMain.setPalette(0);
            fontMain.drawString(g, text(28 + holeSlot(i)), 30, y, 20);
            fontMain.drawString(g, new StringBuffer().append(text(153)).append(' ').append(getPar(i)).toString(), 120, y, 17);
            fontMain.setPalette(score < 0 ? 2 : score > 0 ? 3 : 0);
            fontMain.drawString(g, formatScore(score), 210, y, 24);
            y += 22;
        }
        return y;
    }

    /** State 41: the strokes of a holed ball go on the card, then the hole result (52) or the next shot (19). */
    static void updateScoreboard() {
        for (int p = 0; p < 2; p++) {
            // Absent golfers (state 4) get no score. Scores are strokes against par, the way
            // formatScore prints them.
            if (isPlayerDone(p) && playerState(p) != 4) {
                holeScores[p][holeIndex] = playerResult[p];
            }
            totalScores[p] = 0;
            // Totals are summed again over holes 0 to holeIndex each time.
            for (int i = 0; i <= holeIndex; i++) {
                totalScores[p] += holeScores[p][i];
            }
        }
        if (isPlayerDone(currentPlayer)) {
            if (isHeld(currentPlayer)) {
                // records[1] counts holes in one and records[2] holes at -1 (one under par), for
                // the local golfer only.
                records[1] += strokes == 1 ? 1 : 0;
                records[2] += playerResult[currentPlayer] == -1 ? 1 : 0;
            }
            ballTimer = -1;
            setNextState(52);
        } else {
            setNextState(19);
        }
    }

    static byte[] playerResult = new byte[2];
    static int[] slotFlags = new int[2];
    static int holeBonus;
    static int parStreak;
    static int birdieStreak;
    static int eagleStreak;
    static int matchCounter;
    static int bonusCounter;
    static int penaltyCounter;
    static byte[] achievements = new byte[26];
    static boolean achievementsDirty;
    static boolean challengeActive;
    static byte[] challengeDone = new byte[48];
    static int[] records = new int[9];
    static int[][] bestTimes = new int[2][4];
    static int sessionCoins;

    // ---- The round

    /** Starts round selectedItem of currentCourse at selectedLevel: the golfers on the first tee. */
    static void startRound() {
        // round holds the label, the first hole (0-based) and the hole count.
        int[] round = rounds[currentCourse][selectedItem];
        roundStart = round[1];
        roundHoles = round[2];
        selectedCourse = currentCourse;
        for (int i = 0; i < 18; i++) {
            holeCourses[i] = currentCourse;
            holeScores[0][i] = holeScores[1][i] = 0;
        }
        difficulty = (byte) selectedLevel;
        assistLevel = skillLevel = selectedLevel;
        GameScreens.assignSlot(0, 0);
        // Course types 2 and 4 bring an opponent into slot 1; -1 leaves that slot out of the
        // round.
        slotOrder[1] = courseType(currentCourse) == 2 || courseType(currentCourse) == 4 ? 1 : -1;
        if (slotOrder[1] == 1) {
            GameScreens.assignSlot(1, 3);
        }
        totalScores[0] = totalScores[1] = earnings[0] = earnings[1] = 0;
        parStreak = birdieStreak = eagleStreak = holeBonus = 0;
        holeIndex = 0;
        phase = 4;
        inGame = false;
        currentMusic = -1;
        stopSound();
        beginHole();
    }

    /** Hole holeIndex of the round: both balls on the tee, then the hole intro. */
    static void beginHole() {
        // readCourses counts holes from 1.
        readCourses(currentCourse, roundStart + holeIndex + 1);
        for (int p = 0; p < 2; p++) {
            savedBallX[p] = startPos[0];
            savedBallY[p] = startPos[1];
            savedStrokes[p] = 0;
            // An absent golfer starts as done, so nextTurn never picks it.
            slotFlags[p] = slotOrder[p] < 0 ? 0xF0000000 : 0;
        }
        currentPlayer = strokes = 0;
        playerId = playerCharacter;
        GolfGame.selectClub(clubFor(getDistance(ballPos, cupPos)));
        // Setting this to null makes updateHoleIntro build the overview again.
        courseSprites = null;
        GolfGame.startHole(true);
        setNextState(14);
    }

    /** State 19: the hole's prize is paid, then the golfer farthest from the cup plays, or the next hole or the round's end. */
    static void nextTurn() {
        if (holeBonus != 0) {
            earnings[0] += holeBonus;
            if (gameMode == 2) {
                // Career coins (gameMode 2) never go below 0, while sessionCoins takes the bonus
                // as it is.
                coins = coins + holeBonus < 0 ? 0 : coins + holeBonus;
                sessionCoins += holeBonus;
                records[6] = coins;
            }
            holeBonus = 0;
        }
        set(ballPos, ballFlightPos[0], ballFlightPos[1], heightAt(ballFlightPos[0], ballFlightPos[1]));
        ActionHandler.showControls(false);
        GolfGame.saveBallState(currentPlayer);
        int next = -1;
        long farthest = -1;
        for (int p = 0; p < 2; p++) {
            // Shifting >> 8 before squaring keeps the sum inside a long: 2^23 squared is 2^46.
            long dx = (savedBallX[p] - cupPos[0]) >> 8;
            long dy = (savedBallY[p] - cupPos[1]) >> 8;
            // The farthest golfer plays first. On a tie golfer 0 plays, because only a strictly
            // larger distance replaces the choice.
            if (!isPlayerDone(p) && playerState(p) != 4 && dx * dx + dy * dy > farthest) {
                farthest = dx * dx + dy * dy;
                next = p;
            }
        }
        if (next < 0) {
            if (++holeIndex < roundHoles) {
                beginHole();
            } else {
                // Steps back to the last hole played, so holeIndex stays inside the round for the
                // results.
                holeIndex--;
                setNextState(16);
            }
            return;
        }
        boolean handOver = next != currentPlayer;
        currentPlayer = next;
        playerId = isHeld(next) ? playerCharacter : slotCharacter[next];
        GolfGame.restoreBallState(next);
        copyVec(aimPos, cupPos);
        aimChanged = true;
        GolfGame.selectClub(isOnGreen(ballPos) ? 9 : clubFor(getDistance(ballPos, cupPos)));
        GolfGame.startHole(true);
        // The CPU plays from state 30. A change of golfer goes through state 56, which isBusy ends
        // once the panel reaches state 4; the same golfer goes straight to state 0.
        setNextState(!isHeld(next) ? 30 : handOver ? 56 : 0);
    }

    /** State 30: the CPU golfer aims at the cup, picks club and power, then swings. */
    static void updateSwing() {
        if (stateTimer == 1) {
            planShot();
        } else if (stateTimer > 30) {
            setGolferPose(0);
            setNextState(2);
        }
    }

    /** The CPU's shot: the club for the distance and the power whose simulated ball stops nearest the target. */
    private static void planShot() {
        int yards = getDistance(ballPos, cupPos);
        int club = isOnGreen(ballPos) ? 9 : clubFor(yards);
        GolfGame.selectClub(club);
        int angle = angleTo(cupPos[0] - ballPos[0], cupPos[1] - ballPos[1]);
        // The aim point is reach yards along the angle. cos in the 4096 scale times yards in
        // 16.16, at 2 map units per yard, needs >> 11. For example, 100 yards at angle 0 gives 200
        // << 16.
        int reach = yards < maxDistanceFor(club) ? yards : maxDistanceFor(club);
        set(aimPos, ballPos[0] + (int) ((long) cos(angle) * (reach << 16) >> 11),
                ballPos[1] - (int) ((long) sin(angle) * (reach << 16) >> 11), 0);
        aimAngle = angle;
        int best = clubPowerPercent(club);
        long nearest = Long.MAX_VALUE;
        // Tries speeds 4, 6, and so on up to the club's power percent. The first speed that holes
        // out wins; out of bounds and water are skipped.
        for (int speed = 4; speed <= clubPowerPercent(club); speed += 2) {
            int result = simulateShot(clubMode(club), club, speed, ballPos, angle, true, false, false, true, false, false, 6553);
            if (result == 3) {
                best = speed;
                break;
            } else if (result != 0) {
                continue;
            }
            long dx = (ballSimPos[0] - aimPos[0]) >> 8;
            long dy = (ballSimPos[1] - aimPos[1]) >> 8;
            if (dx * dx + dy * dy < nearest) {
                nearest = dx * dx + dy * dy;
                best = speed;
            }
        }
        // the opponent misses in direction and length, less with more skill and on a harder level
        int miss = 16 + (9 - playerSkill(currentPlayer)) * 8 - selectedLevel * 4;
        // For example, skill 9 on level 2 gives miss 8, and skill 0 on level 0 gives 88. That puts
        // the power off by up to 88/600 (about 15%) and the angle by up to 88 of 4096 units (about
        // 7.7 degrees).
        best += best * randomRange(-miss, miss) / 600;
        accuracy = 0;
        power = best << 16;
        shotRating = 0;
        spinEnabled = false;
        // The real shot, with the random angle added; its path is the one that is played.
        shotResult = simulateShot(clubMode(club), club, best, ballPos, angle + randomRange(-miss, miss), true, false,
                false, true, true, false, 6553);
    }

    // ---- Players

    static int currentPlayer;
    static int playerCount = 4;

    /** The golfer is the local human (slot character 0); else the CPU plays. */
    static boolean isHeld(int player) {
        return slotCharacter[player] == 0;
    }

    static boolean isPlayerDone(int player) {
        return (slotFlags[player] & 0xF0000000) != 0;
    }

    /** 4 = the golfer is not in this round. */
    static int playerState(int player) {
        return slotOrder[player] < 0 ? 4 : 0;
    }

    static String playerName(int player) {
        return isHeld(player) ? text(21 + playerCharacter) : text(421);
    }

    /** Skill 0..9 of a golfer: its accuracy stat. */
    static int playerSkill(int player) {
        // For example, accuracy 15 gives 7, and 20 gives 10, which is capped to 9.
        int skill = accuracyStat(slotStats[player]) / 2;
        return skill > 9 ? 9 : skill;
    }

    static int playerId;
    static int[] playerStyle = {0, 1, 0, 1};
    static int[] playerColors = {0x2060C0, 0xC03030, 0x208020, 0x806020};
    static byte playerCharacter;
    static SpriteAnimator[] golferAnimators = new SpriteAnimator[2];
    static Golfer[] golfers = new Golfer[2];

    static {
        for (int i = 0; i < 2; i++) {
            golfers[i] = new Golfer();
            golferAnimators[i] = golfers[i].animator;
        }
    }

    static int[] slotCharacter = new int[4];
    static int[] slotOrder = new int[4];
    static int[] slotSprite = new int[4];
    static int[] slotStats = new int[4];
    static int activeSlot;
    // stats words (power, accuracy, spin, putting; 0..20 each): golfers 0 and 1, then the CPU opponents
    // 1..5 of each level at [charIdx - 1 + level * 5] (the opponent of a match is charIdx 3)
    static int[] characterStats = {
        stats(11, 9, 8, 9), stats(9, 11, 10, 10), stats(7, 7, 6, 6), stats(8, 8, 7, 7), stats(8, 9, 7, 7),
        stats(10, 10, 9, 9), stats(11, 10, 9, 10), stats(11, 11, 10, 10), stats(12, 11, 10, 11), stats(12, 12, 11, 11),
        stats(14, 14, 12, 13), stats(15, 14, 13, 13), stats(15, 15, 13, 14), stats(16, 15, 14, 14), stats(16, 16, 14, 15)
    };
    // career golfers (table 2) and the opponents of course type 4 (three per level)
    static int[] specialStats = {
        stats(8, 7, 7, 7), stats(7, 8, 8, 8), stats(12, 12, 11, 11),
        stats(13, 13, 12, 12), stats(14, 14, 13, 13), stats(15, 15, 14, 14),
        stats(16, 16, 15, 15), stats(17, 17, 16, 16), stats(18, 18, 17, 17)
    };

    private static int stats(int a, int b, int c, int d) {
        // 8 bits each, with power in the highest byte: stats(11, 9, 8, 9) is 0x0B090809.
        return a << 24 | b << 16 | c << 8 | d;
    }

    static int[] skillBits = new int[playerCount * 2];

    /** Sets 3-bit field `field` of a word. */
    static int setBits(int word, int field, int value) {
        // Field 2 is bits 6 to 8; value is cut to 3 bits.
        return word & ~(7 << 3 * field) | (value & 7) << 3 * field;
    }

    /** Stats word of golfer character (1-based) from table 0 (golfers) or 2 (career golfers). */
    static int statsFor(int character, int table) {
        return (table == 0 ? characterStats : specialStats)[character - 1];
    }

    static int powerStat(int stats) {
        return stats >> 24 & 255;
    }

    static int accuracyStat(int stats) {
        return stats >> 16 & 255;
    }

    static int spinStat(int stats) {
        return stats >> 8 & 255;
    }

    static int puttingStat(int stats) {
        return stats & 255;
    }

    static int toPercent(int stat) {
        // 5 percent per point; 20 and above give 100.
        return stat > 20 ? 100 : stat * 5;
    }

    static int customStats;
    static int customStatsBase = stats(8, 7, 7, 7);
    static int equipmentStats;
    static byte[] itemsOwned = new byte[18];
    static byte[] itemsEquipped = new byte[18];
    static byte[] tierUnlocked = new byte[15];
    static byte[] partyUnlocked = {1, 1, 0, 0};
    static byte[] courseUnlocked = {1, 1, 0, 0};
    static byte[] levelUnlocked = new byte[12];
    static int[] unlockBits = new int[2];

    // ---- Save data and settings

    static boolean firstRun = true;
    static int coins;
    static boolean vibrationOn = true;
    static boolean vibrationOff;
    static int volumeLevel = 1;
    static boolean leftHanded;
    static byte[] modeStarted = new byte[2];
    static byte[] modeCleared = new byte[2];
    static int[][] saveBlocks = new int[2][182];
    static int[][] tourScores = new int[2][18 * playerCount];
    static boolean gameCompleted;
    static boolean keepProgress;
    static int gamesPlayed;
    static int bestScore;
    static int totalShots;
    static int[] playerEarnings = new int[playerCount];
    static int[] playerWins = new int[playerCount];
    static int[] playerRounds = new int[playerCount];
    static int[][] clubStats = new int[playerCount][3];
    static byte[] saveBuffer;
    /**
     * Byte offsets of the save, each block ending where the next one starts. Per golfer there are
     * 4 bytes each of earnings, wins and rounds, and 12 of club stats. Then come 36 bytes of
     * stats, 2 of challenges, 364 for saveBlocks, 36 per golfer of tour scores and 1 for
     * completion. With playerCount 4 the save is 760 bytes.
     */
    static int selectedPlayerOffset = 100 + 3 * playerCount;
    static int moneyOffset = 101 + 3 * playerCount;
    static int earningsOffset = 105 + 3 * playerCount;
    static int winsOffset = 105 + 7 * playerCount;
    static int roundsOffset = 105 + 11 * playerCount;
    static int clubStatsOffset = 105 + 15 * playerCount;
    static int statsOffset = 105 + 27 * playerCount;
    static int challengeOffset = 141 + 27 * playerCount;
    static int saveBlocksOffset = 143 + 27 * playerCount;
    static int tourScoresOffset = 507 + 27 * playerCount;
    static int completedOffset = 507 + 63 * playerCount;
    static int saveSize = 508 + 63 * playerCount;

    static void writeShort(byte[] b, int off, int v) {
        // Big-endian; bits above the low 16 are dropped.
        b[off] = (byte) (v >> 8);
        b[off + 1] = (byte) v;
    }

    static void writeInt(byte[] b, int off, int v) {
        writeShort(b, off, v >> 16);
        writeShort(b, off + 2, v);
    }

    static int readShort(byte[] b, int off) {
        return (b[off] & 255) << 8 | b[off + 1] & 255;
    }

    static int readInt(byte[] b, int off) {
        // readShort gives 0 to 65535, and the shift restores the sign. For example, FF FF FF FE
        // reads as -2.
        return readShort(b, off) << 16 | readShort(b, off + 2);
    }

    /** The round is over (state 16): records, wins and unlocks, the card of the tour, all saved. */
    static void saveGame() {
        records[0]++;
        gamesPlayed++;
        playerRounds[playerCharacter]++;
        playerEarnings[playerCharacter] += earnings[0];
        // Lower totals are better, and the first round always sets the best score.
        if (gamesPlayed == 1 || totalScores[0] < bestScore) {
            bestScore = totalScores[0];
        }
        // Playing alone, a total at or under par wins; against the opponent, only a lower total
        // wins.
        boolean won = slotOrder[1] < 0 ? totalScores[0] <= 0 : totalScores[0] < totalScores[1];
        if (won) {
            playerWins[playerCharacter]++;
            challengeDone[(selectedLevel << 4) + (currentCourse << 2) + selectedItem] = 1;
            if (selectedLevel < 2) {
                // Each course has three levels, and a win opens the next level of the same course.
                levelUnlocked[currentCourse * 3 + selectedLevel + 1] = 1;
            }
            if (currentCourse < 2) {
                // A win on course 0 or 1 opens course 2 or 3.
                courseUnlocked[currentCourse + 2] = 1;
            }
            // Only a round covering all of the course's holes counts for its achievement.
            if (roundHoles == holeTotals[currentCourse]) {
                achievements[currentCourse] = 1;
            }
            gameCompleted = achievements[0] + achievements[1] + achievements[2] + achievements[3] == 4;
        }
        if (gameMode > 0) {
            for (int i = 0; i < roundHoles; i++) {
                // Player 0 goes in entries 0 to 17 and player 1 in 18 to 35, by hole of the
                // course.
                tourScores[gameMode - 1][holeSlot(i)] = holeScores[0][i];
                tourScores[gameMode - 1][18 + holeSlot(i)] = holeScores[1][i];
            }
        }
        ResultScreens.persistState(true);
    }

    /** Reads the save and sets what follows from it: options, the items of the career. */
    static void loadGame() {
        ResultScreens.persistState(false);
        soundOn = volumeLevel != 0;
        keepProgress = gameCompleted;
        for (int i = 0; i < 18; i++) {
            // The career items: owned in entries 42 to 59 and equipped in entries 60 to 77 of the
            // second block.
            itemsOwned[i] = (byte) saveBlocks[1][42 + i];
            itemsEquipped[i] = (byte) saveBlocks[1][60 + i];
        }
        ActionHandler.applyEquipment();
        applySettings();
    }

    static byte[][] progressFlags = new byte[3][];
    static Object[][] progressLayout = new Object[3][4];
    static int roundIndex;
    static int setupStep;

    // ---- Sound (tracks 0, 1 music, 2.. sound ids)

    static boolean soundOn = true;
    static Display display;

    static void playSoundId(int id, int loops) {
        // Tracks 0 and 1 are music, so sound ids start at track 2.
        MediaTrackPlayer.playTrack(loops, id + 2, 0);
    }

    static void playMusic(int track, boolean loop) {
        currentMusic = track;
        MediaTrackPlayer.playTrack(loop ? -1 : 1, track, 1);
    }

    static void stopSound() {
        MediaTrackPlayer.stopPlayer();
    }

    static int currentMusic = -1;
    static boolean musicPending;
    static boolean musicRestart;
    static boolean wedgeSoundFlag;

    // ---- Resources: a pack of entries (int count, int offset[count + 1], the bytes)

    private static byte[] pack;

    static void openResourceFile(String path) {
        try {
            InputStream in = GameState.class.getResourceAsStream(path);
            byte[] buffer = new byte[4096];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int n;
            // Reads the whole file into memory; read returns -1 at the end.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            pack = bytes.toByteArray();
        } catch (IOException e) {
            pack = null;
        }
    }

    /** Entry index of the open pack, null when empty; a sound's MIME type index goes to contentTypeIndex. */
    static byte[] readResource(int index) {
        // The header is the count, then count + 1 offsets. Entry i runs from offset i to offset i
        // + 1.
        int start = readInt(pack, 4 + index * 4);
        int length = readInt(pack, 8 + index * 4) - start;
        if (length <= 0) {
            return null;
        }
        byte[] data = new byte[length];
        System.arraycopy(pack, start, data, 0, length);
        contentTypeIndex = data[0] == 'M' ? readInt(pack, 0) - 2 : readInt(pack, 0) - 1;
        return data;
    }

    static String readString(int index) {
        byte[] data = readResource(index);
        try {
            return data == null ? "" : new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    static void closeResourceFile() {
        pack = null;
    }

    static int contentTypeIndex;
}
