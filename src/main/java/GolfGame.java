/*
 * Runs one golf game's per-frame logic and drawing, with every piece of state held in static
 * GameState fields that all the methods here read and write. update() works through several state
 * machines in turn: messageState flies a text message in, holds it and flies it out; screen
 * selects the current step of a shot; holeState drives the power and accuracy meters; and mode (0
 * for the 3D view, 1 for the top-down map, 2 for the green view) handles aiming. paint() draws the
 * view for the current mode, and paintCourse() keeps a wrapping tile buffer for the map.
 * updateBallFlight() moves the ball along precomputed path points and settles the shot when the
 * ball stops. startHole() sets up the camera, ground grid and aim for the next shot, then switches
 * mode.
 */
import javax.microedition.lcdui.Graphics;

public final class GolfGame
{
	/**
	 * Packs a 6-bit value into the low bits of cellFlags[cellIndex] and an elevation flag into
	 * bits 6 and 7. The flag is 2 when the cell's current level is below the new value and 1 when
	 * it is above. It stays 0 when the levels match or skillLevel is 0.
	 */
	static void setCellValue(int cellIndex, int value)
	{
		int elevFlag = 0;
		
		if(GameState.skillLevel > 0)
		{
			int level = GameState.getCellLevel(cellIndex);
			if(level < value)
				elevFlag = 2;
			else if(level > value)
				elevFlag = 1;
		}
		
		// Example: value 5 over a level of 3 gives flag 2, so (5 | 128) = 133, which the byte cast
		// stores as -123. Anything reading the flag bits back must mask them, because the stored
		// byte is negative.
		GameState.cellFlags[cellIndex] = (byte)((value & 63) | (elevFlag << 6));
	}
	
	/**
	 * Snapshots the x and y of ballPos and the stroke count into this player's slots.
	 * restoreBallState reads them back; z is not stored.
	 */
	static void saveBallState(int playerId)
	{
		GameState.savedBallX[playerId] = GameState.ballPos[0];
		GameState.savedBallY[playerId] = GameState.ballPos[1];
		GameState.savedStrokes[playerId] = GameState.strokes;
	}
	
	/**
	 * Puts the ball back to the snapshot taken by saveBallState, recomputing z from the terrain
	 * with heightAt because z was never saved.
	 */
	static void restoreBallState(int playerId)
	{
		int cellX = GameState.savedBallX[playerId];
		int cellY = GameState.savedBallY[playerId];
		int cellIndex = GameState.heightAt(cellX, cellY);
		GameState.set(GameState.ballPos, cellX, cellY, cellIndex);
		// Sets both the resting position and the flight position so that drawing and the next shot
		// start from the same point.
		GameState.set(GameState.ballFlightPos, cellX, cellY, cellIndex);
		GameState.strokes = GameState.savedStrokes[playerId];
	}
	
	/**
	 * Bubble-sorts the first entryCount rows of objects into ascending order of column 1. Each row
	 * is moved as a whole by swapping all 11 columns, so every row must have at least 11 entries.
	 * Rows with equal keys keep their order because the comparison is strict.
	 */
	static void sortObjects()
	{
		for(int i = GameState.entryCount - 1; i >= 0; i--)
		{
			for (int j = 1; j <= i; j++)
			{
				if (GameState.objects[j - 1][1] > GameState.objects[j][1])
				{
					for (int k = 0; k < 11; k++)
					{
						int tmp = GameState.objects[j - 1][k];
						GameState.objects[j - 1][k] = GameState.objects[j][k];
						GameState.objects[j][k] = tmp;
					}
				}
			}
		}
	}
	
	// Tests the segment startPos-endPos against a collider; result[0] is 1 on a hit
	static void intersectSegment(int result[], int colliderIndex, int startPos[], int endPos[], int centerPos[])
	{
		// Only type 1 (cylinder) and type 3 (box) are handled. For any other type, result is left
		// exactly as the caller passed it, including result[0].
		int colType = GameState.colliders[colliderIndex][0];
		
		switch(colType)
		{
		case 1: // Cylinder collider
			// Collider columns 2 and 3 hold the bottom and top heights in whole units, shifted
			// into 16.16 fixed point so they compare directly with the z of the segment ends.
			int startZ = GameState.colliders[colliderIndex][2] << 16;
			int endZ = (GameState.colliders[colliderIndex][3] << 16);
			// A segment with both ends below the bottom, or both above the top, cannot touch the
			// cylinder, so it is rejected before any math with longs.
			if(startPos[2] < startZ && endPos[2] < startZ)
			{
				result[0] = 0;
				return;
			}
			if(startPos[2] > endZ && endPos[2] > endZ)
			{
				result[0] = 0;
				return;
			}
			
			// Both ends are made relative to the cylinder axis, which lets the circle test below
			// use the origin as its centre.
			long pAx = startPos[0] - centerPos[0];
			long pAy = startPos[1] - centerPos[1];
			long pBx = endPos[0] - centerPos[0];
			long pBy = endPos[1] - centerPos[1];
			long scaledRad = GameState.colliders[colliderIndex][1] << 16;
			// A cheap bounding-square reject: if both ends lie on the same outer side of the
			// square of half-width radius, no hit is possible.
			if((pAx < -scaledRad && pBx < -scaledRad) || (pAx > scaledRad && pBx > scaledRad) || (pAy < -scaledRad && pBy < -scaledRad) || (pAy > scaledRad && pBy > scaledRad))
			{
				result[0] = 0;
				return;
			}
			// Dropping to 8.8 fixed point keeps C*C and the 4*B*(...) term inside 64 bits. At
			// 16.16 those products would be of fourth degree and could overflow.
			pAx >>= 8;
			pAy >>= 8;
			pBx >>= 8;
			pBy >>= 8;
			long R = scaledRad >> 8;
			// These are the terms of |pA + t*(pB - pA)|^2 = R^2 written as B*t^2 + C*t + (|pA|^2 -
			// A) = 0, where C is twice the dot product of the segment direction with pA. A
			// negative discriminant means the line misses the circle.
			long A = R * R;
			long B = (pBx - pAx) * (pBx - pAx) + (pBy - pAy) * (pBy - pAy);
			long C = (pBx - pAx) * pAx + (pBy - pAy) * pAy << 1;
			long discrim = C * C - (B * (pAx * pAx + pAy * pAy - A) << 2);
			if(discrim < 0L)
			{
				result[0] = 0;
				return;
			}
			// A zero B means both ends share the same x and y, so the quadratic has no t to solve
			// for.
			if(B == 0L)
			{
				result[0] = 0;
				return;
			}
			long isqrt = GameState.sqrtLong(discrim);
			C = -C;
			// The roots are (-C +/- sqrt)/(2B). Shifting left by 9 before dividing by B scales t
			// so that 1024 means the segment end and 0 its start. Example: roots of 0.25 and 0.75
			// come out as 256 and 768.
			long t1 = (C + isqrt << 9) / B;
			long t2 = (C - isqrt << 9) / B;
			if(t1 > t2)
			{
				long tmp = t1;
				t1 = t2;
				t2 = tmp;
			}
			// The segment misses if the entry point lies past the end or the exit point lies
			// before the start. A start inside the circle gives t1 < 0, which is clamped so that
			// the hit is reported at the start point.
			if(t1 > 1024L || t2 < 0L)
			{
				result[0] = 0;
				return;
			}
			if(t1 < 0L)
				t1 = 0L;
			// The segment end is moved to the hit point
			endPos[0] = (int)(startPos[0] + (((pBx - pAx) * t1 / 1024L) << 8));
			endPos[1] = (int)(startPos[1] + (((pBy - pAy) * t1 / 1024L) << 8));
			// The response vector is the outward normal at the hit point minus the unit direction
			// of travel, then normalised again. The caller's endPos array has already been
			// overwritten with the hit point.
			GameState.tmpVecA[0] = endPos[0] - centerPos[0];
			GameState.tmpVecA[1] = endPos[1] - centerPos[1];
			GameState.tmpVecA[2] = 0;
			GameState.normalizeVec(GameState.tmpVecA);
			GameState.tmpVecB[0] = endPos[0] - startPos[0];
			GameState.tmpVecB[1] = endPos[1] - startPos[1];
			GameState.tmpVecB[2] = 0;
			GameState.normalizeVec(GameState.tmpVecB);
			GameState.tmpVecA[0] -= GameState.tmpVecB[0];
			GameState.tmpVecA[1] -= GameState.tmpVecB[1];
			GameState.normalizeVec(GameState.tmpVecA);
			// Result layout on a hit: [0] = 1, [1] = 0, [2..4] = hit point, [6] = 16384, [7..9] =
			// response vector. Slot 5 is not written.
			result[0] = 1;
			result[1] = 0;
			result[2] = endPos[0];
			result[3] = endPos[1];
			result[4] = endPos[2];
			result[7] = GameState.tmpVecA[0];
			result[8] = GameState.tmpVecA[1];
			result[9] = GameState.tmpVecA[2];
			result[6] = 16384;
			break;

		case 3: // Box collider
			// Box width and height come from collider columns 1 and 2 in whole units. fixedScale
			// with 32768 (0.5 in 16.16) turns them into half-extents around the centre.
			int sW = GameState.colliders[colliderIndex][1] << 16;
			int sH = GameState.colliders[colliderIndex][2] << 16;
			int left = centerPos[0] - GameState.fixedScale(sW, 32768);
			int right = centerPos[0] + GameState.fixedScale(sW, 32768);
			int top = centerPos[1] - GameState.fixedScale(sH, 32768);
			int bottom = centerPos[1] + GameState.fixedScale(sH, 32768);
			int xA = startPos[0];
			int xB = endPos[0];
			int yA = startPos[1];
			int yB = endPos[1];
			// The box test only checks bounding rectangles. It reports result[0] = 1 whenever the
			// segment's extent overlaps the box, and it fills no hit point or normal and leaves
			// endPos unchanged.
			if((xA < left && xB < left) || (xA > right && xB > right) || (yA < top && yB < top) || (yA > bottom && yB > bottom))
			{
				result[0] = 0;
				return;
			}
			result[0] = 1;
			return;

		default:
			break;
		}
	}
	
	/**
	 * Changing mode also sets redrawAll, which makes paintCourse rebuild its whole tile buffer on
	 * the next map paint instead of scrolling it.
	 */
	static void setMode(int modeId)
	{
		GameState.mode = modeId;
		GameState.redrawAll = true;
	}
	
