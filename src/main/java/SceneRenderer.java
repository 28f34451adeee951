/*
 * Draws the scrolling backdrop, moves the aim camera from key input and samples a shot arc,
 * repaints course tiles and map objects into a wrapping tile buffer, and builds and draws text
 * made of glyph particles. All state lives in static GameState fields, which these methods read
 * and write in turn. drawTiles clamps a region to the buffered window, then calls drawSprites once
 * for each piece that does not cross the buffer edge. For text, showPrimaryText sets the font,
 * drawString fills the glyph arrays, initParticles sets start or target positions, and
 * drawParticles draws them while messageState is between 1 and 3.
 */
import javax.microedition.lcdui.Graphics;

public final class SceneRenderer {

    public static void renderBackdrop(Graphics g)
    {
        // Wrap the backdrop scroll into [0, 240) and draw two tiles to cover the screen
        int offset;
        // Example: aimOffset 100 gives -100, and one step of the loop makes it 140; aimOffset -300
        // gives 300, which the next line reduces to 60.
        for (offset = -GameState.aimOffset; offset < 0; offset += 240);
        while (offset >= 240) offset -= 240;
        GameState.backdrop.draw(g, 0, offset, 50, 0);
        // The second copy sits one period (240) above the first, so it fills whatever the first
        // copy leaves uncovered.
        GameState.backdrop.draw(g, 0, offset - 240, 50, 0);
    }

