/*
 * Checks hole loading and terrain queries on GameState, and aiming on the first tee through the
 * Play helper, which starts the game before each test. Positions here are pixels over 16-pixel
 * tiles, shifted left by 16 bits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The holes read from courses.txt, the terrain, and aiming on the first tee. */
public class CourseTest {

    @Before
    public void game() throws Exception {
        Play.start(false);
    }

    /**
     * Terrain code at the centre pixel of a tile: tile (5, 4) samples pixel (88, 72).
     */
    private static int cell(int tileX, int tileY) {
        return GameState.terrainAt(tileX * 16 + 8, tileY * 16 + 8);
    }

    @Test
    public void aHoleHasTheCellsHeightsTeeCupAndParOfItsFile() {
        GameState.readCourses(0, 2);
        assertEquals(12, GameState.courseWidth);
        assertEquals(22, GameState.courseHeight);
        assertEquals(3, GameState.pars[0][1]);
        // 6 << 20 equals (6 * 16) << 16, and 11 << 19 equals (5.5 * 16) << 16.
        assertEquals(6 << 20, GameState.startPos[0]);
        assertEquals(19 << 20, GameState.startPos[1]);
        assertEquals(11 << 19, GameState.cupPos[1]);
        assertTrue(GameState.specialHole);
        assertEquals(4, cell(5, 4));
        assertEquals(2, cell(3, 11));
        assertEquals(8, cell(5, 18));
        assertEquals(23, cell(0, 0));
        assertNull(GameState.heights);
        assertEquals(3, GameState.entryCount);
        // The objects must be ordered by field 1, ascending; the next check finds the cup's entry
        // through firstObjectAtY.
        assertTrue(GameState.objects[0][1] <= GameState.objects[1][1] && GameState.objects[1][1] <= GameState.objects[2][1]);
        assertEquals(1, GameState.objects[GameState.firstObjectAtY(GameState.cupPos[1])][3]);
        assertEquals(1, GameState.colliders.length);

        GameState.readCourses(0, 1);
        // Hole 1 has a height map: heightAt takes shifted pixel coordinates and returns the height
        // in the same format, 10 at the centre of tile (2, 0).
        assertEquals(10 << 16, GameState.heightAt((2 * 16 + 8) << 16, 8 << 16));
        assertEquals(8 << 16, GameState.heightAt((12 * 16 + 8) << 16, (3 * 16 + 8) << 16));
    }

    @Test
    public void theTerrainGivesLiesHazardsAndTheGreen() {
        GameState.readCourses(0, 2);
        assertTrue(GameState.isOnGreen(GameState.cupPos));
        // Lie names are texts from id 92 on, indexed by getLieOf of a terrain code; a point at
        // negative x reads as out of bounds.
        assertEquals("Green", GameState.text(92 + GameState.getLieOf(GameState.cellAt(GameState.cupPos))));
        assertTrue(GameState.isHazard(cell(3, 11)));
        assertFalse(GameState.isHazard(cell(0, 0)));
        assertEquals("Out of bounds", GameState.text(92 + GameState.getLieOf(GameState.terrainAt(-5, 40))));
        assertEquals("Bunker", GameState.text(92 + GameState.getLieOf(cell(10, 4))));
    }

    @Test
    public void turningStopsAtTheEdgeAndTheDistanceAtTheClub() throws Exception {
        Play.round(0);
        assertEquals(0, GameState.screen);
        assertEquals(0, GameState.mode);
        // cupScreenX is the flag's screen x: holding left for 80 frames must move it right by more
        // than 100 pixels while aimOffset stops near -120.
        int flag = GameState.cupScreenX;
        Play.game.keyPressed(Play.LEFT);
        Play.frames(80);
        Play.game.keyReleased(Play.LEFT);
        Play.frame();
        assertTrue("within a turn step of the left edge", GameState.aimOffset <= -120 + 13);
        assertTrue("the flag turned with the ground", GameState.cupScreenX > flag + 100);
        int angle = GameState.aimAngle;
        Play.press(Play.LEFT);
        // At the edge, a further press leaves aimAngle unchanged.
        assertEquals(angle, GameState.aimAngle);

        Play.game.keyPressed(Play.UP);
        Play.frames(80);
        Play.game.keyReleased(Play.UP);
        Play.frame();
        // Holding up caps aimDistance at the club's maximum, shifted 16 bits.
        assertEquals(GameState.maxDistanceFor(GameState.currentClub) << 16, GameState.aimDistance);

        int club = GameState.currentClub;
        // The key 3 raises the club by one, and the distance is clamped to the new club's maximum.
        Play.press('3');
        assertEquals(club + 1, GameState.currentClub);
        assertTrue(GameState.aimDistance <= GameState.maxDistanceFor(club + 1) << 16);
    }

    @Test
    public void theSoftKeySwitchesToTheMapItsDragScrollsAndFireBack() throws Exception {
        Play.round(1);
        Play.press(Play.LEFT_SOFT);
        assertEquals(1, GameState.mode);
        while (GameState.introActive) {
            Play.frame();
        }
        // scrollPos[1] grows as the finger drags down from y 300 to 380; the release must not
        // leave map mode, and only FIRE does.
        int top = GameState.scrollPos[1];
        Play.game.pointerPressed(120, 300);
        Play.frame();
        Play.game.pointerDragged(120, 380);
        Play.frames(6);
        assertTrue("the map scrolls while dragged", GameState.scrollPos[1] > top);
        assertEquals("the cup above the map is not in view", 0, GameState.ballFlags & 1);
        Play.game.pointerReleased(120, 380);
        Play.frames(2);
        assertEquals(1, GameState.mode);
        Play.press(Play.FIRE);
        assertEquals(0, GameState.mode);
        assertEquals(0, GameState.holeState);
    }

    @Test
    public void aDragTurnsTheAimAndATapStartsTheSwing() throws Exception {
        Play.round(0);
        int angle = GameState.aimAngle;
        Play.game.pointerPressed(120, 250);
        Play.frame();
        Play.game.pointerDragged(60, 250);
        Play.frames(6);
        Play.game.pointerReleased(60, 250);
        Play.frames(2);
        // Dragging from x 120 to 60 raises aimAngle; a later tap at the same spot moves holeState
        // from 0 to 2.
        assertTrue(GameState.aimAngle > angle);
        assertEquals(0, GameState.holeState);
        Play.tap(120, 250);
        assertEquals(2, GameState.holeState);
    }
}
