import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The ball's flight, bounce and roll on holes made in the test, and the shot as a player plays it. */
public class ShotTest {

    /**
     * Points up the map from tee to cup on these holes; angle 0 sends the ball sideways into the
     * out-of-bounds edge.
     */
    private static final int NORTH = 1024;

    @Before
    public void game() throws Exception {
        Play.start(false);
    }

    /** 20 tiles wide, 80 long, fairway in a ring of rough; a row of water, and out of bounds at the sides. */
    private static void fairway(int wind, int windAngle) {
        String[] rows = new String[80];
        for (int y = 0; y < 80; y++) {
            // Rows 2 to 4 are water across; row 40 has fairway where the rough would be; '.' marks
            // two columns at each side.
            rows[y] = y >= 2 && y <= 4 ? "..WWWWWWWWWWWWWWWW.." : y == 40 ? "..rrrrrrrrrrrrrrrr..".replace('r', 'F') : "..rrFFFFFFFFFFFFrr..";
        }
        rows[5] = "..rrFFFFFFGGGGFFrr..";
        // Wind is given as angle then strength.
        Play.hole("HOLE 1 par=5 size=20x80 tee=10,76 cup=11,5.5 wind=" + windAngle + "," + wind, rows, new Vector(), new Vector());
    }

    private static int shot(int club, int speed, int angle) {
        int result = GameState.simulateShot(GameState.clubMode(club), club, speed, GameState.startPos, angle, true, false,
                false, true, false, false, 6553);
        // Packs the result and the distance: result 2 after 150 gives 2150. Dividing by 1000 gives
        // back the result only while the distance stays under 1000.
        return result * 1000 + GameState.getDistance(GameState.startPos, GameState.ballSimPos);
    }

    @Test
    public void moreSpeedAndLongerClubsGoFarther() {
        fairway(0, 0);
        int soft = shot(5, 40, NORTH);
        int full = shot(5, 80, NORTH);
        int driver = shot(0, 100, NORTH);
        assertTrue(soft + " < " + full, soft < full);
        assertTrue(full + " < " + driver, full < driver);
        assertTrue("the driver carries its 230 yards and rolls", driver > 230 && driver < 290);
    }

    @Test
    public void headwindShortensAndTailwindLengthens() {
        fairway(0, 0);
        int calm = shot(3, 88, NORTH);
        // With the shot going NORTH, wind from 270 is against it and from 90 behind it.
        fairway(15, 270);
        int against = shot(3, 88, NORTH);
        fairway(15, 90);
        int behind = shot(3, 88, NORTH);
        // A margin of 5, so a small change from the wind does not pass.
        assertTrue(against + " < " + calm, against < calm - 5);
        assertTrue(behind + " > " + calm, behind > calm + 5);
    }

    @Test
    public void waterOutOfBoundsAndTheCupEndTheShot() {
        fairway(0, 0);
        // Positions have 20 fraction bits: 35 << 19 is tile 17.5, a few rows short of the water on
        // rows 2 to 4.
        GameState.set(GameState.startPos, 10 << 20, 35 << 19, 0);
        assertEquals(2, shot(7, 72, NORTH) / 1000);
        assertEquals(1, shot(0, 100, 0) / 1000);
        String[] green = new String[20];
        for (int y = 0; y < 20; y++) {
            green[y] = "GGGGGGGGGGGGGGGGGGGG";
        }
        Play.hole("HOLE 1 par=3 size=20x20 tee=10,12 cup=10,10", green, new Vector(), new Vector());
        assertEquals(3, shot(9, 40, NORTH) / 1000);
        assertEquals(0, shot(9, 40, NORTH + 300) / 1000);
    }