	/**
	 * Runs once per frame. It marks the screen dirty, advances the message animation, then, only
	 * in phase 4, handles input for the current screen step and finally the aiming logic for the
	 * current mode, ending with tickFrame.
	 */
	static void update()
	{
		// Both flags are set every frame. Mode 0 painting clears them again, so the 3D HUD and
		// scene are redrawn each frame.
		GameState.hudDirty = true;
		GameState.sceneDirty = true;
		
		// Keep redrawing for a few frames while a key is held
		if(GameState.mode == 0 && GameState.holeState == 0 && (GameState.keyLeft || GameState.keyRight || GameState.keyFire))
			GameState.holdTimer = 2;
		
		// The overlay layer is flagged here as well, which makes it repaint while a held key moves
		// the aim.
		if(GameState.holdTimer > 0)
		{
			GameState.sceneDirty = true;
			GameState.hudDirty = true;
			GameState.overlayDirty = true;
			GameState.holdTimer--;
		}
		
		// Don't allow any input while busy
		if(GameState.isBusy())
		{
			// Dropping the pending action means a press made during a busy period is thrown away,
			// not applied once the game becomes free.
			GameState.actionPending = false;
			return;
		}
		
		// Fly the message text in, hold it and fly it out
		switch(GameState.messageState)
		{
		// The fly-in particles are set up once, and the fall-through starts checking for the end
		// of the fly-in on the same frame.
		case 0:
			SceneRenderer.initParticles(GameState.inScene);
			GameState.messageState = 1;
		// fall through
		case 1: // Fly in
			if(!GameState.isSceneDone())
				break;
			GameState.messageState = 2;
			
			// Once the fly-in ends, an action is queued only when the message matches text 141 or
			// 138, the strings shown for shotRating 3 and 0 at the ball-hit step.
			if (GameState.pendingMessage.compareTo(GameState.text(141)) == 0)
				GameState.queueAction(-1);
			else if(GameState.pendingMessage.compareTo(GameState.text(138)) == 0)
				GameState.queueAction(-1);
			break;
		case 2: // Hold, cycling its colours
			GameState.colorFrame++;
			if(GameState.colorFrame >= GameState.colorCount)
				GameState.colorFrame = 0;
			
			// Time to fly out?
			if(GameState.messageTimer != -10000 && GameState.messageTimer-- <= 0)
			{
				// Glyph positions and targets move from 16.16 fixed point to whole units before
				// the fly-out particles are set up from them.
				for(int i = 0; i < GameState.glyphCount; i++)
				{
					GameState.glyphX[i] >>= 16;
					GameState.glyphY[i] >>= 16;
					GameState.glyphTargetX[i] >>= 16;
					GameState.glyphTargetY[i] >>= 16;
				}
				
				SceneRenderer.initParticles(GameState.outScene);
				GameState.messageState = 3;
			}
			break;
		// State 4 is where the message sequence ends. Screen 13 and startHole both use
		// messageState 4 to mean no message is running.
		case 3: // Fly out
			if(!GameState.isSceneDone())
				break;
			GameState.messageState = 4;
			break;
		default:
			break;
		}
		
		// The wind arrow keeps animating on every frame, before the phase and debug-menu early
		// returns.
		GameState.windIndicator.update();
		
		if(GameState.screen != 48)
			GameState.updateTouch();
		
		// Everything below runs only in phase 4 with the debug menu closed, including all shot and
		// aiming logic.
		if(GameState.phase != 4)
			return;
		
		if (GameState.debugMenu)
		    return;
		
		// Any press while the current player may skip is latched through inputLatched, so that
		// holding the key fires only once. The press is also recorded as touchPressed even when it
		// came from a key. Screens 14 and 0 keep the current shot; any other screen resets it.
		if(GameState.canSkip(GameState.currentPlayer) && (GameState.keyAction || GameState.touchPressed || GameState.touchHeld) && !GameState.inputLatched && GameState.screen != 11 && GameState.screen != 48)
		{
			GameState.touchPressed = true;
			GameState.inputLatched = true;
			
			// Canceling current ball shot
			if(GameState.screen != 14 && GameState.screen != 0)
				GameState.resetShot();
		}
		
		// These screens, and aiming on the map, animate the whole display, so every layer is
		// flagged. Clearing statusDrawn makes paint draw the status box again.
		if(GameState.screen == 5 || GameState.screen == 48 || GameState.screen == 19 || (GameState.screen == 0 && GameState.mode == 1))
		{
			GameState.sceneDirty = true;
			GameState.hudDirty = true;
			GameState.overlayDirty = true;
			GameState.statusDrawn = false;
		}
		
		switch(GameState.screen)
		{
		case 0: // Aiming and swing meter
			// The meter logic is skipped while the game is frozen and while aiming on the map, so
			// holeState cannot move during those times.
			if(!GameState.frozen && GameState.mode != 1)
			{
				// Debug key 203 jumps straight to the swing with full power and zero accuracy,
				// skipping both meters.
				if(GameState.debugKeys && GameState.actionPending && GameState.keyEvent != null && GameState.keyEvent.code == 203)
				{
					GameState.holeState = 8;
					GameState.power = GameState.fullPower;
					GameState.accuracy = 0;
					GameState.actionPending = false;
				}
				// Soft key 10 during the early meter states cancels the swing and returns to
				// aiming at holeState 0.
				if(GameState.holeState >= 1 && GameState.holeState <= 2 && GameState.actionPending && GameState.softKeyEvent != null && GameState.softKeyEvent.code == 10)
				{
					GameState.holeState = 0;
					GameState.sceneDirty = true;
					GameState.hudDirty = true;
					GameState.cancelSwing();
					GameState.actionPending = false;
				}
				// holeState runs 0 (idle) to 2 (power meter), then to 8 on the green or to 3, 4
				// and 6 (accuracy meter) elsewhere, ending in 8, which starts the swing. States 9
				// and 10 are countdowns on meterTimer.
				switch(GameState.holeState)
				{
				case 0:
					if(GameState.keyAction)
					{
						GameState.actionPending = false;
						// State 9 is overwritten by 2 a few lines later in the same block, so
						// pressing action starts the power meter on this same frame.
						GameState.holeState = 9;
						GameState.meterTimer = 0;
						GameState.meterValue = 0;
						GameState.power = 0;
						MinimapView.resetMinimap();
						GameState.meterStep = GameState.getMeterSpeed();
						GameState.meterPhase = 0;
						GameState.holeState = 2;
						GameState.shotRating = 0;
						GameState.resetKeys();
						GameState.aimTurn = 0;
						GameState.aimZoom = 0;
					}
					break;
				case 2: // Power meter running
					if(GameState.keyAction)
					{
						GameState.actionPending = false;
						GameState.power = GameState.meterValue;
						if(GameState.isOnGreen(GameState.ballFlightPos))
						{
							GameState.accuracy = 0;
							GameState.holeState = 8;
						}
						else
						{
							GameState.holeState = 3;
							GameState.meterPause = 0;
						}
						GameState.aimZoom = 0;
						GameState.aimTurn = 0;
						// Stopping the power meter within 327680 (5.0) of fullPower earns
						// shotRating 1, which an accurate accuracy stop can later raise to 3.
						if(GameState.abs(GameState.power - GameState.fullPower) < 327680)
							GameState.shotRating = 1;
						break;
					}
					// The power meter moves back and forth between 0 and 6553600 (100.0), clamping
					// and reversing at each end. Example: a step of 655360 reaches the top in 10
					// frames.
					if((GameState.meterValue += GameState.meterStep) > 6553600)
					{
						GameState.meterValue = 6553600;
						GameState.meterStep = -GameState.meterStep;
						break;
					}
					if(GameState.meterValue <= 0)
					{
						GameState.meterValue = 0;
						GameState.meterStep = -GameState.meterStep;
					}
					break;
				case 3:
					// State 3 parks meterValue just above 6553600. The range check in state 4
					// therefore fails on the next frame, which moves straight on to the accuracy
					// meter.
					GameState.holeState = 4;
					GameState.meterValue = 6553603;
					break;
				case 4:
					if(GameState.keyAction)
						GameState.actionPending = false;
					if(GameState.meterValue <= 6553600 && GameState.meterValue > 0)
						break;
					// The accuracy meter starts at -655360 (-10.0) with a negative step. The first
					// add goes below -524288, so the value clamps to -8.0 and the direction
					// reverses.
					GameState.holeState = 6;
					GameState.meterValue = -655360;
					GameState.meterStep = -(GameState.baseMeterSpeed() + GameState.getSpeedBonus(GameState.difficulty));
					GameState.meterPhase = 0;
					break;
				// State 5 waits six frames, counted in meterPause, before starting the accuracy
				// meter.
				case 5:
					if(GameState.meterPause > 5)
					{
						GameState.meterPause = 0;
						GameState.holeState = 6;
						break;
					}
					GameState.meterPause++;
					break;
				case 6: // Accuracy meter running
					if(GameState.keyAction)
					{
						GameState.actionPending = false;
						// Accuracy is the whole-unit meter value, from -8 to 8. A stop within
						// -1..1 gives shotRating 2, or 3 if the power stop was already rated 1.
						GameState.accuracy = GameState.meterValue >> 16;
						GameState.holeState = 8;
						if(GameState.abs(GameState.accuracy) < 2)
						{
							if(GameState.shotRating == 1)
							{
								GameState.shotRating = 3;
								break;
							}
							GameState.shotRating = 2;
						}
						break;
					}
					// The accuracy meter moves back and forth between -524288 and 524288 (-8.0 to
					// 8.0), reversing direction at each clamp.
					if((GameState.meterValue += GameState.meterStep) <= -524288)
					{
						GameState.meterValue = -524288;
						GameState.meterStep = -GameState.meterStep;
						break;
					}
					if(GameState.meterValue >= 524288)
					{
						GameState.meterValue = 524288;
						GameState.meterStep = -GameState.meterStep;
					}
					break;
				case 8: // Start the swing
					// Club mode 1 always plays sound 8. Other clubs get a swing sound from
					// playClubSound, whose argument is club-scaled power rounded to whole units.
					// Example: a power of 6553600 at 80 percent gives (5242880 + 32768) >> 16 =
					// 80.
					if(GameState.clubMode(GameState.currentClub) == 1)
					{
						if(GameState.wedgeSoundFlag)
							GameState.wedgeSoundFlag = false;
						GameState.playSoundId(8, 1);
					}
					else
						playClubSound(GameState.power * GameState.clubPowerPercent(GameState.currentClub) / 100 + 32768 >> 16);
					// Spin can be applied in flight for every club mode except 1.
					GameState.spinEnabled = GameState.clubMode(GameState.currentClub) != 1;
					GameState.setNextState(2);
					GameState.setGolferPose(0);
					GameState.backdropDrawn = false;
					break;
				case 9:
					// State 9 counts meterTimer down to 0 and resets the minimap when it runs out.
					if(--GameState.meterTimer <= 0)
					{
						GameState.meterTimer = 0;
						MinimapView.resetMinimap();
					}
					break;
				// When the countdown ends, state 10 returns to screen 0 and leaves holeState at
				// -1, which no case here handles.
				case 10:
					if(--GameState.meterTimer <= 0)
					{
						GameState.meterTimer = 0;
						GameState.setNextState(0);
						GameState.backdropDrawn = false;
						if(GameState.isOnGreen(GameState.ballFlightPos))
							GameState.playSoundId(7, -1);
						GameState.holeState = -1;
					}
					break;
				default:
					break;
				}
			}
			switch(GameState.mode)
			{
			case 0:
				// In 3D aiming, input is read only for a player for whom isHeld is true, and
				// aimLocked is released on each such frame.
				if(GameState.isHeld(GameState.currentPlayer))
				{
					GameState.aimLocked = false;
					if(GameState.holeState < 2)
					{
						// Soft key 10 before the power meter starts leaves the 3D view for the
						// map. A decoration sprite is spawned near the aim point: it starts
						// randomRange(-120, 120) units to the side and 200 units down (13107200 =
						// 200 << 16), and it rises 1 unit per frame.
						if(GameState.actionPending && GameState.softKeyEvent != null && GameState.softKeyEvent.code == 10)
						{
							GameState.actionPending = false;
							GameState.aimTurn = 0;
							GameState.aimZoom = 0;
							ActionHandler.showControls(false);
							int screenX = GameState.mapToScreenX(GameState.aimPos[0]);
							int screenY = GameState.mapToScreenY(GameState.aimPos[1]);
							if(GameState.decoration == null)
							{
								int animId;
								if(GameState.playerStyle[GameState.playerId] == 0)
									animId = GameState.randomRange(10, 11);
								else
									animId = 9;
								GameState.decoration = new SpriteAnimator();
								GameState.decoration.start(GameState.sprites[16], animId);
								GameState.decorationPos[0] = screenX;
								GameState.decorationPos[1] = screenY;
								GameState.decorationPos[0] += GameState.randomRange(-120, 120) << 16;
								GameState.decorationPos[1] += 13107200;
								GameState.decorationVel[1] = -65536;
							}
							// introActive makes the map-mode block at the end of update scroll the
							// view toward the aim point until it arrives or is blocked.
							GameState.introActive = true;
							GameState.queueAction(-1);
							GameState.resetKeys();
							GameState.inputDelay = 5;
						}
						else if(GameState.screen == 0)
						{
							GameState.processAim();
							if(GameState.keyLeft && GameState.holeState == 0)
							{
								GameState.sceneDirty = true;
								GameState.hudDirty = true;
								GameState.aimTurn = 40;
								// turnStep drops by 40 and is then clamped to -3, so a held key
								// turns at a steady rate. At the aimOffset limit of -120, the turn
								// is cancelled and the break leaves the mode switch, which skips
								// the zoom keys and the clearing of actionPending below.
								GameState.turnStep -= 40;
								if(GameState.aimOffset <= -120)
								{
									if(GameState.turnStep < 0)
									{
										GameState.aimTurn = 0;
										GameState.turnStep = 0;
										break;
									}
								}
								else if(GameState.turnStep < -3)
									GameState.turnStep = -3;
								GameState.hintTimer = 20;
								GameState.sceneDirty = true;
								GameState.hudDirty = true;
							}
							else if(GameState.keyRight && GameState.holeState == 0)
							{
								GameState.sceneDirty = true;
								GameState.hudDirty = true;
								GameState.aimTurn = -40;
								// This mirrors the left turn: the clamp is +3 and the limit is
								// aimOffset 120.
								GameState.turnStep += 40;
								if(GameState.aimOffset >= 120)
								{
									if(GameState.turnStep > 0)
									{
										GameState.aimTurn = 0;
										GameState.turnStep = 0;
										break;
									}
								}
								else if(GameState.turnStep > 3)
									GameState.turnStep = 3;
								GameState.hintTimer = 20;
							}
							else
							{
								GameState.aimTurn = 0;
								GameState.turnStep = 0;
							}
							// Up, by key or touch button, raises aimZoom by 1 per frame up to 10,
							// and down lowers it to -10. With neither pressed, aimZoom returns to
							// 0.
							if(!GameState.keyUp && !GameState.isUpTouched(GameState.buttonStates[0][1]))
							{
								if(!GameState.keyDown && !GameState.isDownTouched(GameState.buttonStates[0][1]))
									GameState.aimZoom = 0;
								else
								{
									GameState.hudDirty = true;
									GameState.sceneDirty = true;
									if(--GameState.aimZoom < -10)
										GameState.aimZoom = -10;
									GameState.hintTimer = 20;
								}
							}
							else
							{
								GameState.hudDirty = true;
								GameState.sceneDirty = true;
								if(++GameState.aimZoom > 10)
									GameState.aimZoom = 10;
								GameState.hintTimer = 20;
							}
							GameState.actionPending = false;
						}
					}
				}
				break;
			case 1:
				// Debug key 200 moves the ball to the aim point at height 0, recentres the minimap
				// and points the aim from the new ball position.
				if(GameState.debugKeys && GameState.actionPending && GameState.keyEvent != null && GameState.keyEvent.code == 200)
				{
					GameState.set(GameState.ballFlightPos, GameState.aimPos[0], GameState.aimPos[1], 0);
					GameState.copyVec(GameState.ballPos, GameState.ballFlightPos);
					MinimapView.recenter();
					GameState.aimAngle = GameState.angleTo(GameState.aimPos[0] - GameState.ballFlightPos[0], GameState.aimPos[1] - GameState.ballFlightPos[1]);
					GameState.aimTurn = 0;
					GameState.aimZoom = 0;
					GameState.aimChanged = false;
					GameState.actionPending = false;
				}
				// Soft key 10 on the map drops any drag, queues an action and blocks input for 5
				// frames.
				if(GameState.actionPending && GameState.softKeyEvent != null && GameState.softKeyEvent.code == 10)
				{
					GameState.actionPending = false;
					GameState.dragging = false;
					GameState.dragPointer = -1;
					GameState.resetDrag(true);
					GameState.queueAction(-1);
					GameState.resetKeys();
					GameState.inputDelay = 5;
					break;
				}
				if(!GameState.introActive)
				{
					GameState.processAim();
					if(GameState.keyAction)
					{
						GameState.actionPending = false;
						// The allowed turn is 832 * 120 / 480 = 208 angle units on the green and
						// 1500 * 120 / 480 = 375 elsewhere. A difference outside that range is
						// wrapped by 4096, one full turn. Example: base 100 and aim 4000 give
						// -3900, which wraps to 196.
						int limit = (GameState.isOnGreen(GameState.ballPos) ? 832 : 1500) * 120 / 480;
						int delta;
						if((delta = GameState.baseAngle - GameState.aimAngle) < -limit)
							delta = (delta + 4096) % 4096;
						else if(delta > limit)
							delta = (delta - 4096) % 4096;
						// The angle difference is converted to aimOffset (for example, 196 * 480 /
						// 1500 = 62). startHole(false) then returns to the 3D view while keeping
						// the aim chosen on the map.
						GameState.aimOffset = delta * 480 / 1500;
						startHole(false);
					}
					else if(GameState.softKeyEvent == null && GameState.pointerY >= 50 && !GameState.introActive)
					{
						// Dragging the map scrolls the view
						if(GameState.dragging)
						{
							// While dragging, a pointer outside mapArea sets a scroll target of
							// scrollPos plus the pointer position in map units. A pointer inside
							// mapArea switches to dragActive, after which a held touch keeps
							// updating the target.
							if(!GameState.mapArea.contains(GameState.pointerX, GameState.pointerY))
							{
								GameState.scrollPending = true;
								GameState.scrollTargetX = GameState.scrollPos[0] + GameState.toFixed(GameState.screenToMapX(GameState.pointerX));
								GameState.scrollTargetY = GameState.scrollPos[1] + GameState.toFixed(GameState.screenToMapY(GameState.pointerY));
								GameState.dragActive = false;
							}
							else
							{
								GameState.dragActive = true;
								GameState.dragging = false;
							}
						}
						else if(GameState.touchHeld && GameState.dragActive)
						{
							GameState.scrollPending = true;
							GameState.scrollTargetX = GameState.scrollPos[0] + GameState.toFixed(GameState.screenToMapX(GameState.pointerX));
							GameState.scrollTargetY = GameState.scrollPos[1] + GameState.toFixed(GameState.screenToMapY(GameState.pointerY));
						}
						// A pending action cancels any scroll that the drag requested on this
						// frame.
						if(GameState.actionPending)
						{
							GameState.actionPending = false;
							GameState.scrollPending = false;
							GameState.dragActive = false;
							GameState.dragging = false;
						}
						if(GameState.scrollPending)
							GameState.scrollView(false);
					}
					else
						GameState.dragging = false;
				}
				break;
			case 2:
				if(GameState.isHeld(GameState.currentPlayer))
					ActionHandler.readAimKeys();
				break;
			default:
				break;
			}
			break;
		case 2: // Swing animation
			GameState.updateView();
			// A late press earns shotRating 4. It must come in the last five frames of the golfer
			// animation, on an even frame, off the green and with timing within -4..4.
			if(GameState.golferAnimators[0].getFrameIndex() > GameState.golferAnimators[0].getSprite().getFrameCount(GameState.golferAnimators[0].getSequenceIndex()) - 5 && GameState.frameCounter % 2 == 0 && GameState.isHeld(GameState.currentPlayer) && !GameState.isOnGreen(GameState.ballPos)
					&& GameState.keyAction && GameState.getTiming() >= -4 && GameState.getTiming() <= 4)
			{
				GameState.actionPending = false;
				GameState.shotRating = 4;
			}
			// The shot is not launched until the view is ready or moving.
			if(!GameState.isViewReady() && !GameState.isViewMoving())
				break;
			// The action queued depends on the club: clubs 0-2, 7-8 and the others each queue a
			// different one. Club mode 1 queues one only when the timing is within -4..4.
			if(GameState.clubMode(GameState.currentClub) == 1)
			{
				if(GameState.getTiming() >= -4 && GameState.getTiming() <= 4)
					GameState.queueAction(9);
			}
			else if(GameState.currentClub >= 0 && GameState.currentClub <= 2)
				GameState.queueAction(7);
			else if(GameState.currentClub >= 7 && GameState.currentClub <= 8)
				GameState.queueAction(8);
			else
				GameState.queueAction(10);
			GameState.setNextState(18);
			if(GameState.mode == 2)
				GameState.redrawAll = true;
			break;
		case 5: // Ball in flight
			if(GameState.spinEnabled)
				ActionHandler.applySpin();
			updateBallFlight();
			break;
		case 6:
			ActionHandler.readAimKeys();
			break;
		case 9: // Ball has landed
			// After ballTimer runs out, the ball is placed at its flight position and the game
			// moves on to screen 19.
			if(--GameState.ballTimer < 0)
			{
				GameState.ballTimer = 0;
				GameState.placeBall(GameState.ballFlightPos);
				GameState.setNextState(19);
			}
			break;
		case 11:
			GameState.ballTimer--;
			// The back key, or ballWaiting set when the ball stops on the green, forces the timer
			// to -1 so the wait ends on this frame.
			if(GameState.keyBack || GameState.ballWaiting)
				GameState.ballTimer = -1;
			if(GameState.ballTimer < 0)
			{
				GameState.ballTimer = -1;
				GameState.setNextState(41);
				GameState.ballWaiting = false;
			}
			break;
		case 13:
			// Reached after a missed ball: the stroke is counted only once the miss message has
			// flown out (messageState 4).
			if(GameState.messageState == 4)
			{
				GameState.strokes++;
				GameState.shotCount++;
				if(GameState.isOnGreen(GameState.ballPos))
					GameState.playSoundId(7, -1);
				else
					playLieSound();
				GameState.setNextState(19);
			}
			break;
		case 14:
			GameState.updateHoleIntro();
			break;
		case 16: // Loading screen
			try
			{
				// Loading runs as steps chosen by loadStep. Step 0 clears the top four bits of
				// both slotFlags (268435455 = 0x0FFFFFFF) and saves, step 1 requests garbage
				// collection, and step 2 loads and opens menu 13.
				if(GameState.loadStep == 0)
				{
					// Clear the top flag bits
					for(int i = 0; i < 2; i++)
						GameState.slotFlags[i] &= 268435455;
					GameState.saveGame();
				}
				
				if(GameState.loadStep == 1)
					System.gc();
				
				if(GameState.loadStep == 2)
				{
					GameState.loadGame();
					ActionHandler.openMenu(13, true);
				}
			}
			catch(Exception exception)
			{
				// Any exception during loading still opens menu 13, so the loading screen cannot
				// get stuck.
				ActionHandler.openMenu(13, true);
			}
			break;
		case 18: // Ball hit
			if(GameState.spinEnabled)
				ActionHandler.applySpin();
			if(GameState.isViewMoving())
			{
				// While the view moves, timing outside -4..4 counts as a miss. The golfer plays
				// pose 5, the miss text is shown, the game goes to screen 13 with shotResult -1,
				// and shotGrade becomes 2.
				if(GameState.getTiming() < -4 || GameState.getTiming() > 4)
				{
					// Missed the ball
					ActionHandler.showControls(false);
					GameState.setGolferPose(5);
					SceneRenderer.showPrimaryText(GameState.fontMap, 0);
					GameState.showMessage(GameState.text(143), 120, 200, 3, 7, 102, 20);
					playLieSound();
					GameState.setCamera(GameState.ballFlightPos);
					GameState.setNextState(13);
					GameState.shotResult = -1;
					GameState.scheduleEvent(20, GameState.bannerTimer - 2, true);
					GameState.queueAction(-1);
					GameState.shotGrade = 2;
					break;
				}
				// Off surface type 2, an accurate shot with shotRating 3 or more grades 1 and any
				// other shot grades 0.
				if(GameState.surfaceAt(GameState.ballPos) != 2)
				{
					if(GameState.shotRating >= 3)
						GameState.shotGrade = 1;
					else
						GameState.shotGrade = 0;
				}
			}
			if(!GameState.isViewReady())
			{
				GameState.updateView();
				if(GameState.getTiming() < -4 || GameState.getTiming() > 4)
					break;
			}
			if(GameState.isViewReady())
			{
				GameState.pendingShot = null;
				// Once the view is ready, a mistimed shot on the green is forced to accuracy +4 or
				// -4 by the sign of the timing, and power is set to 0.
				if(GameState.getTiming() < -4 || GameState.getTiming() > 4)
				{
					if(GameState.isOnGreen(GameState.ballPos))
						GameState.accuracy = (GameState.getTiming() > 0 ? 1 : -1) << 2;
					GameState.power = 0;
				}
				if(GameState.disablesSpin(GameState.currentClub))
					GameState.spinEnabled = false;
				if(GameState.isHeld(GameState.currentPlayer))
				{
					// Launch speed comes from club-scaled power, and shotRating 4 adds 5. Example
					// of the timing error: a timing of 3 gives 24 * -3 / 10 = -7.
					int speed = GameState.powerToSpeed(GameState.power * GameState.clubPowerPercent(GameState.currentClub) / 100);
					if(GameState.shotRating == 4)
						speed += 5;
					int timingError = 24 * -GameState.getTiming() / 10;
					if(GameState.isOnGreen(GameState.ballPos) && GameState.clubMode(GameState.currentClub) == 1)
					{
						// On the green with a club-mode-1 club, assistLevel 0 quarters the error
						// (-7 >> 2 = -2) and level 2 multiplies it by 1.5. Off the green, levels 1
						// and 2 multiply it by 3 and 5.
						if(GameState.assistLevel == 0)
							timingError >>= 2;
						else if(GameState.assistLevel == 2)
							timingError = timingError * 3 / 2;
						int powerLoss = GameState.fullPower - GameState.power;
						if(GameState.abs(powerLoss) > 3276800 && GameState.assistLevel != 0 && GameState.assistLevel == 2) { }
						// power is clamped to 65536..6553600 (1.0 to 100.0) before the green speed
						// is recomputed from it.
						if((GameState.power = GameState.fullPower - powerLoss) < 65536)
							GameState.power = 65536;
						else if(GameState.power > 6553600)
							GameState.power = 6553600;
						speed = GameState.powerToSpeed(GameState.power * GameState.clubPowerPercent(GameState.currentClub) / 100);
						GameState.shotAdjusted = false;
					}
					else if(GameState.assistLevel == 1)
						timingError *= 3;
					else if(GameState.assistLevel == 2)
						timingError *= 5;
					// Player skill removes skill/9 of the error, so skill 9 removes all of it.
					// Example: error -21 with skill 3 gives -21 - (-7) = -14.
					int skillError = timingError - timingError * GameState.playerSkill(GameState.currentPlayer) / 9;
					// (x << 11) / 180 turns x degrees into 4096-per-turn angle units. Example: -14
					// >> 2 = -4 degrees gives -8192 / 180 = -45.
					int angleError = (skillError >> 2 << 11) / 180;
					GameState.shotResult = GameState.simulateShot(GameState.clubMode(GameState.currentClub), GameState.currentClub, speed, GameState.ballFlightPos, GameState.aimAngle - angleError, true, GameState.spinEnabled, false, true, true, false, 6553);
					int reducedPower;
					// On the green, when the first simulation returns 3, the shot is simulated
					// again at 983040 (15.0) less power. If that also returns 3, it is simulated
					// at 1638400 (25.0) less.
					if(GameState.isOnGreen(GameState.ballPos) && GameState.shotResult == 3 && (reducedPower = GameState.power - 983040) > 0)
					{
						int reducedSpeed = GameState.powerToSpeed(reducedPower * GameState.clubPowerPercent(GameState.currentClub) / 100);
						if((GameState.shotResult = GameState.simulateShot(GameState.clubMode(GameState.currentClub), GameState.currentClub, reducedSpeed, GameState.ballFlightPos, GameState.aimAngle - angleError, true, GameState.spinEnabled, false, true, false,
								false, 6553)) == 3)
						{
							int lowPower;
							if((lowPower = GameState.power - 1638400) > 0)
							{
								int lowSpeed = GameState.powerToSpeed(lowPower * GameState.clubPowerPercent(GameState.currentClub) / 100);
								if((GameState.shotResult = GameState.simulateShot(GameState.clubMode(GameState.currentClub), GameState.currentClub, lowSpeed, GameState.ballFlightPos, GameState.aimAngle - angleError, true, GameState.spinEnabled, false, true,
										false, false, 6553)) == 3)
									GameState.powerBoost = 2;
							}
							// When the weaker shot also returns 3, speed is set to the full-power
							// speed plus 40. powerBoost becomes 2 if the weakest shot returned 3
							// as well, otherwise 1.
							speed = GameState.powerToSpeed(GameState.power * GameState.clubPowerPercent(GameState.currentClub) / 100) + 40;
							if(GameState.powerBoost == 0)
								GameState.powerBoost = 1;
						}
						GameState.shotResult = GameState.simulateShot(GameState.clubMode(GameState.currentClub), GameState.currentClub, speed, GameState.ballFlightPos, GameState.aimAngle - angleError, true, GameState.spinEnabled, false, true, true, false,
								6553);
					}
				}
				// The flight camera looks along the ball-to-cup direction. The variables named cos
				// and sin hold sin(angle) and cos(angle) from 12-bit lookups, which is why the
				// products are shifted right by 12.
				GameState.spinForward = 0;
				GameState.spinSide = 0;
				GameState.shotAdjusted = false;
				int angle = GameState.angleTo(GameState.cupPos[0] - GameState.ballPos[0], GameState.cupPos[1] - GameState.ballPos[1]);
				int cos = GameState.sin(angle);
				int sin = GameState.cos(angle);
				int groundZ = GameState.heightAt(GameState.ballFlightPos[0], GameState.ballFlightPos[1]);
				// The look target sits 2000 units past the cup (131072000 = 2000 << 16), at ground
				// height below the ball.
				GameState.flightLookTarget[0] = GameState.cupPos[0] + (int)(131072000L * sin >> 12);
				GameState.flightLookTarget[1] = GameState.cupPos[1] - (int)(131072000L * cos >> 12);
				GameState.flightLookTarget[2] = groundZ;
				// The eye sits 20 units back from the cup toward the ball (1310720 = 20 << 16) and
				// 20 units above that ground height.
				GameState.flightEyePos[0] = GameState.cupPos[0] - (int)(1310720L * sin >> 12);
				GameState.flightEyePos[1] = GameState.cupPos[1] + (int)(1310720L * cos >> 12);
				GameState.flightEyePos[2] = groundZ + 1310720;
				GameState.buildView(GameState.flightView, GameState.flightEyePos, GameState.flightLookTarget);
				GameState.setNextState(5);
				// Outside the green view and off the green, a message rates the shot with text 138
				// + shotRating. On the green or in the green view, sound 9 plays instead.
				if(GameState.mode != 2 && !GameState.isOnGreen(GameState.ballFlightPos))
				{
					playLieSound();
					ActionHandler.showControls(true);
					GameState.setCamera(GameState.ballFlightPos);
					SceneRenderer.showPrimaryText(GameState.statusFont, 0);
					// A perfectly timed shot (rating 4) during an active challenge shows text 419,
					// unlocks achievement 25 once, ends the challenge and saves state at once.
					if(GameState.shotRating == 4 && GameState.challengeActive && GameState.shotsPlayed != 0)
					{
						GameState.showMessage(GameState.text(419), 120, 200, 3, 7, 102, 20);
						if(GameState.achievements[25] == 0)
						{
							GameState.achievements[25] = 1;
							GameState.achievementsDirty = true;
						}
						GameState.challengeActive = false;
						ResultScreens.persistState(true);
						break;
					}
					GameState.showMessage(GameState.text(138 + GameState.shotRating), 120, 200, 3, 7, 102, 20);
					break;
				}
				GameState.playSoundId(9, 1);
			}
			break;
		case 30:
			if (GameState.wedgeSoundFlag) GameState.wedgeSoundFlag = false;
			GameState.updateSwing();
			break;
		case 41:
			GameState.updateScoreboard();
			break;
		case 48:
			GameState.updateFlyover();
			break;
		case 52: // Post-hole scorecard
			// A negative ballTimer on entry marks the first frame here. Setting ballTimer to 30 at
			// the end of this block makes the setup run only once per hole.
			if(GameState.ballTimer < 0) {
				if (GameState.isHeld(GameState.currentPlayer))
			        GameState.holeBonus = 0;
			    // par holds the score relative to the hole's par: -1 is a birdie, 0 is par, +2 is
			    // a double bogey.
			    int par = GameState.strokes - GameState.getPar(GameState.holeIndex);

				String text = "";
				int textId = 0;
				int flyIn = 7, flyOut = 105, bonusPoints = 0;
			    GameState.messageFont = null;

				// A hole in one shows text 117, earns 1000 points and resets all three streaks.
				// Its achievement index is offset by playerId.
				if(GameState.strokes == 1) { // Hole in one
					textId = 117;
					flyIn = 3;
					flyOut = 104;
					GameState.closeMenus();
					GameState.queueAction(-1);
					GameState.playSoundId(17, 1);
					if(GameState.isHeld(GameState.currentPlayer)) {
						bonusPoints = 1000;
						GameState.parStreak = 0;
						GameState.birdieStreak = 0;
						GameState.eagleStreak = 0;
						if ((GameState.achievements[19 + GameState.playerId] == 0) && (GameState.shotsPlayed != 0)) {
							GameState.achievements[19 + GameState.playerId] = 1;
							GameState.achievementsDirty = true;
						}
					}
				}
				else if(GameState.specialHole && (
					par == 0 ||
					par == -1 ||
					par == -2 ||
					par == -3))
				{
						// On a special hole, any score from par down to three under shows text 130
						// and earns 700, taking priority over the normal score texts.
						textId = 130;
						GameState.setNextCamera(-1);
						GameState.playSoundId(17, 1);
						if (GameState.isHeld(GameState.currentPlayer)) {
						    bonusPoints = 700;
						    if ((GameState.achievements[7] == 0) && (GameState.shotsPlayed != 0)) {
							    GameState.achievements[7] = 1;
							    textId = 360;
							    GameState.achievementsDirty = true;
						    }
					    }
				} else {
					// Par, birdie and eagle each extend their own streak and reset the other two.
					// Every other score resets all three streaks. Bonuses run from 800 for three
					// under down to -100 per stroke over par.
					switch(par) {
					case -3:
						flyIn = 3;
						flyOut = 104;
						textId = 118;
						GameState.setNextCamera(-1);
						GameState.playSoundId(17, 1);
						if (GameState.isHeld(GameState.currentPlayer)) {
							bonusPoints = 800;
							GameState.parStreak = 0;
							GameState.birdieStreak = 0;
							GameState.eagleStreak = 0;
						}
						break;
					case -2:
						flyIn = 0;
						flyOut = 106;
						textId = 119;
						GameState.setNextCamera(-1);
						GameState.playSoundId(17, 1);
						if (GameState.isHeld(GameState.currentPlayer)) {
							bonusPoints = 600;
							GameState.eagleStreak++;
							GameState.parStreak = 0;
							GameState.birdieStreak = 0;
							if ((GameState.achievements[16] == 0) && (GameState.shotsPlayed != 0)) {
								GameState.achievements[16] = 1;
								textId = 354;
								GameState.achievementsDirty = true;
							}
						}
						break;
					case -1:
						flyIn = 0;
						flyOut = 106;
						textId = 120;
						GameState.setNextCamera(-1);
						GameState.playSoundId(16, 1);
						if (GameState.isHeld(GameState.currentPlayer)) {
							bonusPoints = 400;
							GameState.birdieStreak++;
							GameState.parStreak = 0;
							GameState.eagleStreak = 0;
							if ((GameState.achievements[13] == 0) && (GameState.shotsPlayed != 0)) {
								GameState.achievements[13] = 1;
								textId = 355;
								GameState.achievementsDirty = true;
							}
						}
						break;
					case 0: // it's par
						textId = 121;
						GameState.setNextCamera(-1);
						GameState.playSoundId(10, 1);
					    if (GameState.isHeld(GameState.currentPlayer)) {
						    bonusPoints = 200;
						    GameState.parStreak++;
						    GameState.birdieStreak = 0;
						    GameState.eagleStreak = 0;
						    if ((GameState.achievements[6] == 0) && (GameState.shotsPlayed != 0)) {
							    GameState.achievements[6] = 1;
							    textId = 356;
							    GameState.achievementsDirty = true;
						    }
						}
						break;
					case 1:
						textId = 122;
						GameState.setNextCamera(-1);
						GameState.playSoundId(11, 1);
						if (GameState.isHeld(GameState.currentPlayer)) {
							bonusPoints = -100;
							GameState.parStreak = 0;
							GameState.birdieStreak = 0;
							GameState.eagleStreak = 0;
						}
						break;
					case 2:
						textId = 123;
						GameState.setNextCamera(-1);
						GameState.playSoundId(11, 1);
						if (GameState.isHeld(GameState.currentPlayer)) {
							bonusPoints = -200;
							GameState.parStreak = 0;
							GameState.birdieStreak = 0;
							GameState.eagleStreak = 0;
						}
						break;
					case 3:
						textId = 124;
						GameState.setNextCamera(-1);
						GameState.playSoundId(11, 1);
						if (GameState.isHeld(GameState.currentPlayer)) {
							bonusPoints = -300;
							GameState.parStreak = 0;
							GameState.birdieStreak = 0;
							GameState.eagleStreak = 0;
						}
						break;
					default:
						// Scores beyond +3 build their text from the number and text 125, for
						// example "4" followed by text 125, and cost 100 points per stroke over.
						if(par > 0) { // worse than par
							text = (new StringBuffer()).append(par).append(GameState.text(125)).toString();
							GameState.playSoundId(11, 1);
							GameState.setNextCamera(-1);
							if (GameState.isHeld(GameState.currentPlayer)) {
								bonusPoints = -(par * 100);
								GameState.parStreak = 0;
								GameState.birdieStreak = 0;
								GameState.eagleStreak = 0;
							}
							break;
						}
						// better than par
						text = (new StringBuffer()).append(0 - par).append(GameState.text(126)).toString();
						GameState.playSoundId(10, 1);
						GameState.setNextCamera(-1);
						if (GameState.isHeld(GameState.currentPlayer)) {
							bonusPoints = 600;
							GameState.parStreak = 0;
							GameState.birdieStreak = 0;
							GameState.eagleStreak = 0;
						}
						break;
					}
				}

			    // For a held player whose ball is off the green, the 3D view is rebuilt. holeState
			    // 11 then hides the distance marker in paint.
			    if (GameState.isHeld(GameState.currentPlayer) && !GameState.isOnGreen(GameState.ballPos)) {
				    startHole(true);
				    GameState.holeState = 11;
				    if(par <= 0) // par or less
				    	GameState.playSoundId(10, 1);
				    else // bogey or worse
				    	GameState.playSoundId(11, 1);
				}

				// From skillLevel 2 up, streaks pay extra only at exact lengths of 3, 5, 7, 9, 11
				// and 18. Example: a fifth par in a row adds 600.
				if(GameState.skillLevel > 1 && (GameState.birdieStreak > 2 || GameState.parStreak > 2 || GameState.eagleStreak > 2)) {
					if (GameState.parStreak == 3)
						bonusPoints += 400;
					else if (GameState.parStreak == 5)
						bonusPoints += 600;
					else if (GameState.parStreak == 7)
						bonusPoints += 800;
					else if (GameState.parStreak == 9)
						bonusPoints += 1100;
					else if (GameState.parStreak == 11)
						bonusPoints += 1500;
					else if (GameState.parStreak == 18)
						bonusPoints += 5000;

					if (GameState.birdieStreak == 3)
						bonusPoints += 800;
					else if (GameState.birdieStreak == 5)
						bonusPoints += 1200;
					else if (GameState.birdieStreak == 7)
						bonusPoints += 1600;
					else if (GameState.birdieStreak == 9)
						bonusPoints += 2000;
					else if (GameState.birdieStreak == 11)
						bonusPoints += 2400;
					else if (GameState.birdieStreak == 18)
						bonusPoints += 10000;

					if (GameState.eagleStreak == 3)
						bonusPoints += 1000;
					else if (GameState.eagleStreak == 5)
						bonusPoints += 1500;
					else if (GameState.eagleStreak == 7)
						bonusPoints += 2000;
					else if (GameState.eagleStreak == 9)
						bonusPoints += 2500;
					else if (GameState.eagleStreak == 11)
						bonusPoints += 3000;
					else if (GameState.eagleStreak == 18)
						bonusPoints += 12500;
				}

				// holeBonus was cleared when the hole ended for a held player and receives the
				// final total here.
				if(GameState.isHeld(GameState.currentPlayer)) {
				    if (GameState.specialHole) GameState.specialHole = false;
					if (GameState.achievements[4] == 0) {
					    GameState.achievements[4] = 1;
					    GameState.achievementsDirty = true;
					}
					GameState.holeBonus = bonusPoints;
				}

				// A fixed text id replaces any built text. Only the open-ended over-par and
				// under-par cases leave textId at 0 and keep their built string.
				if(textId != 0)
					text = GameState.text(textId);

				// The relative score is offset by 4 before it is passed as the text style index.
				SceneRenderer.showPrimaryText(GameState.holeFont, par + 4);
				GameState.showMessage(text, 120, 165, 3, flyIn, flyOut, 20);
				GameState.ballTimer = 30;
				ResultScreens.persistState(true);
			}
			if(GameState.ballTimer > 0)
				GameState.ballTimer--;
			// Ten frames into the countdown, a held player at or under par who did not hole in one
			// gets one more camera change.
			if(GameState.isHeld(GameState.currentPlayer) && GameState.strokes - GameState.getPar(GameState.holeIndex) <= 0 && GameState.ballTimer == 20 && GameState.strokes != 1)
				GameState.setNextCamera(-1);
			if(!GameState.isViewReady()) {
			    GameState.updateView();
				break;
			}
			// The scorecard leaves for screen 19 only after the view is ready and the timer has
			// reached 0.
			if(GameState.ballTimer <= 0)
			{
				GameState.setNextState(19);
				GameState.messageFont = null;
			}
			break;
		case 56:
			if(!GameState.isViewReady() && GameState.mode != 1)
			{
				GameState.updateView();
				break;
			}
			// With promptState 0, the prompt dialog is shown with a timeout of Integer.MAX_VALUE.
			if(GameState.promptState == 0)
			{
				GameState.resetInputs();
				GameState.showDialog((new StringBuffer()).append(GameState.text(186)).append("\n\n").toString(), GameState.text(187), 0, 65701, 3, false,
						0);
				GameState.setDialogTimeout(Integer.MAX_VALUE, 5);
			}
			break;
		default:
			break;
		}
		
			
		switch(GameState.mode)
		{
		// The 3D view stops the scene on every frame here.
		case 0:
			SceneRenderer.stopScene();
			break;
		case 1:
			if(GameState.aimChanged)
			{
				GameState.aimDistance = GameState.distanceBetween(GameState.ballFlightPos, GameState.aimPos);
				GameState.aimZoom = 0;
			}
			
			// Update zoom
			ActionHandler.readMapAimKeys();
			
			// On the map, aimZoom is in whole units (shifted by 16). The distance is clamped
			// between 1.0 and the current club's maximum distance.
			if((GameState.aimDistance += (GameState.aimZoom << 16)) < 65536)
				GameState.aimDistance = 65536;
			int maxPower = GameState.maxDistanceFor(GameState.getClubIndex()) << 16;
			if(GameState.aimDistance > maxPower)
				GameState.aimDistance = maxPower;
			
			// Update minimap if zoom is being used
			if(GameState.zooming)
			{
				MinimapView.setMinimapZoom(GameState.aimDistance >> 16);
				MinimapView.refreshMinimap();
			}
			
			if(GameState.zooming || GameState.aimChanged)
			{
				int y = GameState.aimAngle;
				int oldX = GameState.aimPos[0];
				int oldY = GameState.aimPos[1];
				// Adding 0x7FFF rounds the distance before it is scaled. The aim point is placed
				// from ballFlightPos along aimAngle, with the y term subtracted.
				int scaleFactor = GameState.aimDistance + 0x7FFF;
				long newX = (long)GameState.cos(y) * scaleFactor >> 11;
				long newY = (long)GameState.sin(y) * scaleFactor >> 11;
				GameState.aimPos[0] = GameState.ballFlightPos[0] + (int)newX;
				GameState.aimPos[1] = GameState.ballFlightPos[1] - (int)newY;
				// While the camera is moving, an aim that would put aimOffset at 120 or beyond,
				// using the same formula as the map action, is moved back to its previous point.
				// The distance is then measured again from ballPos.
				if(GameState.isCamMoving())
				{
					int limit = (GameState.isOnGreen(GameState.ballPos) ? 832 : 1500) * 120 / 480;
					int delta;
					if((delta = GameState.baseAngle - GameState.aimAngle) < -limit)
						delta = (delta + 4096) % 4096;
					else if(delta > limit)
						delta = (delta - 4096) % 4096;
					if((delta = delta * 480 / 1500) >= 120 || delta <= -120)
					{
						GameState.aimPos[0] = oldX;
						GameState.aimPos[1] = oldY;
						GameState.aimAngle = y;
						GameState.aimDistance = GameState.distanceBetween(GameState.ballPos, GameState.aimPos);
					}
				}
				GameState.ballFlags |= 2;
			}
			
			GameState.aimChanged = false;
			if(GameState.screen == 0)
			{
				if(GameState.introActive)
				{
					// Scroll the view towards the aim point
					int offsetX = GameState.scrollPos[0] + (174 << 15), offsetY = GameState.scrollPos[1] + (290 << 15);
					// The view centre is scrollPos plus half of 174 by 290 (174 << 15 is 87
					// units). dist is the whole-unit gap from that centre to the aim point.
					long absX = GameState.aimPos[0] - offsetX >> 16, absY = GameState.aimPos[1] - offsetY >> 16;
					int dist = (int)GameState.sqrtLong(absX * absX + absY * absY);
					// Within 15 units of the aim point, the intro scroll ends. Otherwise each
					// frame moves 15 units toward it. Example: a gap of (30, 40) gives dist 50 and
					// steps of 9 and 12 units.
					if(dist > 15)
					{
						// Calculate normalized speed pair
						int moveX = ((GameState.aimPos[0] - offsetX) * 15) / dist;
						int moveY = ((GameState.aimPos[1] - offsetY) * 15) / dist;
						
						// When the vertical gap is under one unit, the view steps by exactly that
						// gap so it lands on the target row.
						int newOffsetY = (GameState.aimPos[1] - GameState.scrollPos[1] - (290 << 15));
						if(newOffsetY < 0x10000 && newOffsetY > -0x10000)
							moveY = newOffsetY;
						
						// Update scroll position by normalized speed pair
						GameState.scrollPos[0] += moveX;
						GameState.scrollPos[1] += moveY;
						
						boolean blockedX = false, blockedY = false;
						if(GameState.scrollPos[0] < 0)
						{
							GameState.scrollPos[0] = 0;
							blockedX = true;
						}
						
						// Courses are measured in 16-unit tiles, so the largest scroll is the
						// course size minus the visible 174 by 290 area.
						int maxOffsetX = ((GameState.courseWidth * 16) - 174) << 16;
						if(GameState.scrollPos[0] > maxOffsetX)
						{
							GameState.scrollPos[0] = maxOffsetX;
							blockedX = true;
						}
						
						if(GameState.scrollPos[1] < 0)
						{
							GameState.scrollPos[1] = 0;
							blockedY = true;
						}
						
						int maxOffsetY = ((GameState.courseHeight * 16) - 290) << 16;
						if(GameState.scrollPos[1] > maxOffsetY)
						{
							GameState.scrollPos[1] = maxOffsetY;
							blockedY = true;
						}
						
						// The intro ends when scrolling is blocked on both axes, or blocked on the
						// only axis it still needs to move along.
						if((blockedX && blockedY) || (blockedX && moveY == 0) || (blockedY && moveX == 0))
							GameState.introActive = false;
					}
					else
						GameState.introActive = false;
				}
				else
					GameState.setCamera(GameState.aimPos);
			}
			
			GameState.aimFrames++;
			if(GameState.screen == 0)
				GameState.setCameraPosition();
			break;
		case 2:
			GameState.aimFrames++;
			GameState.aimLocked = false;
			// Key mask 512 stops turning in the green view.
			if(GameState.isKeyDown(512))
				GameState.aimTurn = 0;
			if(GameState.aimChanged)
			{
				GameState.aimAngle = GameState.angleTo(GameState.aimPos[0] - GameState.ballFlightPos[0], GameState.aimPos[1] - GameState.ballFlightPos[1]);
				GameState.aimTurn = 0;
				GameState.aimDistance = GameState.distanceBetween(GameState.ballFlightPos, GameState.aimPos);
				GameState.aimZoom = 0;
			}
			
			// Update zoom
			ActionHandler.readMapAimKeys();
			
			// In the green view, aimZoom is added unshifted, unlike the whole-unit zoom on the
			// map, and then clamped to the same range.
			if((GameState.aimDistance += GameState.aimZoom) < 65536)
				GameState.aimDistance = 65536;
			maxPower = GameState.maxDistanceFor(GameState.getClubIndex()) << 16;
			if(GameState.aimDistance > maxPower)
				GameState.aimDistance = maxPower;
			
			int isAiming = (GameState.aimTurn == 0 && GameState.aimZoom == 0) ? 0 : 1;
			
			// Perform zoom update if needed
			if(GameState.aimZoom != 0)
				MinimapView.setMinimapZoom(GameState.aimDistance >> 16);
			
			// Update aim point if user was pressing any button
			if(isAiming != 0)
			{
				// The aim point is rebuilt from angle and distance only while the player is
				// turning or zooming.
				int y = GameState.aimAngle;
				long newX = (long)GameState.cos(y) * GameState.aimDistance >> 11;
				long newY = (long)GameState.sin(y) * GameState.aimDistance >> 11;
				GameState.aimPos[0] = GameState.ballFlightPos[0] + (int)newX;
				GameState.aimPos[1] = GameState.ballFlightPos[1] - (int)newY;
				GameState.isCamMoving();
			}
			GameState.aimChanged = false;
			
			GameState.overviewAnimator.update();
			break;
		default:
			break;
		}
		
		// Update framecount
		GameState.tickFrame();
	}
	
