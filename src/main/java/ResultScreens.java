/*
 * Draws several full-screen views from the shared Game state: a scorecard, a paged tutorial with
 * tap zones, and a hole preview with a sliding distance scale. It also saves or loads progress as
 * a single record. The preview runs in this order: initScroll once, updateScroll each tick, then
 * paintScroll. paintScroll rebuilds the back buffer only while scrollDirty is set, and otherwise
 * just copies the buffer to the screen. persistState writes all saved fields into a fixed byte
 * layout that starts with version byte 3. On load it uses the record only if both that byte and
 * the length match.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ResultScreens {
    /**
     * Scorecard for player 0 only. The 18 hole slots sit in three rows, 6 on the first, 10 on the
     * second and 2 on the third, 18 pixels apart.
     */
    static void paintStats(Graphics g_) {
        Game.fontTitle.setPalette(0);
        Game.fontTitle.drawString(g_, Game.text(351), 120, 23, 3);
        Game.panelSprites.drawFrame(g_, 8, 0, 0, 0);
        Game.fontMain.setPalette(0);
        Game.fontMain.drawString(g_, Game.text(17), 52, 88, 3);
        Game.fontMain.drawString(g_, Game.playerName(0), 54, 113, 3);

        for (int i = 0; i < 6; i++) {
            Game.fontMain.drawString(g_, "" + (i + 1), 112 + i * 18, 88, 3);
        }

        for (int i = 0; i < 10; i++) {
            // These label holes 7 to 16. For i = 0 the label is 7, drawn at x 40.
            Game.fontMain.drawString(g_, "" + (i + 6 + 1), 40 + i * 18, 153, 3);
        }

        for (int i = 0; i < 2; i++) {
            Game.fontMain.drawString(g_, "" + (i + 16 + 1), 40 + i * 18, 217, 3);
        }

        // Only holes played so far (0 to holeIndex) get a score. holeSlot maps play order to a
        // scorecard column.
        for (int i = 0; i <= Game.holeIndex; i++) {
            int slot = Game.holeSlot(i);
            // A negative score uses palette 2, a positive one palette 3 and zero palette 0. The
            // earnings below use these two palettes the other way round.
            if (Game.holeScores[0][i] < 0) {
                Game.fontMain.setPalette(2);
            } else if (Game.holeScores[0][i] > 0) {
                Game.fontMain.setPalette(3);
            } else {
                Game.fontMain.setPalette(0);
            }
            if (slot < 6) {
                Game.fontMain.drawString(g_, Game.formatScore(Game.holeScores[0][i]), 112 + slot * 18, 113, 3);
            } else if (slot < 16) {
                // For example, slot 8 lands at x 40 + (8 - 6) * 18 = 76 on the second row.
                Game.fontMain.drawString(g_, Game.formatScore(Game.holeScores[0][i]), 40 + ((slot - 6)) * 18, 178, 3);
            } else {
                Game.fontMain.drawString(g_, Game.formatScore(Game.holeScores[0][i]), 40 + ((slot - 16)) * 18, 242, 3);
            }
        }
        Game.fontMain.setPalette(0);
        Game.fontMain.drawString(g_, Game.text(89), 160, 217, 3);
        // Zero earnings keep the palette 0 set just above.
        if (Game.earnings[0] < 0) {
            Game.fontMain.setPalette(3);
        } else if (Game.earnings[0] > 0) {
            Game.fontMain.setPalette(2);
        }
        Game.fontMain.drawString(g_, Game.formatMoney(Game.earnings[0]), 160, 242, 3);

        Game.fontMain.setPalette(0);
        Game.fontMain.drawString(g_, Game.text(90), 100, 217, 3);

        if (Game.totalScores[0] < 0) {
            Game.fontMain.setPalette(2);
        } else if (Game.totalScores[0] > 0) {
            Game.fontMain.setPalette(3);
        }
        Game.fontMain.drawString(g_, Game.formatTotalScore(0), 100, 242, 3);
    }

    /**
     * Draws one tutorial page, but only while tutorialState is non-zero, and sets tutorialState to
     * -1 at the end. tutorialPage selects both the text and the demonstration drawings.
     */
    static void paintDayScreen(Graphics g_) {
        if (Game.tutorialState == 0) {
            return;
        }

        Game.backgroundSprites.drawFrameTransformed(g_, 4, 120, 18, 0, 0, 0);
        Game.fontMain.setPalette(0);
        Game.fontMain.drawString(g_, Game.tutorialTitle, 120, 21, 3);
        Game.fontSmall.setPalette(0);
        // The page counter shows the page plus one over a fixed total of 21.
        Game.fontSmall.drawString(g_, "" + (Game.tutorialPage + 1) + "/" + 21, 120, 45, 3);

        int frame = 22;

        // arrowHighlight 1 or 2 switches the left or the right arrow to its alternate frame.
        if (Game.arrowHighlight == 1) {
            frame = 41;
        }

        Game.sprites[8].drawFrameTransformed(g_, frame, 90, 45, 0, 0, 0);

        frame = 23;

        if (Game.arrowHighlight == 2) {
            frame = 42;
        }
        Game.sprites[8].drawFrameTransformed(g_, frame, 150, 45, 0, 0, 0);

        // Registers tap zones for the left arrow (id 1) and the right arrow (id 2), each 80 wide
        // and twice the arrow height tall. zonesReady stops later paints from adding them again.
        if (!Game.zonesReady) {
            int height = Game.sprites[8].frameHeight(23);
            Game.addZone(40, 45 - height, 80, height << 1, 1);
            Game.addZone(120, 45 - height, 80, height << 1, 2);
        }

        Game.zonesReady = true;

        Game.drawBox(g_, 1, 60, 238, 280);

        int x, y, anchor;
        String text = "";

        // Pages 11 to 14 each show two consecutive texts starting at 74. For page 12, dayIndex is
        // (12 - 11) * 2 + 74 = 76, giving texts 76 and 77.
        if (Game.tutorialPage >= 11 && Game.tutorialPage < 15) {
            int dayIndex = (Game.tutorialPage - 11) * 2 + 74;

            for (int i = 0; i < 2; i++) {
                // The range ends at text 81, so nothing from 82 up is added.
                if (dayIndex + i >= 82) {
                    break;
                }
                text += Game.text(dayIndex + i);
                // The blank-line separator goes only after the first of the two texts.
                if ((dayIndex + i < 82) && i != 1) {
                    text += "\n\n";
                }
            }

            x = 120;
            y = 200;
            anchor = 3;
        } else if (Game.tutorialPage >= 15) {
            // Page 15 uses text 220. Pages from 16 up count from 327, so page 16 shows 327 and
            // page 17 shows 328.
            if (Game.tutorialPage == 15) {
                text = Game.text(220);
            } else {
                text = Game.text(327 + (Game.tutorialPage - 15 - 1));
            }

            x = 120;
            y = 200;
            anchor = 3;
        } else {
            text = Game.text(Game.tutorialPage + 209);

            // Pages 7 to 10 reuse the text position stored for page 6.
            int idx = Game.tutorialPage > 6 ? 6 : Game.tutorialPage;

            x = Game.tutorialTextPos[idx][0];
            y = Game.tutorialTextPos[idx][1];
            anchor = Game.tutorialTextPos[idx][2];
        }

        // Wraps the text to 234 pixels. The resulting rows are passed to drawWrapped just below.
        short[] rows = Game.fontSmall.wrap(text, 234, 0);

        Game.fontSmall.setPalette(0);
        Game.fontSmall.drawWrapped(g_, text, rows, x, y, 0, -1, anchor);

        // Pages 0 to 5 add demonstration graphics. Other pages show text only.
        switch (Game.tutorialPage) {
            case 0: {
                Game.sprites[10].drawFrameTransformed(g_, 0, 120, 210, 0, 0, 0);

                Game.sprites[8].drawFrameTransformed(g_, 34, 120, 205, 0, 0, 0);
                Game.sprites[8].drawFrameTransformed(g_, 36, 120, 215, 0, 0, 0);

                Game.sprites[8].drawFrameTransformed(g_, 32, 31, 200, 0, 0, 0);
                Game.sprites[8].drawFrameTransformed(g_, 33, 209, 200, 0, 0, 0);

                GolfGame.paintIcon(g_, 24, 120, 319);

                Game.golfers[0].animator.getSprite().drawFrame(g_, 0, 65, 319, 0);
            }
            break;
            case 1: {
                GolfGame.paintIcon(g_, 24, 120, 284);
                Game.golfers[0].animator.getSprite().drawFrame(g_, 0, 65, 284, 0);
                Game.meterStyle = 1;
                Game.drawPowerMeter(g_, 30, 250, true);
            }
            break;
            case 2: {
                GolfGame.paintIcon(g_, 24, 170, 289);
                Game.golfers[0].animator.getSprite().drawFrame(g_, 0, 115, 289, 0);

                Game.drawCourse(g_, 0, -62);
                Game.sprites[8].drawFrameTransformed(g_, 36, 199, 285, 0, 0, 0);
                Game.cursor.update();
                Game.cursor.paint();
            }
            break;
            case 3: {
                GolfGame.paintIcon(g_, 24, 170, 289);
                Game.golfers[0].animator.getSprite().drawFrame(g_, 0, 115, 289, 0);
                Game.drawCourse(g_, 0, -62);
                Game.cursor.update();
                Game.cursor.paint();
            }
            break;
            case 4: {
                GolfGame.paintIcon(g_, 24, 120, 284);
                Game.golfers[0].animator.getSprite().drawFrame(g_, 0, 65, 284, 0);
                // arrowHint is set to 2 only while drawCourse runs for this page, then set back to
                // 1.
                Game.arrowHint = 2;
                Game.drawCourse(g_, 0, -62);
                Game.arrowHint = 1;
                Game.cursor.update();
                Game.cursor.paint();
                Game.sprites[8].drawFrameTransformed(g_, 36, 165, 280, 0, 0, 0);
            }
            break;

            case 5: {
                GolfGame.paintIcon(g_, 0, 120, 130);
                Game.sprites[8].drawFrameTransformed(g_, 32, 85, 130, 0, 0, 0);
                Game.sprites[8].drawFrameTransformed(g_, 33, 155, 130, 0, 0, 0);
                Game.sprites[8].drawFrameTransformed(g_, 34, 120, 107, 0, 0, 0);
                Game.sprites[8].drawFrameTransformed(g_, 36, 120, 153, 0, 0, 0);
            }
            break;
        }

        // Restores the full 240 by 400 clip for later painting.
        g_.setClip(0, 0, 240, 400);
        Game.tutorialState = -1;
    }

    /**
     * Sets up the hole-preview slide. It fixes the scale's baseline, decides how many 100-unit
     * marks to draw and how far apart they are, then requests a repaint.
     */
    static void initScroll() {
        Game.redrawAll = true;
        Game.scrollDirty = true;

        Game.barX = 0;
        Game.barY = 190;
        Game.barWidth = 240;
        Game.scaleTargetX = 22 + Game.mapWidth;
        Game.scaleX = 0;

        // These final values are the resting positions that updateScroll clamps to: barX 22,
        // barWidth 167, and scaleX equal to scaleTargetX.
        Game.barX = 22;
        Game.barWidth = 167;
        Game.scaleX = Game.scaleTargetX;
        Game.scaleBaseY = 190 + Game.toInt(Game.teeMarkerY) - Game.mapHeight / 2;
        // The ball-to-cup difference along y is shifted right 16 bits, made positive and halved.
        Game.scaleMarks = Game.abs(Game.cupPos[1] - Game.ballPos[1] >> 16) >> 1;

        // Converts to a count of hundreds, rounding up when the remainder is over 50. A
        // half-distance of 350 gives 3, while 351 gives 4.
        Game.scaleMarks /= 100;

        if ((Game.abs(Game.cupPos[1] - Game.ballPos[1] >> 16) >> 1) % 100 > 50) {
            Game.scaleMarks++;
        }

        // Rows between marks are mapGoalSpan * 100 / half-distance, so a span of 120 over 400
        // gives 30. Math.max(1, ...) prevents division by zero when the ball and cup share a y.
        Game.markSpacing = Game.mapGoalSpan * 100 / Math.max(1, Game.abs(Game.cupPos[1] - Game.ballPos[1] >> 16) >> 1);

        // paintScroll draws marks 0 through scaleMarks and reads markColors[i] for each, so this
        // cap limits the scale to eight lines.
        if (Game.scaleMarks > 7) {
            Game.scaleMarks = 7;
        }

        Game.requestRepaint(1);
    }

    /**
     * Each tick moves barX by +5, barWidth by -5 and scaleX by +10, and clamps each to the resting
     * value set in initScroll.
     */
    static void updateScroll() {
        Game.barX += 5;
        Game.barWidth -= 5;
        Game.scaleX += 10;

        if (Game.barX > 22) {
            Game.barX = 22;
        }

        if (Game.barWidth < 167) {
            Game.barWidth = 167;
        }

        if (Game.scaleX > Game.scaleTargetX) {
            Game.scaleX = Game.scaleTargetX;
        }

        // Any key or pointer press leaves the preview. It switches to state 5, restores the saved
        // camera, clears showDistance and drops the course images.
        if (Game.keyPressed || Game.pointerPressed) {
            Game.pointerPressed = false;
            Game.setSubState(0);
            Game.setState(5);
            Game.showDistance = false;
            // paintScroll reads courseSprites, so it must not run again until these are loaded
            // again.
            Game.courseSprites = null;
            Game.courseIcons = null;
            Game.cameraX = Game.savedCameraX;
            Game.cameraY = Game.savedCameraY;
            Game.cameraZ = Game.savedCameraZ;
            Game.menuIndex = 0;
        }

        if (Game.barX > 22 || Game.barWidth < 167 || Game.scaleX > Game.scaleTargetX) {
            Game.requestRepaint(1);
        }
    }

    /**
     * While scrollDirty is set, rebuilds the back buffer with the background, map, tee marker,
     * distance scale and title box. It then copies the buffer to the screen every call and
     * overlays a blinking prompt.
     */
    static void paintScroll(Graphics g_) {
        if (Game.scrollDirty) {
            Graphics g__ = Game.backGraphics;

            Game.clipTo(g__, 0, 0, 240, 400);

            Game.backgroundSprites.drawFrameTransformed(g__, 3, 0, 0, 0, 0, 0);

            // Anchor 6 is LEFT|VCENTER, so barY is the map's vertical middle. For the same reason,
            // teeY subtracts half the map height.
            g__.drawImage(Game.mapImage, Game.barX + 19, Game.barY, 6);

            int teeX = Game.barX + 19 + Game.mapStartX + 2;
            int teeY = Game.barY - (Game.mapHeight >> 1) + Game.mapStartY + 2;

            Game.sprites[8].drawFrameTransformed(g__, 17, teeX, teeY, 0, 0, 0);

            // Draws one mark per 100 units, stepping up by markSpacing rows from scaleBaseY.
            for (int i = 0; i <= Game.scaleMarks; i++) {
                int lineX = Game.scaleX + 19;
                int lineY = Game.scaleBaseY - Game.markSpacing * i;

                Game.setColor(g__, Game.markColors[i]);

                // Each mark is a broken line made of pieces at x offsets 0, 2, 5 and 6, ending in
                // a 3 by 3 dot at offset 18.
                g__.fillRect(lineX, lineY, 1, 1);
                g__.fillRect(lineX + 1 + 1, lineY, 2, 1);
                g__.fillRect(lineX + 3 + 2, lineY, 3, 1);
                g__.fillRect(lineX + 3 + 3, lineY, 12, 1);
                g__.fillRect(lineX + 3 + 3 + 12, lineY - 1, 3, 3);

                Game.fontMain.setPalette(0);

                // When marks are under 10 rows apart, only mark 0 (anchor 24, RIGHT|BOTTOM, above
                // its line) and the top mark get a label. Otherwise every mark is labelled below
                // its line (anchor 40, RIGHT|TOP).
                if (Game.markSpacing < 10 && i != Game.scaleMarks) {
                    if (i == 0) {
                        Game.fontMain.drawString(g__, Game.formatDistance(i * 100), lineX + 12 + 63 - 2, lineY - 7, 24);
                    }
                } else if (i == 0) {
                    Game.fontMain.drawString(g__, Game.formatDistance(i * 100), lineX + 12 + 63 - 2, lineY + 5, 40);
                } else {
                    Game.fontMain.drawString(g__, Game.formatDistance(i * 100), lineX + 3 + 3 + 12 + 63, lineY + 5, 40);
                }
            }

            // The title box is drawn only once the bar has reached its resting x of 22.
            if (Game.barX >= 22) {
                int displayHoleIdx = Game.holeIndex;

                // courseSelectMode 0 takes the current hole's course from holeCourses. Any other
                // value uses selectedCourse.
                int courseIdx = Game.courseSelectMode == 0 ? Game.holeCourses[displayHoleIdx] : Game.selectedCourse;

                int index;

                index = Game.holeSlot(displayHoleIdx);

                Game.drawBox(g__, 0, 15, 240, 66);

                Game.fontMain.setPalette(0);
                Game.fontMain.drawString(g__, Game.text(25 + Game.courseTheme[courseIdx]), 120 + Game.courseSprites.frameWidth(1) / 2, 29, 17);
                Game.fontMain.setPalette(3);

                String text = Game.text(index + 28);

                // Distance and par are appended only while showDistance is set. updateScroll
                // clears it when the preview is left.
                if (Game.showDistance) {
                    text = text
                            + "  " + Game.formatDistance(Game.getDistance(Game.ballPos, Game.cupPos)) + "  "
                            + Game.text(153) + " " + Game.formatPar(courseIdx, index);
                }

                Game.fontMain.drawString(g__, text, 120 + Game.courseSprites.frameWidth(1) / 2 + 2, 54, 17);
            }

            Game.courseSprites.drawFrameTransformed(g__, 1 + Game.courseTheme[Game.selectedCourse], 3, 15, 0, 0, 0);

            Game.scrollDirty = false;
        }

        // The buffer is copied on every call, including calls that did not rebuild it.
        g_.drawImage(Game.backBuffer, 0, 0, 0);

        // blinking prompt
        if (Game.frameCount() % 20 < 10) {
            Game.fontMain.setPalette(0);
            String text = Game.text(169);
            Game.fontMain.wrap(text, 230, 0);
            Game.fontMain.drawWrapped(g_, text, Font.lines, 120,
                    395, 0, -1, 33);
        }

    }

    public static void drawBand(Graphics g, int x, int y, int width, int height) {
        Game.drawPanel(g, 0, y, 240, height);
    }

    /**
     * When saving is true, every field is written into a fresh buffer and stored. Otherwise the
     * game is reset and then overwritten from the stored record. Both paths close the store and
     * drop the buffer at the end.
     */
    public static void persistState(boolean saving) {
        RecordStore rs = null;
        RecordEnumeration re = null;

        if (saving) {
            Game.saveBuffer = new byte[Game.saveSize];

            // Version byte. Loading accepts a record only when this is 3 and its length equals
            // saveSize, so a changed layout needs a new version or size.
            Game.saveBuffer[0] = 3;

            Game.saveBuffer[1] = (byte) (Game.vibrationOn ? 1 : 0);
            Game.saveBuffer[2] = (byte) (Game.volumeLevel);
            Game.saveBuffer[3] = (byte) (Game.modeStarted[0] == 1 ? 1 : 0);
            Game.saveBuffer[4] = (byte) (Game.modeStarted[1] == 1 ? 1 : 0);
            Game.saveBuffer[5] = (byte) (Game.firstRun ? 1 : 0);
            Game.saveBuffer[6] = Game.difficulty;
            Game.saveBuffer[7] = (byte) (Game.leftHanded ? 1 : 0);

            // Fixed header: 8 flag bytes, games played as a short at 8, then best score at 10 and
            // total shots at 14 as ints. After that come achievements at 18 to 43, challenges at
            // 44 to 91, courses at 92 to 95, party at 96 to 99 and per-player levels from 100 at 3
            // bytes each.
            Game.writeShort(Game.saveBuffer, 8, Game.gamesPlayed);
            Game.writeInt(Game.saveBuffer, 10, Game.bestScore);
            Game.writeInt(Game.saveBuffer, 14, Game.totalShots);

            for (int i = 0; i < 26; i++) {
                Game.saveBuffer[i + 18] = Game.achievements[i];
            }

            for (int i = 0; i < 48; i++) {
                Game.saveBuffer[i + 44] = Game.challengeDone[i];
            }

            for (int i = 0; i < 4; i++) {
                Game.saveBuffer[i + 92] = Game.courseUnlocked[i];
            }

            for (int i = 0; i < 4; i++) {
                Game.saveBuffer[i + 96] = Game.partyUnlocked[i];
            }

            for (int i = 0; i < Game.playerCount; i++) {
                for (int j = 0; j < 3; j++) {
                    Game.saveBuffer[100 + i * 3 + j] = Game.levelUnlocked[i * 3 + j];
                }
            }

            Game.saveBuffer[Game.selectedPlayerOffset] = Game.playerCharacter;
            Game.writeInt(Game.saveBuffer, Game.moneyOffset, Game.coins);

            for (int i = 0; i < Game.playerCount; i++) {
                // Per-player ints are 4 bytes apart, so player 2's earnings sit at earningsOffset
                // + 8.
                Game.writeInt(Game.saveBuffer, Game.earningsOffset + (i << 2), Game.playerEarnings[i]);
            }

            for (int i = 0; i < Game.playerCount; i++) {
                Game.writeInt(Game.saveBuffer, Game.winsOffset + (i << 2), Game.playerWins[i]);
            }

            for (int i = 0; i < Game.playerCount; i++) {
                Game.writeInt(Game.saveBuffer, Game.roundsOffset + (i << 2), Game.playerRounds[i]);
            }

            for (int i = 0; i < Game.playerCount; i++) {
                for (int j = 0; j < 3; j++) {
                    Game.writeInt(Game.saveBuffer, Game.clubStatsOffset + (i * 3 + j) * 4,
                            Game.clubStats[i][j]);
                }
            }

            for (int i = 0; i < 9; i++) {
                Game.writeInt(Game.saveBuffer, Game.statsOffset + i * 4, Game.records[i]);
            }

            Game.saveBuffer[Game.challengeOffset] = (byte) (Game.modeCleared[0] == 1 ? 1 : 0);
            Game.saveBuffer[Game.challengeOffset + 1] = (byte) (Game.modeCleared[1] == 1 ? 1 : 0);

            // Two 182-byte blocks are stored back to back. The cast keeps only the low 8 bits of
            // each value.
            for (int i = 0; i < 182; i++) {
                Game.saveBuffer[Game.saveBlocksOffset + i] = (byte) Game.saveBlocks[0][i];
                Game.saveBuffer[Game.saveBlocksOffset + i + 182] = (byte) Game.saveBlocks[1][i];
            }

            // Two tables of 18 bytes per player follow. With 4 players each table takes 72 bytes.
            int size = Game.playerCount * 18;

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < size; j++) {
                    Game.saveBuffer[Game.tourScoresOffset + i * size + j] = (byte) Game.tourScores[i][j];
                }
            }

            Game.saveBuffer[Game.completedOffset] = (byte) (Game.gameCompleted ? 1 : 0);

            try {
                // The store is created if missing. The first save adds a record, and later saves
                // overwrite the first record found, so the store holds one record. Any store error
                // is ignored and nothing is saved.
                rs = RecordStore.openRecordStore("PG09", true);
                re = rs.enumerateRecords(null, null, false);
                if (re.hasNextElement()) {
                    rs.setRecord(re.nextRecordId(), Game.saveBuffer, 0, Game.saveBuffer.length);
                } else {
                    rs.addRecord(Game.saveBuffer, 0, Game.saveBuffer.length);
                }
            } catch (Exception e) {
            }
        } else {
            // The reset runs before reading, so a missing, wrong-version or wrong-length record
            // leaves the default values.
            GameScreens.resetGame(false);
            try {
                rs = RecordStore.openRecordStore("PG09", true);
                re = rs.enumerateRecords(null, null, false);

                if (re.hasNextElement()) {
                    Game.saveBuffer = rs.getRecord(re.nextRecordId());

                    if (Game.saveBuffer[0] == 3 && Game.saveBuffer.length == Game.saveSize) {
                        Game.vibrationOn = Game.saveBuffer[1] == 1;
                        Game.volumeLevel = Game.saveBuffer[2];
                        Game.modeStarted[0] = Game.saveBuffer[3];
                        Game.modeStarted[1] = Game.saveBuffer[4];
                        Game.firstRun = Game.saveBuffer[5] == 1;
                        Game.difficulty = Game.saveBuffer[6];
                        Game.leftHanded = Game.saveBuffer[7] == 1;
                        Game.gamesPlayed = Game.readShort(Game.saveBuffer, 8);
                        Game.bestScore = Game.readInt(Game.saveBuffer, 10);
                        Game.totalShots = Game.readInt(Game.saveBuffer, 14);

                        for (int i = 0; i < 26; i++) {
                            Game.achievements[i] = Game.saveBuffer[i + 18];
                        }

                        for (int i = 0; i < 48; i++) {
                            Game.challengeDone[i] = Game.saveBuffer[i + 44];
                        }

                        for (int i = 0; i < 4; i++) {
                            Game.courseUnlocked[i] = Game.saveBuffer[i + 92];
                        }

                        for (int i = 0; i < 4; i++) {
                            Game.partyUnlocked[i] = Game.saveBuffer[i + 96];
                        }

                        for (int i = 0; i < Game.playerCount; i++) {
                            for (int j = 0; j < 3; j++) {
                                Game.levelUnlocked[i * 3 + j] = Game.saveBuffer[100 + i * 3 + j];
                            }
                        }

                        Game.playerCharacter = Game.saveBuffer[Game.selectedPlayerOffset];
                        Game.coins = Game.readInt(Game.saveBuffer, Game.moneyOffset);

                        for (int i = 0; i < Game.playerCount; i++) {
                            Game.playerEarnings[i] = Game.readInt(Game.saveBuffer, Game.earningsOffset + (i << 2));
                        }

                        for (int i = 0; i < Game.playerCount; i++) {
                            Game.playerWins[i] = Game.readInt(Game.saveBuffer, Game.winsOffset + (i << 2));
                        }

                        for (int i = 0; i < Game.playerCount; i++) {
                            Game.playerRounds[i] = Game.readInt(Game.saveBuffer, Game.roundsOffset + (i << 2));
                        }

                        for (int i = 0; i < Game.playerCount; i++) {
                            for (int j = 0; j < 3; j++) {
                                Game.clubStats[i][j] = Game.readInt(Game.saveBuffer, Game.clubStatsOffset + (i * 3 + j) * 4);
                            }
                        }

                        for (int i = 0; i < 9; i++) {
                            Game.records[i] = Game.readInt(Game.saveBuffer, Game.statsOffset + i * 4);
                        }

                        Game.modeCleared[0] = Game.saveBuffer[Game.challengeOffset];
                        Game.modeCleared[1] = Game.saveBuffer[Game.challengeOffset + 1];

                        for (int i = 0; i < 182; i++) {
                            Game.saveBlocks[0][i] = Game.saveBuffer[Game.saveBlocksOffset + i];
                            Game.saveBlocks[1][i] = Game.saveBuffer[Game.saveBlocksOffset + 182 + i];
                        }

                        int size = Game.playerCount * 18;

                        for (int i = 0; i < 2; i++) {
                            for (int j = 0; j < size; j++) {
                                Game.tourScores[i][j] = Game.saveBuffer[Game.tourScoresOffset + i * size + j];
                            }
                        }

                        Game.gameCompleted = Game.saveBuffer[Game.completedOffset] == 1;
                    }
                }
            } catch (Exception e) {
            }
        }

        // The enumeration and the store are released on both paths, with any error ignored.
        try {
            if (re != null) {
                re.destroy();
            }

            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }

        // The buffer is dropped and a collection requested, so the byte array is not kept between
        // saves.
        Game.saveBuffer = null;
        System.gc();
    }
}