    static void updateCamera()
    {
        if(GameState.aimChanged)
        {
            // A new aim point means the angle and distance are taken again from ball to aim point,
            // and any pending turn or zoom is dropped.
            GameState.aimAngle = GameState.angleTo(GameState.aimPos[0] - GameState.ballFlightPos[0], GameState.aimPos[1] - GameState.ballFlightPos[1]);
            GameState.aimDistance = GameState.distanceBetween(GameState.ballFlightPos, GameState.aimPos);
            GameState.aimTurn = 0;
            GameState.aimZoom = 0;
        }
        if(GameState.isKeyDown(512)) GameState.aimTurn = 0;
        // The turn and angle are saved before readMapAimKeys can change them, so the turn test and
        // a blocked move can use the earlier values.
        int tar = GameState.aimTurn;
        int bcam = GameState.aimAngle;
        ActionHandler.readMapAimKeys();
        // aimDistance is 16.16 fixed point, so each zoom step adds one whole unit.
        GameState.aimDistance += GameState.aimZoom << 16;
        // The distance is held between 1 unit and the selected club's maximum, both in 16.16.
        if(GameState.aimDistance < 65536) GameState.aimDistance = 65536;
        int maxDist = GameState.maxDistanceFor(GameState.getClubIndex()) << 16;
        if(GameState.aimDistance > maxDist) GameState.aimDistance = maxDist;
        boolean flag = tar != 0 || GameState.aimZoom != 0;
        if(flag)
        {
            MinimapView.updateZoom(GameState.aimDistance >> 16);
            GameState.ballFlags |= 2;
        }
        if(flag || GameState.aimChanged)
        {
            long dx = ((long)GameState.cos(GameState.aimAngle) * GameState.aimDistance) >> 11;
            long lsf = ((long)GameState.sin(GameState.aimAngle) * GameState.aimDistance) >> 11;
            // The old aim point is kept so the move can be undone if cameraBlocked reports the new
            // point as blocked.
            int tmpCam[] = new int[2];
            tmpCam[0] = GameState.aimPos[0];
            tmpCam[1] = GameState.aimPos[1];
            GameState.aimPos[0] = GameState.ballFlightPos[0] + (int)dx;
            // The aim point is placed on the aim angle at aimDistance from the ball, with the sine
            // part subtracted from y.
            GameState.aimPos[1] = GameState.ballFlightPos[1] - (int)lsf;
            if(GameState.cameraBlocked())
            {
                // Blocked: restore the previous camera position and angle
                GameState.aimPos[0] = tmpCam[0];
                GameState.aimPos[1] = tmpCam[1];
                GameState.aimAngle = bcam;
                GameState.aimDistance = GameState.distanceBetween(GameState.ballFlightPos, GameState.aimPos);
            }
        }
        if(GameState.aimTurn != 0)
        {
            // The turn range is 832 angle units on the green and 1500 elsewhere, then scaled by
            // 120/480, which gives 208 or 375.
            int range = GameState.isOnGreen(GameState.ballFlightPos) ? 832 : 1500;
            range = (range * 120) / 480;
            int d2 = GameState.baseAngle - GameState.aimAngle;
            // The difference is brought back across the 4096-unit wrap when it lies outside the
            // range. Example: d2 -4000 with range 375 becomes 96.
            if(d2 < -range) d2 = (d2 + 4096) % 4096;
            else if(d2 > range) d2 = (d2 - 4096) % 4096;
            // The angle difference becomes a backdrop shift clamped to ±120 pixels. Example: d2
            // 375 gives 375*480/1500 = 120.
            GameState.aimOffset = (d2 * 480) / 1500;
            if(GameState.aimOffset < -120) GameState.aimOffset = -120;
            if(GameState.aimOffset > 120) GameState.aimOffset = 120;
            MinimapView.updateRotation();
            // The backdrop depends on aimOffset, so it is flagged for redraw.
            GameState.backdropDrawn = false;
            GameState.ballFlags |= 2;
        }
        int seg1 = GameState.getDistance(GameState.ballFlightPos, GameState.aimPos);
        if(GameState.screen == 0 || GameState.screen == 53 || GameState.screen == 55)
        {
            int height = seg1;
            int level = 98;
            // Scans down from level 98 while the distance is below that level's threshold (16.16,
            // shifted to whole units). It stops at the first level whose threshold the distance
            // reaches, or at level 0.
            for(; height < (GameState.levelThresholds[level] >> 16) && level >= 1; level--);
            int offsetX = GameState.turnStep * 3;
            // offsetY is 2*level - 28, so level 0 gives -28 and level 98 gives 168.
            int offsetY = (level * 2) - 30 + 2;
            // Point 0 of the arc is the start; arcPoints needs 129 rows, for the start plus 128
            // samples.
            GameState.arcPoints[0][0] = offsetX + 120;
            GameState.arcPoints[0][1] = 366 - offsetY;
            // The offsets move to 16.16 so that dividing by 128 at each step keeps its fraction.
            offsetX <<= 16;
            offsetY <<= 16;
            int arcHeight = GameState.arcHeightFor(height);
            if(arcHeight < 45) arcHeight = 45;
            if(arcHeight > 140) arcHeight = 140;
            int prevLift = -1;
            GameState.arcApexIndex = -1;
            // Sample the arc in 128 steps and remember the step where it starts to descend
            for(int step = 1; step <= 128; step++)
            {
                // Each step moves linearly from the start by offsetX to the left and offsetY
                // downward, reaching the full offset at step 128.
                int px = ((GameState.arcPoints[0][0] << 16) - ((offsetX * step) / 128)) >> 16;
                int py = ((GameState.arcPoints[0][1] << 16) + ((offsetY * step) / 128)) >> 16;
                // The sine argument runs from 16 to 2048 in steps of 16, and lift is arcHeight
                // scaled by that sine. arcApexIndex keeps the first step whose lift is lower than
                // the one before, or stays -1.
                int lift = (arcHeight * GameState.sin((step << 11) / 128)) >> 12;
                py -= lift;
                if(prevLift > lift && GameState.arcApexIndex < 0)
                {
                    GameState.arcApexIndex = step;
                }
                prevLift = lift;
                GameState.arcPoints[step][0] = px;
                GameState.arcPoints[step][1] = py;
            }

        }
        // After any change the camera is applied, the change flag is cleared and the map, scene
        // and overlay are all marked for redraw.
        GameState.setCameraPosition();
        GameState.aimChanged = false;
        GameState.mapView.invalidate();
        GameState.sceneDirty = true;
        GameState.overlayDirty = true;
    }

    static void drawStatusBar(Graphics g)
    {
        // In phase 4 the bar is drawn only while isStatusBarVisible holds.
        if(GameState.phase == 4 && !GameState.isStatusBarVisible()) return;
        int i = 18;
        // Frame 19 is the pressed look, used only while a soft or centre key is held and the
        // button is active.
        if((GameState.softKeyPressed || GameState.centerKeyPressed) && GameState.statusButtonActive) i++;
        GameState.sprites[9].drawFrame(g,i,204,1,0,0,0);
        if(!GameState.statusHintShown)
        {
            // The zone is added once, guarded by statusHintShown, and its two size arguments are
            // the frame height plus 20.
            int cx = GameState.sprites[9].frameHeight(18,0);
            int cy = GameState.sprites[9].frameTop(18,0);
            GameState.addZone(184, cy, cx + 20, cx + 20, 100);
            GameState.statusHintShown = true;
        }
    }

