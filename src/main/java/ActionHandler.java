/*
 * Runs the menus frame by frame and serves the round with input and painting helpers. updateMenu
 * reads the key and touch flags GameState gathered for the frame and dispatches on menuScreen. It
 * moves between screens through openMenu, openDialog, openBox and closeScreen, which share a stack
 * of (screen, selection) pairs, so closing a screen restores the one below it with its highlighted
 * row. Each screen change goes through changed(), which clears the touch zones and marks
 * everything dirty so the next paint registers zones again. The other methods serve the round:
 * they turn keys and held zones into club, aim and spin values, paint the meter, status box and
 * green view, and recompute equipment stats.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Menu navigation (screen stack, dialogs, key and touch dispatch) and the
 * in-round input and panels that GolfGame hands over.
 */
final class ActionHandler {

    // (menuScreen, selection) of the screens under the one shown, bottom first
    private static final int[] stack = new int[64];
    /**
     * Count of ints in use in stack; push and closeScreen move it two at a time, so it stays even
     * and stack[depth - 2] is the screen under the one shown.
     */
    private static int depth;
    /**
     * The Back zone that drawBackButton last added, kept so the button is not registered again
     * while that zone is still in hitAreas.
     */
    private static MinimapView backZone;
    /**
     * Screens opened from hub screen 63, indexed by its selection 0..3; outside game mode 2 the
     * hub starts at index 2, so only 65 and 52 can be reached.
     */
    private static final int[] HUB = {56, 64, 65, 52};

