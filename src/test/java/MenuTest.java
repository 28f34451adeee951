/*
 * Drives the menus through Play as a player would, by key presses and by taps on the touch zones
 * of the screen shown, and checks the screen ids, rows, dialogs and GameState values that follow.
 * Each test begins with Play.menu, which deletes the save and loads to main-menu screen 16 on row
 * 0, and shop goes on into a new career's shop. Saving is checked by clearing GameState and
 * calling Play.start(true), which keeps the record store, so any value that comes back was read
 * from it. GameState is static, so the tests rely on Play.start's reset rather than on their
 * order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The menu screens and dialogs as a player uses them, and what they save. */
public class MenuTest {

    @Test
    public void mainMenuWrapsAndBackKeepsTheRow() throws Exception {
        // The main menu opens on row 0, so the first UP wraps to the last visible row.
        menu();
        Play.press(Play.UP);
        assertEquals(6, GameState.selection); // Exit: news and More games are hidden
        Play.press(Play.DOWN);
        assertEquals(0, GameState.selection);
        Play.press(Play.UP);
        // FIRE on the last row asks before quitting, with dialog 7 and actionId 0.
        Play.press(Play.FIRE);
        assertEquals(7, GameState.menuScreen);
        assertEquals(0, GameState.actionId);
        Play.press(Play.FIRE); // No is selected
        // Closing the dialog returns to the main menu on the row that opened it, not on row 0.
        assertEquals(16, GameState.menuScreen);
        assertEquals(6, GameState.selection);

        // Zone 4 opens screen 18, the options screen whose title the reset test checks.
        Play.tapZone(4);
        assertEquals(18, GameState.menuScreen);
        // Zone 99 goes back, and the main menu is shown with row 4 selected, the entry that opened
        // screen 18.
        Play.tapZone(99);
        assertEquals(16, GameState.menuScreen);
        assertEquals(4, GameState.selection);

        // The last row's zone opens the same dialog again, and that dialog's zone 0 answers Yes.
        Play.tapZone(6);
        Play.tapZone(0); // Yes
        assertTrue(GameState.quitRequested);
    }

