/*
 * Drives the menus and overlays of a hole-and-shot game on a 240x400 screen. It covers the
 * dialogue panel, the loading bar, the minimap and its markers, the course, party, store,
 * equipment, options, help, stats and achievement screens, and the input and confirm handling
 * behind them. It keeps no state of its own: every method reads and writes static GameState
 * fields. paintFrame switches on menuScreen and draws static parts into backBuffer through
 * backGraphics while backgroundDirty or contentDirty is set. It then draws the changing parts
 * (cursor, blink, arrows) straight to g and registers touch zones with addZone. updateInput turns
 * touched zones and key flags into selection, subSelection and focusRow, and handleAction and
 * handleKey carry out the chosen action. dirtyFlags bits decide what is repainted on the next
 * frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so callers share state only through GameState; the order in which these
 * methods run matters because one sets flags that the next reads, for example updateInput setting
 * pendingPrice before handleAction spends it.
 */
public final class GameScreens {

    // =====================================================================
    // Route search wrapper. The halt distance handed to the search is fixed.

    public static int traceShot(int startX, int startY, int prevDir,
            int[] from, int[] to,
            boolean rough, boolean straightLine, boolean skipFeet,
            boolean obstacleSets, boolean flag5, boolean flag6, int haltDist) {

        // The shot direction comes only from the vector between from and to; startX, startY and
        // prevDir are passed through to the simulation unchanged.
        int dir = GameState.angleTo(to[0] - from[0], to[1] - from[1]);
        // routeFlag holds whether the from point is on the green only for the length of this one
        // simulateShot call, and is set back to false before returning.
        GameState.routeFlag = GameState.isOnGreen(from);
        // The result of simulateShot is handed back to the caller as is; the boolean switches are
        // forwarded in the same order they were received.
        int result = GameState.simulateShot(startX, startY, prevDir, from, dir,
                rough, straightLine, skipFeet,
                obstacleSets, flag5, flag6, 6553);
        GameState.routeFlag = false;
        return result;
    }

    // =====================================================================
    // Dialogue panel drawing

    static void paintPanel(Graphics g) {
        // The panel animation is advanced before any early return, so panelTick, panelY and
        // panelWidth keep moving even on frames where nothing gets drawn.
        GameState.updatePanel();

        // Prompt states 0 and 4 draw nothing; the update above has still run for this frame.
        if (GameState.promptState == 0 || GameState.promptState == 4) {
            return;
        }

        // The current colour is set before drawBox so the box takes this fill, while the later
        // text uses each font's own palette.
        g.setColor(38107);

        // A box is drawn only for non-zero panel types once the panel has grown to the full 240
        // width. On the store screen during the first run it is 20 pixels taller; for example a
        // panelHeight of 60 becomes 80, centred about 10 pixels lower.
        if (GameState.panelType != 0 && GameState.panelWidth == 240) {
            GameState.drawBox(g, 1, GameState.panelY - GameState.panelHeight / 2,
                    238,
                    (GameState.menuScreen == 56 && GameState.firstRun) ? GameState.panelHeight + 20 : GameState.panelHeight);
            // The clip goes back to the whole 240x400 screen so the text below is not cut to
            // whatever area drawBox left.
            g.setClip(0, 0, 240, 400);
        }

        // Until panelWidth reaches 240 the panel shows no text, so the text appears only once the
        // growth animation has finished.
        if (GameState.panelWidth != 240) {
            return;
        }

        // Both fonts are put back on palette 0 here because other screens leave palettes such as 1
        // (news, hazards) set.
        GameState.fontSmall.setPalette(0);
        GameState.fontMain.setPalette(0);

        int currentY;

        switch (GameState.panelType) {
            case 0:
                {
                    // panelValue is saved here and written back after the header is drawn, so this
                    // branch leaves it as it found it, even if the calls in between change it.
                    int savedValue = GameState.panelValue;
                    String header = GameState.text(92 + GameState.getLieOf(GameState.panelValue));

                    currentY = GameState.panelY;
                    // The header slides in at the start and out at the end of the tick range.
                    int headerX;
                    // The header slides in from the left for ticks 0 to 4 (x = tick*24, so tick 3
                    // gives 72) and stays centred at 120 for ticks 5 to 25. Above 25 it moves
                    // right by 24 per tick, so tick 30 gives 240 and puts its centre on the right
                    // edge.
                    if (GameState.panelTick > 25) {
                        headerX = 120 + (GameState.panelTick - 25) * 24;
                    } else if (GameState.panelTick < 5) {
                        headerX = GameState.panelTick * 24;
                    } else {
                        headerX = 120;
                    }
                    GameState.fontHeader.setPalette(0);
                    // Anchor 3 equals Graphics.HCENTER|VCENTER, so headerX is the centre of the
                    // text and the slide values above are centre positions.
                    GameState.fontHeader.drawString(g, header, headerX, currentY, 3);
                    GameState.panelValue = savedValue;
                }
                break;

            case 1:
                // Type 1 is a 24-pixel band centred on panelY, with panelText near the top edge, a
                // fixed bold string in the middle and panelCaption along the bottom edge.
                GameState.setColor(g, 16023808);
                g.fillRect(0, GameState.panelY - 12, 240, 24);
                GameState.fontSmall.drawString(g, GameState.panelText, 120,
                        GameState.panelY - GameState.panelHeight / 2 + 4 + 2, 17);
                // The bold middle line sits 2 pixels above panelY so it centres visually inside
                // the band filled just before.
                GameState.fontMain.drawStringBold(g, GameState.text(135), 120, GameState.panelY - 2, 3);
                GameState.fontSmall.drawString(g, GameState.panelCaption, 120,
                        GameState.panelY + GameState.panelHeight / 2 - 4, 33);
                break;

            case 3:
            case 5:
                {
                    currentY = GameState.panelY;
                    // An optional caption gets its own 14-pixel strip at the top of the panel, and
                    // the body text moves down 8 pixels to clear it.
                    if (GameState.panelCaption != null) {
                        GameState.setColor(g, 16023808);
                        g.fillRect(2, GameState.panelY - GameState.panelHeight / 2 + 7, 236, 14);
                        GameState.fontSmall.drawString(g, GameState.panelCaption, 120,
                                GameState.panelY - GameState.panelHeight / 2 + 15, 3);
                        currentY += 8;
                    }
                    // Type 5 uses a line gap of 5 instead of 4 and moves down another 4 pixels;
                    // type 3 keeps the default spacing.
                    if (GameState.panelType != 3) {
                        GameState.fontSmall.setLineGap(5);
                        currentY += 4;
                    }
                    // The body is wrapped to 230 pixels and the line table is kept in
                    // panelTextLines, which drawWrapped then uses to place each line around
                    // currentY.
                    GameState.panelTextLines = GameState.fontSmall.wrap(GameState.panelText, 230, 0);
                    GameState.fontSmall.drawWrapped(g, GameState.panelText, GameState.panelTextLines,
                            GameState.panelTextX, currentY, 0, -1, 3);
                    // The line gap goes back to 4 afterwards, since fontSmall is shared by every
                    // other screen and would otherwise keep the wider spacing of type 5.
                    GameState.fontSmall.setLineGap(4);
                }
                break;

            // Type 4 shows a title band at the top of the panel, then either caption plus a money
            // amount (when panelValue is positive) or the caption alone, anchored to the bottom
            // edge.
            case 4:
                GameState.setColor(g, 16023808);
                g.fillRect(0, GameState.panelY - GameState.panelHeight / 2 + 4, 240, 24);
                GameState.fontMain.drawString(g, GameState.panelText, 120,
                        GameState.panelY - GameState.panelHeight / 2 + 4, 17);
                // A zero or negative panelValue hides the money line, and the caption moves down
                // to take its place.
                if (GameState.panelValue > 0) {
                    currentY = GameState.panelY;
                    GameState.fontSmall.drawWrapped(g, GameState.panelCaption, GameState.panelCaptionLines, 120,
                            currentY + 2, 0, -1, 3);
                    GameState.fontSmall.drawString(g,
                            GameState.formatMoney(GameState.panelValue),
                            120, GameState.panelY + GameState.panelHeight / 2 - 4, 33);
                } else {
                    GameState.fontSmall.drawWrapped(g, GameState.panelCaption, GameState.panelCaptionLines, 120,
                            GameState.panelY + GameState.panelHeight / 2 - 4, 0, -1, 33);
                }
                break;

            default:
                break;
        }

        // Blinking hint text.
        if (GameState.menuScreen == 56 && GameState.frameCount() % 20 < 10
                && GameState.firstRun && GameState.tutorialPending()) {
            GameState.fontMain.setPalette(0);
            String talkText = GameState.text(169);
            // wrap fills the static Font.lines table that drawWrapped reads on the next call, so
            // the two calls must stay together with no other wrap between them.
            GameState.fontMain.wrap(talkText,
                    230, 0);
            GameState.fontMain.drawWrapped(g, talkText,
                            Font.lines,
                            120, 255, 0, -1, 33);
        }
    }