    private static void clipTiles(int x, int y, int w, int h)
    {
        GameState.clipTo(GameState.tileGraphics,x,y,w,h);
    }

    /**
     * vx, vy, vw, vh are a tile region in course tiles. The buffer holds a 12x20 tile window at
     * tileX, tileY, with its origin rotated by tileOffsetX and tileOffsetY.
     */
    static void drawTiles(int vx, int vy, int vw, int vh)
    {
        int mapW = GameState.courseWidth;
        int tx2 = vx + vw;
        int ty2 = vy + vh;

        // Clamp to the 12x20 tile strip
        if (vx < GameState.tileX)   vx = GameState.tileX;
        if (tx2 > GameState.tileX + 12) tx2 = GameState.tileX + 12;
        if (vy < GameState.tileY)   vy = GameState.tileY;
        if (ty2 > GameState.tileY + 20) ty2 = GameState.tileY + 20;

        // A region wholly outside the window draws nothing.
        if (vx >= tx2 || vy >= ty2) return;

        // 264x440 is the full buffer, 12x20 tiles of 22 pixels.
        clipTiles(0, 0, 264, 440);

        // cnt is the index of row vy's first tile in the course tile array, which is courseWidth
        // tiles wide.
        int cnt = vy * mapW;
        // Pixel position in the tile buffer, which wraps at 264x440
        int baseX = GameState.tileToPixel((vx + (GameState.tileOffsetX - GameState.tileX)) % 12);
        int baseY = GameState.tileToPixel((vy + (GameState.tileOffsetY - GameState.tileY)) % 20);

        if (vw == 1)
        {
            // Vertical strip
            int y = baseY;
            // The column stays at vx, so only one column is drawn even if the clamped region is
            // wider.
            for (int i = vy; i < ty2; i++)
            {
                if (y >= 440) y -= 440;
                GameState.drawTile(GameState.tileGraphics, vx + cnt, baseX, y);
                cnt += mapW;
                y += 22;
            }
        }
        else if (vh == 1)
        {
            // Horizontal strip
            int x = baseX;
            for (int i = vx; i < tx2; i++)
            {
                if (x >= 264) x -= 264;
                GameState.drawTile(GameState.tileGraphics, i + cnt, x, baseY);
                x += 22;
            }
        }
        else
        {
            // Full region
            int x = baseX;
            // Columns are walked outside and rows inside, each wrapping back to 0 when it passes
            // the buffer edge.
            for (int ix = vx; ix < tx2; ix++)
            {
                if (x >= 264) x -= 264;
                int row = cnt;
                int y = baseY;
                for (int jy = vy; jy < ty2; jy++)
                {
                    if (y >= 440) y -= 440;
                    GameState.drawTile(GameState.tileGraphics, ix + row, x, y);
                    row += mapW;
                    y += 22;
                }
                x += 22;
            }
        }

        // Region in tile-buffer coordinates; it may wrap at either edge
        int startX = (vx + GameState.tileOffsetX - GameState.tileX) % 12;
        // stopX comes from the last tile plus one, so a region ending on the buffer edge gives 12
        // rather than 0. Example: start 10 with last tile in column 1 gives stop 2, and the region
        // splits into columns 10-11 and 0-1.
        int stopX  = (tx2 - 1 + GameState.tileOffsetX - GameState.tileX) % 12 + 1;
        int startY = (vy + GameState.tileOffsetY - GameState.tileY) % 20;
        int stopY  = (ty2 - 1 + GameState.tileOffsetY - GameState.tileY) % 20 + 1;

        // Each call below gets one rectangle that does not cross a buffer edge, so a single clip
        // covers it.
        if(startX < stopX)
        {
            if(startY < stopY)
            {
                // no boundary
                drawSprites(startX, startY, stopX - startX, stopY - startY);
            }
            else
            {
                // split on edge of Y
                drawSprites(startX, startY, stopX - startX, 20 - startY);
                drawSprites(startX, 0, stopX - startX, stopY);
            }
        }
        else
        {
            if(startY < stopY)
            {
                // split on edge of X
                drawSprites(startX, startY, 12 - startX, stopY - startY);
                drawSprites(0, startY, stopX, stopY - startY);
            }
            else
            {
                // split on both
                drawSprites(startX, startY, 12 - startX, 20 - startY);
                drawSprites(startX, 0, 12 - startX, stopY);
                drawSprites(0, startY, stopX, 20 - startY);
                drawSprites(0, 0, stopX, stopY);
            }
        }
    }