    @Test
    public void helpAndAchievementsPages() throws Exception {
        menu();
        // Zone 5 opens screen 61, and its zone 2 turns to the next help page.
        Play.tapZone(5);
        assertEquals(61, GameState.menuScreen);
        Play.tapZone(2);
        assertEquals(1, GameState.helpPage);
        // The right soft key leaves the help from any page and restores row 5.
        Play.press(Play.RIGHT_SOFT);
        assertEquals(16, GameState.menuScreen);
        assertEquals(5, GameState.selection);

        // Zone 3 opens screen 65, and RIGHT then FIRE open screen 67 from its row 1, which the
        // back key later returns to.
        Play.tapZone(3);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        assertEquals(67, GameState.menuScreen);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN); // past the bottom row: the next page
        assertEquals(1, GameState.page);
        assertEquals(0, GameState.selection);
        // Six more DOWN and RIGHT pairs are more than the remaining entries need, and the cursor
        // stops on the last entry instead of wrapping to page 0.
        for (int i = 0; i < 6; i++) {
            Play.press(Play.DOWN);
            Play.press(Play.RIGHT);
        }
        assertEquals(3, GameState.page);
        assertEquals("the last page ends at achievement 25", 3, GameState.selection);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(65, GameState.menuScreen);
        assertEquals(1, GameState.selection);
    }

    @Test
    public void quickRoundStartsAndThePauseMenuLeavesIt() throws Exception {
        menu();
        // FIRE on row 0, Quick round, opens character select 51.
        Play.press(Play.FIRE);
        assertEquals(51, GameState.menuScreen);
        // RIGHT moves to character 1, and zone 2 selects it and moves on to course select 52.
        Play.press(Play.RIGHT);
        Play.tapZone(2); // Select
        assertEquals(1, GameState.playerCharacter);
        assertEquals(52, GameState.menuScreen);
        Play.tapZone(2);
        Play.tapZone(2);
        Play.press(Play.FIRE); // course 3 is locked
        assertEquals(52, GameState.menuScreen);
        Play.tapZone(1);
        Play.tapZone(1);
        Play.tapZone(11); // Medium is locked
        assertEquals(0, GameState.selectedLevel);
        // The first tap on zone 21 only selects. Phase 4 with menuScreen -1 means the round is
        // running with no menu over it.
        Play.tapZone(21);
        Play.tapZone(21); // a second tap on the round starts it
        assertEquals(4, GameState.phase);
        assertEquals(-1, GameState.menuScreen);

        Play.frames(5);
        // The right soft key pauses the round with menu 6, and FIRE on its first entry resumes.
        Play.press(Play.RIGHT_SOFT);
        assertEquals(6, GameState.menuScreen);
        Play.press(Play.FIRE); // Resume
        assertEquals(-1, GameState.menuScreen);
        assertTrue("the menu music stays off in the round", ((Integer) Play.sound("currentTrack")).intValue() != 0);
        Play.game.hideNotify(); // a call: the pause menu opens in the game's next frame, not on the phone's thread
        assertEquals(-1, GameState.menuScreen);
        Play.frame();
        assertEquals(6, GameState.menuScreen);
        // The round is resumed and paused again, and the second entry asks with dialog 8. LEFT
        // moves the choice to Yes, as in the shop, and leaving puts the game back in phase 0 on
        // the main menu.
        Play.press(Play.FIRE);
        Play.press(Play.RIGHT_SOFT);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals(8, GameState.menuScreen);
        Play.press(Play.LEFT);
        Play.press(Play.FIRE);
        assertEquals(16, GameState.menuScreen);
        assertEquals(0, GameState.phase);
    }

    @Test
    public void buyingAsksTakesTheCoinsAndIsSaved() throws Exception {
        // The first item costs 100 coins, and DOWN then FIRE asks with dialog 7 before buying.
        shop(1000);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals(7, GameState.menuScreen);
        Play.press(Play.FIRE); // No
        assertEquals(56, GameState.menuScreen);
        assertEquals(1000, GameState.coins);
        // LEFT moves the dialog from No to Yes.
        Play.press(Play.FIRE);
        Play.press(Play.LEFT);
        Play.press(Play.FIRE); // Yes
        assertEquals(900, GameState.coins);
        assertEquals(1, GameState.itemsOwned[0]);
        Play.press(Play.FIRE); // the first purchase's message, then the equipment and its tutorial
        assertEquals(68, GameState.menuScreen);
        Play.press(Play.FIRE);
        assertEquals(64, GameState.menuScreen);

        // Play.start zeroes coins but not itemsOwned, so both are cleared here. Restarting with
        // the save kept must restore 900 coins and the owned item.
        GameState.coins = 0;
        GameState.itemsOwned[0] = 0;
        Play.start(true);
        assertEquals(900, GameState.coins);
        assertEquals(1, GameState.itemsOwned[0]);
    }

    @Test
    public void shopAndCourseSelectRefuse() throws Exception {
        // With 50 coins the 100-coin item cannot be bought, so FIRE opens no dialog.
        shop(50);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE); // 100 coins
        assertEquals(56, GameState.menuScreen);
        // Coins are raised so that only the ownership rule is left to refuse the third item.
        GameState.coins = 5000;
        Play.press(Play.RIGHT);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE); // the item before it is not owned
        assertEquals(56, GameState.menuScreen);
        assertEquals(5000, GameState.coins);

        // Zone 99 goes back from the shop to screen 63. Its Play entry leads to course select,
        // where the third course does not start a round.
        Play.tapZone(99);
        assertEquals(63, GameState.menuScreen);
        Play.press(Play.FIRE); // Play
        Play.press(Play.RIGHT);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        assertEquals(52, GameState.menuScreen);
        assertEquals(0, GameState.phase);
    }

    @Test
    public void equippingChangesTheStats() throws Exception {
        shop(1000);
        // firstRun is cleared so the purchases below go through without the first-purchase screens
        // between the keys.
        GameState.firstRun = false;
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.press(Play.LEFT);
        Play.press(Play.FIRE);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        Play.press(Play.LEFT);
        // Two purchases, 100 and then 300 coins, leave 1000 - 400 = 600.
        Play.press(Play.FIRE); // driver 2, equipped at once
        assertEquals(600, GameState.coins);
        // The equipped driver's number is added at bit 24, so driver 2 gives customStatsBase +
        // 33554432.
        assertEquals(GameState.customStatsBase + (2 << 24), GameState.equipmentStats);

        // Back, then zone 1 opens equipment screen 64, where zone 10 and FIRE equip driver 1 in
        // place of driver 2.
        Play.press(Play.RIGHT_SOFT);
        Play.tapZone(1);
        assertEquals(64, GameState.menuScreen);
        Play.tapZone(10);
        Play.press(Play.FIRE); // driver 1
        assertEquals(1, GameState.itemsEquipped[0]);
        assertEquals(GameState.customStatsBase + (1 << 24), GameState.equipmentStats);
        // The active slot holds the same stats word, so the change reaches the golfer who plays.
        assertEquals(GameState.equipmentStats, GameState.slotStats[GameState.activeSlot]);
    }

    @Test
    public void soundOffIsSaved() throws Exception {
        menu();
        // Zone 4 opens the options, where zone 11 turns sound off and DOWN then RIGHT turn off
        // vibration.
        Play.tapZone(4);
        Play.tapZone(11); // Sound: Off
        assertFalse(GameState.soundOn);
        Play.press(Play.DOWN);
        Play.press(Play.RIGHT);
        assertFalse(GameState.vibrationOn);
        Play.press(Play.RIGHT_SOFT);

        // Play.start sets soundOn and vibrationOn to true before loading, so false here can only
        // come from the save.
        Play.start(true);
        assertFalse(GameState.soundOn);
        assertFalse(GameState.vibrationOn);
    }

    @Test
    public void resetProgressAsksAndWipes() throws Exception {
        menu();
        // Progress is planted directly so the wipe has something to clear.
        GameState.coins = 500;
        GameState.achievements[0] = 1;
        GameState.courseUnlocked[2] = 1;
        Play.tapZone(4);
        // In the options, zone 4 asks with actionId 3.
        Play.tapZone(4); // Reset progress
        assertEquals(3, GameState.actionId);
        Play.press(Play.FIRE); // No
        assertEquals(18, GameState.menuScreen);
        assertEquals(500, GameState.coins);
        // After the dialog closes, the options screen shows its own title again with no subtitle.
        assertEquals("Options keeps its title", GameState.text(190), GameState.screenTitle);
        assertFalse(GameState.hasSubtitle);
        Play.tapZone(4);
        // Yes clears coins, achievements and unlocked courses and stays on the options screen.
        Play.tapZone(0); // Yes
        assertEquals(18, GameState.menuScreen);
        assertEquals(0, GameState.coins);
        assertEquals(0, GameState.achievements[0]);
        assertEquals(0, GameState.courseUnlocked[2]);
    }

    @Test
    public void aStartedCareerAsksBeforeStartingOver() throws Exception {
        menu();
        // Zone 2 opens screen 54, and backing out leaves row 2 selected.
        Play.tapZone(2);
        assertEquals(54, GameState.menuScreen);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(2, GameState.selection);
        // With coins set, FIRE on row 2 asks with actionId 4 instead of opening screen 54.
        GameState.coins = 700;
        Play.press(Play.FIRE);
        assertEquals(4, GameState.actionId);
        Play.press(Play.FIRE); // No: go on with it
        assertEquals(52, GameState.menuScreen);
        Play.press(Play.RIGHT_SOFT);
        // Back on row 2, Yes leads to a second question on screen 57, and Yes there opens screen
        // 54 with the coins cleared.
        Play.press(Play.FIRE);
        Play.press(Play.LEFT);
        Play.press(Play.FIRE);
        assertEquals(57, GameState.menuScreen);
        Play.press(Play.LEFT);
        Play.press(Play.FIRE);
        assertEquals(54, GameState.menuScreen);
        assertEquals(0, GameState.coins);
    }

    private static void menu() throws Exception {
        Play.menu();
    }

    /** A new career's shop with these coins. */
    private static void shop(int coins) throws Exception {
        menu();
        Play.tapZone(2);
        Play.press(Play.FIRE);
        assertEquals(63, GameState.menuScreen);
        // Coins are set only once screen 63 is shown, and FIRE then opens shop 56 with that
        // amount.
        GameState.coins = coins;
        Play.press(Play.FIRE);
        assertEquals(56, GameState.menuScreen);
    }
}