    // =====================================================================
    // Minimap builder
    static void buildMinimap() {
        try {
            // Memory is collected before the two tile arrays and the pixel buffer are allocated,
            // and again after the image is built so the work arrays can be reclaimed.
            System.gc();
            GameState.mapScale = 1;
            // mapScale grows from 1 until the map reaches any of three size limits: height at
            // least 100, width at least 50, or both at least 70 by 35. The map size is half the
            // world size times the scale. For example, if half the world converts to 15 by 10,
            // scale 5 gives 75 by 50, and the width limit stops the loop there.
            while (true) {
                GameState.mapHeight = GameState.toIntRounded((GameState.worldHeight >> 1) * GameState.mapScale);
                GameState.mapWidth = GameState.toInt((GameState.worldWidth >> 1) * GameState.mapScale);
                if (GameState.mapHeight >= 100 || GameState.mapWidth >= 50
                        || (GameState.mapHeight >= 70 && GameState.mapWidth >= 35)) {
                    break;
                }
                GameState.mapScale++;
            }
            GameState.mapScale--;
            GameState.mapScale++;
            // mapRatio is built once from the final scale and is the factor that every later
            // world-to-map conversion in this file passes to fixedScale.
            GameState.mapRatio = GameState.fixedScale(GameState.mapScale << 16, 1048576);

            byte[] tileA = new byte[GameState.mapWidth * GameState.mapHeight];
            byte[] tileB = new byte[GameState.mapWidth * GameState.mapHeight];
            for (int y = 0; y < GameState.mapHeight; y++) {
                for (int x = 0; x < GameState.mapWidth; x++) {
                    // Because a shift binds more loosely than a division, the sample point is
                    // ((x*16)/mapScale)*2. With scale 3 and x = 4 that is 64/3 = 21, then 42, so
                    // integer division drops fractions before doubling.
                    int wx = GameState.toFixed((x << 4) / GameState.mapScale << 1);
                    int wy = GameState.toFixed((y << 4) / GameState.mapScale << 1);
                    // Each map cell keeps two tile readings: tileA decides edge detection and
                    // tileB picks the palette pair.
                    int a = GameState.tileType(wx, wy);
                    tileA[x + y * GameState.mapWidth] = (byte) a;
                    int b = GameState.tileType(wx, wy);
                    tileB[x + y * GameState.mapWidth] = (byte) b;
                }
            }

            // The pixel buffer is 4 larger in each direction to leave room for the 2-pixel frame
            // drawn below; cells are written at an offset of 2.
            int w2 = GameState.mapWidth + 4;
            int h2 = GameState.mapHeight + 4;
            int[] pix = new int[w2 * h2];
            for (int py = 0; py < GameState.mapHeight; py++) {
                for (int px = 0; px < GameState.mapWidth; px++) {
                    int pxIdx = px + 2;
                    int pyIdx = py + 2;
                    int a = tileA[px + py * GameState.mapWidth];
                    int b = tileB[px + py * GameState.mapWidth];
                    // At the last row or column the missing neighbour is replaced by the cell
                    // itself, so map edges never count as a terrain change.
                    int a2 = (py == GameState.mapHeight - 1) ? a : tileA[px + (py + 1) * GameState.mapWidth];
                    int a3 = (px == GameState.mapWidth - 1) ? a : tileA[px + 1 + py * GameState.mapWidth];
                    // Tile type 4 compares all four neighbours, while other types look only down
                    // and right. A uniform cell takes the even palette entry b*2, and a cell on a
                    // boundary takes the odd entry b*2+1. Type 23 writes nothing, so its pixel
                    // stays 0, which createRGBImage with processAlpha true treats as fully
                    // transparent.
                    if (a == 4) {
                        int a4 = (py == 0) ? a : tileA[px + (py - 1) * GameState.mapWidth];
                        int a5 = (px == 0) ? a : tileA[px - 1 + py * GameState.mapWidth];
                        if (a == a4 && a == a2 && a == a5 && a == a3) {
                            pix[pxIdx + pyIdx * w2] = GameState.mapPalette[b << 1];
                        } else {
                            pix[pxIdx + pyIdx * w2] = GameState.mapPalette[(b << 1) + 1];
                        }
                    } else if (a != 23) {
                        if (a == a2 && a == a3) {
                            pix[pxIdx + pyIdx * w2] = GameState.mapPalette[b << 1];
                        } else {
                            pix[pxIdx + pyIdx * w2] = GameState.mapPalette[(b << 1) + 1];
                        }
                    }
                }
            }
            // The top two rows and bottom two rows become a two-tone frame: the outermost line in
            // one colour and the line inside it in the other.
            for (int i = 0; i < w2; i++) {
                pix[i] = -3750211;
                pix[w2 + i]                      = -1710623;
                pix[w2 * h2 - w2 * 2 + i]       = -1710623;
                pix[w2 * h2 - w2 + i]           = -3750211;
            }
            // The column pass runs after the row pass and overwrites the corners. For example
            // pix[1] is first set to the outer colour by the row loop, then to the inner colour
            // because it is column 1 of row 0.
            for (int i = 0; i < h2; i++) {
                pix[w2 * i]         = -3750211;
                pix[w2 * i + 1]     = -1710623;
                pix[w2 * i + w2 - 2] = -1710623;
                pix[w2 * i + w2 - 1] = -3750211;
            }
            // From here on mapWidth and mapHeight include the frame, and paintMapMarker uses these
            // larger values to place the image and its markers.
            GameState.mapWidth = w2;
            GameState.mapHeight = h2;
            GameState.mapImage = Image.createRGBImage(pix, GameState.mapWidth, GameState.mapHeight, true);
            System.gc();

            // Each world position goes through the same chain: halve, scale by mapRatio, convert
            // with toInt, then map to a pixel with toPixel. The tee gives mapStartX and mapStartY,
            // and the cup gives mapGoalY.
            int t1 = GameState.toInt(GameState.fixedScale(GameState.mapRatio, GameState.startPos[0] >> 1));
            GameState.mapStartX = GameState.toPixel(t1);
            t1 = GameState.toInt(GameState.fixedScale(GameState.mapRatio, GameState.startPos[1] >> 1));
            GameState.mapStartY = GameState.toPixel(t1);
            t1 = GameState.toInt(GameState.fixedScale(GameState.mapRatio, GameState.cupPos[1] >> 1));
            GameState.mapGoalY = GameState.toPixel(t1);
            // mapGoalSpan is the vertical pixel distance between tee and cup on the map, and is
            // never negative.
            GameState.mapGoalSpan = GameState.abs(GameState.mapGoalY - GameState.mapStartY);
            // 120 and 200 are half the 240x400 screen, so these two values are the half-size of
            // the visible area measured in map pixels, used for the flyover rectangle.
            t1 = GameState.toInt(GameState.fixedScale(GameState.mapRatio, GameState.toFixed(120) >> 1));
            GameState.mapViewHalfWidth = GameState.toPixel(t1);
            t1 = GameState.toInt(GameState.fixedScale(GameState.mapRatio, GameState.toFixed(200) >> 1));
            GameState.mapViewHalfHeight = GameState.toPixel(t1);
            GameState.finishMap();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static void enterGame(boolean restart) {
        // Settings are applied first so that soundOn is current before it is read on the next
        // line.
        GameState.applySettings();
        if (GameState.soundOn) {
            GameState.musicRestart = true;
        }
        // The state is saved before the current screen is closed, with resumeMode set to 1 for the
        // game that follows.
        ResultScreens.persistState(true);
        GameState.resumeMode = 1;
        ActionHandler.closeScreen();
        // quietClose and keyPressed are cleared so the screen shown next starts without a stale
        // press and closes normally.
        GameState.quietClose = false;
        GameState.keyPressed = false;
        // selection is brought back to 0 when it is out of range for the list now shown, for
        // example 4 when only 3 entries exist.
        if (GameState.selection >= GameState.selectionCount) {
            GameState.selection = 0;
        }
    }

    // =====================================================================
    public static void resetGame(boolean clearSaveData) {
        // modeStarted is indexed by gameMode-1, so mode 0 records nothing; modes 1 and 2 mark
        // their slot.
        if (GameState.gameMode > 0) {
            GameState.modeStarted[GameState.gameMode - 1] = 1;
        }
        GameState.roundIndex = 0;
        if (GameState.gameMode > 1) {
            GameState.customStats = 0;
        }
        // Coins reset only when progress is not kept and the mode is above 1. records[6] mirrors
        // the coin count, and the stats screen prints it as money.
        if (!GameState.keepProgress && GameState.gameMode > 1) {
            GameState.coins = 0;
            GameState.records[6] = GameState.coins;
        }
        if (GameState.gameMode > 1) {
            GameState.sessionCoins = 0;
        }
        int i;
        GameState.setupStep = 2;
        // Every player is reset with argument 0, then player 0 a second time with argument 1, so
        // player 0 ends with the second setting.
        for (i = 0; i < GameState.playerCount; i++) {
            ActionHandler.resetPlayer(i, 0);
        }
        ActionHandler.resetPlayer(0, 1);

        // Each player owns two words of nine fields; every field is set to 2.
        for (i = 0; i < GameState.playerCount; i++) {
            for (int q = 0; q < 18; q++) {
                int e = q / 9 + (i << 1);
                int d = q % 9;
                int c = 2;
                GameState.skillBits[e] = GameState.setBits(GameState.skillBits[e], d, c);
            }
        }
        // Only field 0 of word 0 is set after clearing, so exactly one unlock entry is on after a
        // reset.
        for (i = 0; i < GameState.unlockBits.length; i++) {
            GameState.unlockBits[i] = 0;
        }
        GameState.unlockBits[0] = GameState.setBits(GameState.unlockBits[0], 0, 1);
        // slotOrder is filled with -1 for empty and then slot 0 gets entry 0, leaving a single
        // occupied slot.
        for (i = 0; i < GameState.slotOrder.length; i++) {
            GameState.slotOrder[i] = -1;
        }
        GameState.slotOrder[0] = 0;
        // progressFlags rows are reallocated to the lengths in progressLayout, so any change to
        // the layout sizes is picked up on reset.
        for (i = 0; i < GameState.progressFlags.length; i++) {
            GameState.progressFlags[i] = new byte[GameState.progressLayout[i].length];
            for (int j = 0; j < GameState.progressFlags[i].length; j++) {
                GameState.progressFlags[i][j] = 0;
            }
        }
        // Only the save block of the current mode is wiped here; wiping both blocks happens in the
        // full reset of handleAction.
        if (GameState.gameMode > 0) {
            GameState.modeCleared[GameState.gameMode - 1] = 0;
            for (i = 0; i < GameState.saveBlocks[GameState.gameMode - 1].length; i++) {
                GameState.saveBlocks[GameState.gameMode - 1][i] = 0;
            }
        }
        ActionHandler.resetState();
        GameState.matchCounter = GameState.bonusCounter = GameState.penaltyCounter = 0;
        // The item tables are 3 categories by 6 items, indexed r*6+c; owned and equipped are both
        // cleared for all 18 entries.
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 6; c++) {
                GameState.itemsEquipped[r * 6 + c] = GameState.itemsOwned[r * 6 + c] = 0;
            }
        }
        // Unlocks reset unless progress is kept, and never in mode 1. Courses 0 and 1 stay
        // unlocked because the loop starts at 2.
        if (!GameState.keepProgress && GameState.gameMode != 1) {
            for (i = 0; i < GameState.tierUnlocked.length; i++) {
                GameState.tierUnlocked[i] = 0;
            }
            for (i = 2; i < GameState.courseUnlocked.length; i++) {
                GameState.courseUnlocked[i] = 0;
            }
            // For each of 4 courses only the first of its 3 levels stays open; for course 2 index
            // 6 becomes 1, and indexes 7 and 8 become 0.
            for (int r = 0; r < 4; r++) {
                for (int c = 0; c < 3; c++) {
                    GameState.levelUnlocked[r * 3 + c] = (byte) ((c != 0) ? 0 : 1);
                }
            }
            for (i = 0; i < GameState.challengeDone.length; i++) {
                GameState.challengeDone[i] = 0;
            }
        }
        // Nothing is written to storage unless the caller asks for it; the full reset in
        // handleAction passes true.
        if (clearSaveData) {
            ResultScreens.persistState(true);
        }
    }

    // =====================================================================
    static void assignSlot(int level, int charIdx) {
        // The character is recorded before the switch. charIdx 4 matches its own empty case and
        // sets nothing else, so only values other than 0 and 4 reach the default branch.
        GameState.slotCharacter[level] = charIdx;
        switch (charIdx) {
            case 0: // player
                // The player uses customStats in mode 2 and characterStats by playerCharacter in
                // every other mode. Sprites are numbered from 21.
                if (GameState.gameMode == 2) {
                    GameState.slotStats[level] = GameState.customStats;
                    GameState.slotSprite[level] = 21 + GameState.playerCharacter;
                } else if (GameState.gameMode == 1) {
                    GameState.slotStats[level] = GameState.characterStats[GameState.playerCharacter];
                    GameState.slotSprite[level] = 21 + GameState.playerCharacter;
                } else {
                    GameState.slotStats[level] = GameState.characterStats[GameState.playerCharacter];
                    GameState.slotSprite[level] = 21 + GameState.playerCharacter;
                }
                break;
            default:
                int selector;
                // Course type 4 takes stats from specialStats, split into three equal blocks by
                // selectedLevel. With 12 entries and level 2 the block starts at 8, so charIdx 1
                // reads index 8.
                if (GameState.courseType(GameState.currentCourse) == 4) {
                    selector = GameState.selectedLevel * (GameState.specialStats.length / 3);
                    GameState.slotStats[level] = GameState.specialStats[charIdx - 1 + selector];
                    GameState.slotSprite[level] = 21 + charIdx;
                    // When the chosen sprite equals slot 0's or the previous slot's, it moves up
                    // by one, wrapping past 24 back to 21. For example charIdx 3 gives 24, and on
                    // a clash 25 wraps to 21. The default branch reads slotSprite[level-1], so
                    // level must be at least 1 here.
                    if (GameState.slotSprite[level] == GameState.slotSprite[0]
                            || GameState.slotSprite[level] == GameState.slotSprite[level - 1]) {
                        // collision: pick next sprite
                        if (21 + charIdx + 1 > 24) {
                            GameState.slotSprite[level] = 21;
                        } else {
                            GameState.slotSprite[level] = 21 + charIdx + 1;
                        }
                    }
                } else {
                    // Other course types read characterStats in blocks of 5 per level, so level 1
                    // and charIdx 2 read index 6.
                    selector = GameState.selectedLevel * 5;
                    GameState.slotStats[level] = GameState.characterStats[charIdx - 1 + selector];
                    // This branch starts from charIdx+20, but the clash value is charIdx+22. For
                    // charIdx 2 that is 22, moving to 24 on a clash.
                    GameState.slotSprite[level] = charIdx + 20;
                    if (GameState.slotSprite[level] == GameState.slotSprite[0]
                            || GameState.slotSprite[level] == GameState.slotSprite[level - 1]) {
                        if (charIdx + 21 + 1 > 24) {
                            GameState.slotSprite[level] = 21;
                        } else {
                            GameState.slotSprite[level] = charIdx + 21 + 1;
                        }
                    }
                }
                break;
            case 4:
                break;
        }
    }

    // =====================================================================
    public static void paintLoading(Graphics g) {
        // A negative loadProgress disables the loading screen entirely.
        if (GameState.loadProgress < 0) {
            return;
        }
        // Loading progress bar drawn over the last captured frame.
        g.drawImage(GameState.backBuffer, 0, 0, 0);
        // At progress 0 the background is redrawn into the back buffer and a tip is picked from
        // texts 73 to 82. Text 73 is used when the pick comes back null.
        if (GameState.loadProgress == 0) {
            GameState.backgroundSprites.drawFrame(GameState.backGraphics, 3, 0, 0, 0, 0, 0);
            GameState.loadingTip = GameState.text(GameState.tipIndex = GameState.randomRange(73, 82));
            if (GameState.loadingTip == null) {
                GameState.loadingTip = GameState.text(73);
            }
            GameState.tipLines = GameState.fontSmall.wrap(GameState.loadingTip, 230, 0);
            // The tip is drawn only if wrap returned a line table; a null table leaves just the
            // background in the buffer.
            if (GameState.tipLines != null) {
                GameState.fontSmall.setPalette(0);
                GameState.fontSmall.drawWrapped(GameState.backGraphics, GameState.loadingTip,
                        GameState.tipLines, 120, 207, 0, -1, 3);
            }
        }
        // At 73 and above loading is treated as finished. A hint blinks on frames 11 to 19 of each
        // 20-frame cycle, and every dirty bit is set so the next screen repaints fully.
        if (GameState.loadProgress >= 73) {
            int ms2 = GameState.frameCount();
            if (ms2 % 20 > 10) {
                String hint = GameState.text(169);
                GameState.fontSmall.setPalette(0);
                GameState.fontSmall.drawString(g, hint, 120, 395, 33);
            }
            GameState.dirtyFlags = -1;
        } else {
            // The empty bar is frame 0 at x 120. The filled frame 1 is drawn through a clip that
            // starts half the frame width left of 120 and is workW*progress/71 wide. With workW
            // 142 and progress 35 that is 70 pixels, and it is full at 71 or 72.
            GameState.sprites[15].drawFrame(g, 0, 120, 385, 0, 0, 0);
            int workW  = GameState.sprites[15].frameWidth(1);
            int workH  = GameState.sprites[15].frameHeight(0);
            GameState.clipTo(g, 120 - workW / 2, 385, workW * GameState.loadProgress / 71, workH);
            GameState.sprites[15].drawFrame(g, 1, 120, 385, 0, 0, 0);
            GameState.clipTo(g, 0, 0, 240, 400);
            String loadStr = new StringBuffer().append(GameState.text(70)).append("...").toString();
            GameState.fontSmall.measure(loadStr);
            // The string is built with three dots and cut to 0 to 3 of them by progress & 3.
            // Progress 6 shows two dots and progress 8 shows none.
            String show = loadStr.substring(0, loadStr.length() - 3 + (GameState.loadProgress & 3));
            GameState.fontSmall.setPalette(0);
            GameState.fontSmall.drawString(g, show,
                    240 - Font.textWidth >> 1, 382, 36);
        }
    }