    /** One frame of the menu screen that is open. */
    static void updateMenu() {
        // Advances the arrow animation and runs the blink countdown down to zero, once per menu
        // frame.
        GameState.arrowFrame++;
        if (GameState.blinkTimer > 0) {
            GameState.blinkTimer--;
        }
        // Music is restarted here only while no round is running; the flag is cleared so it starts
        // once.
        if (GameState.musicRestart && GameState.soundOn && !GameState.inGame) {
            GameState.playMusic(0, true);
            GameState.musicRestart = false;
        }
        // A press counts as a direction only when it is neither fire nor the soft key, so fire is
        // never also read as a move.
        boolean arrow = GameState.keyPressed && !GameState.fireKey && !GameState.softKey;
        // Left beats right and up beats down when both are held; dx and dy are each -1, 0 or 1.
        int dx = !arrow ? 0 : GameState.keyLeft ? -1 : GameState.keyRight ? 1 : 0;
        int dy = !arrow ? 0 : GameState.keyUp ? -1 : GameState.keyDown ? 1 : 0;
        // zone is the id of the touch zone released this frame and held the one under a touch
        // still down; either is -1 when there is none.
        int zone = GameState.touchReleased && GameState.touchZone != null ? GameState.touchZone.id : -1;
        int held = GameState.touchHeld && GameState.touchZone != null ? GameState.touchZone.id : -1;
        boolean fire = GameState.fireKey;
        // Zone 99 is the on-screen Back button, so a tap on it counts the same as the soft key.
        boolean back = GameState.softKey || zone == 99;
        int sel = GameState.selection;
        int n;
        switch (GameState.menuScreen) {
            // Main menu: a tapped row is selected and fired at once; arrows wrap and skip hidden
            // rows, e.g. with 5 rows, row 0 and dy -1 give (0 - 1 + 5) % 5 = 4.
            case 16:
                if (zone >= 0 && zone < GameState.MAIN_MENU.length) {
                    sel = zone;
                    fire = true;
                } else if (dy != 0) {
                    do {
                        sel = (sel + dy + GameState.MAIN_MENU.length) % GameState.MAIN_MENU.length;
                    } while (GameState.isOptionHidden(sel));
                }
                select(sel);
                if (fire) {
                    openEntry(GameState.optionLabel(sel));
                }
                break;
            // Party screens (51 for modes 0 and 1, 54 for mode 2): two portraits chosen by tapping
            // zone 0 or 1 or by left/right, and a move lands only on an unlocked golfer.
            case 51:
            case 54:
                n = zone == 0 || zone == 1 ? zone : sel + dx;
                if (n >= 0 && n < 2 && GameState.partyUnlocked[n] == 1) {
                    select(n);
                }
                // Zone 2 is the Select button that changed() adds; the next screen depends on
                // gameMode: 0 opens 52, 1 opens 55, 2 opens hub 63.
                if (fire || zone == 2) {
                    GameState.playerCharacter = (byte) GameState.selection;
                    openMenu(GameState.gameMode == 0 ? 52 : GameState.gameMode == 1 ? 55 : 63, true);
                } else if (back) {
                    closeScreen();
                }
                break;
            // Course screens: zones 1 and 2 are the left and right arrows, turned into dx by zone
            // * 2 - 3 (1 gives -1, 2 gives +1); the course index stays in 0..3.
            case 52:
            case 55:
                GameState.arrowHighlight = held == 1 || held == 2 ? held : 0;
                if (zone == 1 || zone == 2) {
                    dx = zone * 2 - 3;
                }
                GameState.courseIndex = clamp(GameState.courseIndex + dx, 3);
                // Zones 10..12 pick level 0..2 directly, since zone / 10 is 1 only for 10..19;
                // otherwise up/down step the level.
                n = zone / 10 == 1 ? zone - 10 : GameState.selectedLevel + dy;
                // Levels are kept three per course, so course 2, level 1 reads levelUnlocked[7].
                if (n >= 0 && n < 3 && GameState.levelUnlocked[GameState.courseIndex * 3 + n] == 1) {
                    GameState.selectedLevel = n;
                }
                // Zones 20 and up are item buttons: the first tap selects an item and a second tap
                // on the same one fires.
                if (zone / 10 == 2) {
                    fire = zone - 20 == GameState.selectedItem;
                    GameState.selectedItem = zone - 20;
                }
                // The round starts only when both the course and the chosen level are unlocked;
                // otherwise fire does nothing.
                if (fire && GameState.courseUnlocked[GameState.courseIndex] == 1
                        && GameState.levelUnlocked[GameState.courseIndex * 3 + GameState.selectedLevel] == 1) {
                    GameState.currentCourse = GameState.courseIndex;
                    reload();
                    GameScreens.enterGame(true);
                } else if (back) {
                    closeScreen();
                }
                break;
            case 63:
                // Lowest selectable hub entry: 0 in mode 2, 2 otherwise, matching the selection
                // openMenu gives this screen.
                n = GameState.gameMode == 2 ? 0 : 2;
                if (zone >= n && zone <= 3) {
                    sel = zone;
                    fire = true;
                } else if (sel + dx >= n && sel + dx <= 3) {
                    sel += dx;
                }
                select(sel);
                if (fire) {
                    openMenu(HUB[sel], true);
                } else if (back) {
                    // Back from the hub closes screens until the main menu or no menu is left;
                    // with none left, the main menu is opened fresh.
                    do {
                        closeScreen();
                    } while (GameState.menuScreen != 16 && GameState.menuScreen != -1);
                    if (GameState.menuScreen == -1) {
                        openMenu(16, true);
                    }
                }
                break;
            // Shop and equipment screens: up/down choose the focus row; row 0 moves sel in 0..2
            // and row 1 moves subSelection in 0..5, whose item the popup shows.
            case 56:
            case 64:
                if (held == 99 || zone == 99) {
                    // updateInput would take the Back button for an item: it gets the soft key instead
                    GameState.touchZone = null;
                    GameState.keyPressed = GameState.softKey = back;
                }
                if (dy != 0) {
                    GameState.focusRow = dy > 0 ? 1 : 0;
                } else if (GameState.focusRow == 0) {
                    sel = clamp(sel + dx, 2);
                } else {
                    GameState.subSelection = clamp(GameState.subSelection + dx, 5);
                }
                select(sel);
                GameState.contentDirty |= dx != 0 || dy != 0;
                GameState.popupId = GameState.focusRow == 1 ? GameState.subSelection : -1;
                // GameScreens.updateInput then handles buying, equipping and leaving with the
                // flags left here.
                GameScreens.updateInput();
                break;
            // Equipment tutorial: any key or tap goes on to screen 64; push never stacks 68, so
            // closing 64 returns to what lay under the tutorial.
            case 68:
                if (GameState.keyPressed || GameState.touchReleased) {
                    openMenu(64, true);
                }
                break;
            // Two entries opening screen 66 or 67; a tap on zone 0 or 1 selects and fires it.
            case 65:
                if (zone == 0 || zone == 1) {
                    sel = zone;
                    fire = true;
                }
                select(clamp(sel + dx, 1));
                if (fire) {
                    openMenu(66 + sel, true);
                } else if (back) {
                    closeScreen();
                }
                break;
            case 66:
                // Four tabs picked by a tap on zones 0..3 or by left/right; only Back leaves.
                select(zone >= 0 && zone < 4 ? zone : clamp(sel + dx, 3));
                if (back) {
                    closeScreen();
                }
                break;
            // Achievements: four pages of six in two rows of three; zones 3 and 4 are page arrows
            // (n = -1 or +1) and zones 10..15 pick an entry directly.
            case 67:
                n = zone == 3 ? -1 : zone == 4 ? 1 : 0;
                if (zone / 10 == 1) {
                    sel = zone - 10;
                } else if (sel + dy * 3 < 0 || sel + dy * 3 > 5) {
                    n = dy; // off the page: the same column on the other row of the next or previous page
                } else {
                    sel = clamp(sel + dx + dy * 3, 5);
                }
                // Example: page 1, sel 4 (bottom middle) and dy 1 give 4 + 3 > 5, so n = 1, page 2
                // and sel 4 - 3 = 1, the top middle; at page 3 the page stays and so does sel.
                if (n != 0 && GameState.page + n >= 0 && GameState.page + n <= 3) {
                    GameState.page += n;
                    sel -= dy * 3;
                }
                select(clamp(sel, GameState.page == 3 ? 3 : 5)); // the last page holds achievements 22..25
                if (back) {
                    closeScreen();
                }
                break;
            // Tutorial (60) and help (61) pages turn with left/right or the arrow zones 1 and 2;
            // the tutorial has pages 0..20, help pages 0..helpPages - 1.
            case 60:
            case 61:
                GameState.arrowHighlight = held == 1 || held == 2 ? held : 0;
                if (zone == 1 || zone == 2) {
                    dx = zone * 2 - 3;
                }
                if (GameState.menuScreen == 60) {
                    GameState.tutorialPage = clamp(GameState.tutorialPage + dx, 20);
                } else if (dx != 0) {
                    GameState.helpPage = clamp(GameState.helpPage + dx, GameState.helpPages - 1);
                    GameState.contentDirty = true;
                }
                if (back) {
                    closeScreen();
                }
                break;
            case 62:
                if (back) {
                    closeScreen();
                }
                break;
            // Options screen: zones 10..29 are toggle buttons whose tens digit gives the row (1 is
            // row 0, 2 is row 1) and units the value counted from the row's minimum.
            case 18:
                if (zone >= 10 && zone < 30) {
                    // a toggle button: that row, then that value
                    sel = zone / 10 - 1;
                    select(sel);
                    // The option is stepped by adjustOption(1) until it holds the tapped value,
                    // e.g. zone 21 sets row 1 to optionRanges[1][0] + 1.
                    while (GameState.optionValues[sel] != GameState.optionRanges[sel][0] + zone % 10) {
                        GameScreens.adjustOption(1);
                    }
                } else {
                    if (zone >= 0 && zone < GameState.OPTIONS_MENU.length) {
                        sel = zone;
                        fire = true;
                    }
                    select((sel + dy + GameState.OPTIONS_MENU.length) % GameState.OPTIONS_MENU.length);
                    sel = GameState.selection;
                    // Rows whose value is -1 are actions, not settings: row 4 asks question 3, row
                    // 2 opens the tutorial 60 and any other action row opens screen 62.
                    if (GameState.optionValues[sel] != -1) {
                        if (fire || dx != 0) {
                            GameScreens.adjustOption(fire ? 1 : dx);
                        }
                    } else if (fire && sel == 4) {
                        openDialog(3);
                    } else if (fire) {
                        openMenu(sel == 2 ? 60 : 62, true);
                    }
                }
                // Leaving options applies the settings and saves them before the screen under it
                // comes back.
                if (back) {
                    GameState.applySettings();
                    ResultScreens.persistState(true);
                    closeScreen();
                }
                break;
            // Pause menu: rows wrap like the main menu, and Back does what the first pause entry
            // does.
            case 6:
                if (zone >= 0 && zone < GameState.PAUSE_MENU.length) {
                    sel = zone;
                    fire = true;
                }
                select((sel + dy + GameState.PAUSE_MENU.length) % GameState.PAUSE_MENU.length);
                if (fire) {
                    GameScreens.handleKey(GameState.PAUSE_MENU[GameState.selection]);
                } else if (back) {
                    GameScreens.handleKey(GameState.PAUSE_MENU[0]);
                }
                break;
            // Yes/no boxes: zone 0 is Yes, zone 1 No; Back answers No, up or left select Yes and
            // right or down select No.
            case 7:
            case 8:
            case 9:
            case 57:
                GameScreens.updateScroll();
                if (zone == 0 || zone == 1) {
                    sel = zone;
                    fire = true;
                } else if (back) {
                    sel = 1;
                    fire = true;
                } else if (dx + dy != 0) {
                    sel = dx + dy < 0 ? 0 : 1;
                }
                select(sel);
                // Box 57 is answered here (Yes starts the new game, No closes it); boxes 7, 8 and
                // 9 go to GameScreens.handleAction.
                if (fire && GameState.menuScreen != 57) {
                    GameScreens.handleAction();
                } else if (fire && sel == 0) {
                    newGame();
                } else if (fire) {
                    closeScreen();
                }
                break;
            // Any key or tap leaves the round: the stack is emptied and the main menu opens, or
            // the hub in mode 2.
            case 13:
                if (GameState.keyPressed || GameState.touchReleased) {
                    GameState.phase = 0;
                    GameState.inGame = false;
                    depth = 0;
                    // With menuScreen -1, push stacks -1 under the new menu instead of screen 13,
                    // so closing that menu leaves no menu shown.
                    GameState.menuScreen = -1;
                    openMenu(GameState.gameMode == 2 ? 63 : 16, true);
                }
                break;
            default:
                break;
        }
    }