	/**
	 * Draws one frame. The loading screen takes over the whole frame. Otherwise the current mode's
	 * view is drawn, followed by the panel, banner, prompt, particles and, when enabled, the debug
	 * menu, which also takes its input here.
	 */
	static void paint(Graphics graphics)
	{
		// The loading screen returns early, so no panel, banner or particles are drawn over it.
		if(GameState.screen == 16) // Loading screen
		{
			// Paint loading menu background
			GameScreens.paintOverlay(graphics);
			
			// Paint loading text
			String text = (new StringBuffer()).append(GameState.text(70)).append("...").toString();
			GameState.font.setStyle(0);
			GameState.font.drawText(graphics, text, 120, 381, 33);
			
			return;
		}
		
		switch(GameState.mode)
		{
		case 0:
			Graphics g = graphics;
			
			// Try to render the scene if we haven't already
			if(!GameState.sceneReady)
			{
				// An exception from the ground renderer is caught and dropped, so the rest of the
				// HUD is still drawn on that frame.
				try
				{
					RaycastRenderer.renderGround();
				}
				catch(Exception exception6) { }
			}
				
			// The back buffer is clipped only once after backdropDrawn is cleared, which happens
			// at the swing start and when the next shot is prepared.
			if(!GameState.backdropDrawn)
			{
				GameState.clipTo(GameState.backGraphics, 0, 0, 240, 400);
				GameState.backdropDrawn = true;
			}
			GameState.clipTo(g, 0, 0, 240, 400);
			
			if(GameState.hudDirty)
			{
				// Once the status box has been drawn, the backdrop repaint starts at row 50 so
				// that it does not draw over the box.
				if(GameState.statusDrawn)
					GameState.clipTo(g, 0, 50, 240, 194);
				else
					GameState.clipTo(g, 0, 0, 240, 244);
				SceneRenderer.renderBackdrop(g);
			}
			
			GameState.clipTo(g, 0, 0, 240, 400);
			if(GameState.sceneDirty || GameState.screen == 2 || GameState.screen == 18)
				RaycastRenderer.drawBackdrop();
			if(GameState.hudDirty)
				GameState.drawCourse(g, 0);
			
			// Distance to hole & red marker
			if(GameState.hudDirty && GameState.isHeld(GameState.currentPlayer) && GameState.holeState != 11)
			{
				int markerX;
				// cupScreenX comes from the projection in startHole and is -1 when the cup is off
				// screen. In that case the marker is placed from the cup's angle relative to the
				// aim direction.
				if(GameState.cupScreenX >= 0 && GameState.cupScreenX < 240)
					markerX = GameState.cupScreenX;
				else
				{
					// Angle between the aim direction and the cup
					int y = GameState.aimAngle;
					// The cup offset is rotated into the aim frame with 12-bit sin and cos, and
					// angleTo then gives the cup's bearing relative to the aim.
					long sinY = GameState.cos(y);
					long cosY = GameState.sin(y);
					long tmp1 = GameState.cupPos[0] - GameState.ballPos[0];
					long tmp2 = -(GameState.cupPos[1] - GameState.ballPos[1]);
					int cupAngle = GameState.angleTo((int)(tmp1 * sinY + tmp2 * cosY >> 12), -(int)(tmp2 * sinY - tmp1 * cosY >> 12));
					
					// Calculate marker pos
					int distance = cupAngle & 4095;
					// The bearing is brought into -2048..2048, a half turn each way.
					if(distance > 2048)
						distance -= 4096;
					if(distance < -2048)
						distance += 4096;
					// Example: a bearing of 500 gives 120 - 160 = -40, which is then clamped to
					// 48. A bearing of -300 gives 216, which is clamped to 192.
					markerX = 120 - distance * 480 / 2 / 750;
				}
				
				if(markerX > 240 - 48)
					markerX = 240 - 48;
				else if (markerX < 48)
					markerX = 48;
				GameState.markerX = markerX;
				
				// Paint red marker
				GameState.sprites[8].drawFrame(g, 38, GameState.markerX, 78, 0, 0, 0);
				
				GameState.fontMap.setStyle(0);
				// The distance to the cup is drawn just above the marker.
				GameState.fontMap.drawText(g, GameState.formatDistance(GameState.getDistance(GameState.ballPos, GameState.cupPos)), GameState.markerX, 55, 17);
			}

			if((GameState.screen == 0) || ((GameState.screen == 19) && (GameState.shotResult != 3)) || (GameState.screen == 13) || (GameState.screen == 2))
			{
				// The aiming overlay appears only while aiming is idle, the scene is ready and
				// hintTimer is still running.
				if(GameState.holeState == 0 && GameState.screen == 0 && GameState.sceneReady && GameState.hintTimer > 0)
					RaycastRenderer.drawOverlay(g);
				paintIcon(g, 40, 240 / 2, 368);
				paintIcon(g, 24, 240 / 2, 366);
			}

			// Bit 1 of cursorFlags[0] is cleared on every frame before the golfer is drawn.
			// startHole clears it too.
			GameState.cursorFlags[0] &= ~1;
			GameState.drawGolfer(0, g, 240 / 2, 366);
			
			if(GameState.hudDirty && GameState.isHeld(GameState.currentPlayer) && GameState.holeState != 11)
			{
				GameState.updateMapPos();
				GameScreens.paintMapMarker(g, GameState.barPos, 155);
			}
			
			GameState.clipTo(g, 0, 0, 240, 400);
			paintWaitingBanner(g);
			
			// Paint wind indicator
			if(GameState.hudDirty)
			{
				// windAngle is in degrees. Adding half of 45 degrees and dividing by 45 rounds it
				// to one of 8 directions. Example: 100 gives 1225 / 450 = 2, and 350 gives 8,
				// which & 7 turns into 0.
				int idx = (GameState.windAngle * 10 + 225) / 450 & 7;
				if(GameState.isHeld(GameState.currentPlayer) && (GameState.screen == 0))
				{
					// The wind box fills the top-right 80 by 50 area with the current player's
					// colour.
					GameState.clipTo(g, 160, 0, 80, 50);
					g.setColor(GameState.playerColors[GameState.playerId]);
					g.fillRect(160, 0, 80, 50);
					GameState.clipTo(g, 0, 0, 240, 400);
					
					int y = 52 - (GameState.font.getHeight() + GameState.font.getBase());
					// A wind speed of 0 shows only text 163. Otherwise the arrow animation is
					// switched only when the direction changes, and the speed is drawn beside it.
					if(GameState.windSpeed == 0)
					{
						String text = GameState.text(163);
						GameState.fontMap.setStyle(0);
						GameState.fontMap.drawText(g, text, 182, 52 - GameState.fontMap.getHeight(), 0);
					}
					else
					{
						if(GameState.windIndicator.getSequenceIndex() != GameState.windAnimations[idx])
							GameState.windIndicator.setAnimation(GameState.windAnimations[idx]);
						y -= 12;
						GameState.windIndicator.setOffset(185, y);
						GameState.windIndicator.paint();
						String text = (new StringBuffer()).append(GameState.windSpeed).append(" ").append(GameState.text(162)).toString();
						GameState.fontMap.setStyle(0);
						GameState.fontMap.drawText(g, text, 210, 52 - GameState.fontMap.getHeight(), 24);
					}
				}
			}
			
			if((GameState.screen == 0) || (GameState.screen == 2))
				MinimapView.paintMinimap(g);
			
			// Update status info
			GameState.drawPowerMeter(g, 20, 362, false);
			// The status box is drawn once and then kept until statusDrawn is cleared, which
			// happens on screens that redraw everything and when the next shot is prepared.
			if(!GameState.statusDrawn)
			{
				GameState.clipTo(g, 0, 0, 240 - (240 / 3), 50);
				ActionHandler.paintStatusBox(g);
				GameState.statusDrawn = true;
			}
			
			RaycastRenderer.drawPanel(g);
			SceneRenderer.drawStatusBar(g);
			
			// The dirty flags are cleared only in mode 0. update sets them again on the next
			// frame.
			GameState.hudDirty = false;
			GameState.sceneDirty = false;
			break;
		case 1:
			paintCourse(graphics);
			break;
		case 2:
			ActionHandler.paintGreenView(graphics);
			break;
		default:
			break;
		}
		
		// The flyover screen has no panel or banner.
		if(GameState.screen != 48)
		{
			GameScreens.paintPanel(graphics);
			GameState.drawBanner(graphics);
		}
		
		// Blinking prompt text
		if(GameState.screen == 56)
		{
			// The prompt blinks: it shows for 10 frames out of every 20 while promptState is 2.
			if(GameState.promptState == 2 && (GameState.frameCount() % 20) < 10)
			{
				GameState.font.setStyle(0);
				GameState.font.drawText(graphics, GameState.text(169), 240 / 2, (GameState.panelY + 165 - 5), 33);
			}
		}
		
		SceneRenderer.drawParticles(graphics);

	    if (GameState.debugMenu) {
	        graphics.setColor(0xffffff);
	        graphics.drawString("1 - Disable menu", 10, 45, 0);
	        graphics.drawString("2 - Hole In One", 10, 60, 0);
	        graphics.drawString("3 - Eagle", 10, 75, 0);
	        graphics.drawString("4 - Birdie", 10, 90, 0);
	        graphics.drawString("5 - Par", 10, 105, 0);
	        graphics.drawString("6 - Bogey", 10, 120, 0);
	        graphics.drawString("7 - Double bogey", 10, 135, 0);
	        graphics.drawString("8 - Thiple bogey", 10, 150, 0);

	        graphics.setColor(0xff0000);
	        GameState.clipScreen(0, 0, 240, 400);
	        // Visible hit areas are outlined in red.
	        for( int i = GameState.hitAreas.size() - 1; i >= 0; i-- ) {
	        	MinimapView o = (MinimapView)GameState.hitAreas.elementAt( i );
	            if (o.visible)
	            graphics.drawRect(o.x, o.y, o.w, o.h);
	        }

	        // Four touch cells, each 35 pixels wide, run along the bottom row (y 365 to 400).
	        // Pointer x values from 140 upward give a cell of 4 or more, which selects nothing.
	        for( int m = 0; m < 4; m++ )
	            graphics.drawRect(m * 35, 365, 35, 35);

	        graphics.setColor(0xffffff);
	        int m = -4;

	        // m stays at -4 unless debug keys 201 to 203 (m -3 to -1) or a bottom cell (m 0 to 3)
	        // are pressed. A handled press also clears actionPending.
	        if (GameState.actionPending) {
	            if (GameState.keyEvent != null) {
	            switch (GameState.keyEvent.code) {
	                case 201:
	                    GameState.actionPending = false;
	                    m = -3;
	                    break;
	                case 202:
	                    GameState.actionPending = false;
	                    m = -2;
	                    break;
	                case 203:
	                    GameState.actionPending = false;
	                    m = -1;
	                    break;
	                default:
	                    break;
	            }
	            } else if (GameState.pointerY > 365 && GameState.pointerY < 400) {
	                switch (GameState.pointerX / 35) {
	                case 0:
	                    m = 0;
	                    GameState.actionPending = false;
	                    break;
	                case 1:
	                    m = 1;
	                    GameState.actionPending = false;
	                    break;
	                case 2:
	                    m = 2;
	                    GameState.actionPending = false;
	                    break;
	                case 3:
	                    m = 3;
	                    GameState.actionPending = false;
	                    break;
	                default:
	                    break;
	                }
	            }
	        }

	        if (m > -4) {
	            GameState.bannerTimer = 4;
	            GameState.pathLength = 0;
	            for (int i = 0; i < 2; i++) {
	                // A selection marks both slots by setting their top four bits. Player 0's
	                // result becomes m and player 1's becomes 1, and m -3 also sets strokes to 1.
	                // The menu then closes.
	                GameState.slotFlags[i] |= 0xf0000000;
	                if (i == 0) {
	                	GameState.playerResult[i] = (byte) m;
	                    if ( m == -3 ) {
	                        GameState.strokes = 1;  // Create hole in one
	                	}
	                } else {
	                	GameState.playerResult[i] = 1;
	                }
	            }

	            GameState.backdropDrawn = false;
	            GameState.debugMenu = false;
	        }
	    }
	}
	