    // =====================================================================
    // Minimap overlay rendering.
    static void paintMapMarker(Graphics g, int x, int y) {
        // On screens 0, 18 and 2 the distance label mode is switched on. On other screens the map
        // is skipped once its left edge, x - mapWidth, is at or past the right screen edge.
        if (GameState.screen == 0 || GameState.screen == 18 || GameState.screen == 2) {
            GameState.mapLabelMode = 2;
        } else if (x - GameState.mapWidth >= 240) {
            return;
        }
        // x is the right edge of the map and is held at 238 at most, so the map stays on screen
        // when a caller slides it in from the right.
        if (x >= 240) {
            x = 238;
        }
        // Anchor 10 is Graphics.RIGHT|VCENTER, so the image spans x-mapWidth to x and is centred
        // on y 155. Its top is 155 - mapHeight/2.
        g.drawImage(GameState.mapImage, x, 155, 10);
        x += 2;

        // Marker at the start position.
        int playerMapX = GameState.mapStartX + x - GameState.mapWidth;
        // After x += 2, x - mapWidth is the image's left edge plus 2, and 157 - mapHeight/2 is its
        // top plus 2. The 2-pixel frame inset is therefore added to every map coordinate.
        int playerMapY = GameState.mapStartY + 157 - (GameState.mapHeight >> 1);
        GameState.sprites[8].drawFrame(g, 17, playerMapX, playerMapY, 0, 0, 0);

        // During flyover (screen 48) a rectangle the size of the visible screen, scaled to the
        // map, is drawn around the flyover target instead of the aim line.
        if (GameState.screen == 48) {
            int camX = GameState.toInt(
                    GameState.fixedScale(GameState.mapRatio, GameState.flyoverTarget[0] >> 1));
            int camY = GameState.toInt(
                    GameState.fixedScale(GameState.mapRatio, GameState.flyoverTarget[1] >> 1));
            int dx = GameState.toPixel(camX) + x - GameState.mapWidth;
            int dy = GameState.toPixel(camY) + 157 - (GameState.mapHeight >> 1);
            GameState.setColor(g, 16777215);
            g.drawRect(dx - GameState.mapViewHalfWidth, dy - GameState.mapViewHalfHeight,
                    2 * GameState.mapViewHalfWidth, 2 * GameState.mapViewHalfHeight);
        } else {
            // Ball and aim positions go through the same halve, scale and toPixel chain as the map
            // build, then the same left-edge and top offsets.
            int playerView = GameState.toInt(
                    GameState.fixedScale(GameState.mapRatio, GameState.ballPos[0] >> 1));
            int viewY      = GameState.toInt(
                    GameState.fixedScale(GameState.mapRatio, GameState.ballPos[1] >> 1));
            int targetX    = GameState.toInt(
                    GameState.fixedScale(GameState.mapRatio, GameState.aimPos[0] >> 1));
            int targetY    = GameState.toInt(
                    GameState.fixedScale(GameState.mapRatio, GameState.aimPos[1] >> 1));
            int playerXA   = GameState.toPixel(playerView) + x - GameState.mapWidth;
            int playerYA   = GameState.toPixel(viewY)   + 157 - (GameState.mapHeight >> 1);
            int targetXA   = GameState.toPixel(targetX) + x - GameState.mapWidth;
            int targetYA   = GameState.toPixel(targetY)  + 157 - (GameState.mapHeight >> 1);
            // An aim point on cell type 4 or a hazard cell switches to the warning look: a cross
            // marker, another line colour and font palette 1. Other aim points get a small box.
            int gb = GameState.cellAt(GameState.aimPos);
            boolean challenged = (gb == 4 || GameState.isHazard(gb));

            if (challenged) {
                GameState.setColor(g, 16711680);
                g.drawLine(targetXA - 2, targetYA - 2, targetXA + 2, targetYA + 2);
                g.drawLine(targetXA - 2, targetYA + 2, targetXA + 2, targetYA - 2);
            } else {
                GameState.setColor(g, 16777215);
                g.drawRect(targetXA - 2, targetYA - 2, 4, 4);
            }
            GameState.setColor(g, challenged ? 16711680 : 5866);
            g.drawLine(playerXA, playerYA, targetXA, targetYA);

            if (challenged) {
                GameState.fontMap.setPalette(1);
            } else {
                GameState.fontMap.setPalette(0);
            }
            if (GameState.mapLabelMode == 2) {
                // The label is kept at least 6 pixels above the ball marker, so it never sits on
                // the ball even when the aim point is below it.
                if (targetYA + 6 >= playerYA) {
                    targetYA = playerYA - 6;
                }
                // aimDistance is shifted right by 16, passing only its whole-unit part to
                // formatDistance.
                String name = GameState.formatDistance(GameState.aimDistance >> 16);
                // Outside hole state 8 the label x is recomputed and kept in mapLabelX,
                // right-aligned at 232 when centring would cross it. In state 8 the saved x is
                // reused so the label does not jump. Font.textWidth here is whatever the last
                // measure call left.
                if (GameState.holeState != 8) {
                    if (targetXA < 232 - Font.textWidth / 2) {
                        GameState.fontMap.drawString(g, name, targetXA, targetYA, 33);
                        GameState.mapLabelX = targetXA;
                    } else {
                        GameState.fontMap.drawString(g, name, 232, targetYA, 40);
                        GameState.mapLabelX = 232;
                    }
                } else if (GameState.mapLabelX == 232) {
                    GameState.fontMap.drawString(g, name, GameState.mapLabelX, targetYA, 40);
                } else {
                    GameState.fontMap.drawString(g, name, GameState.mapLabelX, targetYA, 33);
                }
            }
        }
    }

    // =====================================================================
    // Character select paint

    private static void paintCourseSelect(Graphics g) {
        // The whole screen is repainted directly to g on every call; nothing is cached in the back
        // buffer.
        GameState.fillBackground(g, 0, 0, 240, 400);
        GameState.fontHeader.setPalette(0);
        GameState.fontTitle.drawString(g, GameState.text(350), 120, 18, 17);

        // Each course theme has a pair of portrait frames from 16, and the second of the pair (+1)
        // is shown; theme 2 gives frame 21.
        int portraitIdx = 16 + 2 * GameState.courseTheme[GameState.courseIndex] + 1;
        GameState.hudSprites.drawFrameAt(g, portraitIdx, 84, 70, 0);

        GameState.fontMain.setPalette(0);
        GameState.fontMain.drawString(g, GameState.text(25 + GameState.courseTheme[GameState.courseIndex]),
                120, 135, 3);

        int padL = GameState.frameCounter;
        // Shift binds more loosely than %, so q is (frameCounter % 3) * 2, that is 0, 2 or 4. Each
        // arrow is drawn q pixels further out from the middle, giving a small bob.
        int q    = padL % 3 << 1;
        // arrowHighlight 1 tints the left arrow and 2 the right one; the palette goes back to 0
        // right after each draw so the other arrow is not tinted.
        if (GameState.arrowHighlight == 1) {
            GameState.sprites[19].setPalette(1);
        }
        GameState.sprites[19].drawFrame(g, 13, 60 - q, 95, 0, 0, 0);
        GameState.sprites[19].setPalette(0);
        if (GameState.arrowHighlight == 2) {
            GameState.sprites[19].setPalette(1);
        }
        GameState.sprites[19].drawFrame(g, 14, q + 180, 95, 0, 0, 0);
        GameState.sprites[19].setPalette(0);
        // The two 70x70 arrow zones carry ids 1 and 2, matching the arrowHighlight values above.
        GameState.addZone(5,  60, 70, 70, 1);
        GameState.addZone(165, 60, 70, 70, 2);

        GameState.fontHeader.drawString(g, GameState.text(58), 120, 155, 3);

        int e    = GameState.panelSprites.frameWidth(3);
        int buttonHeight = GameState.panelSprites.frameHeight(1);
        // The three level buttons are spread over x 10 to 230 with equal gaps. For a button width
        // of 60 the gap is 20, giving x 10, 90 and 170, and the last ends at 230.
        int xGip = (220 - e * 3) / 2;
        // Each button's touch zone is stretched to 35 pixels tall whatever the sprite height. For
        // a height of 25 the zone spans y 163 to 198 around the button at 180.
        int yTxt = 35 - buttonHeight;
        for (int i = 0; i < 3; i++) {
            int x  = 10 + i * (e + xGip);
            int c0 = (GameState.selectedLevel == i) ? 3 : 1;
            // A locked course, or a locked level within it, shows frame 24 instead of the normal
            // (1) or selected (3) button.
            if (GameState.courseUnlocked[GameState.courseIndex] == 0
                    || GameState.levelUnlocked[GameState.courseIndex * 3 + i] == 0) {
                c0 = 24;
            }
            GameState.panelSprites.drawFrameAt(g, c0, x, 180, 0);
            GameState.fontMain.drawString(g, GameState.text(i + 63), x + e / 2, 180, 3);
            // The cleared mark is hidden on screen 55, which shares this layout but uses
            // altItemLabels.
            if (GameState.menuScreen != 55 && GameState.isCleared(GameState.courseIndex, i)) {
                GameState.iconSprites.drawFrameAt(g, 69, -15 + x + e, 180, 0);
            }
            GameState.addZone(x, 180 - buttonHeight / 2 - yTxt / 2, e, buttonHeight + yTxt, 10 + i);
        }
        GameState.fontHeader.drawString(g, GameState.text(17), 120, 210, 3);

        int count = GameState.itemLabels[GameState.selectedLevel].length;
        if (GameState.menuScreen == 55) {
            count = GameState.altItemLabels[GameState.selectedLevel].length;
        }
        int itemWidth = GameState.panelSprites.frameWidth(4);
        for (int i = 0; i < count; i++) {
            // Items go in two columns (x 20 and 220 - width) on rows 235 and 270. With exactly 3
            // items the third is centred at 120 on the second row.
            int x = (i % 2 == 0) ? 20 : 220 - itemWidth;
            if (count == 3 && i == count - 1) {
                x = 120 - itemWidth / 2;
            }
            int y = 235 + ((i > 1) ? 35 : 0);
            int c1 = (GameState.selectedItem == i) ? 4 : 2;
            if (GameState.courseUnlocked[GameState.courseIndex] == 0) {
                c1 = 25;
            }
            GameState.panelSprites.drawFrameAt(g, c1, x, y, 0);
            if (GameState.menuScreen == 55) {
                GameState.fontMain.drawString(g, GameState.text(GameState.altItemLabels[GameState.selectedLevel][i]),
                        x + itemWidth / 2, y, 3);
            } else {
                GameState.fontMain.drawString(g, GameState.text(GameState.itemLabels[GameState.selectedLevel][i]),
                        x + itemWidth / 2, y, 3);
            }
            // challengeDone is indexed level*16 + course*4 + item. Level 1, course 2, item 3 gives
            // 16 + 8 + 3 = 27.
            if (GameState.menuScreen != 55
                    && GameState.challengeDone[(GameState.selectedLevel << 4)
                            + (GameState.courseIndex << 2) + i] == 1) {
                GameState.iconSprites.drawFrameAt(g, 69, -15 + x + itemWidth, y, 0);
            }
            // Item zones use ids 20 and up, apart from the level button ids (10 to 12) and the
            // arrow ids (1 and 2).
            GameState.addZone(x, y - buttonHeight / 2 - yTxt / 2, itemWidth, buttonHeight + yTxt, 20 + i);
        }
        // Setting bit 0 of dirtyFlags keeps the background pass of paintFrame running for this
        // screen on the next frame.
        GameState.zonesReady = true;
        GameState.dirtyFlags |= 1;
    }

    // =====================================================================
    private static void paintMenuItem(Graphics g, int cx, int cy,
            int idx, boolean cursor) {
        // Each option owns dirty bit idx+4, set by adjustOption. Without it the call draws
        // nothing, and the bit is cleared at the end, so an item is redrawn only after it changes.
        int bit = 1 << (idx + 4);
        if ((GameState.dirtyFlags & bit) == 0) {
            return;
        }
        // The highlighted frame 2 shows unless blinking is on with a positive, even timer. A timer
        // of 4 gives the plain frame and 3 the highlight, so the cursor flickers while the timer
        // runs down.
        if (cursor && (!GameState.blinkEnabled || GameState.blinkTimer <= 0 || GameState.blinkTimer % 2 != 0)) {
            GameState.buttonSprites.drawFrameAt(g, 2, cx, cy, 0);
        } else {
            GameState.buttonSprites.drawFrameAt(g, 1, cx, cy, 0);
        }
        int str = GameState.optionLabel(idx);
        // A locked option shows text 68 in place of its own label.
        if (GameState.optionLocked(idx)) {
            str = 68;
        }
        GameState.fontTitle.setPalette(0);
        int h = GameState.buttonSprites.frameHeight(1);
        GameState.fontTitle.drawString(g, GameState.text(str), 120,
                cy + h / 2 - 2, 3);
        GameState.dirtyFlags &= ~bit;
    }

    // =====================================================================
    private static void paintMenuRow(Graphics g, int cx, int cy,
            int idx, boolean cursor, int row) {
        // The button is placed at x 55 whatever cx holds, and the label is centred on that button.
        if (cursor && (!GameState.blinkEnabled || GameState.blinkTimer <= 0 || GameState.blinkTimer % 2 != 0)) {
            GameState.buttonSprites.drawFrameAt(g, 2, 55, cy, 0);
        } else {
            GameState.buttonSprites.drawFrameAt(g, 1, 55, cy, 0);
        }
        int str = GameState.optionLabel(idx);
        if (GameState.optionLocked(idx)) {
            str = 68;
        }
        // Label 13 is tinted while newsAvailable is set, and label 14 while Notifier reports news.
        if (GameState.newsAvailable && str == 13
                || Notifier.hasNews() && str == 14) {
            GameState.fontTitle.setPalette(1);
        } else {
            GameState.fontTitle.setPalette(0);
        }

        int h = GameState.buttonSprites.frameHeight(1);
        if (str == 13) {
            // Long label scrolls as a marquee inside a clipped strip.
            GameState.fontTitle.measure(GameState.text(str));
            // When label 13 is wider than 64 pixels it scrolls: it is drawn at marqueeOffset
            // inside a clip from x 85 to 215 on the button row. Otherwise it is centred like any
            // other label.
            if (Font.textWidth > 64) {
                g.setClip(85, cy, 130, h);
                GameState.fontTitle.drawString(g, GameState.text(str),
                        0 + GameState.marqueeOffset, cy + h / 2, 6);
            } else {
                GameState.fontTitle.drawString(g, GameState.text(str),
                        55 + (GameState.buttonSprites.frameWidth(1) >> 1), cy + h / 2 - 3, 3);
            }
            // The clip is reset and the measured width is passed on, so marqueeOffset can wrap
            // once the text has scrolled by its full width.
            g.setClip(0, 0, 240, 400);
            GameState.setMarqueeWidth(Font.textWidth);
        } else {
            GameState.fontTitle.drawString(g, GameState.text(str),
                    55 + (GameState.buttonSprites.frameWidth(1) >> 1),
                    cy + h / 2 - 3, 3);
        }
        // The palette goes back to 0 so a news tint does not carry over to the next row.
        GameState.fontTitle.setPalette(0);
    }

    // =====================================================================
    // Option value cycling