    @Test
    public void aTreeStopsTheBall() {
        fairway(0, 0);
        int open = shot(9, 60, NORTH);
        Vector tree = new Vector();
        // A tree at tile 10,75, one tile ahead of the tee at 10,76 on the shot's line.
        tree.addElement(new int[] {10 << 20, 75 << 20, 0, 7, 3, 0, 0, 0, 0, 0, 0});
        Vector trunk = new Vector();
        trunk.addElement(new int[] {1, 3, 0, 40});
        String[] rows = new String[80];
        for (int y = 0; y < 80; y++) {
            rows[y] = "FFFFFFFFFFFFFFFFFFFF";
        }
        Play.hole("HOLE 1 par=5 size=20x80 tee=10,76 cup=11,5.5", rows, tree, trunk);
        int blocked = shot(9, 60, NORTH);
        assertTrue(blocked + " < " + open, blocked < 8 && open > 12);
    }

    @Test
    public void perfectPowerAndAccuracyRateTheShot() throws Exception {
        Play.round(0);
        Play.press(Play.FIRE);
        // Waits until the meter is within 2 << 16 (131072) of full power; there is no frame limit.
        while (Math.abs(GameState.meterValue - GameState.fullPower) > 2 << 16) {
            Play.frame();
        }
        Play.press(Play.FIRE);
        assertEquals(1, GameState.shotRating);
        // Needle within 65536 of the middle during the accuracy phase (holeState 6).
        while (GameState.holeState != 6 || Math.abs(GameState.meterValue) > 65536) {
            Play.frame();
        }
        Play.press(Play.FIRE);
        assertEquals(3, GameState.shotRating);
        while (GameState.screen != 5) {
            Play.frame();
        }
        assertEquals(1, GameState.strokes);
    }

    /** Start, power after 10 frames, accuracy with the needle in the middle. */
    private static void swing() {
        Play.press(Play.FIRE);
        Play.frames(10);
        Play.press(Play.FIRE);
        while (GameState.holeState != 6 || Math.abs(GameState.meterValue) > 65536) {
            Play.frame();
        }
        Play.press(Play.FIRE);
    }

    /** A swing from the first tee, spin that rolls the ball on, and fire once it is away if skip: where it comes to rest. */
    private static int[] driveFromTheTee(boolean skip) throws Exception {
        Play.round(0);
        swing();
        while (GameState.screen != 5) {
            Play.frame();
        }
        // At screen 5 the ball is in the air; UP and RIGHT set the spin.
        Play.press(Play.UP);
        Play.press(Play.RIGHT);
        if (skip) {
            Play.press(Play.FIRE);
        }
        while (GameState.screen != 11) {
            Play.frame();
        }
        return new int[] {GameState.ballFlightPos[0], GameState.ballFlightPos[1]};
    }

    @Test
    public void fireDuringTheFlightSkipsToWhereTheBallStops() throws Exception {
        // Both runs start from Play.start(false), so they play the same shot; the skip must end
        // where the full flight does.
        int[] flown = driveFromTheTee(false);
        int[] skipped = driveFromTheTee(true);
        assertEquals(flown[0], skipped[0]);
        assertEquals(flown[1], skipped[1]);
    }

    @Test
    public void waterCostsAPenaltyStrokeAndTheBallGoesBack() throws Exception {
        Play.round(0);
        int[] tee = {GameState.ballPos[0], GameState.ballPos[1], 0};
        // The cup sits 30 tiles up the map from the tee, straight ahead.
        GameState.set(GameState.cupPos, tee[0], tee[1] - (30 << 20), 0);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < GameState.courseWidth; x++) {
                // Four full-width rows, 8 to 11 tiles ahead of the tee, become water (2).
                GameState.cells[((tee[1] >> 20) - 8 - y) * GameState.courseWidth + x] = 2;
            }
        }
        swing();
        while (GameState.screen != 19) {
            Play.frame();
        }
        assertEquals(2, GameState.shotResult);
        assertEquals(2, GameState.strokes);
        // The ball goes back exactly to the tee it was struck from.
        assertEquals(tee[0], GameState.ballPos[0]);
        assertEquals(tee[1], GameState.ballPos[1]);
    }
}