	/**
	 * The sound is chosen from currentClub: clubs up to 2, clubs 3 to 6, clubs 7 and 8 (with a
	 * sound that depends on the surface), and all higher clubs.
	 */
	static void playClubSound(int clubIdx)
	{
		if(GameState.currentClub <= 2)
			GameState.playSoundId(0, 1);
		else if(GameState.currentClub <= 6)
			GameState.playSoundId(3, 1);
		else if(GameState.currentClub <= 8)
		{
			int type = GameState.surfaceAt(GameState.ballPos);
			if(type == 1)
				GameState.playSoundId(5, 1);
			else
				GameState.playSoundId(6, 1);
			// For clubs 7 and 8, wedgeSoundFlag is set on the first call. The swing start and
			// screen 30 clear it again.
			if(!GameState.wedgeSoundFlag)
			{
				GameState.wedgeSoundFlag = true;
				return;
			}
		}
		else
			GameState.playSoundId(8, 1);
	}
	
	/**
	 * Nothing happens when the club is unchanged. A change updates clubType from clubRange and
	 * plays the lie sound, except in the green view while the golfer animation is still running.
	 */
	static void selectClub(int clubIdx)
	{
		if(clubIdx != GameState.currentClub)
		{
			GameState.currentClub = clubIdx;
			GameState.clubType = GameState.clubRange(clubIdx);
			if(GameState.mode != 2 || GameState.golferAnimators[0].isDone())
				playLieSound();
		}
	}
	