    static void adjustOption(int dir) {
        // Only the selected option is changed, whatever list the caller has in mind. A value of -1
        // marks a plain button that has no value to cycle.
        int[] v = GameState.optionValues;
        int[][] r = GameState.optionRanges;
        int idx = GameState.selection;
        if (v[idx] == -1) {
            return;
        }
        // The option's own dirty bit is set so paintMenuItem redraws just that entry on the next
        // frame.
        GameState.dirtyFlags |= 1 << (idx + 4);
        // Values wrap at both ends of the option's range. With range 66 to 67, 67+1 becomes 66 and
        // 66-1 becomes 67.
        v[idx] += dir;
        if (v[idx] > r[idx][1]) {
            v[idx] = r[idx][0];
        }
        if (v[idx] < r[idx][0]) {
            v[idx] = r[idx][1];
        }
        // The stored values are text ids that double as choices: option 0 holds 66 or 67 and means
        // sound on only at 66, matching the choice labels drawn on the options screen.
        GameState.soundOn = (GameState.optionValues[0] == 66);
        GameState.contentDirty = true;
        // Turning sound off stops it at once. Turning it on from menu 18 plays a cue in game, or
        // asks for the music to restart outside a game.
        if (!GameState.soundOn) {
            GameState.stopSound();
        } else if (GameState.menuScreen == 18) {
            if (GameState.inGame) {
                GameState.playMenuCue(7);
            } else {
                GameState.musicRestart = true;
            }
        }
        // Vibration is on only when option 1 holds 53, and vibrationOff is always kept as its
        // inverse.
        if (GameState.optionValues[1] >= 0) {
            GameState.vibrationOn = (GameState.optionValues[1] == 53);
        }
        GameState.vibrationOff = (!GameState.vibrationOn);
        // Values of 63 and up on option 2 pick a level from 0; 65 selects level 2. These are the
        // same text ids the course screen uses for level names.
        if (GameState.optionValues[2] >= 63) {
            GameState.selectedLevel = GameState.optionValues[2] - 63;
        }
    }

    // =====================================================================
    // Menu layer reset/cursor helpers

    static void resetLayers() {
        // All 17 layer images are dropped before layers 2 and 3 are set up again.
        int i = 0;
        while (i < 17) {
            GameState.layerImages[i++] = null;
        }
        GameState.setLayer(2, -1, 1, 384);
        GameState.setLayer(3, 0, 1, 384);
        // closing tells updateScroll to collapse the dialog box on its next run.
        GameState.closing = true;
    }

    static void resetCursor() {
        // boxHeight -1 marks no box, and updateScroll returns early for it. Setting the last-size
        // fields to the same values stops them from counting as a change.
        GameState.boxHeight = -1;
        GameState.boxWidth = 0;
        GameState.lastBoxHeight = -1;
        GameState.lastBoxWidth = 0;
        GameState.setLayer(3, -1, 4, 0);
        GameState.setLayer(2, GameState.boxWidth, 4, 0);
    }

    static void handleAction() {
        // A negative selection means no button is chosen, so the confirm is ignored.
        if (GameState.selection < 0) {
            return;
        }
        // Selection 0, the first of the two dialog buttons, runs the action picked by actionId.
        // Any other selection only closes the dialog, except for actions 4 and 5 below.
        if (GameState.selection == 0) {
            switch (GameState.actionId) {
                case 0:
                    GameState.quitRequested = true;
                    break;
                case 1:
                    // Two screens are closed, the dialog and the one beneath it, before the game
                    // exits.
                    ActionHandler.closeScreen();
                    ActionHandler.closeScreen();
                    GameState.exitGame(true);
                    return;
                case 2:
                    // currentMusic is set to -1 before the reload so that no track counts as
                    // playing; the line gap is put back to 4 and the game is re-entered.
                    GameState.currentMusic = -1;
                    GameState.applySettings();
                    ActionHandler.reload();
                    GameState.selection = 0;
                    GameState.fontMain.setLineGap(4);
                    enterGame(true);
                    return;
                case 3:
                    GameState.modeStarted[0] = 1;
                    GameState.modeStarted[1] = 1;
                    // Best times are set to Integer.MAX_VALUE so that any real time recorded later
                    // beats them.
                    for (int j = 0; j < GameState.bestTimes.length; j++) {
                        for (int i2 = 0; i2 < GameState.bestTimes[j].length; i2++) {
                            GameState.bestTimes[j][i2] = Integer.MAX_VALUE;
                        }
                    }
                    // records is cleared from its second-to-last entry down to 0, so the last
                    // entry keeps its value.
                    for (int j = GameState.records.length - 2; j >= 0; j--) {
                        GameState.records[j] = 0;
                    }
                    // Party members 0 and 1 stay unlocked; only entries from 2 on are cleared.
                    for (int j = 2; j < GameState.partyUnlocked.length; j++) {
                        GameState.partyUnlocked[j] = 0;
                    }
                    for (int j = GameState.achievements.length - 1; j >= 0; j--) {
                        GameState.achievements[j] = 0;
                    }
                    GameState.firstRun = true;
                    GameState.settingsDirty = true;
                    for (int j = 0; j < 2; j++) {
                        GameState.modeCleared[j] = 0;
                        for (int i2 = 0; i2 < GameState.saveBlocks[j].length; i2++) {
                            GameState.saveBlocks[j][i2] = 0;
                        }
                    }
                    // Coins, store cursor, level and course are cleared before resetGame(true),
                    // which resets the rest and saves. The screen closes afterwards.
                    GameState.coins = 0;
                    GameState.selectedItem = 0;
                    GameState.selectedLevel = 0;
                    GameState.courseIndex = 0;
                    resetGame(true);
                    ActionHandler.closeScreen();
                    return;
                case 4:
                    ActionHandler.openConfirm(-1, -1, true);
                    GameState.setSoftkeys(3);
                    return;
                case 5:
                    ActionHandler.closeScreen();
                    // The purchase spends pendingPrice, which updateInput set after its price
                    // check just before opening this dialog.
                    GameState.coins -= GameState.pendingPrice;
                    GameState.records[6] = GameState.coins;
                    GameState.itemsOwned[GameState.selection * 6 + GameState.subSelection] = (byte) 1;
                    // Equipping is exclusive within a category of 6. For category 1 and item 2,
                    // index 8 is set to 1 and indexes 6 to 11 otherwise to 0.
                    for (int j = 0; j < 6; j++) {
                        if (j == GameState.subSelection) {
                            GameState.itemsEquipped[GameState.selection * 6 + j] = (byte) 1;
                        } else {
                            GameState.itemsEquipped[GameState.selection * 6 + j] = (byte) 0;
                        }
                    }
                    ActionHandler.applyEquipment();
                    // The active slot takes the stats that applyEquipment worked out, and every
                    // dirty bit is set so the screen redraws with the new gear.
                    GameState.slotStats[GameState.activeSlot] = GameState.equipmentStats;
                    GameState.dirtyFlags = -1;
                    // All 18 entries are copied into save block 1: owned at offset 42 (mode 2
                    // only) and equipped at offset 60 in every mode.
                    for (int j = 0; j < 18; j++) {
                        if (GameState.gameMode == 2) {
                            GameState.saveBlocks[1][j + 42] = GameState.itemsOwned[j];
                            GameState.saveBlocks[1][j + 60] = GameState.itemsEquipped[j];
                        } else {
                            GameState.saveBlocks[1][j + 60] = GameState.itemsEquipped[j];
                        }
                    }
                    ResultScreens.persistState(true);
                    // The description text is 362 + category*12 + item*2; category 2 and item 3
                    // give 392. In the first run text 333 is added on a new line, and the dialog
                    // gets different arguments than in later runs.
                    if (GameState.firstRun) {
                        String str = new StringBuffer().append(GameState.text(362
                                + GameState.selection * 12 + (GameState.subSelection << 1))).append("\n")
                                .append(GameState.text(333)).toString();
                        GameState.showDialog(str, null, 0, 200, 3, false, Integer.MAX_VALUE);
                        // These branches return straight away, skipping the save at the end of the
                        // switch, because the state was saved just above.
                        return;
                    } else {
                        GameState.showDialog(GameState.text(362 + GameState.selection * 12
                                + (GameState.subSelection << 1)), null, 0, 200, 3, true, 40);
                        return;
                    }
                case 6:
                    ActionHandler.closeScreen();
                    for (int j = 0; j < 6; j++) {
                        if (j == GameState.subSelection) {
                            GameState.itemsEquipped[GameState.selection * 6 + j] = (byte) 1;
                        } else {
                            GameState.itemsEquipped[GameState.selection * 6 + j] = (byte) 0;
                        }
                    }
                    ActionHandler.applyEquipment();
                    GameState.slotStats[GameState.activeSlot] = GameState.equipmentStats;
                    GameState.dirtyFlags = -1;
                    // Unlike a purchase, equipping copies equipped flags into the save block only
                    // in mode 2; the save itself follows after the switch.
                    for (int j = 0; j < 18; j++) {
                        if (GameState.gameMode == 2) {
                            GameState.saveBlocks[1][j + 60] = GameState.itemsEquipped[j];
                        }
                    }
                    break;
                // Unknown action ids return without closing anything or saving.
                default:
                    return;
            }
            ResultScreens.persistState(true);
            return;
        }
        switch (GameState.actionId) {
            case 4:
                // Action 4 on the second button opens menu 52 and returns without the quiet close
                // below.
                ActionHandler.openMenu(52, true);
                return;
            case 5:
                GameState.focusRow = 1;
                break;
            default:
                break;
        }
        // quietClose is set only around this one closeScreen call and cleared straight after, so
        // later closes behave normally.
        GameState.quietClose = true;
        ActionHandler.closeScreen();
        GameState.quietClose = false;
    }

    static void handleKey(int code) {
        // Any key code marks the HUD and scene for redraw, even one that matches no case.
        GameState.hudDirty = true;
        GameState.sceneDirty = true;
        GameState.statusDrawn = false;
        switch (code) {
            case 51:
                ActionHandler.openDialog(0);
                return;
            case 50:
                ActionHandler.openDialog(2);
                return;
            case 49:
                ActionHandler.openMenu(18, false);
                return;
            case 48:
                ActionHandler.openDialog(1);
                return;
            case 47:
                // Code 47 resumes play. An in-game menu closes quietly, music that was playing or
                // pending restarts if sound is on, and the pause and menu flags are cleared before
                // resumeGame.
                GameState.prepareResume();
                if (GameState.inGame) {
                    GameState.quietClose = true;
                    ActionHandler.closeScreen();
                    GameState.quietClose = false;
                    GameState.inGame = false;
                }
                GameState.setSoftkeys(4);
                // musicPending becomes true when a track was set, and is cleared again once that
                // track is played.
                if (!GameState.musicPending) {
                    GameState.musicPending = GameState.currentMusic != -1;
                }
                if (GameState.musicPending && GameState.soundOn) {
                    GameState.musicPending = false;
                    GameState.playMusic(GameState.currentMusic, true);
                }
                GameState.setHoldTime(0);
                GameState.paused = false;
                GameState.menuVisible = false;
                GameState.running = true;
                GameState.resumeGame();
                break;
            default:
                break;
        }
    }

    // =====================================================================
    // Scroll animation
    static void updateScroll() {
        // With no box (height -1) there is nothing to animate.
        if (GameState.boxHeight == -1) {
            return;
        }
        int scrollY;
        int scrollP;
        // On closing the box collapses to width 0 and height -1. Otherwise it spans the full 240
        // width and its height is (boxCenterY - boxTop) << 1, because the shift binds more loosely
        // than the subtraction; centre 200 and top 120 give 160.
        if (GameState.closing) {
            GameState.boxWidth = 0;
            GameState.boxHeight = -1;
            scrollY = GameState.boxWidth;
            scrollP = GameState.boxHeight;
        } else {
            GameState.boxWidth = 240;
            GameState.boxHeight = GameState.boxCenterY - GameState.boxTop << 1;
            // Layers 2 and 3 get the new width and height so they follow the box size.
            GameState.setLayer(2, GameState.boxWidth, 4, 0);
            GameState.setLayer(3, GameState.boxHeight, 4, 0);
            scrollY = GameState.boxWidth;
            scrollP = GameState.boxHeight;
        }
        // When the size differs from the last recorded one, dirtyFlags gains 0xFFB (bits 0 to 11
        // except bit 2) and the new size is stored.
        if (scrollP != GameState.lastBoxHeight || scrollY != GameState.lastBoxWidth) {
            GameState.dirtyFlags |= 0xFFB;
            GameState.lastBoxWidth = GameState.boxWidth;
            GameState.lastBoxHeight = GameState.boxHeight;
        }
        if (GameState.boxHeight != GameState.lastBoxHeight || GameState.boxWidth != GameState.lastBoxWidth) {
            GameState.dirtyFlags |= 0xFFB;
        } else {
            if (GameState.boxWidth < 0) {
                GameState.closing = false;
                GameState.boxWidth = 0;
                GameState.boxHeight = -1;
            }
            return;
        }
    }

    // =====================================================================
    // Input dispatcher