    /** Opens the main-menu entry with this label. */
    private static void openEntry(int label) {
        // Labels 8, 9 and 10 start game modes 0, 1 and 2; modes 1 and 2 ask question 4 first when
        // one was already started. Labels 11, 12 and 15 open screens 65, options and help, 16 asks
        // question 0.
        switch (label) {
            case 8:
            case 9:
            case 10:
                GameState.gameMode = label - 8;
                if (GameState.gameMode > 0 && GameState.modeStarted[GameState.gameMode - 1] == 1) {
                    openDialog(4);
                } else {
                    newGame();
                }
                break;
            case 11:
                openMenu(65, true);
                break;
            case 12:
                openMenu(18, true);
                break;
            case 15:
                openMenu(61, true);
                break;
            case 16:
                openDialog(0);
                break;
            default:
                break;
        }
    }

    /** A new game of gameMode from scratch: its party screen. */
    private static void newGame() {
        GameScreens.resetGame(true);
        openMenu(GameState.gameMode == 2 ? 54 : 51, true);
    }

    /**
     * Marks the screen dirty only when the selection changes; dirtyFlags -1 sets every flag bit.
     */
    private static void select(int sel) {
        if (sel != GameState.selection) {
            GameState.selection = sel;
            GameState.contentDirty = true;
            GameState.dirtyFlags = -1;
        }
    }