	// Plays the sound for the current club type
	static void playLieSound()
	{
		// clubType 2 and 3 share sound 4. Any type other than 1 to 4 falls back to sound 1.
		if(GameState.clubType == 4)
			GameState.playSoundId(7, -1);
		else if(GameState.clubType == 3)
			GameState.playSoundId(4, -1);
		else if(GameState.clubType == 2)
			GameState.playSoundId(4, -1);
		else if(GameState.clubType == 1)
			GameState.playSoundId(2, -1);
		else
			GameState.playSoundId(1, -1);
	}
	
	/**
	 * Called once per frame on screen 5. While ballFrame is before pathLength, the ball follows
	 * pathPoints. After that, spin is applied once and the shot is traced again, and once the ball
	 * stops the shot is settled according to shotResult.
	 */
	public static void updateBallFlight()
	{
		if(GameState.frozen)
			return;
		
		// ballFrame advances by the speed chosen on the previous frame.
		GameState.ballFrame += GameState.ballSpeed;
		// The action fires on the single frame where ballFrame first reaches pathOrigin. Example:
		// with origin 10 and speed 3, frame 11 gives 1, which fires; frame 14 gives 4, which does
		// not.
		if((GameState.ballFrame - GameState.pathOrigin) < GameState.ballSpeed && (GameState.ballFrame - GameState.pathOrigin) >= 0)
			GameState.queueAction(3);
		
		if(GameState.ratingEffectFrame == GameState.ballFrame)
			GameState.showEffect(5 + GameState.playerStyle[GameState.playerId], 120, 200);
		if(GameState.greenEffectFrame == GameState.ballFrame)
			GameState.showEffect(8, 120, 200);
		
		if(GameState.triggerFrame == GameState.ballFrame && GameState.triggerParam != -2)
			GameState.setNextCamera(GameState.triggerParam);
		
		// The speed for the next frame is 1, rising to 3 after slowFrame. The green view always
		// uses 2.
		GameState.ballSpeed = 1;
		if(GameState.ballFrame > GameState.slowFrame)
			GameState.ballSpeed = 3;
		if(GameState.mode == 2)
			GameState.ballSpeed = 2;
		
		if(GameState.ballFrame < GameState.pathLength)
		{
			for(int i = 0; i < GameState.pathCount; i++)
			{
				int frameId = GameState.pathTimes[i << 1];
				// Path events are (frame, type) pairs in pathTimes. The first event whose frame
				// falls in the window just covered is used, and type 3 cancels spin.
				if(frameId >= (GameState.ballFrame - GameState.ballSpeed) && frameId < (GameState.ballFrame + 1))
				{
					if(GameState.pathTimes[(i << 1) + 1] == 3)
					{
						GameState.spinSide = 0;
						GameState.spinForward = 0;
					}
					break;
				}
			}
			
			// copyVec copies into its first argument, so the flight position follows the path
			// point for the current frame.
			GameState.copyVec(GameState.ballFlightPos, GameState.pathPoints[GameState.ballFrame]);
			return;
		}
		
		// When the path ends with spin still on and shotResult 0, the spin is applied once.
		// Surface 0 halves it and surface 3 removes it, then the velocities are scaled by side
		// spin and the unit direction is scaled by forward spin before the shot is traced again.
		if(GameState.spinEnabled && GameState.shotResult == 0)
		{
			int mode = GameState.surfaceAt(GameState.ballSimPos);
			switch(mode)
			{
			case 0:
				GameState.spinSide >>= 1;
				GameState.spinForward >>= 1;
				break;
			case 3:
				GameState.spinSide = 0;
				GameState.spinForward = 0;
				break;
			default:
				break;
			}
			GameState.scaleVec(GameState.ballVelocity, GameState.spinSide);
			GameState.scaleVec(GameState.rollVelocity, GameState.spinSide);
			GameState.copyVec(GameState.dirVec, GameState.ballVelocity);
			GameState.normalizeVec(GameState.dirVec);
			GameState.scaleVecBy(GameState.dirVec, GameState.spinForward << 16);
			GameState.addVec(GameState.ballVelocity, GameState.dirVec);
			GameState.shotResult = GameScreens.traceShot(GameState.clubMode(GameState.currentClub), GameState.currentClub, 0,
												 GameState.ballFlightPos, GameState.aimPos,
												 true, false, false, true, true, true,
												 6553);
			// Clearing spinEnabled makes the re-trace run only once per shot.
			GameState.spinEnabled = false;
			return;
		}
		
		// The shot is settled only after the ball has stopped.
		if(GameState.isBallStopped())
		{
			switch(GameState.shotResult)
			{
			case 0:
				// shotResult 0 means the ball has come to rest: it is placed on the last path
				// point and the game waits 60 frames on screen 11.
				GameState.ballTimer = 60;
				GameState.actionPending = false;
				GameState.setNextState(11);
				GameState.copyVec(GameState.ballFlightPos, GameState.pathPoints[GameState.pathLength - 1]);
				
				int lie = GameState.cellAt(GameState.ballFlightPos);
				int lie2 = GameState.getLieOf(lie);
				// A ball on the green that comes to rest on lie 2 sets ballWaiting, which ends the
				// screen 11 wait at once. Other lies show their lie dialog and effect.
				if(GameState.isOnGreen(GameState.ballPos) && lie == 2)
					GameState.ballWaiting = true;
				else
				{
					GameState.showDialog(null, null, lie, 200 - GameState.sprites[18].frameHeight(0) * 3 / 4, 0, true, 30);
					GameState.showEffect(lie, 120, 200);
				}
				
				// Lies 3, 6 and 0 also change the camera and set shotGrade to 2.
				if(lie2 == 3 || lie2 == 6 || lie2 == 0)
				{
					GameState.setNextCamera(-1);
					GameState.shotGrade = 2;
				}
				break;
			case 1:
				// shotResult 1 shows texts 150 and 151 and puts the ball back at the start of the
				// path, then waits 52 frames on screen 9.
				GameState.ballTimer = 52;
				int fH = GameState.sprites[18].frameHeight(0);
				GameState.showEffect(4, 120, 200);
				GameState.setNextState(9);
				String s = (new StringBuffer()).append(GameState.text(150)).append("\n").append(GameState.text(151)).toString();
				SceneRenderer.showPrimaryText(GameState.statusFont, 0);
				SceneRenderer.showSecondaryText(GameState.fontMap, 0);
				GameState.showMessage(s, 120, 200 - fH, 3, 7, 105, 20);
				GameState.copyVec(GameState.ballFlightPos, GameState.pathPoints[0]);
				
				GameState.setNextCamera(-1);
				GameState.shotGrade = 2;
				break;
			case 2:
				// shotResult 2 uses text 149, the same text that labels hazard cells on the map.
				// The effect and its extra height appear only on lie 4. The ball returns to the
				// path start after 26 frames.
				int lieID = GameState.cellAt(GameState.ballFlightPos);
				int lie3 = GameState.getLieOf(lieID);
				int height = 0;
				
				if(lie3 == 4)
				{
					GameState.showEffect(4, 120, 200);
					height = GameState.sprites[18].frameHeight(0);
				}
				
				GameState.ballTimer = 26;
				GameState.setNextState(9);
				String s2 = (new StringBuffer()).append(GameState.text(149)).append("\n").append(GameState.text(151)).toString();
				SceneRenderer.showPrimaryText(GameState.statusFont, 1);
				SceneRenderer.showSecondaryText(GameState.fontMap, 0);
				GameState.showMessage(s2, 120, 200 - height, 3, 7, 105, 20);
				GameState.copyVec(GameState.ballFlightPos, GameState.pathPoints[0]);
				
				GameState.setNextCamera(-1);
				GameState.shotGrade = 2;
				break;
			case 3:
				int pars = GameState.strokes - GameState.getPar(GameState.holeIndex);
				
				// shotResult 3 records the score relative to par, but only for a player who is not
				// done and not in state 4.
				if(!GameState.isPlayerDone(GameState.currentPlayer) && GameState.playerState(GameState.currentPlayer) != 4)
					GameState.playerResult[GameState.currentPlayer] = (byte)pars;
				
				GameState.slotFlags[GameState.currentPlayer] |= 0xF0000000;
				// A ballTimer of -1 makes screen 11 move on to the scoreboard on the very next
				// frame.
				GameState.ballTimer = -1;
				GameState.actionPending = false;
				GameState.setNextState(11);
				GameState.copyVec(GameState.ballFlightPos, GameState.pathPoints[GameState.pathLength - 1]);
				break;
			default:
				break;
			}
		}
	}
	