    static void updateInput() {
        // A release or hold over a zone moves the cursor. Ids below 10 pick a category on row 0,
        // and ids from 10 pick item id-10 on row 1. holdTime is reset either way.
        if ((GameState.touchReleased || GameState.touchHeld) && GameState.touchZone != null) {
            GameState.holdTime = 0;
            if (GameState.touchZone.id < 10) {
                GameState.focusRow = 0;
                GameState.selection = GameState.touchZone.id;
                GameState.tapConfirmed = false;
            } else {
                GameState.focusRow = 1;
                // Releasing on the item that is already selected, while a popup is open, counts as
                // a confirm. The first tap selects and the second confirms.
                if (GameState.touchReleased
                        && GameState.subSelection == GameState.touchZone.id - 10
                        && GameState.popupId != -1) {
                    GameState.tapConfirmed = true;
                }
                GameState.subSelection = GameState.touchZone.id - 10;
            }
            GameState.touchReleased = false;
        }
        // A release away from every zone is dropped, so it cannot confirm anything on a later
        // frame.
        if (GameState.touchZone == null) {
            GameState.touchReleased = false;
        }
        GameState.contentDirty = true;
        // A confirm comes from the select key, the fire key while a key is pressed, or the tap
        // confirm above.
        if (GameState.selectPressed || GameState.keyPressed && GameState.fireKey || GameState.tapConfirmed) {
            GameState.contentDirty = true;
            if (GameState.popupId != -1) {
                GameState.playMenuCue(7);
            }
            // During the first-run store tutorial a confirm ends the tutorial, saves and opens
            // menu 64 rather than buying anything.
            if (GameState.firstRun && GameState.tutorialPending()
                    && GameState.menuScreen == 56) {
                GameState.finishTutorial();
                GameState.focusRow = 0;
                GameState.firstRun = false;
                ResultScreens.persistState(true);
                ActionHandler.openMenu(64, true);
            }
            // From row 0 a confirm only moves focus down to the item row; the purchase or equip
            // logic runs only once focus is already on row 1.
            if (GameState.focusRow == 0) {
                GameState.focusRow = 1;
            } else if (GameState.focusRow == 1) {
                if (GameState.menuScreen == 56) {
                    int price = GameState.itemPrice(GameState.subSelection);
                    // A purchase needs enough coins and an item not yet owned. Items other than 0
                    // also need their tier unlocked at index category + (item-1)*3; category 2,
                    // item 3 checks index 8.
                    if (price <= GameState.coins
                            && (GameState.subSelection > 0
                                && GameState.tierUnlocked[GameState.selection + (GameState.subSelection - 1) * 3] == 1
                                && GameState.itemsOwned[GameState.selection * 6 + GameState.subSelection] == 0
                            || GameState.subSelection == 0
                                && GameState.itemsOwned[GameState.selection * 6 + GameState.subSelection] == 0)) {
                        // The price is kept for handleAction, which deducts it only if the player
                        // confirms dialog 5.
                        GameState.pendingPrice = price;
                        ActionHandler.openDialog(5);
                    }
                } else if (GameState.itemsOwned[GameState.selection * 6 + GameState.subSelection] == 1
                        && GameState.itemsEquipped[GameState.selection * 6 + GameState.subSelection] == 0) {
                    for (int i = 0; i < 6; i++) {
                        if (i == GameState.subSelection) {
                            GameState.itemsEquipped[GameState.selection * 6 + i] = (byte) 1;
                        } else {
                            GameState.itemsEquipped[GameState.selection * 6 + i] = (byte) 0;
                        }
                    }
                    ActionHandler.applyEquipment();
                    GameState.slotStats[GameState.activeSlot] = GameState.equipmentStats;
                    GameState.dirtyFlags = -1;
                    for (int i = 0; i < 18; i++) {
                        if (GameState.gameMode == 2) {
                            GameState.saveBlocks[1][i + 60] = GameState.itemsEquipped[i];
                        }
                    }
                    boolean value = true;
                    ResultScreens.persistState(value);
                    String format = GameState.text(362 + GameState.selection * 12 + (GameState.subSelection << 1));
                    GameState.showDialog(format, null, 0, 200, 3, value, 40);
                }
            }
        } else if (GameState.keyPressed && GameState.softKey) {
            // The soft key does nothing during the store tutorial, so the player cannot leave
            // before finishing it.
            if (GameState.firstRun && GameState.tutorialPending()
                    && GameState.menuScreen == 56) {
                return;
            }
            // Outside the tutorial the soft key ends the first run, saves, and opens menu 63 on
            // store page 1 with the fourth entry selected.
            if (GameState.firstRun) {
                GameState.firstRun = false;
                ResultScreens.persistState(true);
            }
            ActionHandler.openMenu(63, true);
            GameState.storePage = 1;
            GameState.selection = 3;
            GameState.playMenuCue(9);
        }
        // Both flags are cleared on every call, so a press or tap is handled in exactly one frame.
        GameState.keyPressed = false;
        GameState.tapConfirmed = false;
    }

    // =====================================================================
    static void setSelected(int v) {
        GameState.selection = v;
    }

    // =====================================================================
    // Per-frame paint (interactive state layer)

