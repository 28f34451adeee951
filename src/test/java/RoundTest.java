/*
 * Plays rounds through Play and forces their outcomes by writing GameState directly. It then runs
 * frames until the in-game state reaches a given value and checks scores, coins, achievements,
 * messages and which golfer plays. Each test starts on the main menu with an empty save. Two tests
 * build their own holes with Play.hole, whose legend maps F to cell 0 and G to cell 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Hole results, scores, the CPU opponent and the turns of a round. */
public class RoundTest {

    @Before
    public void game() throws Exception {
        Play.menu();
    }

    /** Frames until the in-game state is one of these. */
    private static void until(int a, int b) {
        // Runs at most 3000 frames, so a state that is never reached ends in a failing assertion
        // rather than an endless loop.
        for (int i = 0; i < 3000 && GameState.screen != a && GameState.screen != b; i++) {
            Play.frame();
        }
    }

    /** The local golfer holes out in strokes on the hole being played. */
    private static void holeOut(int strokes) {
        GameState.strokes = strokes;
        // The result is strokes minus par, so 3 strokes on the first hole of course 0, par 4 by
        // these tests, gives -1.
        GameState.playerResult[0] = (byte) (strokes - GameState.getPar(GameState.holeIndex));
        // ORs in the top four bits and keeps the rest of slot 0's flags. Two more frames after
        // state 52 let the result message be set.
        GameState.slotFlags[0] |= 0xF0000000;
        until(52, 52);
        Play.frames(2);
    }

    @Test
    public void theDebugMenuEndsTheHoleWithAHoleInOneAndIsNotOpenedOverTheOverview() throws Exception {
        Play.round(0);
        GameState.shotsPlayed = 1;
        GameState.debugKeys = true;
        // press passes the character code as a key, and debugKeys lets it through. '2' closes the
        // menu and ends the hole in one stroke, scored -3 on par 4.
        Play.press('0');
        assertTrue(GameState.debugMenu);
        Play.press('2');
        assertFalse(GameState.debugMenu);
        until(52, 52);
        Play.frames(2);
        assertEquals(GameState.text(117), GameState.pendingMessage);
        assertEquals(1, GameState.achievements[19 + GameState.playerCharacter]);
        until(14, 16);
        assertEquals(-3, GameState.holeScores[0][0]);
        assertEquals(1, GameState.holeIndex);
        until(14, 14);
        Play.press('0');
        assertFalse("no debug menu over the hole overview", GameState.debugMenu);
        Play.press(Play.FIRE);
        assertTrue("the round goes on", GameState.screen != 14);
        GameState.debugKeys = false;
    }

    @Test
    public void aBirdieInTheCareerPaysItsBonusAndStreaksAddToIt() throws Exception {
        Play.round(0);
        GameState.shotsPlayed = 1;
        GameState.gameMode = 2;
        GameState.coins = 0;
        holeOut(3);
        assertEquals(GameState.text(355), GameState.pendingMessage);
        assertEquals(1, GameState.achievements[13]);
        until(14, 16);
        assertEquals(400, GameState.coins);
        assertEquals(-1, GameState.totalScores[0]);

        // Skill level 2, a streak of 2 and no special hole make the second birdie pay 400 + 800
        // more, for 1600 in all.
        GameState.skillLevel = 2;
        GameState.birdieStreak = 2;
        GameState.specialHole = false;
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        holeOut(2);
        assertEquals(GameState.text(120), GameState.pendingMessage);
        until(14, 16);
        assertEquals(400 + 400 + 800, GameState.coins);
        assertEquals(-2, GameState.totalScores[0]);
        assertEquals(-1, GameState.holeScores[0][1]);
    }

    @Test
    public void aRoundEndsOnTheScorecardWithItsStrokes() throws Exception {
        Play.round(0);
        holeOut(5);
        until(14, 16);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        holeOut(3);
        // Course 0's round ends after these two holes, at +1 and then 0 on par 3, so the total and
        // records[0] are 1.
        for (int i = 0; i < 300 && GameState.menuScreen != 13; i++) {
            Play.frame();
        }
        assertEquals(13, GameState.menuScreen);
        assertEquals(1, GameState.holeScores[0][0]);
        assertEquals(0, GameState.holeScores[0][1]);
        assertEquals(1, GameState.totalScores[0]);
        assertEquals(1, GameState.records[0]);
        Play.press(Play.FIRE);
        assertEquals(16, GameState.menuScreen);
        assertEquals(0, GameState.phase);
    }

    @Test
    public void theFartherBallPlaysAndTheCpuSwingsByItself() throws Exception {
        Play.round(1);
        assertEquals(0, GameState.currentPlayer);
        Play.press(Play.FIRE);
        Play.frames(6);
        Play.press(Play.FIRE);
        Play.frames(14);
        Play.press(Play.FIRE);
        until(30, 30);
        assertEquals(1, GameState.currentPlayer);
        assertFalse(GameState.isHeld(GameState.currentPlayer));
        until(5, 5);
        assertEquals(1, GameState.strokes);
        until(56, 30);
        int human = GameState.getDistance(new int[] {GameState.savedBallX[0], GameState.savedBallY[0], 0}, GameState.cupPos);
        int cpu = GameState.getDistance(new int[] {GameState.savedBallX[1], GameState.savedBallY[1], 0}, GameState.cupPos);
        // The golfer farther from the cup plays next, and on equal distances the test expects slot
        // 1.
        assertEquals(human > cpu ? 0 : 1, GameState.currentPlayer);
    }

    @Test
    public void theCpuHitsTheGreenOfAShortHole() throws Exception {
        // Green rows 1 to 9 hold the cup at row 5, and the tee is on fairway at row 21, with '.'
        // cells down both edges.
        String[] rows = new String[24];
        for (int y = 0; y < 24; y++) {
            rows[y] = y >= 1 && y <= 9 ? ".GGGGGGGGGG." : ".FFFFFFFFFF.";
        }
        GameState.menuScreen = -1;
        GameState.phase = 4;
        GameState.currentCourse = 0;
        Play.hole("HOLE 1 par=3 size=12x24 tee=6,21 cup=6,5", rows, new Vector(), new Vector());
        // Slot 1 is made a CPU golfer with character 3 and the stats of characterStats[2], then
        // given the turn in state 30.
        GameState.slotOrder[1] = 1;
        GameState.slotCharacter[1] = 3;
        GameState.slotStats[1] = GameState.characterStats[2];
        GameState.currentPlayer = 1;
        GolfGame.startHole(true);
        GameState.setNextState(30);
        until(11, 9);
        // Cell 4 is G in Play.hole's legend, so the shot landed on the green.
        assertEquals(4, GameState.cellAt(GameState.ballFlightPos));
    }

    @Test
    public void theOverviewOfAHoleAcrossTheMapOpens() throws Exception {
        Play.round(0);
        String[] rows = new String[12];
        for (int y = 0; y < 12; y++) {
            rows[y] = "FFFFFFFFFFFFFFFFFFFFFFFF";
        }
        // The cup lies 17 cells across from the tee on a 24-wide map, and courseSprites is cleared
        // before overview state 14 is entered.
        Play.hole("HOLE 1 par=3 size=24x12 tee=3,6 cup=20,6", rows, new Vector(), new Vector());
        GameState.courseSprites = null;
        GameState.setNextState(14);
        until(14, 14);
        Play.frames(2);
        assertEquals(14, GameState.screen);
        // The overview stays open and draws no scale marks for this hole.
        assertEquals(0, GameState.scaleMarks);
    }
}