	/*
	 * Paints the top-down course view
	 */
	private static void paintCourse(Graphics graphics)
	{
		// During the flyover, the camera is centred on flyoverTarget before the map is drawn.
		if(GameState.screen == 48)
			GameState.setCamera(GameState.flyoverTarget);

		// bX and bY are the scroll origin in map units. Every object is drawn at its scaled
		// position minus cX and cY, the scaled scroll origin.
		int bX = GameState.toMapUnits(GameState.scrollPos[0]);
		int bY = GameState.toMapUnits(GameState.scrollPos[1]);
		int cX = GameState.mapToScreenX(bX);
		int cY = GameState.mapToScreenY(bY);
		
		GameState.cupScreenX = 0 - GameState.scaleX(GameState.scrollPos[0] - GameState.cupPos[0]);
		GameState.cupScreenY = 0 - GameState.scaleY(GameState.scrollPos[1] - GameState.cupPos[1]);
		
		// Bit 1 of ballFlags is set only while the cup is inside the 240 by 400 screen.
		GameState.ballFlags &= ~1;
		if(GameState.cupScreenX >= 0 && GameState.cupScreenY >= 0 && GameState.cupScreenX < 240 && GameState.cupScreenY < 400)
			GameState.ballFlags |= 1;
		
		int ballScrX = GameState.scaleX(GameState.ballFlightPos[0]) - cX;
		int ballScrY = GameState.scaleY(GameState.ballFlightPos[1]) - cY;
		int aimScrX = GameState.scaleX(GameState.aimPos[0]) - cX;
		int aimScrY = GameState.scaleY(GameState.aimPos[1]) - cY;
		
		int index = GameState.cellAt(GameState.aimPos);
		int x = bX;
		int y = bY;
		int w = GameState.courseWidth;
		int h = GameState.courseHeight;
		boolean paint = GameState.redrawAll;
		
		// The map is cached as a ring buffer of 12 by 20 tiles, each 16 map units square and 22
		// pixels on screen, which makes the buffer 264 by 440 pixels. Small scrolls draw only the
		// new edge of tiles. Jumps of 12 or more columns, or 20 or more rows, redraw the whole
		// buffer.
		if(!paint)
		{
			int n;
			// Scrolling left past the buffer needs ceil(-n / 16) new columns. The ring offset
			// wraps within 0 to 11.
			if((n = x - (GameState.tileX << 4)) < 0)
			{
				n = (-n + 15) >> 4;
				if(n >= 12)
					paint = true;
				else
				{
					GameState.tileX -= n;
					GameState.tileOffsetX -= n;
					if(GameState.tileOffsetX < 0)
						GameState.tileOffsetX += 12;
					SceneRenderer.drawTiles(GameState.tileX, GameState.tileY, n, 20);
				}
			}
			else if(n > 18)
			{
				// The buffer is 24 pixels (about 18 units) wider than the screen, so new columns
				// are needed only after moving more than 18 units. Example: n = 40 gives (39 >> 4)
				// = 2 columns. The count is capped at the course's right edge.
				n = ((n - 1) >> 4);
				if(n >= 12)
					paint = true;
				else
				{
					if((GameState.tileX + 12 + n) > w)
						n = w - 12 - GameState.tileX;
					GameState.tileX += n;
					GameState.tileOffsetX += n;
					if(GameState.tileOffsetX >= 12)
						GameState.tileOffsetX -= 12;
					SceneRenderer.drawTiles(GameState.tileX + 12 - n, GameState.tileY, n, 20);
				}
			}
		}
		
		if(!paint)
		{
			
			int n;
			// The vertical case works the same way with 20 rows. Its slack is 40 pixels, about 30
			// units.
			if((n = y - (GameState.tileY << 4)) < 0)
			{
				n = (-n + 15) >> 4;
				if(n >= 20)
					paint = true;
				else
				{
					GameState.tileY -= n;
					GameState.tileOffsetY -= n;
					if(GameState.tileOffsetY < 0)
						GameState.tileOffsetY += 20;
					SceneRenderer.drawTiles(GameState.tileX, GameState.tileY, 12, n);
				}
			}
			else if(n > 30)
			{
				n = ((n - 1) >> 4);
				if(n >= 20)
					paint = true;
				else
				{
					if((GameState.tileY + 20 + n) > h)
						n = h - 20 - GameState.tileY;
					GameState.tileY += n;
					GameState.tileOffsetY += n;
					if(GameState.tileOffsetY >= 20)
						GameState.tileOffsetY -= 20;
					SceneRenderer.drawTiles(GameState.tileX, GameState.tileY + 20 - n, 12, n);
				}
			}
		}
		
		// A full redraw aligns the buffer to the view. Near the far edges, the buffer is pinned to
		// the last 12 columns or 20 rows and the overflow goes into the ring offset instead.
		if(paint)
		{
			GameState.tileX = (x >> 4);
			GameState.tileY = (y >> 4);
			GameState.tileOffsetX = 0;
			GameState.tileOffsetY = 0;
			if(GameState.tileX > (w - 12))
			{
				GameState.tileOffsetX = GameState.tileX - (w - 12);
				GameState.tileX = (w - 12);
			}
			if(GameState.tileY > (h - 20))
			{
				GameState.tileOffsetY = GameState.tileY - (h - 20);
				GameState.tileY = (h - 20);
			}
			
			if(GameState.fixedView)
			{
				GameState.tileOffsetX = 0;
				GameState.tileOffsetY = 0;
			}
			
			// A negative tileY draws only the rows that exist, starting from row 0.
			if(GameState.tileY < 0)
				SceneRenderer.drawTiles(GameState.tileX, 0, 12, 20 + GameState.tileY);
			else
				SceneRenderer.drawTiles(GameState.tileX, GameState.tileY, 12, 20);
		}
		
		GameState.redrawAll = false;
		GameState.viewX = x;
		GameState.viewY = y;
		GameState.courseCanvas = graphics;
		
		// x and y are the view's pixel origin inside the ring buffer, wrapped within 264 by 440.
		int offX = GameState.tileToPixel(GameState.tileOffsetX);
		int offY = GameState.tileToPixel(GameState.tileOffsetY);
		x = offX + ((GameState.viewX - (GameState.tileX << 4)) * 22) / 16;
		y = offY + ((GameState.viewY - (GameState.tileY << 4)) * 22) / 16;
		if(x > 264)
			x -= 264;
		if(y > 440)
			y -= 440;
		// When wrapX holds, the screen width is copied from the buffer in one piece. Otherwise it
		// is split at disX = 264 - x, where the buffer wraps. Example: x = 100 gives pieces 164
		// and 76 pixels wide. wrapY works the same way for height.
		boolean wrapX = !(x >= offX && x > 24);
		boolean wrapY = !(y >= offY && y > 40);
		
		// Copy the wrapped tile buffer to the screen
		if(wrapX)
		{
			if(wrapY)
			{
				SceneRenderer.drawBufferedImage(0, 0, 240, 400, 0 - x, 0 - y);
			}
			else
			{
				int disY = 440 - y;
				SceneRenderer.drawBufferedImage(0, 0, 240, disY, 0 - x, 0 - y);
				SceneRenderer.drawBufferedImage(0, disY + 0, 240, 400 - disY, 0 - x, disY + 0);
			}
		}
		else if(wrapY)
		{
			int disX = 264 - x;
			SceneRenderer.drawBufferedImage(0, 0, disX, 400, 0 - x, 0 - y);
			SceneRenderer.drawBufferedImage(disX + 0, 0, 240 - disX, 400, disX + 0, 0 - y);
		}
		else // paint all 4 quarters
		{
			int disX = 264 - x;
			int disY = 440 - y;
			SceneRenderer.drawBufferedImage(0, 0, disX, disY, 0 - x, 0 - y);
			SceneRenderer.drawBufferedImage(disX + 0, 0, 240 - disX, disY, disX + 0, 0 - y);
			SceneRenderer.drawBufferedImage(0, disY + 0, disX, 400 - disY, 0 - x, disY + 0);
			SceneRenderer.drawBufferedImage(disX + 0, disY + 0, 240 - disX, 400 - disY, disX + 0, disY + 0);
		}
		// courseCanvas is set only while drawTiles and the buffer copy run.
		GameState.courseCanvas = null;
		GameState.clipTo(graphics, 0, 0, 240, 400);
		
		GameState.updateFlightView(false, 0);
		
		// A dotted arc is drawn except when the aim cell is type 4 or a hazard. On those cells,
		// screen 0 draws a straight red line instead.
		if(index != 4 && !GameState.isHazard(index))
		{
			if(GameState.screen == 0 || GameState.screen == 2)
			{
				/*
				 * Dotted arc from the ball to the aim point,
				 * higher for clubs with more loft
				 */
				int id = 3 - (GameState.frameCounter & 3);
				if(GameState.fixedView)
					id = 0;
				
				int originX = 0 - GameState.scaleX(GameState.scrollPos[0]);
				int originY = 0 - GameState.scaleY(GameState.scrollPos[1]);
				int lastX = originX + GameState.scaleX(GameState.ballFlightPos[0]);
				int lastY = originY + GameState.scaleY(GameState.ballFlightPos[1]);
				
				int dx = GameState.aimPos[0] - GameState.ballFlightPos[0];
				int dy = GameState.aimPos[1] - GameState.ballFlightPos[1];
				// clubLoft is in tenths of a degree, converted to 4096-per-turn units. Example:
				// 450 gives 512, which is 45 degrees. The arc's peak height grows with the tangent
				// of the loft and with the shot distance.
				int loft = (GameState.clubLoft[GameState.currentClub] << 12) / 3600;
				int dist = (int)GameState.sqrtLong((long)dx * dx + (long)dy * dy >> 16) * GameState.sin(loft) / (GameState.cos(loft) * 2) >> 8;
				
				for(int i = 0; i <= 32; i++)
				{
					int rX = originX + GameState.scaleX(GameState.ballFlightPos[0] + (dx * i >> 5));
					// Over 33 points, the height follows sin(i * 64), which is 0 at both ends and
					// peaks at i = 16, a quarter turn.
					int rY = originY + GameState.scaleY(GameState.ballFlightPos[1] + (dy * i >> 5)) - (dist * GameState.sin(i << 11 >> 5) >> 12);
					
					// The colours switch every two segments. Starting the pattern from
					// frameCounter & 3 makes the dashes crawl along the arc, and fixedView holds
					// them still.
					GameState.setColor(graphics, ((id & 2) != 0) ? 0xFFFF22 : 0x77AA00);
					id++;
					
					graphics.drawLine(lastX, lastY, rX, rY);
					
					lastX = rX;
					lastY = rY;
				}
			}
		}
		else if(GameState.screen == 0)
		{
			// Straight line for the putter
			GameState.setColor(graphics, 16711680);
			graphics.drawLine(ballScrX, ballScrY, aimScrX, aimScrY);
		}
		
		// The flag is reused here to mean "draw the player label", which is true on screens 17, 19
		// and 48.
		paint = (GameState.screen == 17) || (GameState.screen == 19) || (GameState.screen == 48);
		for(int playerId = 0; playerId < 2; playerId++)
		{
			// Don't paint current player ...
			if(GameState.currentPlayer == playerId)
				continue;
			
			// ... and don't paint players who are done
			if(GameState.playerState(playerId) == 4 || GameState.isPlayerDone(playerId))
				continue;
			
			// The other players' balls are drawn from their saved positions and skipped within 16
			// pixels of the top or bottom edge.
			x = GameState.scaleX(GameState.savedBallX[playerId]) - cX;
			y = GameState.scaleY(GameState.savedBallY[playerId]) - cY;
			
			if((y + 2) >= 384 || (y - 2) <= 16)
				continue;
			
			GameState.sprites[11].drawFrame(graphics, 1, x, y, 0, 0, 0);
		}
		
		int ballX = GameState.scaleX(GameState.ballPos[0]) - cX;
		int ballY = GameState.scaleY(GameState.ballPos[1]) - cY;
		// The current ball is not drawn on screen 0.
		if(GameState.screen != 0 && (ballY + 2) < 384 && (ballY - 2) > 16)
			GameState.sprites[11].drawFrame(graphics, 0, ballX, ballY, 0, 0, 0);
		
		// Player label
		if((ballY + 2) < 384 && paint)
		{
			// On screen 17, the label style alternates with the parity of the decreasing
			// labelBlink, which makes it blink.
			if(GameState.screen == 17)
				GameState.font.setStyle(--GameState.labelBlink % 2);
			
			if(!GameState.isOnGreen(GameState.ballPos))
			{
				String str = GameState.playerName(GameState.currentPlayer);
				Font font = GameState.font;
				int anchor = 17;
				font.measure(str);
				// measure stores the text width in the static Font.textWidth. The label is kept
				// between x 4 and 232 by switching its anchor to right- or left-aligned.
				int halfW = Font.textWidth / 2;
				int labelX = ballX;
				int labelY = ballY + 8;
				if(ballX + halfW > 232)
				{
					labelX = 232;
					anchor = 24;
				}
				else if(ballX - halfW < 4)
				{
					labelX = 4;
					anchor = 20;
				}
				// Near the bottom edge the label goes above the ball
				if(ballY < 398 && labelY + font.getHeight() > 398)
				{
					// Near the bottom edge, the top and centre anchor bits (0x10 and 2) are
					// swapped for the bottom bit (0x20), and the label moves above the ball.
					anchor = (anchor & ~0x10 & ~2) | 0x20;
					labelY = ballY - 8;
				}
				if(ballY > 400 || ballY < 0 || ballX > 240 || ballX < 0)
					labelY = -1;
				if(labelY != -1)
					GameState.drawLabel(graphics, font, str, labelX, labelY, anchor, 0);
			}
			
			GameState.font.setStyle(0);
		}
		
		// Aim marker with lie and club text
		if(GameState.screen == 0)
		{
			String s;
			// Hazard cells use text 149. Other cells use text 92 plus their lie type.
			if(GameState.isHazard(index))
				s = GameState.text(149);
			else
				s = GameState.text(92 + GameState.getLieOf(index));
			
			// isGreen is true for cell type 4 and also for hazards. Both use marker frame 2 and
			// the second text style.
			boolean isGreen = (index == 4 || GameState.isHazard(index));
			if(isGreen)
			{
				if(aimScrY >= 30)
					GameState.drawMarker(2, graphics, aimScrX, aimScrY);
			}
			else
			{
				if(aimScrY >= 30)
					GameState.drawMarker(11, graphics, aimScrX, aimScrY);
			}
			
			// The club name (text 102 plus the club number) is drawn one line below the lie text,
			// which sits 37 pixels under the marker.
			String label = GameState.text(102 + GameState.currentClub);
			
			GameState.fontMap.measure(s);
			int stringHalfW = (Font.textWidth / 2);
			int textX = aimScrX;
			int align = 17;
			// The text is clamped to the screen between 4 and 232 minus nameOffset by changing its
			// anchor.
			if((textX + stringHalfW) > (232 - GameState.nameOffset))
			{
				textX = (232 - GameState.nameOffset);
				align = 24;
			}
			else if((textX - stringHalfW) < 4)
			{
				textX = 4;
				align = 20;
			}
			
			GameState.fontMap.setStyle(0);
			GameState.fontMap.drawText(graphics, label, textX, aimScrY + 37 + Font.lineHeight + 6, align);
			if (isGreen) GameState.fontMap.setStyle(1);
			GameState.fontMap.drawText(graphics, s, textX, aimScrY + 37, align);
		}
		
		if(GameState.isHeld(GameState.currentPlayer))
		{
			// barState 1 slides the bar left to 238 and then holds it in state 2 with barTimer 6.
			// State 3 slides it back to barMax and ends in state 0.
			switch(GameState.barState)
			{
			case 1:
				if((GameState.barPos -= GameState.barStep()) < 238)
				{
					GameState.barPos = 238;
					GameState.barState = 2;
					GameState.barTimer = 7 - 1;
				}
				break;
			case 3:
				if((GameState.barPos += GameState.barStep()) > GameState.barMax())
				{
					GameState.barPos = GameState.barMax();
					GameState.barState = 0;
				}
				break;
			default:
				break;
			}
			
			GameScreens.paintMapMarker(graphics, GameState.barPos, 155);
		}
		
		/*
		 * Ball shadow and ball while flying, and camera follow
		 */
		if(GameState.screen == 5)
		{
			if(GameState.ballFrame < GameState.pathLength)
			{
				int[] pos = GameState.pathPoints[GameState.ballFrame];
				// The shadow is offset from the ground point by half the height in x and the full
				// height in y. Icon 38 marks an airborne ball, and icon 39 marks a ball on the
				// ground, drawn one pixel down and right.
				int dx = -(pos[2] >> 1);
				int dy = pos[2];
				x = GameState.scaleX(pos[0] - dx) - cX;
				y = GameState.scaleY(pos[1] + dy) - cY;
				w = GameState.scaleX(pos[0]) - cX;
				h = GameState.scaleY(pos[1]) - cY;
				int halfHeight = pos[2] >> 16 >> 1;
				
				if(((pos[2] >> 16) > 0 && GameState.ballFrame < GameState.lastFrame))
					paintIcon(graphics, 38, x, y);
				else if(GameState.ballFrame < GameState.lastFrame)
					paintIcon(graphics, 39, w + 1, h + 1);
				if(GameState.ballFrame < GameState.lastFrame)
				{
					// Ball size depends on its height
					int wI = GameState.heightScale(halfHeight, 1);
					
					// The spin frame cycles 0 to 2 until trackFrame is reached.
					if(GameState.trackFrame == 0 || GameState.ballFrame < GameState.trackFrame)
						GameState.ballAnimFrame = (GameState.ballAnimFrame + 1) % 3;
					// The size percent is capped at 100 + ballScaleMax * 10. Each 10 percent above
					// 100 moves down one group of 3 frames. Example: 120 gives base 21 and frames
					// 21 to 23.
					if(wI > (100 + GameState.ballScaleMax * 10))
						wI = 100 + GameState.ballScaleMax * 10;
					GameState.ballAnimBase = 27 - ((wI - 100) / 10) * 3;
					paintIcon(graphics, GameState.ballAnimBase + GameState.ballAnimFrame, w, h);
				}
				
				int camX = pos[0];
				int camY = pos[1] - pos[2];
				// On the first frame the camera snaps to the ball. Before triggerFrame it follows
				// three frames behind at speed 384, and before slowFrame it follows the current
				// point at 256. After that it is no longer steered here.
				if(GameState.ballFrame == 0)
					GameState.setCamTarget(camX, camY);
				else if(GameState.ballFrame < GameState.triggerFrame)
				{
					int frameId = GameState.ballFrame - 3;
					GameState.cameraSpeed = 384;
					if(frameId < 0)
						frameId = 0;
					GameState.setCamFollow(GameState.pathPoints[frameId][0], GameState.pathPoints[frameId][1] - GameState.pathPoints[frameId][2]);
				}
				else if(GameState.ballFrame < GameState.slowFrame)
				{
					GameState.cameraSpeed = 256;
					GameState.setCamFollow(camX, camY);
				}
				
				GameState.updateFlightView(true, halfHeight);
			}
			else
				GameState.updateFlightView(true, 0);
		}
		
		// The swing meter stays on screen while the ball is still on its path.
		if(GameState.screen == 5 && GameState.ballFrame < GameState.pathLength)
			ActionHandler.drawSwingMeter(graphics, 138, 80);
		
		GameState.clipTo(graphics, 0, 0, 240, 400);
		
		GameState.drawPanel(graphics, 80, 10, 20);
		
		// Corner brackets
		if(GameState.screen == 48)
		{
			// The flyover draws four corner brackets in place of the waiting banner.
			GameState.setColor(graphics, -56798);
			graphics.drawLine(30, 30, 45, 30);
			graphics.drawLine(30, 30, 30, 45);
			graphics.drawLine(210, 30, 195, 30);
			graphics.drawLine(210, 30, 210, 45);
			graphics.drawLine(210, 370, 195, 370);
			graphics.drawLine(210, 370, 210, 355);
			graphics.drawLine(30, 370, 45, 370);
			graphics.drawLine(30, 370, 30, 355);
		}
		else
			paintWaitingBanner(graphics);
		
		// Spin indicator
		if(GameState.screen == 5 && GameState.spinEnabled)
		{
			GameState.sprites[7].drawFrame(graphics, 41, 180, 351, 0, 0, 0);
			
			// With no spin, frame 11 is shown. Otherwise arrows for side spin (frames 13 and 12)
			// and forward spin (frames 14 and 15) shake by 3 pixels on alternate frames.
			if(GameState.spinForward == 0 && GameState.spinSide == 0)
				GameState.sprites[8].drawFrame(graphics, 11, 180, 340, 0, 0, 0);
			else
			{
				// Horizontal
				int anim = -1;
				if(GameState.spinSide > 0)
					anim = 13;
				if(GameState.spinSide < 0)
					anim = 12;
				if(anim != -1)
					GameState.sprites[8].drawFrame(graphics, anim, 180 + GameState.frameCounter % 2 * 3, 340, 0, 0, 0);
				
				// Vertical
				anim = -1;
				if(GameState.spinForward > 0)
					anim = 14;
				if(GameState.spinForward < 0)
					anim = 15;
				if(anim != -1)
					GameState.sprites[8].drawFrame(graphics, anim, 180, 340 + GameState.frameCounter % 2 * 3, 0, 0, 0);
			}
		}
		
		// The panel is drawn only when isDrawReady and isHeld are both true.
		if(GameState.isDrawReady() && GameState.isHeld(GameState.currentPlayer))
			RaycastRenderer.drawPanel(graphics);
		SceneRenderer.drawStatusBar(graphics);
	}
	