    /**
     * Keeps v in 0..max, e.g. clamp(-1, 3) is 0 and clamp(4, 3) is 3.
     */
    private static int clamp(int v, int max) {
        return v < 0 ? 0 : v > max ? max : v;
    }

    /** The next (dir 1) or previous (-1) club in the bag; on the green the putter stays. */
    static void changeClub(int dir) {
        // Off the green the nine clubs wrap around: club 0 with dir -1 gives (0 - 1 + 9) % 9 = 8.
        if (!GameState.isOnGreen(GameState.ballPos)) {
            GolfGame.selectClub((GameState.currentClub + dir + 9) % 9);
            GameState.aimChanged = true;
            GameState.statusDrawn = false;
            GameState.hintTimer = 20;
        }
    }

    /** Applies this frame's turn to the aim; in the map view the keys turn and zoom it. */
    static void readMapAimKeys() {
        // The keys set turn and zoom only in mode 1 while aiming; otherwise the last turn and zoom
        // keep applying below.
        if (GameState.mode == 1 && GameState.screen == 0 && GameState.holeState == 0) {
            GameState.aimTurn = GameState.keyLeft ? 40 : GameState.keyRight ? -40 : 0;
            GameState.aimZoom = GameState.keyUp ? 1 : GameState.keyDown ? -1 : 0;
        }
        // The angle wraps into 0..4095 by the mask: 4080 + 40 gives 24, and 20 - 40 gives 4076.
        GameState.aimAngle = (GameState.aimAngle + GameState.aimTurn) & 4095;
        GameState.zooming = GameState.aimZoom != 0 || GameState.aimTurn != 0;
    }