    static void paintFrame(Graphics g) {
        // The clip is reset at the start of every frame so a clip left by the last frame cannot
        // hide this one.
        GameState.clipTo(g, 0, 0, 240, 400);
        // Bit 0 of dirtyFlags gates the background pass. At its end bit 0 is cleared and bits 1
        // and 2 are set, and bit 2 later lets paintPanel run.
        if ((GameState.dirtyFlags & 1) != 0) {
            switch (GameState.menuScreen) {
                case -1:
                    // In state 9999 of menuScreen -1 only the saved frame is shown, with all bits
                    // set so it is shown again each frame. In game the game's own painter runs,
                    // and otherwise the saved frame is shown.
                    if (GameState.splashState == 9999) {
                        g.drawImage(GameState.backBuffer, 0, 0, 0);
                        GameState.dirtyFlags = -1;
                        break;
                    }
                    if (GameState.inGame) {
                        GolfGame.paint(g);
                        break;
                    }
                    g.drawImage(GameState.backBuffer, 0, 0, 0);
                    break;
                case 6:
                    // Screen 6 rebuilds its background into the back buffer only when flagged,
                    // then shows the buffer.
                    if (GameState.backgroundDirty) {
                        GameState.backgroundDirty = false;
                        GameState.clipTo(GameState.backGraphics, 0, 0, 240, 400);
                        paintOverlay(GameState.backGraphics);
                    }
                    g.drawImage(GameState.backBuffer, 0, 0, 0);
                    break;
                case 7:
                case 13:
                case 18:
                case 51:
                case 52:
                case 54:
                case 55:
                case 56:
                case 57:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                    // These screens repaint the shared background into the buffer but leave
                    // backgroundDirty set, so each screen's code below can draw its static parts
                    // onto the fresh background and clear the flag itself.
                    if (GameState.backgroundDirty) {
                        GameState.clipTo(GameState.backGraphics, 0, 0, 240, 400);
                        GameState.backgroundSprites.drawFrame(GameState.backGraphics, 3, 0, 0, 0, 0, 0);
                    }
                    g.drawImage(GameState.backBuffer, 0, 0, 0);
                    break;
                case 8:
                case 9:
                    g.drawImage(GameState.backBuffer, 0, 0, 0);
                    GameState.dirtyFlags = -1;
                    break;
                case 16:
                    g.drawImage(GameState.backBuffer, 0, 0, 0);
                    break;
                case 60:
                case 61:
                case 62:
                    // On screens 60 to 62 the background is shown only on the frame where it is
                    // rebuilt. Frame 4 is added at the top only when that rebuild happened.
                    if (GameState.backgroundDirty) {
                        GameState.clipTo(GameState.backGraphics, 0, 0, 240, 400);
                        GameState.backgroundSprites.drawFrame(GameState.backGraphics, 3, 0, 0, 0, 0, 0);
                        g.drawImage(GameState.backBuffer, 0, 0, 0);
                    }
                    if (GameState.menuScreen == 13 && GameState.tutorialPending() || !GameState.backgroundDirty) {
                        GameState.dirtyFlags = -1;
                        break;
                    }
                    GameState.backgroundSprites.drawFrame(GameState.backGraphics, 4, 120, 18, 0, 0, 0);
                    GameState.dirtyFlags = -1;
                    break;
                default:
                    break;
            }
            GameState.dirtyFlags = (GameState.dirtyFlags & ~1) | 6;
        }
        // The screens listed first set every dirty bit so they are repainted each frame. Screens 6
        // and 55 keep their bits as they are. Any other screen draws its dialog box into the
        // buffer.
        switch (GameState.menuScreen) {
            case -1:
            case 13:
            case 16:
            case 18:
            case 51:
            case 52:
            case 54:
            case 56:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
                GameState.dirtyFlags = -1;
                break;
            case 6:
            case 55:
                break;
            default:
                // While the box is shut or not yet open the background is kept flagged, so the box
                // is redrawn as soon as it has a size.
                if (GameState.boxHeight <= 0) {
                    GameState.backgroundDirty = true;
                }
                if (GameState.backgroundDirty) {
                    if (GameState.boxHeight != -1) {
                        // The box is centred horizontally at (240 - boxWidth)/2, so a full-width
                        // box starts at x 0, and vertically on boxCenterY.
                        GameState.drawBox(GameState.backGraphics, (240 - GameState.boxWidth) / 2,
                                GameState.boxCenterY - GameState.boxHeight / 2,
                                GameState.boxWidth, GameState.boxHeight);
                    }
                }
                break;
        }
        switch (GameState.menuScreen) {
            case 6:
                {
                    int top = GameState.scrollTop;
                    // A shift binds more loosely than a subtraction, so x is (240 - width) >> 1
                    // and y is (400 - 5*(h+12)) >> 1. A 40-pixel button gives y starting at 70,
                    // which centres the five rows.
                    int x = 240 - GameState.buttonSprites.frameWidth(1) >> 1;
                    int h = GameState.buttonSprites.frameHeight(1);
                    int y = 400 - 5 * (h + 12) >> 1;
                    // Five rows are drawn from scrollTop and wrap through the list with %. With 7
                    // entries and scrollTop 5 the rows show items 5, 6, 0, 1 and 2.
                    for (int row = top; row < top + 5; row++) {
                        int item = row % GameState.selectionCount;
                        // When content changed, every row is drawn unselected into the back
                        // buffer, and contentDirty is cleared after the fifth. The selected item
                        // is then drawn again directly on screen with the cursor frame.
                        if (row < top + 5 && GameState.contentDirty) {
                            paintMenuItem(GameState.backGraphics, x, y, item, false);
                            if (row == top + 5 - 1) {
                                GameState.contentDirty = false;
                            }
                        }
                        if (item == GameState.selection) {
                            paintMenuItem(g, x, y, item, true);
                        }
                        // Zones carry the row number, which can be higher than the item index,
                        // rather than the item itself.
                        GameState.addZone(25, y - 6, 190, h + 12, row);
                        y += h + 12;
                    }
                    GameState.zonesReady = true;
                    GameState.clipTo(g, 0, 0, 240, 400);
                    GameState.dirtyFlags = -1;
                    break;
                }
            case 7:
            case 8:
            case 9:
            case 57:
                {
                    // Drawing is clipped to the open part of the box, so nothing shows outside it
                    // while it is growing.
                    GameState.clipTo(g, 0, GameState.boxCenterY - GameState.boxHeight / 2, 240, GameState.boxHeight);
                    int y = GameState.boxTop + 12 + 3;
                    int buttonY;
                    if (GameState.backgroundDirty) {
                        Graphics buffer = GameState.backGraphics;
                        // Title and footer are wrapped to 234 pixels and drawn into the buffer
                        // once. y moves down by the line height times Font.lines[0].
                        if (GameState.hasSubtitle) {
                            GameState.fontMain.setPalette(0);
                            GameState.fontMain.wrap(GameState.screenTitle, 234, 0);
                            GameState.fontMain.drawWrapped(buffer, GameState.screenTitle, Font.lines,
                                    120, y + 1, 0, -1, 17);
                            y += Font.lineHeight * Font.lines[0];
                        }
                        y += 12;
                        if (GameState.screenFooter != null) {
                            GameState.fontMain.setPalette(0);
                            GameState.fontMain.wrap(GameState.screenFooter, 234, 0);
                            GameState.fontMain.drawWrapped(buffer, GameState.screenFooter, Font.lines,
                                    120, y + 1, 0, -1, 17);
                            y += Font.lineHeight * Font.lines[0];
                        }
                        // The buttons sit a third of the box height below the text.
                        buttonY = y + GameState.boxHeight / 3;
                        GameState.backgroundDirty = false;
                    } else {
                        // Later frames repeat the same y steps without drawing, reading
                        // Font.lines[0] as the most recent wrap call left it.
                        if (GameState.hasSubtitle) {
                            y += Font.lineHeight * Font.lines[0];
                        }
                        y += 12;
                        if (GameState.screenFooter != null) {
                            y += Font.lineHeight * Font.lines[0];
                        }
                        buttonY = y + GameState.boxHeight / 3;
                    }
                    int w = GameState.panelSprites.frameWidth(1);
                    for (int i = 0; i < 2; i++) {
                        int frame = 1;
                        // The selected button uses frame 3, except on even blink ticks when it
                        // shows the plain frame 1. The two buttons are centred near x 70 and 170
                        // with texts 6 and 7.
                        if (GameState.selection == i) {
                            if (GameState.blinkEnabled && GameState.blinkTimer > 0
                                    && GameState.blinkTimer % 2 == 0) {
                                frame = 1;
                            } else {
                                frame = 3;
                            }
                        }
                        int x = 70 + i * 100 - w / 2;
                        GameState.panelSprites.drawFrameAt(g, frame, x, buttonY, 0);
                        GameState.fontMain.drawString(g, GameState.text(i + 6), 72 + i * 100, buttonY + 1, 3);
                        // Touch zones are added only once the box has stopped resizing and is not
                        // zero height, so taps cannot land on buttons that are still moving.
                        // zonesReady is set after the second button.
                        if (GameState.boxHeight == GameState.lastBoxHeight && GameState.boxHeight != 0) {
                            int h = GameState.panelSprites.frameHeight(frame);
                            // On screens 57 and 7 the zones are 20 pixels taller and raised by 30
                            // and 20 pixels, while other screens use zones that fit the button.
                            if (GameState.menuScreen == 57) {
                                GameState.addZone(x - 5, buttonY - h / 2 - 5 - 30,
                                        GameState.panelSprites.frameWidth(3) + 10, h + 10 + 20, i);
                            } else if (GameState.menuScreen == 7) {
                                GameState.addZone(x - 5, buttonY - h / 2 - 5 - 20,
                                        GameState.panelSprites.frameWidth(3) + 10, h + 10 + 20, i);
                            } else {
                                GameState.addZone(x - 5, buttonY - h / 2 - 5,
                                        GameState.panelSprites.frameWidth(3) + 10, h + 10, i);
                            }
                            if (i == 1) {
                                GameState.zonesReady = true;
                            }
                        }
                    }
                    GameState.setInputArea(0, 0, 240, 400);
                    GameState.dirtyFlags = -1;
                    break;
                }
            case 13:
                {
                    // The results screen is drawn into the buffer only when content or background
                    // changed, and its layout depends on game mode and course type.
                    if (GameState.contentDirty || GameState.backgroundDirty) {
                        Graphics buffer = GameState.backGraphics;
                        int type = GameState.courseType(GameState.currentCourse);
                        if (GameState.gameMode == 0) {
                            GameState.drawScorecard(buffer);
                        } else if (type == 2) {
                            GameState.fontTitle.setPalette(0);
                            GameState.fontTitle.drawString(buffer, GameState.text(351), 120, 23, 3);
                            GameState.panelSprites.drawFrameAt(buffer, 9, 0, 0, 0);
                            // Hole cells are 117/holeCount wide. With 9 holes each cell is 13 and
                            // the step is 21, matching the 21-pixel spacing of the hole numbers.
                            // Hole 2 is then centred at 113 + 42 + 6 = 161.
                            int cellW = 117 / GameState.holeCount();
                            int y = 80;
                            GameState.fontSmall.setPalette(0);
                            GameState.fontSmall.drawString(buffer, GameState.text(87), 54, 83, 17);
                            GameState.fontMain.setPalette(0);
                            // The top row is numbered 1 to 5 and the lower row 6 to 9, or 10 to 14
                            // and 15 to 18 when courseIndex is not 3.
                            for (int i = 0; i < 5; i++) {
                                GameState.fontMain.drawString(buffer,
                                        new StringBuffer().append("")
                                                .append(i + 1 + (GameState.courseIndex == 3 ? 0 : 9)).toString(),
                                        117 + i * 21, 88, 3);
                            }
                            for (int i = 0; i < 4; i++) {
                                GameState.fontMain.drawString(buffer,
                                        new StringBuffer().append("")
                                                .append(i + 5 + 1 + (GameState.courseIndex == 3 ? 0 : 9)).toString(),
                                        40 + i * 21, 181, 3);
                            }
                            GameState.fontMain.drawString(buffer, GameState.text(90), 137, 181, 3);
                            GameState.fontMain.drawString(buffer, GameState.text(89), 187, 181, 3);
                            y += 30;
                            GameState.fontSmall.setPalette(0);
                            // Two score rows are drawn 24 pixels apart: the player's name, then
                            // text 421. Holes 0 to 4 go on the upper half, and holes 5 on, with
                            // the totals, go 91 pixels lower.
                            for (int p = 0; p < 2; p++) {
                                GameState.fontMain.setPalette(0);
                                GameState.fontMain.drawString(buffer,
                                        p == 0 ? GameState.playerName(p) : GameState.text(421), 53, y, 17);
                                for (int hole = 0; hole <= GameState.holeIndex; hole++) {
                                    // Hole scores below zero use palette 2 and scores above zero
                                    // palette 3. Earnings use the opposite pairing, and zero
                                    // earnings keep the palette reset just before them.
                                    if (GameState.holeScores[p][hole] < 0) {
                                        GameState.fontMain.setPalette(2);
                                    } else if (GameState.holeScores[p][hole] > 0) {
                                        GameState.fontMain.setPalette(3);
                                    } else {
                                        GameState.fontMain.setPalette(0);
                                    }
                                    if (hole < 5) {
                                        GameState.fontMain.drawString(buffer,
                                                GameState.formatScore(GameState.holeScores[p][hole]),
                                                113 + (cellW + 8) * hole + cellW / 2, y, 17);
                                    } else {
                                        GameState.fontMain.drawString(buffer,
                                                GameState.formatScore(GameState.holeScores[p][hole]),
                                                38 + (cellW + 8) * (hole - 5) + cellW / 2, y + 91, 17);
                                    }
                                }
                                GameState.fontMain.setPalette(0);
                                GameState.fontMain.drawString(buffer, GameState.formatScore(GameState.totalScores[p]),
                                        137, y + 91, 17);
                                if (GameState.earnings[p] < 0) {
                                    GameState.fontMain.setPalette(3);
                                } else if (GameState.earnings[p] > 0) {
                                    GameState.fontMain.setPalette(2);
                                }
                                GameState.fontMain.drawString(buffer, GameState.formatMoney(GameState.earnings[p]),
                                        187, y + 91, 17);
                                y += 24;
                            }
                            buffer.setColor(13421772);
                        } else if (GameState.gameMode == 2) {
                            GameState.drawResults(buffer);
                        } else {
                            ResultScreens.paintStats(buffer);
                        }
                        GameState.contentDirty = false;
                        GameState.backgroundDirty = false;
                    }
                    // The prompt blinks directly on screen, 10 frames on and 10 off, over the
                    // cached results.
                    if (GameState.frameCount() % 20 < 10) {
                        GameState.fontMain.setPalette(0);
                        GameState.fontMain.drawString(g, GameState.text(169), 120, 300, 17);
                    }
                    // Bit 0 stays set so the background pass runs again and reshows the cached
                    // results under the blink.
                    GameState.dirtyFlags |= 1;
                    break;
                }
            case 16:
                {
                    int y = 70;
                    // At most 7 rows are shown. Hidden options are skipped without moving y, so
                    // the visible rows close up.
                    int visible = GameState.selectionCount > 7 ? 7 : GameState.selectionCount;
                    int newsY = 0;
                    int top = GameState.scrollTop;
                    int h = GameState.buttonSprites.frameHeight(1);
                    for (int row = top; row < top + visible; row++) {
                        int item = row % GameState.selectionCount;
                        if (!GameState.isOptionHidden(item)) {
                            int label = GameState.optionLabel(item);
                            if (row < top + visible && GameState.contentDirty) {
                                paintMenuRow(GameState.backGraphics, 55, y, item, false, row);
                            }
                            if (item == GameState.selection) {
                                paintMenuRow(g, 55, y, item, true, row);
                            }
                            GameState.addZone(40, y - 6, 200, h + 12, row);
                            // The y of the row labelled 13 is kept so the blinking badge can be
                            // drawn beside that row.
                            if (label == 13) {
                                newsY = y;
                            }
                            y += h + 12;
                        }
                    }
                    GameState.buttonSprites.drawFrameAt(g, 0, 0, 0, 0);
                    if (GameState.newsAvailable) {
                        // The badge blinks only until the news has been seen.
                        if (GameState.newsAvailable && GameState.frameCounter % 20 < 10 && !GameState.newsSeen) {
                            GameState.hudSprites.drawFrameAt(g, 15, 30, newsY + h / 2 - 7, 0);
                        }
                        // Scroll arrows appear only with news and more than 7 entries: the up
                        // arrow when scrolled and the down arrow when at the top. Each turns
                        // palette 1 while its zone (23 or 24) is touched.
                        if (GameState.selectionCount > 7) {
                            if (GameState.scrollTop != 0) {
                                if ((GameState.touchPressed || GameState.touchHeld)
                                        && GameState.touchZone != null
                                        && GameState.touchZone.id == 23) {
                                    GameState.sprites[19].setPalette(1);
                                }
                                // arrowFrame % 3 gives a 0, 2 or 4 pixel bob.
                                GameState.sprites[19].drawFrameShifted(g, 1, GameState.arrowFrame % 3, 144,
                                        25 + (GameState.arrowFrame % 3 << 1), 0);
                                GameState.sprites[19].setPalette(0);
                            }
                            if (GameState.scrollTop == 0) {
                                if ((GameState.touchPressed || GameState.touchHeld)
                                        && GameState.touchZone != null
                                        && GameState.touchZone.id == 24) {
                                    GameState.sprites[19].setPalette(1);
                                }
                                GameState.sprites[19].drawFrameShifted(g, 2, GameState.arrowFrame % 3, 144,
                                        271 + (GameState.arrowFrame % 3 << 1), 0);
                                GameState.sprites[19].setPalette(0);
                            }
                            GameState.addZone(119, -5, 80, 80, 23);
                            GameState.addZone(119, 255, 80, 80, 24);
                        }
                    }
                    GameState.zonesReady = true;
                    GameState.dirtyFlags = -1;
                    break;
                }
            case 18:
                {
                    int[] values = GameState.optionValues;
                    GameState.clipTo(g, 0, 0, 240, 400);
                    // The options screen is repainted in full on every call directly to g, with no
                    // back-buffer caching.
                    GameState.fillBackground(g, 0, 0, 240, 400);
                    GameState.fontHeader.setPalette(0);
                    GameState.fontMain.setPalette(0);
                    GameState.fontTitle.drawString(g, GameState.screenTitle, 120, 18, 3);
                    int y = 74;
                    if (GameState.hasSubtitle) {
                        GameState.fontMain.setPalette(0);
                        GameState.fontMain.wrap(GameState.screenTitle, 234, 0);
                        GameState.fontMain.drawWrapped(g, GameState.screenTitle, Font.lines, 120, 75, 0, -1, 17);
                        y = 74 + GameState.subtitleHeight;
                    }
                    int w = GameState.buttonSprites.frameWidth(3);
                    int toggleW = GameState.buttonSprites.frameWidth(5);
                    int h = GameState.buttonSprites.frameHeight(3);
                    int x = 60;
                    for (int i = 0; i < GameState.selectionCount; i++) {
                        String label = GameState.text(GameState.optionLabel(i));
                        // An option with a value becomes a heading plus two choice buttons at x 60
                        // and 180. Shift binds after multiplication, so (c*60)<<1 is 0 or 120.
                        if (values[i] != -1) {
                            GameState.fontHeader.drawString(g, label, 120, y, 3);
                            y += 41;
                            for (int c = 0; c < 2; c++) {
                                String choice = GameState.text((i == 0 ? 66 : 53) + c);
                                int frame = 5;
                                // Frame 6 marks the current setting: the first choice when sound
                                // or vibration is on, the second when it is off.
                                if (i == 0 && GameState.soundOn || i == 1 && GameState.vibrationOn) {
                                    if (c == 0) {
                                        frame++;
                                    }
                                } else if ((i == 0 && !GameState.soundOn || i == 1 && !GameState.vibrationOn)
                                        && c == 1) {
                                    frame++;
                                }
                                GameState.buttonSprites.drawFrame(g, frame, 60 - toggleW / 2 + (c * 60 << 1),
                                        y - h / 2, 0, 0, 0);
                                GameState.fontMain.drawString(g, choice, 60 + (c * 60 << 1), y, 3);
                                // Choice zones are numbered (option+1)*10 + choice, so the second
                                // choice of option 1 gets id 21.
                                GameState.addZone(60 - toggleW / 2 + (c * 60 << 1), y - h / 2 - 6, toggleW, h + 12,
                                        (i + 1) * 10 + c);
                            }
                        } else {
                            // Options without a value are buttons laid out in two columns,
                            // switching between x 60 and 180. When the count is even, the last one
                            // is centred at 120.
                            int frame = 3;
                            int buttonY = y + 45;
                            if (i == GameState.selection) {
                                if (GameState.blinkEnabled && GameState.blinkTimer > 0
                                        && GameState.blinkTimer % 2 == 0) {
                                    frame = 3;
                                } else {
                                    frame++;
                                }
                            }
                            if (GameState.selectionCount % 2 == 0 && i == GameState.selectionCount - 1) {
                                x = 120;
                            }
                            GameState.buttonSprites.drawFrame(g, frame, x - w / 2, buttonY - h / 2, 0, 0, 0);
                            GameState.fontMain.drawString(g, label, x, buttonY, 3);
                            GameState.addZone(x - w / 2, buttonY - h / 2 - 6, w, h + 12, i);
                            if (x <= 60) {
                                x = 180;
                            } else {
                                x = 60;
                            }
                        }
                        // y moves down 44 each time x is back at 60, that is after each full pair
                        // of buttons or after a toggle row.
                        if (x <= 60) {
                            y += 44;
                        }
                    }
                    GameState.zonesReady = true;
                    GameState.dirtyFlags |= 1;
                    if (GameState.screenFooter != null) {
                        GameState.fontSmall.setPalette(0);
                        GameState.fontSmall.wrap(GameState.screenFooter, 234, 0);
                        GameState.fontSmall.drawWrapped(g, GameState.screenFooter, Font.lines, 120, y + 1, 0, -1, 17);
                    }
                    // The back button is drawn after everything else so it is never covered.
                    ActionHandler.drawBackButton(g, 350);
                    break;
                }
            case 51:
                paintPartyMenu(g, false);
                GameState.dirtyFlags = -1;
                break;
            case 52:
                paintCourseSelect(g);
                GameState.dirtyFlags = -1;
                break;
            case 54:
                paintPartyMenu(g, true);
                GameState.dirtyFlags = -1;
                break;
            case 55:
                paintCourseSelect(g);
                break;
            case 56:
                {
                    // The store title, coin total and the three category icons go into the buffer
                    // only when the background is flagged. Category zones 0 to 2 are added only
                    // while zones are not yet ready.
                    if (GameState.backgroundDirty) {
                        Graphics buffer = GameState.backGraphics;
                        GameState.fontTitle.drawString(buffer, GameState.text(313), 120, 22, 17);
                        GameState.panelSprites.drawFrameAt(buffer, 17, 0, 35, 0);
                        GameState.fontMain.drawString(buffer, GameState.text(326), 85, 115, 3);
                        GameState.fontMain.drawString(buffer, GameState.formatMoney(GameState.coins), 165, 115, 3);
                        for (int i = 0; i < 3; i++) {
                            GameState.iconSprites.drawFrameAt(buffer, 8 + (i << 1), 60 + i * 50, 125, 0);
                            if (!GameState.zonesReady) {
                                int h = GameState.iconSprites.frameHeight(8);
                                GameState.addZone(60 + i * 50 - 5, 120, h + 10, h + 10, i);
                            }
                        }
                        GameState.backgroundDirty = false;
                    }
                    // The selected category gets the odd frame after its icon, 9 + selection*2.
                    GameState.iconSprites.drawFrameAt(g, 9 + (GameState.selection << 1),
                            60 + GameState.selection * 50, 125, 0);
                    // The six item slots are redrawn into the buffer only when content changed.
                    // Slots 0 to 2 sit on y 185 and 3 to 5 on y 245, at x 40, 100 and 160.
                    if (GameState.contentDirty) {
                        Graphics buffer = GameState.backGraphics;
                        for (int i = 0; i < 6; i++) {
                            if (i < 3) {
                                // A slot whose tier is locked (index category + (slot-1)*3) shows
                                // frame 14. Otherwise it shows its item icon, 16 + slot*2 +
                                // category*12.
                                if (i > 0 && GameState.tierUnlocked[GameState.selection + (i - 1) * 3] == 0) {
                                    GameState.iconSprites.drawFrameAt(buffer, 14, 100 + (i - 1) * 60, 185, 0);
                                } else {
                                    GameState.iconSprites.drawFrameAt(buffer,
                                            16 + (i << 1) + GameState.selection * 12, 100 + (i - 1) * 60, 185, 0);
                                }
                            } else if (GameState.tierUnlocked[GameState.selection + (i - 1) * 3] == 0) {
                                GameState.iconSprites.drawFrameAt(buffer, 14, 40 + (i - 3) * 60, 245, 0);
                            } else {
                                GameState.iconSprites.drawFrameAt(buffer,
                                        16 + (i << 1) + GameState.selection * 12, 40 + (i - 3) * 60, 245, 0);
                            }
                        }
                        GameState.contentDirty = false;
                    }
                    // The cursor is drawn straight to screen only while focus is on the item row,
                    // using the next frame up from the buffered one (15, or the item frame plus
                    // 1).
                    for (int i = 0; i < 6; i++) {
                        if (i < 3) {
                            if (GameState.focusRow == 1 && i == GameState.subSelection) {
                                if (i > 0 && GameState.tierUnlocked[GameState.selection + (i - 1) * 3] == 0) {
                                    GameState.iconSprites.drawFrameAt(g, 15, 100 + (i - 1) * 60, 185, 0);
                                } else {
                                    GameState.iconSprites.drawFrameAt(g,
                                            17 + (i << 1) + GameState.selection * 12, 100 + (i - 1) * 60, 185, 0);
                                }
                            }
                            // Owned items get a check mark 35 pixels right of the slot, 30 pixels
                            // below its row.
                            if (GameState.itemsOwned[GameState.selection * 6 + i] == 1) {
                                GameState.iconSprites.drawFrameAt(g, 69, 40 + i * 60 + 35, 215, 0);
                            }
                        } else {
                            if (GameState.focusRow == 1 && i == GameState.subSelection) {
                                if (GameState.tierUnlocked[GameState.selection + (i - 1) * 3] == 0) {
                                    GameState.iconSprites.drawFrameAt(g, 15, 40 + (i - 3) * 60, 245, 0);
                                } else {
                                    GameState.iconSprites.drawFrameAt(g,
                                            17 + (i << 1) + GameState.selection * 12, 40 + (i - 3) * 60, 245, 0);
                                }
                            }
                            if (GameState.itemsOwned[GameState.selection * 6 + i] == 1) {
                                GameState.iconSprites.drawFrameAt(g, 69, 40 + (i - 3) * 60 + 35, 275, 0);
                            }
                        }
                        // Item zones are ids 10 to 15, sized from the locked icon's height and
                        // placed on the same 60-pixel grid.
                        if (!GameState.zonesReady) {
                            int h = GameState.iconSprites.frameHeight(14);
                            int hx = 40 + i % 3 * 60;
                            GameState.addZone(hx - 5, (i < 3 ? 185 : 245) - 5, h + 10, h + 10, i + 10);
                        }
                    }
                    GameState.zonesReady = true;
                    ActionHandler.drawBackButton(g, 365);
                    // During the first-run tutorial the panel is drawn here, and the final panel
                    // check at the end of paintFrame skips this screen so it is not drawn twice.
                    if (GameState.firstRun && GameState.tutorialPending()) {
                        paintPanel(g);
                    }
                    GameState.dirtyFlags |= 1;
                    break;
                }
            case 60:
                ResultScreens.paintDayScreen(g);
                break;
            case 61:
                if (GameState.dirtyFlags != 0) {
                    if (GameState.contentDirty || GameState.backgroundDirty) {
                        Graphics buffer = GameState.backGraphics;
                        GameState.fontMain.setPalette(0);
                        GameState.fontMain.drawString(buffer, GameState.screenTitle, 120, 21, 3);
                        GameState.drawBox(buffer, 2, 60, 236, 300);
                        buffer.setClip(3, 61, 234, 298);
                        GameState.fontSmall.setPalette(0);
                        // A negative helpPage counts back from the end. With 5 pages, page -1
                        // starts at helpLinesPerPage*4, the last page, and is shown as 5/5.
                        if (GameState.helpPage < 0) {
                            GameState.helpOffset = GameState.helpLinesPerPage * (GameState.helpPages + GameState.helpPage);
                        } else {
                            GameState.helpOffset = GameState.helpPage * GameState.helpLinesPerPage;
                        }
                        // The text is clipped to the inside of the box and drawn from helpOffset
                        // for at most helpLinesPerPage lines.
                        GameState.fontSmall.drawWrapped(buffer, GameState.helpText, GameState.helpLines,
                                120, 65, GameState.helpOffset, GameState.helpLinesPerPage, 17);
                        buffer.setClip(0, 0, 240, 400);
                        GameState.dirtyFlags = -1;
                        GameState.contentDirty = false;
                        GameState.backgroundDirty = false;
                    }
                    g.drawImage(GameState.backBuffer, 0, 0, 0);
                    GameState.fontSmall.drawString(g,
                            new StringBuffer().append(GameState.helpPage < 0
                                    ? GameState.helpPages + GameState.helpPage + 1
                                    : GameState.helpPage + 1).append("/")
                                    .append(GameState.helpPages).toString(),
                            120, 45, 3);
                    int leftFrame = 22;
                    // Arrow frames 22 and 23 switch to 41 and 42 while arrowHighlight marks the
                    // left or right arrow.
                    if (GameState.arrowHighlight == 1) {
                        leftFrame = 41;
                    }
                    GameState.sprites[8].drawFrame(g, leftFrame, 90, 45, 0, 0, 0);
                    int rightFrame = 23;
                    if (GameState.arrowHighlight == 2) {
                        rightFrame = 42;
                    }
                    GameState.sprites[8].drawFrame(g, rightFrame, 150, 45, 0, 0, 0);
                    if (!GameState.zonesReady) {
                        int h = GameState.sprites[8].frameHeight(23);
                        // The arrow zones are three times the arrow height tall, with ids 1 and 2.
                        GameState.addZone(40, 45 - h, 80, h * 3, 1);
                        GameState.addZone(120, 45 - h, 80, h * 3, 2);
                    }
                    GameState.zonesReady = true;
                    GameState.dirtyFlags = -1;
                }
                break;
            case 62:
                if (GameState.dirtyFlags != 0) {
                    if (GameState.contentDirty || GameState.backgroundDirty) {
                        Graphics buffer = GameState.backGraphics;
                        GameState.fontMain.setPalette(0);
                        GameState.fontMain.drawString(buffer, GameState.screenTitle, 120, 21, 3);
                        GameState.drawBox(buffer, 5, 110, 230, 180);
                        buffer.setColor(0);
                        GameState.fontSmall.setPalette(0);
                        // Each stat row shows a label on the left and its value right-aligned at
                        // 224. Rows are 28 pixels apart, with a 1-pixel rule between them.
                        GameState.fontSmall.drawString(buffer, GameState.text(224), 14, 124, 6);
                        GameState.fontSmall.drawString(buffer,
                                new StringBuffer().append("").append(GameState.records[0]).toString(), 224, 124, 10);
                        buffer.fillRect(5, 138, 230, 1);
                        GameState.fontSmall.drawString(buffer, GameState.text(225), 14, 152, 6);
                        GameState.fontSmall.drawString(buffer,
                                new StringBuffer().append("").append(GameState.records[1]).toString(), 224, 152, 10);
                        buffer.fillRect(5, 166, 230, 1);
                        GameState.fontSmall.drawString(buffer, GameState.text(226), 14, 180, 6);
                        GameState.fontSmall.drawString(buffer,
                                new StringBuffer().append("").append(GameState.records[2]).toString(), 224, 180, 10);
                        buffer.fillRect(5, 194, 230, 1);
                        GameState.fontSmall.drawString(buffer, GameState.text(227), 14, 208, 6);
                        GameState.fontSmall.drawString(buffer, GameState.formatDistance(GameState.records[3]),
                                224, 208, 10);
                        buffer.fillRect(5, 222, 230, 1);
                        GameState.fontSmall.drawString(buffer, GameState.text(228), 14, 236, 6);
                        GameState.fontSmall.drawString(buffer, GameState.formatDistance(GameState.records[4]),
                                224, 236, 10);
                        buffer.fillRect(5, 250, 230, 1);
                        GameState.fontSmall.setPalette(0);
                        GameState.fontSmall.drawString(buffer, GameState.text(230), 14, 264, 6);
                        GameState.fontSmall.drawString(buffer, GameState.formatMoney(GameState.records[6]),
                                224, 264, 10);
                        buffer.setClip(0, 0, 240, 400);
                        GameState.dirtyFlags = -1;
                        GameState.contentDirty = false;
                        GameState.backgroundDirty = false;
                    }
                    g.drawImage(GameState.backBuffer, 0, 0, 0);
                }
                break;
            case 63:
                // Screen 63 shows a cursor row of stats except in mode 2.
                paintEquipMenu(g, GameState.gameMode != 2);
                GameState.dirtyFlags = -1;
                break;
            case 64:
                {
                    // The equipment screen has the same layout as the store, but slots show as
                    // locked when not owned, and the check marks show equipped items instead of
                    // owned ones.
                    if (GameState.backgroundDirty) {
                        Graphics buffer = GameState.backGraphics;
                        GameState.fontTitle.drawString(buffer, GameState.text(314), 120, 22, 17);
                        GameState.panelSprites.drawFrameAt(buffer, 23, 0, 35, 0);
                        for (int i = 0; i < 3; i++) {
                            GameState.iconSprites.drawFrameAt(buffer, 8 + (i << 1), 60 + i * 50, 125, 0);
                            if (!GameState.zonesReady) {
                                int h = GameState.iconSprites.frameHeight(8);
                                GameState.addZone(60 + i * 50 - 5, 120, h + 10, h + 10, i);
                            }
                        }
                        GameState.backgroundDirty = false;
                    }
                    GameState.iconSprites.drawFrameAt(g, 9 + (GameState.selection << 1),
                            60 + GameState.selection * 50, 125, 0);
                    if (GameState.contentDirty) {
                        Graphics buffer = GameState.backGraphics;
                        for (int i = 0; i < 6; i++) {
                            if (i < 3) {
                                if (GameState.itemsOwned[GameState.selection * 6 + i] == 0) {
                                    GameState.iconSprites.drawFrameAt(buffer, 14, 40 + i * 60, 185, 0);
                                } else {
                                    GameState.iconSprites.drawFrameAt(buffer,
                                            16 + (i << 1) + GameState.selection * 12, 40 + i * 60, 185, 0);
                                }
                            } else if (GameState.itemsOwned[GameState.selection * 6 + i] == 0) {
                                GameState.iconSprites.drawFrameAt(buffer, 14, 40 + (i - 3) * 60, 245, 0);
                            } else {
                                GameState.iconSprites.drawFrameAt(buffer,
                                        16 + (i << 1) + GameState.selection * 12, 40 + (i - 3) * 60, 245, 0);
                            }
                            // Item zones here are added inside the content redraw, so they are
                            // registered only on a frame where contentDirty is set.
                            if (!GameState.zonesReady) {
                                int h = GameState.iconSprites.frameHeight(14);
                                int hx = 40 + i % 3 * 60;
                                GameState.addZone(hx - 5, (i < 3 ? 185 : 245) - 5, h + 10, h + 10, i + 10);
                            }
                        }
                        GameState.contentDirty = false;
                    }
                    for (int i = 0; i < 6; i++) {
                        if (i < 3) {
                            if (GameState.focusRow == 1 && i == GameState.subSelection) {
                                if (GameState.itemsOwned[GameState.selection * 6 + i] == 0) {
                                    GameState.iconSprites.drawFrameAt(g, 15, 40 + i * 60, 185, 0);
                                } else {
                                    GameState.iconSprites.drawFrameAt(g,
                                            17 + (i << 1) + GameState.selection * 12, 40 + i * 60, 185, 0);
                                }
                            }
                            if (GameState.itemsEquipped[GameState.selection * 6 + i] == 1) {
                                GameState.iconSprites.drawFrameAt(g, 69, 40 + i * 60 + 35, 215, 0);
                            }
                        } else {
                            if (GameState.focusRow == 1 && i == GameState.subSelection) {
                                if (GameState.itemsOwned[GameState.selection * 6 + i] == 0) {
                                    GameState.iconSprites.drawFrameAt(g, 15, 40 + (i - 3) * 60, 245, 0);
                                } else {
                                    GameState.iconSprites.drawFrameAt(g,
                                            17 + (i << 1) + GameState.selection * 12, 40 + (i - 3) * 60, 245, 0);
                                }
                            }
                            if (GameState.itemsEquipped[GameState.selection * 6 + i] == 1) {
                                GameState.iconSprites.drawFrameAt(g, 69, 40 + (i - 3) * 60 + 35, 275, 0);
                            }
                        }
                    }
                    GameState.zonesReady = true;
                    ActionHandler.drawBackButton(g, 365);
                    // The panel is drawn here whenever the tutorial is pending, not only during
                    // the first run.
                    if (GameState.tutorialPending()) {
                        paintPanel(g);
                    }
                    GameState.dirtyFlags |= 1;
                    break;
                }
            case 65:
                if (GameState.contentDirty || GameState.backgroundDirty) {
                    Graphics buffer = GameState.backGraphics;
                    GameState.fontTitle.drawString(buffer, GameState.text(315), 120, 23, 17);
                    // On even blink ticks the plain frame 18 is shown; otherwise frame 19 +
                    // selection highlights the choice.
                    if (GameState.blinkEnabled && GameState.blinkTimer > 0
                            && GameState.blinkTimer % 2 == 0) {
                        GameState.panelSprites.drawFrameAt(buffer, 18, 0, 30, 0);
                    } else {
                        GameState.panelSprites.drawFrameAt(buffer, 19 + GameState.selection, 0, 30, 0);
                    }
                    for (int o = 0; o < 2; o++) {
                        GameState.iconSprites.drawFrameAt(buffer, o + 56, 40 + o * 104 - 3, 180, 0);
                        // The two choice zones, ids 0 and 1, are each 100 pixels wide.
                        GameState.addZone(20 + o * 100, 160, 100, 92, o);
                    }
                    GameState.backgroundDirty = false;
                    // contentDirty is left set after this redraw, so the static part is drawn
                    // again on later frames.
                    GameState.contentDirty = true;
                }
                if (GameState.selection >= 0) {
                    GameState.fontMain.drawString(g, GameState.text(318 + GameState.selection), 120, 265, 3);
                }
                GameState.zonesReady = true;
                GameState.dirtyFlags |= 1;
                break;
            case 66:
                if (GameState.contentDirty || GameState.backgroundDirty) {
                    Graphics buffer = GameState.backGraphics;
                    GameState.fontTitle.drawString(buffer, GameState.text(318), 120, 23, 17);
                    GameState.panelSprites.drawFrameAt(buffer, 21, 0, 30, 0);
                    // The four icons climb diagonally, 50 pixels right and 18 pixels up each step.
                    // Unlocked entries use frame 55 - i, and locked ones frame 71.
                    for (int i = 0; i < 4; i++) {
                        if (GameState.achievements[i] == 1) {
                            GameState.iconSprites.drawFrameAt(buffer, 55 - i, 26 + i * 50, 202 - i * 18, 0);
                        } else {
                            GameState.iconSprites.drawFrameAt(buffer, 71, 26 + i * 50, 202 - i * 18, 0);
                        }
                        if (!GameState.zonesReady) {
                            // Each zone is a 50x50 square centred on its icon, computed from the
                            // locked icon's size.
                            GameState.addZone(26 + i * 50 - (50 - GameState.iconSprites.frameWidth(71)) / 2,
                                    202 - i * 18 - (50 - GameState.iconSprites.frameHeight(71)) / 2, 50, 50, i);
                        }
                    }
                    GameState.contentDirty = false;
                    GameState.backgroundDirty = false;
                }
                GameState.iconSprites.drawFrameAt(g, 62, 32 + GameState.selection * 50,
                        197 - GameState.selection * 18 - 10, 0);
                GameState.zonesReady = true;
                ActionHandler.drawBackButton(g, 365);
                GameState.dirtyFlags |= 1;
                break;
            case 67:
                GameState.fontTitle.drawString(g, GameState.text(319), 120, 23, 17);
                GameState.panelSprites.drawFrameAt(g, 22, 0, 50, 0);
                GameState.clipTo(g, 0, 80, 240, 230);
                // Each page holds 6 entries in two rows of three. Page 3 shows only the first 4,
                // and the entries read achievements[4 + page*6 + i], so page 3, entry 3 reads
                // index 25.
                for (int i = 0; i < 6; i++) {
                    if (GameState.page == 3 && i > 3) {
                        continue;
                    }
                    if (i == GameState.selection) {
                        GameState.fontMain.drawString(g,
                                GameState.text(397 + GameState.page * 6 + i),
                                120, 155 + i / 3 * 80 - 15, 3);
                    }
                    int ty = 155 + (i > 2 ? 80 : 0);
                    // Any exception while drawing a single icon is ignored, and that icon is
                    // simply left out.
                    try {
                        GameState.iconSprites.drawFrameAt(g,
                                (GameState.achievements[4 + GameState.page * 6 + i] == 0) ? 70 : 58,
                                35 + i % 3 * 65, ty, 0);
                    } catch (Exception ex) {
                    }
                    if (i == GameState.selection) {
                        GameState.iconSprites.drawFrameAt(g, 72, 35 + i % 3 * 65, ty, 0);
                    }
                }
                if (!GameState.zonesReady) {
                    int h = GameState.iconSprites.frameHeight(58);
                    for (int i = 0; i < 3; i++) {
                        int wi = i * 60;
                        // Zones 10 to 12 cover the top row and 13 to 15 the bottom row.
                        GameState.addZone(30 + wi, 155, 60, h, 10 + i);
                        GameState.addZone(30 + wi, 235, 60, h, 10 + i + 3);
                    }
                }
                GameState.clipTo(g, 0, 0, 240, 400);
                // The up arrow shows from page 1 on and the down arrow up to page 2, each tinted
                // while its zone (3 or 4) is touched.
                if (GameState.page > 0) {
                    if ((GameState.touchPressed || GameState.touchHeld)
                            && GameState.touchZone != null
                            && GameState.touchZone.id == 3) {
                        GameState.sprites[19].setPalette(1);
                    }
                    GameState.sprites[19].drawFrameShifted(g, 1, GameState.arrowFrame % 3, 114,
                            70 + (GameState.arrowFrame % 3 << 1), 0);
                    GameState.sprites[19].setPalette(0);
                }
                if (GameState.page < 3) {
                    if ((GameState.touchPressed || GameState.touchHeld)
                            && GameState.touchZone != null
                            && GameState.touchZone.id == 4) {
                        GameState.sprites[19].setPalette(1);
                    }
                    GameState.sprites[19].drawFrameShifted(g, 2, GameState.arrowFrame % 3, 114,
                            310 + (GameState.arrowFrame % 3 << 1), 0);
                    GameState.sprites[19].setPalette(0);
                }
                ActionHandler.drawBackButton(g, 365);
                GameState.addZone(89, 40, 80, 80, 3);
                GameState.addZone(89, 294, 80, 80, 4);
                GameState.zonesReady = true;
                GameState.dirtyFlags |= 1;
                break;
            case 68:
                {
                    // The equipment layout is drawn first, and a band and a filled strip with the
                    // wrapped tip text are laid over it.
                    paintEquipMenu(g, false);
                    ResultScreens.drawBand(g, 0, 0, 240, 400);
                    g.setClip(0, 0, 240, 400);
                    g.setColor(26856);
                    g.fillRect(0, 120, 240, 160);
                    String tipText = GameState.text(332);
                    short[] tipInfo = GameState.fontMain.wrap(tipText, 236, 0);
                    GameState.fontMain.setPalette(0);
                    GameState.fontMain.drawWrapped(g, tipText, tipInfo, 120, 210, 0, -1, 3);
                    // Only zones 3 and 4 are added here; paintEquipMenu adds none on this screen.
                    GameState.addZone(84, 33,  45, 45, 3);
                    GameState.addZone(84, 203, 45, 45, 4);
                    GameState.zonesReady = true;
                    if (GameState.frameCount() % 20 < 10) {
                        GameState.fontMain.setPalette(0);
                        String hint = GameState.text(169);
                        GameState.fontMain.wrap(hint, 230, 0);
                        GameState.fontMain.drawWrapped(g, hint, Font.lines, 120,
                                395, 0, -1, 33);
                    }
                    GameState.dirtyFlags = -1;
                    break;
                }
            default:
                break;
        }
        // The panel is drawn when bit 2 is set or a game is running. It is skipped on the splash
        // frame, on screen 68, and during the store tutorial, where screen 56 already drew it.
        if (((GameState.dirtyFlags & 4) != 0 || GameState.inGame)
                && (GameState.menuScreen != -1 || GameState.splashState != 9999)
                && GameState.menuScreen != 68
                && (!GameState.firstRun
                        || !GameState.tutorialPending()
                        || GameState.menuScreen != 56)) {
            GameScreens.paintPanel(g);
        }
    }