	/*
	 * Paints the black bar with the waiting text when it isn't this player's turn
	 */
	static void paintWaitingBanner(Graphics gs)
	{
		// The banner is shown only when the current player is neither held nor done. It is a
		// 34-pixel black bar with a 2-pixel line of colour 65535 at row 32.
		if(!GameState.isHeld(GameState.currentPlayer) && !GameState.isPlayerDone(GameState.currentPlayer))
		{
			GameState.clipTo(gs, 0, 0, 240, 400);
			GameState.setColor(gs, 0);
			gs.fillRect(0, 0, 240, 34);
			GameState.setColor(gs, 65535);
			gs.fillRect(0, 32, 240, 2);
			
			// Paint text
			String text;
			// The text switches every 20 frames between text 421 joined with text 165 and text
			// 168.
			if(GameState.frameCount() % 40 < 20)
				text = (new StringBuffer()).append(GameState.text(421)).append(" ").append(GameState.text(165)).toString();
			else
				text = GameState.text(168);
			GameState.font.setStyle(0);
			GameState.font.drawText(gs, text, 5, 34 / 2, 6);
			return;
		}
	}
	
	/*
	 * Paints an icon at (x, y); icons below 38 are centered
	 */
	static void paintIcon(Graphics g2, int icon, int dx, int dy)
	{
		// Icons below 38 are centred by their frame size. Example: a frame 9 pixels wide is drawn
		// 4 pixels left of dx. Icons from 38 up are drawn with their corner at (dx, dy).
		if(icon < 38)
		{
			// Paint centered
			int w = GameState.iconSprite.frameWidth(icon);
			int h = GameState.iconSprite.frameHeight(icon);
			GameState.iconSprite.drawFrame(g2, icon, dx - (w >> 1), dy - (h >> 1), 0, 0, 0);
			return;
		}
		GameState.iconSprite.drawFrame(g2, icon, dx, dy, 0, 0, 0);
	}
	