    /** Keys of the green view: left/right turn the putt, up/down change its length (16.16 yards a frame). */
    static void readAimKeys() {
        if (GameState.screen == 0 && GameState.holeState == 0) {
            GameState.aimTurn = GameState.keyLeft ? 8 : GameState.keyRight ? -8 : 0;
            // 8192 is 1/8 in 16.16 fixed point, so holding up lengthens the putt by an eighth of a
            // yard a frame.
            GameState.aimZoom = GameState.keyUp ? 8192 : GameState.keyDown ? -8192 : 0;
        }
    }

    /** Spin while the ball flies: left/right side spin, up top spin, down back spin; keys or the zones round the spin ball. */
    static void applySpin() {
        // Only a touch still held counts; with none, zone 0 matches no spin zone.
        int zone = GameState.touchHeld && GameState.touchZone != null ? GameState.touchZone.id : 0;
        // A chosen spin is not cleared here when the keys are let go; left beats right and up
        // beats down.
        if (GameState.keyLeft || zone == 30) {
            GameState.spinSide = -1;
        } else if (GameState.keyRight || zone == 31) {
            GameState.spinSide = 1;
        }
        if (GameState.keyUp || zone == 32) {
            GameState.spinForward = 1;
        } else if (GameState.keyDown || zone == 33) {
            GameState.spinForward = -1;
        }
    }

    /** The shot in flight at (x, y): its power and where the accuracy needle stopped. */
    static void drawSwingMeter(Graphics g, int x, int y) {
        GameState.drawPanel(g, x, y, 96, 20);
        // Power is 16.16 and scaled from 0..100 to a 92 px bar, e.g. 50 << 16 fills 46 px.
        GameState.fillRect(g, x + 2, y + 2, (GameState.power >> 16) * 92 / 100, 8, 0xFFC020);
        // The needle moves 5 px per accuracy step from x + 47, e.g. accuracy -3 puts it at x + 32.
        GameState.fillRect(g, x + 47 + GameState.accuracy * 5, y + 12, 3, 6, 0xFF2020);
    }

    /** The status box at the top left: the golfer, hole, par and stroke, the club; a tap there changes the club. */
    static void paintStatusBox(Graphics g) {
        GameState.drawBox(g, 0, 0, 160, 50);
        Font f = GameState.fontMap;
        f.setPalette(0);
        f.drawString(g, new StringBuffer().append(GameState.playerName(GameState.currentPlayer)).append("  ")
                .append(GameState.text(28 + GameState.holeSlot(GameState.holeIndex))).toString(), 6, 3, 20);
        f.drawString(g, new StringBuffer().append(GameState.text(153)).append(' ')
                .append(GameState.getPar(GameState.holeIndex)).append("   #").append(GameState.strokes + 1).toString(), 6, 18, 20);
        f.drawString(g, GameState.text(102 + GameState.currentClub), 6, 33, 20);
        GameState.addZone(0, 0, 160, 50, 11);
    }

