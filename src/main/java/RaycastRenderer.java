/*
 * Builds a pseudo-3D ground view from the ball position and Game.baseAngle, and draws the aim
 * overlay and side panels. renderGround samples terrain types along rays into Game.groundMap,
 * turns edges in that grid into sorted edge records, culls and sorts objects by distance, gives
 * each a screen position and size tier, then paints each screen row as runs of tiles through
 * drawRegionWrapped. All state is shared through Game's static fields. renderGround sets
 * skipOverlayOnce, so the next drawOverlay call returns without drawing. drawBackdrop copies
 * 4-pixel bands of Game.tileImage, shifting each band by a pan offset that changes from band to
 * band.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Raycast ground renderer and the HUD drawing that goes with it.
 */
public final class RaycastRenderer {

    /**
     * Draws one 2-pixel-high strip of a tile image at row horizonY. A strip that would cross x =
     * 264 is split, and the part past 264 is moved down to x - 264 at row horizonY instead of
     * horizonY + 244. For example, x0 = 250 and tileW = 49 give firstPart = 14: source columns
     * 0..13 go to x = 250 at horizonY + 244, and columns 14..48 go to x = 0 at horizonY.
     */
    private static void drawRegionWrapped(int horizonY, int srcItem, int x0, int tileW) {
        try {
            // The source row repeats every 14 rows, so the tile texture tiles vertically down the
            // screen.
            int srcRow = horizonY % 14;
            Image img = Game.imageCache.getImage(srcItem, Game.imageSets[Game.imageSetIndex]);
            if (x0 + tileW < 264) {
                Game.tileGraphics.drawRegion(img, 0, srcRow, tileW, 2, 0, x0, horizonY + 244, 0);
            } else if (x0 >= 264) {
                Game.tileGraphics.drawRegion(img, 0, srcRow, tileW, 2, 0, x0 - 264, horizonY, 0);
            } else {
                int firstPart = 264 - x0;
                Game.tileGraphics.drawRegion(img, 0, srcRow, firstPart, 2, 0, x0, horizonY + 244, 0);
                Game.tileGraphics.drawRegion(img, firstPart, srcRow, tileW - firstPart, 2, 0, 0, horizonY, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void renderGround() {
        // The clip covers both halves that drawRegionWrapped writes into: rows 0.. and rows 244...
        Game.clipTo(Game.tileGraphics, 0, 0, 264, 440);
        int dir = Game.baseAngle;
        // The view direction is the unit angle vector shifted left by 4; leftEdge and rightEdge
        // are this vector rotated by -750 and +750 angle units to bound the fan.
        Game.viewDir[0] = Game.cos(dir) << 4;
        Game.viewDir[1] = -Game.sin(dir) << 4;
        Game.viewDir[2] = 0;
        int edgeSin = Game.sin(750);
        int edgeCos = Game.cos(750);
        Game.copyVec(Game.leftEdge, Game.viewDir);
        Game.rotateVec(Game.leftEdge, edgeCos, -edgeSin);
        Game.copyVec(Game.rightEdge, Game.viewDir);
        Game.rotateVec(Game.rightEdge, edgeCos, edgeSin);
        Game.copyVec(Game.eyeOffset, Game.viewDir);
        // The eye is placed behind the ball, opposite the view direction, so the ball sits inside
        // the view triangle.
        Game.scaleVecBy(Game.eyeOffset, -1638400);
        Game.set(Game.eyePos, Game.ballPos[0] + Game.eyeOffset[0], Game.ballPos[1] + Game.eyeOffset[1], 0);
        // Fills groundMap as 98 distance columns of 65 samples each, indexed col * 65 + ji. For
        // each distance, the left-edge ray is rotated in 65 steps of 1536000 (angle jx >> 16) and
        // the terrain type under each rotated point is stored.
        for (int col = 0; col < 98; col++) {
            int angle = Game.rowDistance(col);
            Game.copyVec(Game.leftRay, Game.leftEdge);
            Game.scaleVecBy(Game.leftRay, angle);
            int jx = 0;
            for (int ji = 64; ji >= 0; ji--) {
                long qx = (long) Game.leftRay[0] << 1;
                long qy = (long) Game.leftRay[1] << 1;
                long cs = Game.cos(jx >> 16);
                long sn = Game.sin(jx >> 16);
                // Rotates (qx, qy) by the current step angle using 12-bit fixed-point sin and cos,
                // then drops 16 fractional bits to get map cell coordinates.
                int sx = Game.terrainAt(Game.eyePos[0] + (int) (qx * cs - qy * sn >> 12) >> 16,
                               Game.eyePos[1] + (int) (qx * sn + qy * cs >> 12) >> 16);
                Game.groundMap[col * 65 + ji] = (byte) sx;
                jx += 1536000;
            }
        }
        Game.edgeCount = 0;
        int depthScale = 491520;
        // Scans each of the 65 angle samples from near to far, looking for a cell of type 4
        // followed by a cell that is neither type 4 nor type 5; each such change becomes one edge
        // record.
        for (int depth = 0; depth <= 64; depth++) {
            int col = depth;
            int sx = Game.groundMap[col];
            int prevCell = sx;
            col += 65;
            for (int floor = 1; floor < 98; floor++) {
                sx = Game.groundMap[col];
                if (sx != 4) {
                    if (sx != 5 && prevCell == 4) {
                        // Walk back over the run of type-4 cells (at most 14)
                        int ty = col;
                        int runStart;
                        // runStart stops at 1, or 14 cells back, or at the first cell that is not
                        // type 4, whichever comes first; tileH is twice that run length.
                        for (runStart = floor - 1; runStart > 0 && runStart > floor - 15;
                             runStart--) {
                            ty -= 65;
                            if (Game.groundMap[ty] != 4) break;
                        }
                        // depth * 491520 >> 16 is depth * 7.5, so sample 0 maps to x = 480 and
                        // sample 64 maps to x = 0.
                        int xPos = 480 - (depth * depthScale >> 16);
                        // Rows move up 2 pixels per distance step; floor = 97 gives topY = 0.
                        int topY = 196 - 2 * (floor + 1);
                        int botY = floor;
                        int tileH = (botY - runStart) << 1;
                        Game.edgeX[Game.edgeCount] = (short) xPos;
                        Game.edgeY[Game.edgeCount] = (short) topY;
                        Game.edgeHeight[Game.edgeCount] = (short) tileH;
                        // Every record starts as kind 0, so the sort below can leave edgeKind
                        // unswapped.
                        Game.edgeKind[Game.edgeCount] = (byte) 0;
                        Game.edgeCount++;
                    }
                }
                prevCell = sx;
                col += 65;
            }
        }
        boolean sorted;
        // Bubble sort on (edgeY, edgeX), so that records on the same screen row are grouped and
        // ordered left to right for the kind pass.
        do {
            sorted = false;
            for (int si = 0; si < Game.edgeCount - 1; si++) {
                if (Game.edgeY[si] > Game.edgeY[si + 1]
                        || (Game.edgeY[si] == Game.edgeY[si + 1]
                            && Game.edgeX[si] > Game.edgeX[si + 1])) {
                    short tmp = Game.edgeY[si];
                    Game.edgeY[si] = Game.edgeY[si + 1];
                    Game.edgeY[si + 1] = tmp;
                    tmp = Game.edgeX[si];
                    Game.edgeX[si] = Game.edgeX[si + 1];
                    Game.edgeX[si + 1] = tmp;
                    tmp = Game.edgeHeight[si];
                    Game.edgeHeight[si] = Game.edgeHeight[si + 1];
                    Game.edgeHeight[si + 1] = tmp;
                    sorted = true;
                }
            }
        } while (sorted);
        // Gives edges that share a row a kind: within a row of two or more, the first is 2 and the
        // last is 3, and the ones between alternate 0 and 1 by the parity of their array index. A
        // lone edge keeps 0. prevY starts at -1, and topY is never negative, so the first record
        // always starts a group.
        short prevY = -1;
        int rowStart = -1;
        for (int i = 0; i < Game.edgeCount; i++) {
            if (Game.edgeY[i] != prevY) {
                int rowEnd = i - 1;
                if (rowStart != -1 && rowEnd != -1) {
                    int rowLen = rowEnd - rowStart + 1;
                    if (rowLen > 1) {
                        Game.edgeKind[rowStart] = (byte) 2;
                        Game.edgeKind[rowEnd] = (byte) 3;
                    }
                }
                rowStart = i;
                prevY = Game.edgeY[i];
            } else {
                Game.edgeKind[i] = (byte) (i & 1);
            }
        }
        // Closes the last group, which the loop above never reaches because no later row follows
        // it.
        int rowEnd = Game.edgeCount - 1;
        if (rowStart != -1 && rowEnd != -1) {
            int rowLen = rowEnd - rowStart + 1;
            if (rowLen > 1) {
                Game.edgeKind[rowStart] = (byte) 2;
                Game.edgeKind[rowEnd] = (byte) 3;
            }
        }
        Game.visibleCount = 0;
        long[] leftStart = new long[3];
        long[] rightStart = new long[3];
        long[] leftEnd = new long[3];
        long[] rightEnd = new long[3];
        Game.copyToLong(leftStart, Game.leftEdge);
        Game.copyToLong(rightStart, Game.rightEdge);
        // Scaling by zero leaves leftStart and rightStart equal to eyePos, so the triangle has its
        // apex at the eye and its far corners 19660800 along each edge.
        Game.scaleLong(leftStart, 0L);
        Game.scaleLong(rightStart, 0L);
        Game.addLong(leftStart, Game.eyePos);
        Game.addLong(rightStart, Game.eyePos);
        Game.copyToLong(leftEnd, Game.leftEdge);
        Game.copyToLong(rightEnd, Game.rightEdge);
        Game.scaleLong(leftEnd, 19660800L);
        Game.scaleLong(rightEnd, 19660800L);
        Game.addLong(leftEnd, Game.eyePos);
        Game.addLong(rightEnd, Game.eyePos);
        // Line equations of the three sides of the view triangle
        long nx0 = leftEnd[1] - leftStart[1];
        long ny0 = leftStart[0] - leftEnd[0];
        long c0 = Game.mulLong(leftStart[0], leftStart[1] - leftEnd[1]) + Game.mulLong(leftStart[1], leftEnd[0] - leftStart[0]);
        long nx1 = rightEnd[1] - rightStart[1];
        long ny1 = rightStart[0] - rightEnd[0];
        long c1 = Game.mulLong(rightStart[0], rightStart[1] - rightEnd[1]) + Game.mulLong(rightStart[1], rightEnd[0] - rightStart[0]);
        long nsx = leftStart[1] - rightStart[1];
        long nsy = rightStart[0] - leftStart[0];
        long cs = Game.mulLong(rightStart[0], rightStart[1] - leftStart[1]) + Game.mulLong(rightStart[1], leftStart[0] - rightStart[0]);
        // Takes the bounding y-range of the eye and three far points; firstObjectAtY turns that
        // range into the index range [bt, be) of objects that are tested.
        int dx = Game.fixedScale(131072, 19660800);
        int gMinY = Game.eyePos[1] + Game.fixedScale(Game.leftEdge[1], dx);
        int pRx = Game.eyePos[1] + Game.fixedScale(Game.rightEdge[1], dx);
        int bbCy = Game.eyePos[1] + Game.fixedScale(Game.viewDir[1], dx);
        int gMaxY = gMinY;
        if (gMinY > pRx) gMinY = pRx;
        if (gMinY > bbCy) gMinY = bbCy;
        if (gMinY > Game.eyePos[1]) gMinY = Game.eyePos[1];
        if (gMaxY < pRx) gMaxY = pRx;
        if (gMaxY < bbCy) gMaxY = bbCy;
        if (gMaxY < Game.eyePos[1]) gMaxY = Game.eyePos[1];
        int bt = Game.firstObjectAtY(gMinY);
        int be = Game.firstObjectAtY(gMaxY);
        for (int gi = bt; gi < be; gi++) {
            // Only objects with bit 2 of field 4 set are considered.
            if ((Game.objects[gi][4] & 2) == 0) continue;
            int ndcX = Game.objects[gi][0];
            int ndcY = Game.objects[gi][1];
            // Each la value is the signed side of the object against one triangle side; an object
            // must satisfy all three sign tests to be inside.
            long la0 = Game.mulLong(ndcX, nsx) + Game.mulLong(ndcY, nsy) + cs;
            if (la0 > 0L) continue;
            long la1 = Game.mulLong(ndcX, nx0) + Game.mulLong(ndcY, ny0) + c0;
            if (la1 > 0L) continue;
            long la2 = Game.mulLong(ndcX, nx1) + Game.mulLong(ndcY, ny1) + c1;
            if (la2 < 0L) continue;
            // The coordinates are shifted right by 17 before squaring, which keeps d2 within int
            // range; anything with d2 above 360000 is dropped.
            int ddx = Game.eyePos[0] - ndcX >> 17;
            int ddy = Game.eyePos[1] - ndcY >> 17;
            int d2 = ddx * ddx + ddy * ddy;
            if (d2 > 360000) continue;
            Game.visibleObjects[Game.visibleCount++] = gi;
            // Field 8 is cleared here so the row pass below can use it as a placed marker; field 5
            // keeps d2 as the sort key.
            Game.objects[gi][8] = 0;
            Game.objects[gi][5] = d2;
        }
        // Bubble sort of visibleObjects by d2, nearest first.
        for (int oi = Game.visibleCount - 1; oi >= 0; oi--) {
            for (int oj = 1; oj <= oi; oj++) {
                if (Game.objects[Game.visibleObjects[oj - 1]][5] > Game.objects[Game.visibleObjects[oj]][5]) {
                    int tmp = Game.visibleObjects[oj - 1];
                    Game.visibleObjects[oj - 1] = Game.visibleObjects[oj];
                    Game.visibleObjects[oj] = tmp;
                }
            }
        }
        // Makes the next drawOverlay call return early.
        Game.skipOverlayOnce = true;
        int dist = 0;
        int floor = 196;
        // Walks the 98 screen rows from the bottom (floor 194) upward. The rays use the previous
        // row's distance, so row 0 uses distance 0. An object is placed on the first row whose
        // dist squared >> 32 reaches its d2.
        for (int k = 0; k < 98; k++) {
            floor -= 2;
            Game.copyVec(Game.leftRay, Game.leftEdge);
            Game.scaleVecBy(Game.leftRay, dist);
            Game.copyVec(Game.rightRay, Game.rightEdge);
            Game.scaleVecBy(Game.rightRay, dist);
            dist = Game.rowDistance(k);
            long s1 = Game.spanBetween(Game.leftRay, Game.rightRay);
            // spanBetween can return zero, for example at distance 0; 65536 stands in so that the
            // division below cannot throw.
            if (s1 == 0L) s1 = 65536L;
            long distL = dist;
            long distSq = distL * distL;
            long thresh = distSq >> 32;
            for (int n = 0; n < Game.visibleCount; n++) {
                int oi = Game.visibleObjects[n];
                if (Game.objects[oi][8] != 0) continue;
                // Objects not yet in range get position 0,0 and are tried again on the next,
                // farther row.
                if (Game.objects[oi][5] > thresh) {
                    Game.objects[oi][6] = 0;
                    Game.objects[oi][7] = 0;
                    continue;
                }
                long dx0 = Game.objects[oi][0] - Game.eyePos[0] - (Game.leftRay[0] << 1);
                long dz0 = Game.objects[oi][1] - Game.eyePos[1] - (Game.leftRay[1] << 1);
                // Projects the object's offset from the left ray onto the view direction's
                // perpendicular, divided by the row width s1 and scaled to 480 pixels.
                int screenX = Game.toScreenX((int) (((dz0 * Game.viewDir[0] - dx0 * Game.viewDir[1]) >> 1) / s1 * 480L
                               >> 16));
                Game.objects[oi][6] = screenX;
                Game.objects[oi][7] = floor;
                // Tier depends on the row: for example floor = 30 is below 40 and gives 8. Rows at
                // 90 or above give -1. A tier of 0 (floor < 4) leaves field 8 at 0, so that object
                // is tested again on later rows.
                int tier = floor <  4 ? 0
                    : floor <  8 ? 2
                    : floor < 15 ? 4
                    : floor < 25 ? 6
                    : floor < 40 ? 8
                    : floor < 60 ? 10
                    : floor < 90 ? 12
                    : -1;
                // For objects of type 1 the tier is also copied to cupScreenSize, with -1 replaced
                // by 12.
                if (Game.objects[oi][3] == 1) {
                    if (tier < 0) tier = 12;
                    Game.cupScreenSize = tier;
                }
                Game.objects[oi][8] = tier;
            }
        }
        Game.sceneReady = true;
        floor = 196;
        // Paints each screen row as runs of equal ground type across the 65 samples. A run of n
        // samples is n * 7.5 pixels wide, for example 4 samples give 30 pixels, covered by (30 +
        // 48) / 49 = 1 tile of 49.
        int runScale = 491520;
        try {
            for (int col = 0; col < 98; col++) {
                floor -= 2;
                byte runType = Game.groundCell(col, 0);
                byte nextType = -1;
                int runLength = 1;
                int rx0 = 0;
                int rx1 = 0;
                int prevStart = -1;
                int prevEnd = -1;
                for (int row = 64; row > 0; row--) {
                    nextType = Game.groundCell(col, row);
                    if (nextType != runType) {
                        int sprite = Game.tileSprite(runType);
                        int tileW = runLength * runScale >> 16;
                        int tilesNeeded = (tileW + 48) / 49;
                        int xPos = rx0;
                        for (int ti = 0; ti < tilesNeeded; ti++) {
                            drawRegionWrapped(floor, sprite, xPos, 49);
                            xPos += 49;
                        }
                        // Blend tiles for the previous run boundary
                        if (prevEnd != -1) {
                            drawRegionWrapped(floor, prevStart, rx1, 5);
                            drawRegionWrapped(floor, prevEnd, rx1, 5);
                        }
                        // Blend sprite indexes come from the two types meeting at this boundary:
                        // twice the sprite, plus 7 for the left side and plus 6 for the right
                        // side.
                        prevStart = (Game.tileSprite(runType) << 1) + 7;
                        prevEnd = (Game.tileSprite(nextType) << 1) + 6;
                        rx0 += tileW;
                        runType = nextType;
                        rx1 = rx0;
                        runLength = 1;
                    } else {
                        runLength++;
                    }
                }
                // After the loop, nextType always equals the type of the last open run, so this
                // flushes that run and its pending blend.
                int sprite = Game.tileSprite(nextType);
                int tileW = runLength * runScale >> 16;
                int tilesNeeded = (tileW + 48) / 49;
                int xPos = rx0;
                for (int ti = 0; ti < tilesNeeded; ti++) {
                    drawRegionWrapped(floor, sprite, xPos, 49);
                    xPos += 49;
                }
                if (prevEnd != -1) {
                    drawRegionWrapped(floor, prevStart, rx1, 5);
                    drawRegionWrapped(floor, prevEnd, rx1, 5);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Game.sceneReady = true;
    }

    /**
     * Draws the aim marker, a hint label and an animated dashed arc from Game.arcPoints. It
     * returns early while the HUD panel is hidden, and once after each renderGround.
     */
    static void drawOverlay(Graphics graphics) {
        if (!Game.isShown(Game.hudPanel)) {
            return;
        }
        if (Game.skipOverlayOnce) {
            Game.skipOverlayOnce = false;
            return;
        }
        int mode = Game.cellAt(Game.aimPos);
        // The player is aiming when the cell under aimPos is type 4 or a hazard. That choice
        // selects the hint text and the colour of the arc's second segment.
        boolean aiming = mode == 4 || Game.isHazard(mode);
        int cx = Game.arcPoints[0][0];
        int cy = Game.arcPoints[0][1];
        Game.sprites[10].draw(graphics, 0, cx, cy, 0, 0, 0);
        Game.font.setStyle(0);
        String hudText = null;
        if (aiming) {
            hudText = Game.isHazard(mode)
                          ? Game.text(149)
                          : Game.text(92 + Game.getLieOf(mode));
        } else if (3 == mode) {
            hudText = Game.text(95);
        }
        if (hudText != null) {
            Game.fontMap.setStyle(1);
            // The label is clamped to x at most 118 and y at most 320, and drawn only when hints
            // are enabled or forced.
            if (Game.hintsEnabled || Game.hintsForced) {
                Game.fontMap.drawString(graphics, hudText, (cx > 120 ? 120 : cx) - 2,
                           cy > 320 ? 320 : cy, 40);
            }
        }
        // The start column cycles through 4..7 as frameCounter rises, for example frameCounter = 1
        // gives 7, so the dashes appear to move along the arc.
        int col = (-Game.frameCounter & 3) + 4;
        for (; col < 47; col += 4) {
            // Dash columns 0..47 map onto arcPoints 0..128. For example col = 12 reads points 32,
            // 34 and 42 and gives bw = 1, h = 2.
            int tx0 = Game.arcPoints[col * 128 / 48][0];
            int ty0 = Game.arcPoints[col * 128 / 48][1];
            int row = (col == 47 ? 128 : (col + 1) * 128 / 48);
            int row1 = (col > 44 ? 128 : (col + 4) * 128 / 48);
            // tx1 and ty1 both hold y values, of the next point and of the point four columns on;
            // each dash is two vertical rectangles spanning those y-ranges.
            int tx1 = Game.arcPoints[row][1];
            int ty1 = Game.arcPoints[row1][1];
            int bw = col / 12;
            int h = bw << 1;
            if (h == 0) h = 1;
            int segCol = 16777068;
            int ringCol = 2659567;
            if (aiming) ringCol = 16198724;
            // The comparisons order each pair so fillRect always gets a non-negative height.
            if (ty0 < tx1) {
                Game.fillRect(graphics, tx0 - bw, ty0, h, tx1 - ty0, segCol);
            } else {
                Game.fillRect(graphics, tx0 - bw, tx1, h, ty0 - tx1, segCol);
            }
            if (tx1 < ty1) {
                Game.fillRect(graphics, tx0 - bw, tx1, h, ty1 - tx1, ringCol);
            } else {
                Game.fillRect(graphics, tx0 - bw, ty1, h, tx1 - ty1, ringCol);
            }
        }
    }

    /**
     * Draws 49 bands, each 4 pixels high, starting at y = 204. Each band is pieced together from
     * the two halves of tileImage, so that 240 pixels of width are always covered.
     */
    static void drawBackdrop() {
        try {
            // For example aimOffset = 1 gives panAngle = 65536 and step = -394, so each band
            // lowers the angle by 1576 before panOffset is applied.
            int panAngle = Game.aimOffset << 16;
            int step = -(panAngle / 166);
            for (int row = 0; row < 196; row += 4) {
                int bx = Game.panOffset(panAngle) + 120;
                if (bx < 0) bx = 0;
                int bh = 196 - row > 4 ? 4 : 196 - row;
                // The first piece takes source columns bx..263 from the lower half (row 244 +
                // row); the second fills the rest from column 0 of the upper half.
                if (264 - bx > 0) {
                    Game.drawImageRegion(Game.tileImage, bx, 244 + row, 264 - bx, bh, 0, 0, 204 + row,
                              20);
                }
                if (264 - bx < 240) {
                    Game.drawImageRegion(Game.tileImage, 0, row, 240 - (264 - bx), bh, 0, 264 - bx,
                              204 + row, 20);
                }
                panAngle += step << 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A true argument leaves overlayActive as it is; only a false argument clears it.
     */
    static void updateAdState(boolean visible) {
        if (!visible) Game.overlayActive = false;
    }

    /**
     * Paints the corner widget at offset 210, 370, but only while showCornerWidget is set.
     */
    static void drawPanel(Graphics graphics) {
        if (Game.showCornerWidget) {
            Game.cornerWidget.setOffset(210, 370);
            Game.cornerWidget.paint();
        }
    }
}