	/*
	 * Prepares the view for the next shot
	 */
	static void startHole(boolean resetAim)
	{
		// Prepares the next shot. A ball on the green gets a projected ground grid and entry list
		// and switches to mode 2. Any other ball resets aiming for the 3D view, fills swingHistory
		// from the wind and switches to mode 0.
		GameState.sceneDirty = true;
		GameState.hudDirty = true;
		GameState.statusDrawn = false;
		
		MinimapView.updateMinimap();
		GameState.resetInputs();
		GameState.messageState = 4;
		if(GameState.isOnGreen(GameState.ballPos))
		{
			RaycastRenderer.updateAdState(true);
			GameState.cliffAhead = false;
			GameState.cursorFlags[0] &= ~1;
			GameState.pendingShot = null;
			GameState.aimTurn = 0;
			GameState.aimZoom = 0;
			GameState.sceneReady = false;
			GameState.aimFrames = 0;
			// Any club other than a mode-1 club is swapped for getClubIndex before putting.
			if(GameState.clubMode(GameState.currentClub) != 1)
				selectClub(GameState.getClubIndex());
			// startAngle, aimAngle and baseAngle all start on the ball-to-aim line, which is where
			// the map's turn limits are measured from. The variables named cos and sin again hold
			// sin and cos.
			int angle = GameState.angleTo(GameState.aimPos[0] - GameState.ballPos[0], GameState.aimPos[1] - GameState.ballPos[1]);
			GameState.startAngle = angle;
			GameState.aimAngle = angle;
			GameState.baseAngle = angle;
			GameState.aimChanged = true;
			int cos = GameState.sin(GameState.startAngle);
			int sin = GameState.cos(GameState.startAngle);
			int groundZ = GameState.heightAt(GameState.ballPos[0], GameState.ballPos[1]);
			// The look target is 2000 units ahead of the ball (131072000 = 2000 << 16), at ground
			// level.
			GameState.holeLookTarget[0] = GameState.ballPos[0] + (int)(131072000L * sin >> 12);
			GameState.holeLookTarget[1] = GameState.ballPos[1] - (int)(131072000L * cos >> 12);
			GameState.holeLookTarget[2] = groundZ;
			// The eye is 24 units behind the ball (1572864 = 24 << 16) and 15 units above the
			// ground (983040 = 15 << 16).
			GameState.holeEyePos[0] = GameState.ballPos[0] - (int)(1572864L * sin >> 12);
			GameState.holeEyePos[1] = GameState.ballPos[1] + (int)(1572864L * cos >> 12);
			GameState.holeEyePos[2] = groundZ + 983040;
			GameState.buildView(GameState.holeView, GameState.holeEyePos, GameState.holeLookTarget);
			
			int[] proj = GameState.projVec;
			int[] work = GameState.workVec;
			int[] dir = GameState.dirVec;
			int[] side = GameState.sideVec;
			// dir is the flat unit vector between eye and target, with z dropped. side is dir
			// turned a quarter turn (1024 of 4096).
			GameState.diffVec(dir, GameState.holeEyePos, GameState.holeLookTarget);
			dir[2] = 0;
			GameState.normalizeVec(dir);
			GameState.copyVec(side, dir);
			GameState.rotateVec(side, GameState.cos(1024), GameState.sin(1024));
			
			// Project the ground grid in front of the ball
			for(int row = 0; row < 40; row++)
			{
				for(int column = 0; column < 10; column++)
				{
					int arrIdx = column + row * 10;
					// The grid has 40 rows by 10 columns. Columns run from -5 to 4 sideways plus
					// half a step so that they are centred on the ball, and rows start one step
					// behind the ball.
					work[0] = GameState.ballPos[0] + (((column - 5) * side[0] << 3) + (side[0] << 3 >> 1) + ((row - 1) * dir[0] << 3));
					work[1] = GameState.ballPos[1] + (((column - 5) * side[1] << 3) + (side[1] << 3 >> 1) + ((row - 1) * dir[1] << 3));
					work[2] = GameState.heightAt(work[0], work[1]);
					// Heights are stored shifted right by 11 to fit in a short. A point is flagged
					// as water only when both coordinates are positive and terrainAt returns 2.
					GameState.gridHeight[arrIdx] = (short)(work[2] >> 11);
					GameState.gridWater[arrIdx] = work[0] > 0 && work[1] > 0 && GameState.terrainAt(work[0] >> 16, work[1] >> 16) == 2 ? 1 : 0;
					GameState.projectVec(proj, work, GameState.holeView);
					GameState.toScreen(work, proj);
					GameState.gridX[arrIdx] = work[0];
					// Projected y is scaled by 400/320 onto the 400-pixel screen. Example: 160
					// becomes 200.
					GameState.gridY[arrIdx] = work[1] * 400 / 320;
				}
			}
			GameState.buildGrid();
			// The cup's z is taken from the terrain before the cup is projected.
			GameState.cupPos[2] = GameState.heightAt(GameState.cupPos[0], GameState.cupPos[1]);
			work[0] = GameState.cupPos[0];
			work[1] = GameState.cupPos[1];
			work[2] = GameState.cupPos[2];
			GameState.projectVec(proj, work, GameState.holeView);
			GameState.toScreen(work, proj);
			GameState.cupScreenX = work[0];
			GameState.cupScreenY = work[1] * 400 / 320;
			GameState.cupScreenSize = 0;
			// A cup projected above row 154 or below the screen is hidden with -1. paint then
			// places the distance marker from angles instead.
			if(GameState.cupScreenY < 154 || GameState.cupScreenY > 400)
			{
				GameState.cupScreenX = -1;
				GameState.cupScreenY = -1;
			}
			
			GameState.ballFlightPos[2] = GameState.heightAt(GameState.ballFlightPos[0], GameState.ballFlightPos[1]);
			work[0] = GameState.ballFlightPos[0];
			work[1] = GameState.ballFlightPos[1];
			work[2] = GameState.ballFlightPos[2];
			GameState.projectVec(proj, work, GameState.holeView);
			GameState.toScreen(work, proj);
			GameState.ballScreenX = work[0];
			GameState.ballScreenY = work[1] * 400 / 320;
			
			// Project the course entries and set their sizes
			GameState.visibleEntryCount = GameState.sortedEntryCount;
			// Each entry is projected 4.0 units (262144) above the ground, and columns 6 and 7
			// receive its screen x and y.
			for(int i = 0; i < GameState.visibleEntryCount; i++)
			{
				int findex = GameState.entryOrder[i];
				work[0] = GameState.objects[findex][0];
				work[1] = GameState.objects[findex][1];
				work[2] = 262144;
				int distance = GameState.getDistance(GameState.ballPos, work);
				GameState.projectVec(proj, work, GameState.holeView);
				GameState.toScreen(work, proj);
				GameState.objects[findex][6] = work[0];
				GameState.objects[findex][7] = work[1] * 400 / 320;
				
				int lvl;
				// Entries of type 1 also set cupScreenSize. Size levels step down with distance.
				// Example: a distance of 5 gives 8 for type 1 and 6 for other types.
				if(GameState.objects[findex][3] == 1)
				{
					if(distance < 2)
						lvl = 12;
					else if(distance < 4)
						lvl = 10;
					else if(distance < 8)
						lvl = 8;
					else if(distance < 16)
						lvl = 6;
					else
						lvl = 4;
					GameState.cupScreenSize = lvl;
				}
				else
				{
					if(distance < 2)
						lvl = 12;
					else if(distance < 3)
						lvl = 10;
					else if(distance < 4)
						lvl = 8;
					else if(distance < 6)
						lvl = 6;
					else if(distance < 10)
						lvl = 4;
					else if(distance < 16)
						lvl = 2;
					else
						lvl = 0;
				}
				GameState.objects[findex][8] = lvl;
			}
			
			// Sort entries by screen Y
			int pX, pY, param;
			boolean change;
			
			// Bubble sort on entryOrder by screen y, ascending, repeated until a pass makes no
			// swaps. The objects rows themselves are not moved.
			do {
		        change = false;
		        for( int n1 = 0; n1 < (GameState.visibleEntryCount - 1); n1++ ) {
		      	  pX = GameState.entryOrder[n1];
		      	  pY = GameState.entryOrder[n1+1];
		      	  if( GameState.objects[pX][7] > GameState.objects[pY][7] )
		      	  {
	      		        param = pX;
	      		        GameState.entryOrder[n1] = pY;
	      		        GameState.entryOrder[n1+1] = param;
	      		        change = true;
		      	  }
		        }
				
			} while( change != false );
			
			// Drop entries too close to the bottom of the screen
			do {
				// Because the list is sorted by y, trimming from the end removes every entry at or
				// below row 355. The count can reach 0.
				int ind = GameState.entryOrder[GameState.visibleEntryCount - 1];
				if(GameState.objects[ind][7] >= 355)
				{
					if(--GameState.visibleEntryCount != 0)
						continue;
				}
				break;
			} while(true);
			
			if(GameState.screen == 0)
				GameState.playSoundId(7, -1);
			// Mode 2 is the green view, which also makes paintCourse redraw fully.
			setMode(2);
			GameState.holeState = 0;
			return;
		}
		
		// Off the green, the ground must be rendered again in every mode except 0, and the
		// backdrop must be clipped again.
		RaycastRenderer.updateAdState(true);
		GameState.aimPreview = null;
		if(GameState.mode != 0)
			GameState.sceneReady = false;
		GameState.backdropDrawn = false;
		
		// With resetAim, the aim points straight at the aim point with no offset. turnStep starts
		// at 2 when the cup is more than 110 away.
		if(resetAim)
		{
			GameState.aimTurn = 0;
			GameState.aimZoom = 0;
			GameState.aimOffset = 0;
			GameState.aimAngle = GameState.angleTo(GameState.aimPos[0] - GameState.ballPos[0], GameState.aimPos[1] - GameState.ballPos[1]);
			GameState.aimCos = GameState.cos(GameState.aimAngle);
			GameState.aimSin = GameState.sin(GameState.aimAngle);
			GameState.baseAngle = GameState.aimAngle;
			GameState.turnStep = 0;
			if(GameState.getDistance(GameState.ballPos, GameState.cupPos) > 110)
				GameState.turnStep = 2;
		}
		
		if(GameState.screen == 0)
			playLieSound();
		setMode(0);
		GameState.ballFlags |= 2;
		
		// Wind drift per step
		int drift = (int)(65536L * GameState.cos((GameState.windAngle << 12) / 360) * GameState.windSpeed / 77824L);
		// drift is the wind's along-axis component: windAngle is in degrees and is converted to
		// 4096 units. Example: angle 0 and speed 5 give 65536 * 4096 * 5 / 77824 = 17246. dirZ
		// takes the sign opposite to the drift.
		int dirZ = (drift >= 0) ? -1 : 1;
		// Each 16384 of drift takes 1 from the divisor. Example: 17246 gives divisor 3 and
		// nomSpeed -65536 / 3 = -21845. A divisor of 0 uses a full 1.0 step instead of dividing.
		int divisor = 4 - (GameState.abs(drift) >> 14);
		int nomSpeed;
		if(divisor == 0)
			nomSpeed = dirZ << 16;
		else
			nomSpeed = dirZ * (65536 / divisor);
		
		int dIdx;
		// swingHistory ends in 2 zeros for style 1 and 4 zeros otherwise. Style 1 also puts two
		// half-speed values before its zeros, and every earlier slot holds nomSpeed. Example:
		// length 10 with style 0 gives slots 0 to 5 at nomSpeed and slots 6 to 9 at 0.
		if(GameState.playerStyle[GameState.playerId] == 1)
			dIdx = GameState.swingHistory.length - 1 - 2;
		else
			dIdx = GameState.swingHistory.length - 1 - 4;
		
		// First set the trailing values to zero
		for(int i = dIdx + 1; i < GameState.swingHistory.length; i++)
			GameState.swingHistory[i] = 0;
		
		if(GameState.playerStyle[GameState.playerId] == 1)
		{
			GameState.swingHistory[dIdx--] = nomSpeed >> 1;
			GameState.swingHistory[dIdx--] = nomSpeed >> 1;
		}
		while(dIdx >= 0)
			GameState.swingHistory[dIdx--] = nomSpeed;
		
		// Check the ground a fixed distance along the aim direction
		GameState.copyVec(GameState.sideVec, GameState.aimPos);
		// The probe starts from the flat ball-to-aim vector.
		GameState.subVec(GameState.sideVec, GameState.ballPos);
		GameState.sideVec[2] = 0;
		GameState.copyVec(GameState.workVec, GameState.sideVec);
		GameState.normalizeVec(GameState.workVec);
		// The unit direction is scaled to 10 units (655360), turned a quarter turn (cos 0, sin
		// -4096) and added to the ball position, which puts the probe 10 units to the side of the
		// aim line.
		GameState.scaleVecBy(GameState.workVec, 655360);
		GameState.rotateVec(GameState.workVec, 0, -4096);
		GameState.addVec(GameState.workVec, GameState.ballPos);
		
		// cliffAhead is true when the probe lands on a hazard or on cell type 4.
		int lieType = GameState.cellAt(GameState.workVec);
		if(!GameState.isHazard(lieType) && lieType != 4)
			GameState.cliffAhead = false;
		else
			GameState.cliffAhead = true;
		
		SceneRenderer.stopScene();
		
		// Aiming starts idle at holeState 0, with hintTimer showing the overlay for 20 frames.
		GameState.holeState = 0;
		GameState.hintTimer = 20;
	}
}