    /** View mode 2, the green: sky, the projected grass, objects, cup and flag, the ball, the golfer, the HUD. */
    static void paintGreenView(Graphics g) {
        // Sky fills the top half and the grass colour the bottom, under the projected grid.
        g.setClip(0, 0, 240, 400);
        GameState.fillRect(g, 0, 0, 240, 200, 0x88C8F0);
        GameState.fillRect(g, 0, 200, 240, 200, GameState.mapPalette[2]);
        int[] x = GameState.gridX;
        int[] y = GameState.gridY;
        // The grid is 10 vertices wide (i + 1 is the next column, i + 10 the next row); indices
        // ending in 9 are skipped because they have no vertex to their right, and each cell is two
        // triangles in its own colour.
        for (int i = 389; i >= 0; i--) {
            if (i % 10 != 9) {
                g.setColor(GameState.gridColors[i]);
                g.fillTriangle(x[i], y[i], x[i + 1], y[i + 1], x[i + 11], y[i + 11]);
                g.fillTriangle(x[i], y[i], x[i + 11], y[i + 11], x[i + 10], y[i + 10]);
            }
        }
        // Objects are drawn in entryOrder; those with o[3] == 1 are left out and the frame comes
        // from o[8] >> 1.
        for (int i = 0; i < GameState.visibleEntryCount; i++) {
            int[] o = GameState.objects[GameState.entryOrder[i]];
            if (o[3] != 1) {
                GameState.objectSprites.drawFrame(g, 1 + (o[8] >> 1), o[6], o[7], 0, 0, 0);
            }
        }
        // A negative cupScreenX means the cup is not on screen, so neither hole nor flag is drawn.
        if (GameState.cupScreenX >= 0) {
            GameState.fillRect(g, GameState.cupScreenX - 3, GameState.cupScreenY - 1, 7, 3, 0);
            GameState.overviewAnimator.setOffset(GameState.cupScreenX, GameState.cupScreenY - 12);
            GameState.overviewAnimator.paint();
        }
        int[] p = GameState.projVec;
        int[] at = GameState.workVec;
        // The aim line shows only while the player is aiming, from the ball to the projected aim
        // point.
        if (GameState.screen == 0 && GameState.holeState == 0) {
            GameState.projectVec(p, GameState.aimPos, GameState.holeView);
            GameState.toScreen(at, p);
            GameState.setColor(g, 0xFF2020);
            // Projected y runs over 320 rows and is stretched to the 400 px screen, e.g. 160
            // becomes 200.
            g.drawLine(GameState.ballScreenX, GameState.ballScreenY, at[0], at[1] * 400 / 320);
        }
        GameState.projectVec(p, GameState.ballFlightPos, GameState.holeView);
        GameState.toScreen(at, p);
        GolfGame.paintIcon(g, 24, at[0], at[1] * 400 / 320);
        GameState.drawGolfer(0, g, GameState.ballScreenX, GameState.ballScreenY);
        paintStatusBox(g);
        GameState.fontMap.setPalette(0);
        // Anchor 3 centres the distance text both ways on (200, 25).
        GameState.fontMap.drawString(g, GameState.formatDistance(GameState.getDistance(GameState.ballFlightPos,
                GameState.cupPos)), 200, 25, 3);
        GameState.drawPowerMeter(g, 20, 362, false);
        GolfGame.paintWaitingBanner(g);
        SceneRenderer.drawStatusBar(g);
    }

    /** The touch zones round the spin ball of the flight (30 left, 31 right, 32 up, 33 down) come and go. */
    static void showControls(boolean show) {
        // Removes from the end so removals do not shift entries yet to be checked; clearing first
        // means repeated calls never register the zones twice.
        for (int i = GameState.hitAreas.size() - 1; i >= 0; i--) {
            int id = ((MinimapView) GameState.hitAreas.elementAt(i)).id;
            if (id >= 30 && id < 34) {
                GameState.hitAreas.removeElementAt(i);
            }
        }
        if (show) {
            // Four 30 px squares in a cross round the spin ball: left, right, above and below.
            GameState.addZone(142, 325, 30, 30, 30);
            GameState.addZone(188, 325, 30, 30, 31);
            GameState.addZone(165, 302, 30, 30, 32);
            GameState.addZone(165, 348, 30, 30, 33);
        }
    }

    static void openMenu(int id, boolean flag) {
        // Opening the equipment screen straight from the shop shows its tutorial 68 first.
        if (id == 64 && GameState.menuScreen == 56) {
            id = 68; // the equipment right after the first purchase: its tutorial first
        }
        push(id);
        GameState.selection = GameState.scrollTop = 0;
        setTitle(id);
        switch (id) {
            case 56:
            case 64:
                GameState.focusRow = GameState.subSelection = 0;
                break;
            case 60:
                GameState.tutorialState = 1;
                GameState.tutorialTitle = GameState.text(56);
                GameState.tutorialPage = 0;
                break;
            case 61:
                GameState.helpText = GameState.text(170);
                GameState.helpLines = GameState.fontSmall.wrap(GameState.helpText, 230, 0);
                // lines a page: 294 px from the text top (65) to the bottom of the box, a line and its gap apart
                GameState.helpLinesPerPage = 294 / (GameState.fontSmall.getHeight() + 4);
                // Pages round up: 40 lines at 16 a page give (40 + 15) / 16 = 3.
                GameState.helpPages = (GameState.helpLines[0] + GameState.helpLinesPerPage - 1) / GameState.helpLinesPerPage;
                GameState.helpPage = 0;
                break;
            case 63:
                // The hub starts on its first selectable entry, the same bound updateMenu uses.
                GameState.selection = GameState.gameMode == 2 ? 0 : 2;
                break;
            case 67:
                GameState.page = 0;
                break;
            default:
                break;
        }
        changed();
    }