    // =====================================================================
    static void paintOverlay(Graphics g) {
        GameState.backgroundSprites.drawFrame(g, 3, 0, 0, 0, 0, 0);
    }

    // =====================================================================
    private static void paintSprite(Graphics g, Font art, int frame, int cx, int cy) {
        // Hud frames 5 and 7 blink by switching to the following frame, moved 1 pixel down and
        // right, for 6 of every 12 frames.
        boolean blinking = (frame == 7 || frame == 5);
        if (blinking && art == GameState.hudSprites
                && GameState.frameCount() % 12 < 6) {
            frame++;
            cx++;
            cy++;
        }
        // The sprite is centred on cx, cy by subtracting half of the width and height of the frame
        // actually drawn.
        int ox = cx - (art.frameWidth(frame) >> 1);
        int oy = cy - (art.frameHeight(frame) >> 1);
        art.drawFrame(g, frame, ox, oy, 0, 0, 0);
    }

    // =====================================================================
    // Progress bar. Fill width scales by percent.
    private static void paintProgressBar(Graphics g, int fillFrame, int percent, int x, int y) {
        // The inner fill area is the frame size minus 2. The fill is clipped to percent*fw/100
        // pixels from x+1, so 45 percent of 80 gives 36.
        int fw = GameState.hudSprites.frameWidth(0) - 2;
        int fh = GameState.hudSprites.frameHeight(0) - 2;
        GameState.hudSprites.drawFrame(g, 0, x, y, 0, 0, 0);
        g.setClip(x + 1, y, percent * fw / 100, fh);
        // Fill frames start at 11, so the four stats use frames 11 to 14.
        GameState.hudSprites.drawFrame(g, fillFrame + 11, x, y, 0, 0, 0);
        g.setClip(0, 0, 240, 400);
    }