    private static void drawSprites(int startX, int startY, int width, int height)
    {
        int w = GameState.tileToPixel(width);
        int h = GameState.tileToPixel(height);
        int x = GameState.tileToPixel(startX);
        int y = GameState.tileToPixel(startY);

        // Clipping to this piece keeps object sprites from painting over other parts of the
        // buffer.
        clipTiles(x, y, w, h);

        // The buffer column is unrotated back to a course tile column; the shift by 4 then counts
        // 16 map pixels per tile.
        int pX = (startX - GameState.tileOffsetX); if (pX < 0) pX += 12;
        pX += GameState.tileX;
        pX <<= 4; // tile to map pixel

        int pY = (startY - GameState.tileOffsetY); if (pY < 0) pY += 20;
        pY += GameState.tileY;
        pY <<= 4;

        switch (GameState.objectRenderMode)
        {
            case 1:
            {
                // Only objects between the first one at pY-120 and the first one at pY+h+120 are
                // visited, so this range needs the object array ordered by y. The 120 margin lets
                // large sprites that start outside the piece still draw.
                int startObjID = GameState.firstObjectAtY((pY - 120) << 16);
                int endObjID = GameState.firstObjectAtY((pY + h + 120) << 16);
                int minx = pX - 120;
                int maxx = pX + w + 120;
                // x and y become the buffer position minus the piece origin's screen position, so
                // adding an object's screen position gives its buffer position.
                x -= GameState.mapToScreenX(pX);
                y -= GameState.mapToScreenY(pY);

                for(int i = startObjID; i < endObjID; i++)
                {
                    // only visible objects, type 31 is skipped
                    if((GameState.objects[i][4] & 0x01) != 0 && GameState.objects[i][3] != 31)
                    {
                        // Object positions are 16.16, field 3 is the type, field 9 the frame and
                        // field 10 goes to drawFrame; a negative frame or a null sprite skips the
                        // object.
                        int sx = GameState.objects[i][0] >> 16;
                        int sy = GameState.objects[i][1] >> 16;
                        if(minx <= sx && sx <= maxx)
                        {
                            Font sp = GameState.spriteFor(GameState.objects[i][3]);
                            int spi = GameState.objects[i][9];
                            // Type 1 always uses frame 0x1d, whatever field 9 holds.
                            if(GameState.objects[i][3] == 0x01) spi = 0x1d;

                            if(spi >= 0 && sp != null)
                            {
                                sp.drawFrame(GameState.tileGraphics,spi, x + GameState.mapToScreenX(sx),y + GameState.mapToScreenY(sy), GameState.objects[i][10],0,0);
                            }
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    static void drawBufferedImage(int sx,int sy,int sw,int sh,int dx,int dy)
    {
        // The clip is set to the source rectangle and the whole tile image is drawn at dx, dy, so
        // only the clipped part appears.
        GameState.clipTo(GameState.courseCanvas, sx, sy, sw, sh);
        try
        {
            GameState.courseCanvas.drawImage(GameState.tileImage, dx,dy,0);
        }
        catch(Exception e)
        {
            // drawing errors are ignored
        }
    }

    static void showPrimaryText(Font font,int color)
    {
        GameState.primaryTextFont=font;
        // Resets to a single colour and clears any secondary font.
        GameState.colorCount=1;
        GameState.textColors[0]=color;
        GameState.secondaryTextFont=null;
    }

    static void showSecondaryText(Font font,int color)
    {
        GameState.secondaryTextFont=font;
        GameState.secondaryTextColor=color;
    }

    /**
     * Draws nothing itself: it appends glyph entries to the GameState arrays starting at
     * glyphCount, and drawParticles draws them later.
     */
    static void drawString(String text, int x, int y, int anchor,Font fn)
    {
        int tx=0;
        char ch;

        y=y-fn.frameHeight(0,0);
        // 0x2b is the HCENTER, VCENTER, RIGHT and BOTTOM bits of Graphics. RIGHT moves x left by
        // the full text width and HCENTER by half; BOTTOM and VCENTER move y the same way.
        if((anchor&0x2b)!=0)
        {
            fn.measure(text);
            if((anchor&0x08)!=0) x-=Font.textWidth;
            else if((anchor&0x01)!=0) x-=Font.textWidth>>1;
            if((anchor&0x20)!=0) y-=Font.measuredHeight;
            else if((anchor&0x02)!=0) y-=Font.measuredHeight>>1;
        }
        tx=x;
        int strl=text.length();
        // A negative drawStart or drawEnd means the whole string.
        int i= Font.drawStart>=0? Font.drawStart:0;
        int maxl= Font.drawEnd >=0? Font.drawEnd:strl;
        for(;i<maxl;i++)
        {
            ch=text.charAt(i);
            if(ch>' ') // character
            {
                int idx= fn.glyphIndex(ch);
                GameState.glyphTargetX[GameState.glyphCount]=tx;
                GameState.glyphTargetY[GameState.glyphCount]=y;
                GameState.glyphCodes[GameState.glyphCount]=idx;
                GameState.glyphCount++;
                tx+= fn.frameWidth(idx,0);
            }
            else if(ch==' ') // space
            {
                // A space adds only the width of frame 1 and no glyph.
                tx+= fn.frameWidth(1,0);
            }
            else if(ch==0x01) // inline colour code
            {
                // A 0x01 takes the next character as a colour code: it stores a 0xFF marker and
                // then that character, with no position and no width. Other control characters are
                // skipped.
                i++;
                GameState.glyphCodes[GameState.glyphCount++]=0xFF;
                GameState.glyphCodes[GameState.glyphCount++]= text.charAt(i);
            }
        }
    }

    static void initParticles(int arg)
    {
        // Sets start or target positions of the text glyphs for the given transition
        GameState.particleTimeLimit =36000;
        // The time is reset and the limit and settle time are set together, once for all glyphs.
        GameState.particleTime =0;
        GameState.particleSettleTime =34000;
        int x,y;
        int angle,radius;
        for(int i = 0; i < GameState.glyphCount; i++)
        {
            switch(arg)
            {
                case 0:
                    // A glyph starts on a random circle with radius 240 to 400 around (120, 200);
                    // its target stays at the spot drawString gave it.
                    angle=GameState.randomRange(0,4095);
                    radius=GameState.randomRange(240,400);
                    x = 120+(radius*GameState.cos(angle)>>12);
                    y = 200+(radius*GameState.sin(angle)>>12);
                    GameState.glyphX[i]=x;
                    GameState.glyphY[i]=y;
                    GameState.glyphState[i]=2;
                    break;
                case 3:
                    GameState.glyphX[i]=GameState.glyphTargetX[i]; // walk from above / below
                    // The first half of the glyphs comes from above the screen and the rest from
                    // below.
                    if(i<(GameState.glyphCount>>1)) GameState.glyphY[i]=-GameState.randomRange(1,400);
                    else GameState.glyphY[i]=400+GameState.randomRange(0,400);
                    GameState.glyphState[i]=2;
                    break;
                case 7:
                    GameState.glyphX[i]=GameState.glyphTargetX[i]-240; // walk from the left
                    GameState.glyphY[i]=GameState.glyphTargetY[i];
                    GameState.glyphState[i]=2;
                    break;
                case 6:
                    if(i<(GameState.glyphCount>>1)) GameState.glyphX[i]=-GameState.randomRange(1,240);
                    else GameState.glyphX[i]=240+GameState.randomRange(0,240);
                    GameState.glyphY[i]=GameState.glyphTargetY[i];
                    GameState.glyphState[i]=2;
                    break;
                case 4:
                    GameState.glyphX[i]=-GameState.randomRange(1,240); // walk from the left
                    GameState.glyphY[i]=GameState.glyphTargetY[i];
                    GameState.glyphState[i]=2;
                    break;
                // Cases from 102 up are exits: the target is set from the current position instead
                // of the start.
                case 102:
                    GameState.glyphTargetX[i]=GameState.glyphX[i];
                    GameState.glyphTargetY[i]=400+GameState.randomRange(0,400); // to the bottom
                    GameState.glyphState[i]=2;
                    break;
                case 104:
                    GameState.glyphTargetX[i]=-GameState.randomRange(1,240); // to the left
                    GameState.glyphTargetY[i]=GameState.glyphY[i];
                    GameState.glyphState[i]=2;
                    break;
                case 105:
                    GameState.glyphTargetX[i]=240+GameState.randomRange(0,240); // to the right
                    GameState.glyphTargetY[i]=GameState.glyphY[i];
                    GameState.glyphState[i]=2;
                    break;
                case 106:
                    if(i<(GameState.glyphCount>>1))	GameState.glyphTargetX[i]=-GameState.randomRange(1,240);
                    else GameState.glyphTargetX[i]=240+GameState.randomRange(0,240);
                    GameState.glyphTargetY[i]=GameState.glyphY[i];
                    GameState.glyphState[i]=2;
                    break;
                default:
                    break;
            }
            // All positions move to 16.16 fixed point, and each glyph starts with zero velocity
            // and acceleration.
            GameState.glyphX[i]<<=16;
            GameState.glyphY[i]<<=16;
            GameState.glyphTargetX[i]<<=16;
            GameState.glyphTargetY[i]<<=16;
            GameState.glyphVelX[i]=0;
            GameState.glyphVelY[i]=0;
            GameState.glyphAccX[i]=0;
            GameState.glyphAccY[i]=0;
        }
    }

    static void drawParticles(Graphics g)
    {
        if(GameState.primaryTextFont == null) return;
        // Text is drawn only while messageState is 1, 2 or 3; 4 ends the effect.
        if(GameState.messageState >= 4) return;
        if(GameState.messageState <= 0) return;

        boolean oldJ = GameState.textEffectsEnabled;

        GameState.clipTo(g, 0, 0, 240, 400);

        // Set default colour
        int oldcol = GameState.primaryTextFont.getColor();
        int col = GameState.textColors[GameState.colorFrame];
        GameState.primaryTextFont.setColor(col);

        if(GameState.secondaryTextStart >= 0 && GameState.secondaryTextFont != null) GameState.secondaryTextFont.setColor(GameState.secondaryTextColor);

        for(int i = 0; i < GameState.glyphCount; i++)
        {
            // check for inline font colour / reset to default colour
            if(GameState.glyphCodes[i] == 0xFF)
            {
                // A 0xFF marker takes the next code as the colour; a space code resets to the
                // default colour of the current colour frame.
                i++;
                int c = GameState.glyphCodes[i];
                GameState.primaryTextFont.setColor(c == ' ' ? col : c);
                continue;
            }
            // Glyphs from secondaryTextStart onward use the secondary font and sit 5 pixels lower,
            // while primary glyphs are raised by 3.
            if(GameState.secondaryTextStart >= 0 && i>=GameState.secondaryTextStart)
            {
                GameState.secondaryTextFont.drawFrame(g, GameState.glyphCodes[i], GameState.glyphX[i]>>16, 5+(GameState.glyphY[i]>>16), 0, 0, 0);
            }
            else
            {
                if(GameState.objectRenderMode == 0 && GameState.textOverlayMode == 0)
                {
                    // When objectRenderMode and textOverlayMode are both 0, the effect is dropped:
                    // drawStaticText draws the text and messageState 4 stops later frames.
                    GameState.messageState = 4;
                    ActionHandler.drawStaticText(g);
                    break;
                }
                GameState.primaryTextFont.drawFrame(g, GameState.glyphCodes[i], GameState.glyphX[i]>>16, (GameState.glyphY[i]>>16)-3, 0, 0, 0);
            }
        }

        GameState.primaryTextFont.setColor(oldcol);
        GameState.clipTo(g, 0, 0, 240, 400);
    }

    static void stopScene()
    {
        // Setting 4 makes drawParticles return at once from then on.
        GameState.messageState = 4; // stop particle text animation
    }
}