    /** The title of a screen as it is opened, and as it is shown again when the screen over it closes. */
    private static void setTitle(int id) {
        // Only options (18), help (61) and screen 62 have a title; every other screen clears it,
        // as do the subtitle and footer.
        GameState.hasSubtitle = false;
        GameState.screenFooter = null;
        GameState.screenTitle = id == 18 ? GameState.text(190) : id == 61 ? GameState.text(188)
                : id == 62 ? GameState.text(189) : null;
    }

    static void openDialog(int actionId) {
        GameState.actionId = actionId;
        // The in-round box 8 is used during a round and box 7 outside it; the question text is 176
        // + actionId.
        openBox(GameState.inGame ? 8 : 7, 176 + actionId);
    }

    /** The second question before a new game overwrites the saved one (Yes on actionId 4). */
    static void openConfirm(int a, int b, boolean c) {
        // Box 57 with question 180; updateMenu answers it, Yes calling newGame.
        openBox(57, 180);
    }

    /** A yes/no box asking text question, No selected; the box takes its size at once. */
    private static void openBox(int id, int question) {
        push(id);
        // Selection 1 is No, so a stray fire does not confirm.
        GameState.selection = 1;
        GameState.screenTitle = GameState.text(question);
        GameState.screenFooter = null;
        GameState.hasSubtitle = true;
        GameState.boxCenterY = 200;
        GameState.boxTop = 130;
        // The box starts with zero height and is closing=false; updateScroll then sizes it around
        // boxCenterY.
        GameState.boxHeight = 0;
        GameState.closing = false;
        changed();
        GameScreens.updateScroll();
    }

    /**
     * Shows screen id over the one shown, which goes on the stack (a yes/no box or
     * the equipment tutorial is replaced instead); if id is on the stack already,
     * the screens above it are dropped.
     */
    private static void push(int id) {
        int s = GameState.menuScreen;
        // Opening a menu from none while phase is 4 marks the round as running, so dialogs pick
        // the in-round box.
        if (s == -1 && GameState.phase == 4) {
            GameState.inGame = true;
        }
        int i = 0;
        // Only even slots hold screen ids, so the search steps by two.
        while (i < depth && stack[i] != id) {
            i += 2;
        }
        // Example: with stack [16, 0, 18, 2], pushing 16 finds it at 0 and cuts depth to 0,
        // dropping every screen above it; the shown screen is then not stacked.
        if (i < depth) {
            depth = i;
        } else if (s != 7 && s != 8 && s != 9 && s != 57 && s != 68) {
            stack[depth++] = s;
            stack[depth++] = GameState.selection;
        }
        GameState.menuScreen = id;
    }

    static void closeScreen() {
        // An empty stack means no menu is left to show (-1).
        if (depth == 0) {
            GameState.menuScreen = -1;
        } else {
            // Pops in the reverse of push: the selection first, then the screen it belongs to.
            GameState.selection = stack[--depth];
            GameState.menuScreen = stack[--depth];
        }
        setTitle(GameState.menuScreen);
        changed();
    }