    // =====================================================================
    // Stat rows: four labelled progress bars.
    private static void paintStatRows(Graphics g, int startX, int startY, boolean cursor) {
        int i3 = GameState.selection;
        // On screens 63 and 68 the player's own character is shown; elsewhere the selected one is.
        if (GameState.menuScreen == 63 || GameState.menuScreen == 68) i3 = GameState.playerCharacter;
        int offset;
        // Stats come from statsFor with mode 2 on cursor rows, with mode 0 on screen 51, or from
        // customStats plus its base otherwise.
        if (cursor) offset = GameState.statsFor(i3 + 1, 2);
        else if (GameState.menuScreen == 51) offset = GameState.statsFor(i3 + 1, 0);
        else offset = GameState.customStats + GameState.customStatsBase;
        GameState.fontMain.setPalette(0);
        // The four labels go into the back buffer once per background redraw, and the flag is
        // cleared here, so the caller must draw any other buffered parts before this call.
        if (GameState.backgroundDirty) {
            GameState.fontMain.drawString(GameState.backGraphics, GameState.text(191), 35, startY - 10, 20);
            GameState.fontMain.drawString(GameState.backGraphics, GameState.text(192), 35, startY + 8,  20);
            GameState.fontMain.drawString(GameState.backGraphics, GameState.text(193), 35, startY + 26, 20);
            GameState.fontMain.drawString(GameState.backGraphics, GameState.text(194), 35, startY + 44, 20);
            GameState.backgroundDirty = false;
        }
        int v;
        v = GameState.toPercent(GameState.powerStat(offset));
        // A zero percentage is shown as 20, so a bar is never drawn empty.
        paintProgressBar(g, 0, v == 0 ? 20 : v, 140, startY - 10);
        v = GameState.toPercent(GameState.accuracyStat(offset));
        paintProgressBar(g, 1, v == 0 ? 20 : v, 140, startY + 8);
        v = GameState.toPercent(GameState.spinStat(offset));
        paintProgressBar(g, 2, v == 0 ? 20 : v, 140, startY + 26);
        v = GameState.toPercent(GameState.puttingStat(offset));
        paintProgressBar(g, 3, v == 0 ? 20 : v, 140, startY + 44);
    }

    private static void paintPartyMenu(Graphics g, boolean j) {
        // The selected character's name is drawn directly each frame above the buffered portraits.
        GameState.fontMain.drawString(g, GameState.text(21 + GameState.selection), 120, 90, 3);
        if (GameState.backgroundDirty) {
            GameState.fontTitle.drawString(GameState.backGraphics, GameState.text(348), 120, 23, 17);
            GameState.fillBackground(GameState.backGraphics, 0, 80, 240, 200);
            for (int i = 0; i < 2; i++) {
                int x = 90 + i * 60;
                // Locked members show the sprite two frames further on. The zones 0 and 1 are
                // 50-pixel squares centred on each portrait.
                if (GameState.partyUnlocked[i] == 1) {
                    paintSprite(GameState.backGraphics, GameState.characterSprites, i + 0, x, 140);
                } else {
                    paintSprite(GameState.backGraphics, GameState.characterSprites, i + 0 + 2, x, 140);
                }
                GameState.addZone(x - 25, 115, 50, 50, i);
            }
            GameState.zonesReady = true;
            g.drawImage(GameState.backBuffer, 0, 0, 0);
        }
        // The cursor is hud frame 5, so it blinks, centred on the selected portrait 60 pixels
        // apart.
        paintSprite(g, GameState.hudSprites, 5, 90 + GameState.selection * 60, 140);

        paintStatRows(g, 35, 190, j);

        int y3 = 252;
        int w3 = GameState.sprites[9].frameWidth(13);
        int h3 = GameState.sprites[9].frameHeight(13);
        int x3 = 120;
        // The left label button is placed so it is centred in the left half: x = 120 - (w + (120 -
        // w)/2). A width of 60 gives 30, centred at 60, and the right one at 150 is centred at
        // 180.
        x3 -= w3 + (x3 - w3) / 2;
        // The button frames are drawn into the buffer only when content changed, while the labels
        // are drawn on screen every frame.
        if (GameState.contentDirty) GameState.sprites[9].drawFrameAt(GameState.backGraphics, 13, x3, y3, 0);
        GameState.fontSmall.drawString(g,
                GameState.text(308 + GameState.leftLabels[GameState.selection]),
                25 + x3, y3 + h3 / 2, 6);
        x3 = 120 + (120 - w3) / 2;
        if (GameState.contentDirty) GameState.sprites[9].drawFrameAt(GameState.backGraphics, 14, x3, y3, 0);
        GameState.fontSmall.drawString(g,
                GameState.text(308 + GameState.rightLabels[GameState.selection]),
                25 + x3, y3 + h3 / 2, 6);
        GameState.contentDirty = false;
    }

    private static void paintEquipMenu(Graphics g, boolean j) {
        int i = 0;
        // The title, character name, the coin total in mode 2 and the portrait are drawn into the
        // buffer, and the buffer is shown at once.
        if (GameState.backgroundDirty) {
            GameState.fontTitle.drawString(GameState.backGraphics,
                    GameState.gameMode == 2 ? GameState.text(349) : null,
                    120, 23, 17);
            GameState.panelSprites.drawFrameAt(GameState.backGraphics, 16, 0, -11, 0);
            GameState.fontMain.setPalette(0);
            GameState.fontMain.drawString(GameState.backGraphics, GameState.text(21 + GameState.playerCharacter),
                    155, 85, 3);
            if (GameState.gameMode == 2) {
                GameState.fontMain.drawString(GameState.backGraphics, GameState.text(326),
                        155, 100, 3);
                GameState.fontMain.drawString(GameState.backGraphics, GameState.formatMoney(GameState.coins),
                        155, 120, 3);
            }
            paintSprite(GameState.backGraphics, GameState.characterSprites,
                    0 + GameState.playerCharacter, 60, 105);
            g.drawImage(GameState.backBuffer, 0, 0, 0);
        }
        // Mode 2 shows all four icons from index 0; other modes show only 2 and 3. The x offset of
        // -45 moves them to 85 and 130, where mode 2 uses 40, 85, 130 and 175.
        int i3 = GameState.gameMode == 2 ? 0 : 2;
        for (int i4 = i3; i4 < 4; i4++) {
            Font font;
            Graphics g3;
            int x = 40 - (GameState.gameMode == 2 ? 0 : 45) + i4 * 45;
            int y = 225;
            // The selected icon uses the odd frame (i4*2 + 1), except on even blink ticks when it
            // shows the plain frame.
            if (i4 == GameState.selection && GameState.blinkEnabled && GameState.blinkTimer > 0
                    && GameState.blinkTimer % 2 == 0) {
                font = GameState.iconSprites;
                g3 = g;
                i = 0;
            } else {
                font = GameState.iconSprites;
                g3 = g;
                i = i4 == GameState.selection ? 1 : 0;
            }
            font.drawFrameAt(g3, i + (i4 << 1), x, y, 0);
            // Zones are square, sized from frame 0's width, and are not added on screen 68, which
            // registers its own.
            if (GameState.menuScreen != 68 && !GameState.zonesReady) {
                int h = GameState.iconSprites.frameWidth(0);
                int w = h;
                GameState.addZone(x - 5, y - 5, w + 10, h + 10, i4);
            }
        }
        if (GameState.menuScreen != 68) {
            GameState.zonesReady = true;
        }
        // The selected entry's description is text 313 + selection, drawn on screen below the
        // icons.
        if (GameState.selection >= 0) {
            GameState.fontMain.drawString(g,
                    GameState.text(313 + GameState.selection), 120, 315, 3);
        }
        // Stat rows go last, after the background buffer has been shown above, since paintStatRows
        // clears backgroundDirty.
        paintStatRows(g, 35, 145, j);
    }
}