    /** A new screen is shown: its rows, no zones yet, everything painted again. */
    private static void changed() {
        int s = GameState.menuScreen;
        // Screens with their own menu get its row count; all others count two rows.
        GameState.selectionCount = s == 16 ? GameState.MAIN_MENU.length : s == 6 ? GameState.PAUSE_MENU.length
                : s == 18 ? GameState.OPTIONS_MENU.length : 2;
        // Zones are cleared here and registered again by the next paint of the screen.
        GameState.clearZones();
        GameState.backgroundDirty = GameState.contentDirty = true;
        GameState.dirtyFlags = -1;
        if (s == 16) {
            // paintFrame draws the main menu over what the last screen left in the back buffer
            GameScreens.paintOverlay(GameState.backGraphics);
        }
        if (s == 51 || s == 54) {
            // paintPartyMenu registers the portraits only: its Back and Select buttons
            int w = GameState.sprites[9].frameWidth(13);
            int h = GameState.sprites[9].frameHeight(13);
            // Each button is centred in its half of the 240 px width: with w 60, Back sits at 30
            // and Select at 150.
            GameState.addZone(120 - w - (120 - w) / 2, 252, w, h, 99);
            GameState.addZone(120 + (120 - w) / 2, 252, w, h, 2);
        }
    }

    /** The Back button (zone 99) with its top at y. */
    static void drawBackButton(Graphics g, int y) {
        int w = GameState.buttonSprites.frameWidth(3);
        int h = GameState.buttonSprites.frameHeight(3);
        // After clearZones, indexOf returns -1, so the zone is added again on the first paint of
        // each screen.
        if (GameState.hitAreas.indexOf(backZone) < 0) {
            GameState.addZone(120 - w / 2, y, w, h, 99);
            backZone = (MinimapView) GameState.hitAreas.lastElement();
        }
        // The pressed frame 4 shows while a touch is held inside the button.
        boolean on = GameState.touchHeld && backZone.contains(GameState.pointerX, GameState.pointerY);
        GameState.buttonSprites.drawFrameAt(g, on ? 4 : 3, 120 - w / 2, y, 0);
        GameState.fontMain.setPalette(0);
        GameState.fontMain.drawString(g, GameState.text(308), 120, y + h / 2, 3);
    }

    /** The round starts again from hole 1; the next closeScreen() returns to it. */
    static void reload() {
        // Emptying the stack means closing the game screen shows no menu under it.
        depth = 0;
        GameState.startRound();
    }

    static void resetPlayer(int player, int mode) {
        // Mode 0 gives slot player its own character and zero stats; other modes give it character
        // 0 and make it the active slot.
        if (mode == 0) {
            GameState.slotCharacter[player] = player;
            GameState.slotStats[player] = 0;
        } else {
            GameState.slotCharacter[player] = 0;
            GameState.activeSlot = player;
        }
    }

    static void resetState() {
        GameState.parStreak = GameState.birdieStreak = GameState.eagleStreak = GameState.holeBonus = 0;
        GameState.challengeActive = false;
    }

    /**
     * The career golfer's stats with the equipped items (item i of category c adds
     * i + 1 to stat c), and which items the shop sells: each after the one before it.
     */
    static void applyEquipment() {
        int stats = 0;
        for (int c = 0; c < 3; c++) {
            for (int i = 0; i < 6; i++) {
                if (GameState.itemsEquipped[c * 6 + i] == 1) {
                    // Stats pack one byte per category: category 0 in bits 24..31, 1 in 16..23, 2
                    // in 8..15, so item 2 of category 1 adds 3 << 16.
                    stats += (i + 1) << (24 - 8 * c);
                }
                if (i > 0) {
                    // Tier i - 1 of category c is stored at c + (i - 1) * 3 and follows ownership
                    // of item i - 1, e.g. owning item 0 of category 2 sets tierUnlocked[2].
                    GameState.tierUnlocked[c + (i - 1) * 3] = GameState.itemsOwned[c * 6 + i - 1];
                }
            }
        }
        GameState.customStats = stats;
        GameState.equipmentStats = GameState.customStatsBase + stats;
    }

    /** The message without its animation: every glyph at its place. */
    static void drawStaticText(Graphics g) {
        for (int i = 0; i < GameState.glyphCount; i++) {
            // Code 0xFF is followed by one entry that is not drawn as a glyph, so the loop skips
            // it too.
            if (GameState.glyphCodes[i] == 0xFF) {
                i++;
            } else {
                // Target positions are 16.16 fixed point, turned into pixels by >> 16, and drawn 3
                // px higher.
                GameState.primaryTextFont.drawFrame(g, GameState.glyphCodes[i], GameState.glyphTargetX[i] >> 16,
                        (GameState.glyphTargetY[i] >> 16) - 3, 0, 0, 0);
            }
        }
    }
}
