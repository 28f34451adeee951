import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameState extends Canvas {

    // ---- 3.1 Timing, input and game flow
    static int frameCounter;
    static void tickFrame() {}
    static int frameCount() { return 0; }
    static int frameTick() { return frameCount(); }
    static int getTick() { return frameCount(); }
    static int phase;
    static int screenMode;
    static void setState(int s) {}
    static void setSubState(int s) {}
    static int screen;
    static void setNextState(int n) {}
    static int mode;
    static int holeState;
    static boolean isBusy() { return false; }
    static void queueAction(int id) {}
    static void scheduleEvent(int id, int delayFrames, boolean b) {}
    static boolean frozen;
    static boolean debugMenu;
    static boolean debugKeys;
    static boolean actionPending;
    static boolean keyAction;
    static boolean keyBack;
    static boolean keyUp;
    static boolean keyDown;
    static boolean keyLeft;
    static boolean keyRight;
    static boolean keyFire;
    static boolean keyPressed;
    static boolean fireKey;
    static boolean softKey;
    static boolean selectPressed;
    static MinimapView keyEvent;
    static MinimapView softKeyEvent;
    static int keyStates;
    static boolean isKeyDown(int mask) { return (keyStates & mask) != 0; }
    static boolean hasStateFlag(int mask) { return isKeyDown(mask); }
    static boolean isPressed(int player) { return false; }
    static int holdTimer;
    static int holdTime;
    static int inputDelay;
    static boolean inputLatched;
    static void resetInputs() {}
    static void resetKeys() {}
    static void updateTouch() {}
    static boolean touchPressed;
    static boolean touchHeld;
    static boolean touchReleased;
    static boolean pointerPressed;
    static boolean pointerDown;
    static int pointerX;
    static int pointerY;
    static MinimapView touchZone;
    static MinimapView mapArea;
    static Vector hitAreas;
    static void addZone(int x, int y, int w, int h, int id) {}
    static void addTouchZone(int x, int y, int w, int h, int id) { addZone(x, y, w, h, id); }
    static void addHint(int x, int y, int w, int h, int id) { addZone(x, y, w, h, id); }
    static boolean zonesReady;
    static boolean statusHintShown;
    static void setInputArea(int x, int y, int w, int h) {}
    static void setSoftkeys(int set) {}
    static int[][] buttonStates;
    static boolean isUpTouched(int state) { return false; }
    static boolean isDownTouched(int state) { return false; }
    static boolean softKeyPressed;
    static boolean centerKeyPressed;
    static boolean statusButtonActive;
    static boolean isStatusBarVisible() { return false; }
    static int popupId;
    static boolean tapConfirmed;
    static void updateHoleIntro() {}
    static final int FRAME_MS = 40;

    // ---- 3.2 Text and fonts
    static String[] texts;
    static String text(int id) { return texts[id]; }
    static String getText(int id) { return text(id); }
    static Font font;
    static Font primaryFont;
    static Font fontMap;
    static Font secondaryFont;
    static Font fontMain;
    static Font smallFont;
    static Font fontSmall;
    static Font textFont;
    static Font fontTitle;
    static Font titleFont;
    static Font fontHeader;
    static Font statusLabel;
    static Font holeLabel;
    static Font messageLabel;
    static String formatDistance(int units) { return null; }
    static String formatDist(int units) { return formatDistance(units); }
    static String formatMoney(int amount) { return null; }
    static String formatScore(int relPar) { return null; }
    static String formatDiff(int v) { return null; }
    static String formatTotalScore(int player) { return null; }
    static String formatRowLabel(int player) { return null; }
    static String formatCarry(int course, int holeSlot) { return null; }

    // ---- 3.3 Sprites and drawing helpers
    static Font[] sprites;
    static Font[] spriteSets;
    static Font[] spriteSheets;
    static Font iconSprite;
    static Font iconSprites;
    static Font hudSprites;
    static Font buttonSprites;
    static Font panelSprites;
    static Font statsSprites;
    static Font backgroundSprites;
    static Font characterSprites;
    static Font clubSprites;
    static Object clubIcons;
    static Font backdrop;
    static Graphics screenGraphics;
    static Image backBuffer;
    static Image bufferImage;
    static Graphics backGraphics;
    static Graphics bufferGraphics;
    static Graphics courseCanvas;
    static Graphics tileGraphics;
    static Graphics groundGraphics;
    static Image tileImage;
    static Image backdropImage;
    static Image[] layerImages;
    static void clipTo(Graphics g, int x, int y, int w, int h) {}
    static void fillRegion(Graphics g, int x, int y, int w, int h) { clipTo(g, x, y, w, h); }
    static void setClip(Graphics g, int x, int y, int w, int h) { clipTo(g, x, y, w, h); }
    static void clipArea(Graphics g, int x, int y, int w, int h) { clipTo(g, x, y, w, h); }
    static void clearArea(Graphics g, int x, int y, int w, int h) { clipTo(g, x, y, w, h); }
    static void clipScreen(int x, int y, int w, int h) {}
    static void setColor(Graphics g, int rgb) {}
    static void setPaintColor(Graphics g, int rgb) { setColor(g, rgb); }
    static void fillRect(Graphics g, int x, int y, int w, int h, int rgb) {}
    static void drawBox(Graphics g, int x, int y, int w, int h) {}
    static void drawPanel(Graphics g, int x, int y, int w, int h) {}
    static void drawPanel(Graphics g, int a, int b, int c) {}
    static void fillBackground(Graphics g, int x, int y, int w, int h) {}
    static void drawImageRegion(Image img, int sx, int sy, int w, int h, int transform, int dx, int dy, int anchor) {}
    static void drawPopup(Graphics g) {}
    static void drawFrame(Graphics g) {}
    static int dirtyFlags;
    static void requestRepaint(int flags) {}
    static boolean backgroundDirty;
    static boolean contentDirty;
    static boolean hudDirty;
    static boolean sceneDirty;
    static boolean overlayDirty;
    static boolean statusDrawn;
    static boolean redrawAll;
    static void drawPowerMeter(Graphics g, int x, int y, boolean demo) {}
    static void drawHud(Graphics g, int x, int y, boolean demo) { drawPowerMeter(g, x, y, demo); }
    static void drawCourse(Graphics g, int a, int yOffset) {}
    static void drawCourse(Graphics g, int a) { drawCourse(g, a, 0); }
    static void drawCursor(int idx, Graphics g, int x, int y) {}
    static int[] cursorFlags;
    static void drawMarker(int idx, Graphics g, int x, int y) {}
    static void drawLabel(Graphics g, Font f, String s, int x, int y, int anchor, int k) {}
    static void setHudMode(int m) {}

    // ---- 3.4 Math and vectors (angles 4096 per turn, trig 4096 = 1.0, positions 16.16)
    static int sin(int angle) { return 0; }
    static int cosOf(int angle) { return sin(angle); }
    static int cos(int angle) { return 0; }
    static int sinOf(int angle) { return cos(angle); }
    static int angleTo(int dx, int dy) { return 0; }
    static int angleOf(int dx, int dy) { return angleTo(dx, dy); }
    static int direction(int dx, int dy) { return angleTo(dx, dy); }
    static int aimLength(int[] a, int[] b) { return 0; }
    static int distanceBetween(int[] a, int[] b) { return aimLength(a, b); }
    static long spanBetween(int[] a, int[] b) { return 0; }
    static int abs(int v) { return 0; }
    static int magnitude(int v) { return abs(v); }
    static long sqrtLong(long v) { return 0; }
    static long isqrt(long v) { return sqrtLong(v); }
    static int fixedScale(int a, int b) { return 0; }
    static int scaleFixed(int a, int b) { return fixedScale(a, b); }
    static int mulFixed(int a, int b) { return fixedScale(a, b); }
    static long mulLong(long a, long b) { return 0; }
    static int toInt(int fixed) { return 0; }
    static int fixedToInt(int fixed) { return toInt(fixed); }
    static int toIntRounded(int fixed) { return 0; }
    static int toFixed(int v) { return 0; }
    static int toPixel(int v) { return 0; }
    static int mapSpan(int dy) { return 0; }
    static int randomRange(int lo, int hi) { return 0; }
    static void copyVec(int[] dst, int[] src) {}
    static void copy(int[] dst, int[] src) { copyVec(dst, src); }
    static void set(int[] v, int x, int y, int z) {}
    static void setCell(int[] v, int x, int y, int z) { set(v, x, y, z); }
    static void addVec(int[] dst, int[] src) {}
    static void subVec(int[] dst, int[] src) {}
    static void diffVec(int[] out, int[] a, int[] b) {}
    static void normalizeVec(int[] v) {}
    static void scaleVec(int[] v, int k) {}
    static void scaleVecBy(int[] v, int f16) {}
    static void scale(int[] v, int f16) { scaleVecBy(v, f16); }
    static void rotateVec(int[] v, int c, int s) {}
    static void rotate(int[] v, int c, int s) { rotateVec(v, c, s); }
    static void copyToLong(long[] d, int[] s) {}
    static void scaleLong(long[] v, long k) {}
    static void addLong(long[] v, int[] a) {}
    static void buildView(int[] view, int[] eye, int[] target) {}
    static void projectVec(int[] out, int[] in, int[] view) {}
    static void toScreen(int[] work, int[] proj) {}
    static int[] tmpVecA = new int[3];
    static int[] tmpVecB = new int[3];
    static int[] dirVec = new int[3];
    static int[] sideVec = new int[3];
    static int[] workVec = new int[3];
    static int[] projVec;
    static int[] viewDir = new int[3];
    static int[] leftEdge = new int[3];
    static int[] rightEdge = new int[3];
    static int[] eyeOffset = new int[3];
    static int[] eyePos = new int[3];
    static int[] leftRay = new int[3];
    static int[] rightRay = new int[3];

    // ---- 3.5 Course and terrain
    static int courseWidth;
    static int courseHeight;
    static int worldWidth;
    static int worldHeight;
    static byte[] cellFlags;
    static int getCellLevel(int cell) { return 0; }
    static int calcCell(int x16, int y16) { return 0; }
    static int cellAt(int[] pos) { return 0; }
    static int tileAt(int[] pos) { return cellAt(pos); }
    static int modeOf(int[] pos) { return cellAt(pos); }
    static int terrainAt(int x, int y) { return 0; }
    static int tileAt(int x, int y) { return terrainAt(x, y); }
    static int tileType(int x16, int y16) { return 0; }
    static int tileShade(int x16, int y16) { return 0; }
    static int heightAt(int x16, int y16) { return 0; }
    static int surfaceAt(int[] pos) { return 0; }
    static boolean isHazard(int cell) { return false; }
    static boolean isSpecialMode(int cell) { return isHazard(cell); }
    static int getLieOf(int cell) { return 0; }
    static int headerIndex(int cell) { return getLieOf(cell); }
    static int modeTextOffset(int cell) { return getLieOf(cell); }
    static int[][] objects;
    static int[][] entries;
    static int entryCount;
    static int firstObjectAtY(int y16) { return 0; }
    static int objectIndexAtY(int y16) { return firstObjectAtY(y16); }
    static Font objectSprites;
    static Font spriteFor(int type) { return objectSprites; }
    static int[][] colliders;
    static int[] cupPos = new int[3];
    static int[] holePos = cupPos;
    static int[] goalPos = cupPos;
    static int[] startPos = new int[3];
    static int getPar(int hole) { return 0; }
    static int holeIndex;
    static int holeCount() { return 0; }
    static int holeSlot(int i) { return 0; }
    static boolean specialHole;
    static int skillLevel;
    static int windAngle;
    static int windSpeed;

    // ---- 3.6 Ball and shot physics
    static int[] ballPos = new int[3];
    static int[] playerPos = ballPos;
    static int[] ballFlightPos = new int[3];
    static int[] focusPos = ballFlightPos;
    static int[] terrain = ballFlightPos;
    static int[] ballSimPos = new int[3];
    static int[] ballVelocity = new int[3];
    static int[] rollVelocity = new int[3];
    static int[][] pathPoints;
    static int[] pathTimes;
    static int pathCount;
    static int pathLength;
    static int pathOrigin;
    static int slowFrame;
    static int lastFrame;
    static int trackFrame;
    static int ballFrame;
    static int ballSpeed;
    static int ballAnimBase;
    static int ballAnimFrame;
    static int ballScaleMax;
    static int heightScale(int h, int k) { return 0; }
    static int ballTimer;
    static boolean ballWaiting;
    static boolean isBallStopped() { return false; }
    static void placeBall(int[] pos) {}
    static int simulateShot(int clubMode, int club, int speed, int[] start, int angle, boolean b1, boolean spin, boolean b3, boolean b4, boolean b5, boolean b6, int epsilon) { return 0; }
    static int searchRoute(int clubMode, int club, int speed, int[] start, int angle, boolean b1, boolean spin, boolean b3, boolean b4, boolean b5, boolean b6, int epsilon) { return simulateShot(clubMode, club, speed, start, angle, b1, spin, b3, b4, b5, b6, epsilon); }
    static boolean checkRoute(int[] pos) { return false; }
    static boolean routeFlag;
    static int power;
    static int fullPower;
    static int powerBoost;
    static int powerToSpeed(int power16) { return 0; }
    static int accuracy;
    static int meterValue;
    static int meterStep;
    static int meterPhase;
    static int meterPause;
    static int meterTimer;
    static int getMeterSpeed() { return 0; }
    static int baseMeterSpeed() { return 0; }
    static int getSpeedBonus(int difficulty) { return 0; }
    static byte difficulty;
    static int assistLevel;
    static int getTiming() { return 0; }
    static void cancelSwing() {}
    static int shotResult;
    static int shotRating;
    static int shotGrade;
    static boolean shotAdjusted;
    static int shotCount;
    static int shotsPlayed;
    static Object pendingShot;
    static int strokes;
    static boolean spinEnabled;
    static int spinForward;
    static int spinSide;
    static boolean disablesSpin(int club) { return false; }
    static int currentClub;
    static int clubType;
    static int clubRange(int club) { return 0; }
    static int clubMode(int club) { return 0; }
    static int clubPowerPercent(int club) { return 0; }
    static int[] clubLoft;
    static int getClubIndex() { return 0; }
    static int viewMode() { return getClubIndex(); }
    static int clampPower(int club) { return 0; }
    static int maxDistanceFor(int club) { return clampPower(club); }
    static int[] swingHistory;
    static int[] savedBallX;
    static int[] savedBallY;
    static int[] savedStrokes;
    static int bannerTimer;
    static void showEffect(int id, int x, int y) {}
    static int[] windAnimations = new int[8];
    static SpriteAnimator windIndicator;
    static void resetShot() {}
    static void updateSwing() {}

    // ---- 3.7 Aiming and camera
    static int aimAngle;
    static int aimSin;
    static int aimCos;
    static int aimDistance;
    static boolean aimChanged;
    static int aimTurn;
    static int aimZoom;
    static int[] aimPos = new int[3];
    static int[] cameraPos = aimPos;
    static int[] targetPos = aimPos;
    static int[] controlState = aimPos;
    static int aimFrames;
    static boolean aimLocked;
    static Object aimPreview;
    static int baseAngle;
    static int startAngle;
    static int aimOffset;
    static int turnStep;
    static boolean zooming;
    static int hintTimer;
    static void processAim() {}
    static boolean isCamMoving() { return false; }
    static boolean cameraBlocked() { return false; }
    static boolean isTracked(int[] pos) { return false; }
    static boolean isRestrictedArea(int[] pos) { return isTracked(pos); }
    static int markerX;
    static int nameOffset;
    static boolean cliffAhead;
    static void setCamera(int[] pos) {}
    static void setCamTarget(int x16, int y16) {}
    static void setCamFollow(int x16, int y16) {}
    static int cameraSpeed;
    static void setCameraPosition() {}
    static void refreshView() {}
    static void setNextCamera(int id) {}
    static int triggerFrame;
    static int triggerParam;
    static int camAnchorA;
    static int camAnchorB;
    static int[] flightEyePos = new int[3];
    static int[] flightLookTarget = new int[3];
    static int[] flightView;
    static int[] holeEyePos = new int[3];
    static int[] holeLookTarget = new int[3];
    static int[] holeView;
    static void updateFlightView(boolean b, int height) {}
    static void updateView() {}
    static boolean isViewReady() { return false; }
    static boolean isViewMoving() { return false; }
    static int[] flyoverTarget = new int[3];
    static void updateFlyover() {}
    static int cameraX;
    static int cameraY;
    static int cameraZ;
    static int savedCameraX;
    static int savedCameraY;
    static int savedCameraZ;
    static int ballFlags;

    // ---- 3.8 3D view
    static boolean sceneReady;
    static boolean backdropDrawn;
    static int cupScreenX;
    static int cupScreenY;
    static int cupScreenSize;
    static int[] entryOrder;
    static int sortedEntryCount;
    static int visibleEntryCount;
    static int[] visibleObjects;
    static int visibleCount;
    static byte[] groundMap = new byte[98 * 65];
    static byte groundCell(int row, int sample) { return 0; }
    static int edgeCount;
    static short[] edgeX;
    static short[] edgeY;
    static short[] edgeHeight;
    static byte[] edgeKind;
    static boolean skipOverlayOnce;
    static int toScreenX(int panX) { return 0; }
    static int rowDistance(int row) { return 0; }
    static int[] levelThresholds = new int[99];
    static int panOffset(int pan16) { return 0; }
    static int tileSprite(int type) { return 0; }
    static ImageCache imageCache;
    static String[] imageSets;
    static int imageSetIndex;
    static int[][] arcPoints = new int[129][2];
    static int[][] curvePoints = arcPoints;
    static int arcHeightFor(int dist) { return 0; }
    static int arcApexIndex;
    static int sampleHeight(int[] a, int[] b) { return 0; }
    static int getDistance(int[] a, int[] b) { return 0; }
    static int distance(int[] a, int[] b) { return getDistance(a, b); }
    static short[] gridHeight = new short[400];
    static int[] gridWater = new int[400];
    static int[] gridX = new int[400];
    static int[] gridY = new int[400];
    static void buildGrid() {}
    static int ballScreenX;
    static int ballScreenY;
    static boolean hintsEnabled;
    static boolean hintsForced;
    static boolean isShown(Object hudElement) { return false; }
    static Object hudPanel;
    static boolean overlayActive;
    static boolean showCornerWidget;
    static SpriteAnimator cornerWidget;
    static boolean isDrawReady() { return false; }
    static SpriteAnimator overviewAnimator;

    // ---- 3.9 Course map view (mode 1) and minimap
    static int[] scrollPos = new int[2];
    static int scrollTargetX;
    static int scrollTargetY;
    static boolean scrollPending;
    static void scrollView(boolean b) {}
    static int screenToMapX(int px) { return 0; }
    static int screenToMapY(int px) { return 0; }
    static int toTileUnits(int x16) { return 0; }
    static int mapToScreenX(int mapPx) { return 0; }
    static int tileToScreenX(int mapPx) { return mapToScreenX(mapPx); }
    static int mapToScreenY(int mapPx) { return 0; }
    static int tileToScreenY(int mapPx) { return mapToScreenY(mapPx); }
    static int scaleX(int x16) { return 0; }
    static int scaleY(int y16) { return 0; }
    static int tileX;
    static int tileY;
    static int tileOffsetX;
    static int tileOffsetY;
    static int tileToPixel(int tiles) { return 0; }
    static int tileOffset(int tiles) { return tileToPixel(tiles); }
    static int viewX;
    static int viewY;
    static void drawTile(Graphics g, int cellIndex, int x, int y) {}
    static int objectRenderMode;
    static boolean fixedView;
    static boolean introActive;
    static SpriteAnimator decoration;
    static int[] decorationPos = new int[2];
    static int[] decorationVel = new int[2];
    static int labelBlink;
    static boolean dragActive;
    static boolean dragging;
    static int dragPointer;
    static void resetDrag(boolean b) {}
    static int barPos;
    static int barState;
    static int barTimer;
    static int barStep() { return 0; }
    static int barMax() { return 0; }
    static void updateMapPos() {}
    static Image mapImage;
    static int mapWidth;
    static int mapHeight;
    static int mapScale;
    static int mapRatio;
    static int[] mapPalette;
    static int mapStartX;
    static int mapStartY;
    static int mapGoalY;
    static int mapGoalSpan;
    static int mapViewHalfWidth;
    static int mapViewHalfHeight;
    static int mapLabelMode;
    static int mapLabelX;
    static void finishMap() {}
    static MinimapView mapView;
    static int barX;
    static int barY;
    static int barWidth;
    static int scaleTargetX;
    static int scaleBaseY;
    static int scaleMarks;
    static int markSpacing;
    static int[] markColors;
    static int ballElevation;
    static boolean scrollDirty;
    static boolean showDistance;
    static int scaleX;

    // ---- 3.10 Glyph text messages (animated message text; SceneRenderer particles)
    static void showMessage(String text, int x, int y, int anchor, int inScene, int outScene, int holdFrames) {}
    static int introState;
    static int introScene;
    static int outScene;
    static int introTimer;
    static int introFrame;
    static int introLength;
    static int[] textColors;
    static String pendingMessage;
    static int glyphCount;
    static int[] glyphX;
    static int[] particleX;
    static int[] glyphY;
    static int[] particleY;
    static int[] glyphTargetX;
    static int[] particleVX;
    static int[] glyphTargetY;
    static int[] particleVY;
    static int[] glyphCodes;
    static int[] glyphState;
    static int[] glyphVelX;
    static int[] glyphVelY;
    static int[] glyphAccX;
    static int[] glyphAccY;
    static int particleTime;
    static int particleTimeLimit;
    static int particleSettleTime;
    static boolean isSceneDone() { return false; }
    static Font primaryTextFont;
    static Font secondaryTextFont;
    static int secondaryTextColor;
    static int secondaryTextStart;
    static boolean textEffectsEnabled;
    static int textOverlayMode;

    // ---- 3.11 Dialogue panel and menus
    static int menuScreen;
    static void showDialog(String text, String caption, int value, int y, int type, boolean autoClose, int timeout) {}
    static void showMessage(String text, String caption, int value, int y, int type, boolean autoClose, int timeout) { showDialog(text, caption, value, y, type, autoClose, timeout); }
    static void setDialogTimeout(int ticks, int k) {}
    static void updatePanel() {}
    static int promptState;
    static int promptY;
    static int panelType;
    static String panelText;
    static short[] panelTextLines;
    static int panelTextX;
    static String panelCaption;
    static short[] panelCaptionLines;
    static int panelValue;
    static int panelY;
    static int panelHeight;
    static int panelWidth;
    static int panelTick;
    static void closeMenus() {}
    static void showScreen(int n) {}
    static int splashState;
    static boolean inGame;
    static boolean paused;
    static boolean running;
    static boolean menuVisible;
    static void prepareResume() {}
    static void resumeGame() {}
    static int resumeMode;
    static void resetTimer(int t) {}
    static void exitGame(boolean toMenu) {}
    static boolean quitRequested;
    static boolean quietClose;
    static int actionId;
    static int selection;
    static int selectionCount;
    static int subSelection;
    static int focusRow;
    static int scrollTop;
    static int page;
    static int storePage;
    static int menuIndex;
    static int boxWidth;
    static int boxHeight;
    static int boxCenterY;
    static int boxTop;
    static int lastBoxWidth;
    static int lastBoxHeight;
    static boolean closing;
    static void setLayer(int slot, int value, int mode, int time) {}
    static boolean hasSubtitle;
    static int subtitleHeight;
    static String screenTitle;
    static String screenFooter;
    static String tutorialTitle;
    static int tutorialPage;
    static int tutorialState;
    static int[][] tutorialTextPos;
    static int meterStyle;
    static int arrowHint;
    static SpriteAnimator cursor;
    static String loadingTip;
    static int tipIndex;
    static short[] tipLines;
    static int loadProgress;
    static String helpText;
    static short[] helpLines;
    static int helpLineHeight;
    static int helpOffset;
    static int helpPage;
    static int helpPages;
    static int arrowFrame;
    static int arrowHighlight;
    static boolean blinkEnabled;
    static int blinkTimer;
    static int marqueeOffset;
    static void setMarqueeWidth(int px) {}
    static boolean newsAvailable;
    static boolean newsSeen;
    static int optionLabel(int idx) { return 0; }
    static boolean optionLocked(int idx) { return false; }
    static boolean isOptionHidden(int idx) { return false; }
    static int[][] optionRanges;
    static int[] optionValues;
    static void applySettings() {}
    static boolean settingsDirty;
    static int[][] itemLabels;
    static int[][] altItemLabels;
    static int[] leftLabels;
    static int[] rightLabels;
    static int itemPrice(int item) { return 0; }
    static int pendingPrice;
    static boolean tutorialPending() { return false; }
    static void finishTutorial() {}
    static int courseIndex;
    static int[] courseTheme;
    static int courseType(int course) { return 0; }
    static int currentCourse;
    static int selectedItem;
    static int selectedLevel;
    static boolean isCleared(int course, int level) { return false; }
    static int gameMode;
    static int clubSelectMode;
    static int[] holeClubs;
    static int selectedClub;
    static int[] clubTypes;
    static int loadStep;

    // ---- 3.12 Scorecard and scores
    static int[][] holeScores;
    static int[] totalScores;
    static int[] earnings;
    static int[] parDiffs;
    static void drawScorecard(Graphics g) {}
    static void drawResults(Graphics g) {}
    static void updateScoreboard() {}
    static byte[] playerResult;
    static int[] slotFlags;
    static int holeBonus;
    static int parStreak;
    static int birdieStreak;
    static int eagleStreak;
    static int matchCounter;
    static int bonusCounter;
    static int penaltyCounter;
    static byte[] achievements = new byte[26];
    static byte[] trophies = achievements;
    static byte[] courseRecords = achievements;
    static boolean achievementsDirty;
    static boolean challengeActive;
    static byte[] challengeDone = new byte[48];
    static byte[] holeRecords = challengeDone;
    static int[] records = new int[9];
    static int[] globalStats = records;
    static int[][] bestTimes;
    static int sessionCoins;

    // ---- 3.13 Players
    static int currentPlayer;
    static int playerCount;
    static boolean isHeld(int player) { return false; }
    static boolean isPlayerDone(int player) { return false; }
    static int playerState(int player) { return 0; }
    static String playerName(int player) { return null; }
    static int playerSkill(int player) { return 0; }
    static int playerId;
    static int[] playerStyle;
    static int[] playerColors;
    static byte playerCharacter;
    static SpriteAnimator[] clubs;
    static Golfer[] golfers;
    static int[] slotCharacter;
    static int[] slotOrder;
    static int[] slotSprite;
    static int[] slotStats;
    static int activeSlot;
    static int[] characterStats;
    static int[] specialStats;
    static int[] skillBits = new int[playerCount * 2];
    static int setBits(int word, int field, int value) { return 0; }
    static int statsFor(int character, int table) { return 0; }
    static int firstStat(int stats) { return 0; }
    static int secondStat(int stats) { return 0; }
    static int thirdStat(int stats) { return 0; }
    static int fourthStat(int stats) { return 0; }
    static int toPercent(int stat) { return 0; }
    static int customStats;
    static int customStatsBase;
    static int equipmentStats;
    static byte[] itemsOwned = new byte[18];
    static byte[] itemsEquipped = new byte[18];
    static byte[] tierUnlocked = new byte[15];
    static byte[] partyUnlocked = new byte[4];
    static byte[] medalFlags = partyUnlocked;
    static byte[] courseUnlocked = new byte[4];
    static byte[] trophyFlags = courseUnlocked;
    static byte[] levelUnlocked = new byte[12];
    static byte[] clubLevels = levelUnlocked;
    static int[] unlockBits;

    // ---- 3.14 Save data and settings
    static boolean firstRun;
    static int coins;
    static boolean vibrationOn;
    static boolean vibrationOff;
    static int volumeLevel;
    static boolean leftHanded;
    static byte[] modeStarted = new byte[2];
    static byte[] modeUnlocked = modeStarted;
    static byte[] modeCleared = new byte[2];
    static byte[] challengeFlags = modeCleared;
    static int[][] saveBlocks = new int[2][182];
    static int[][] holeBests = saveBlocks;
    static int[][] tourScores;
    static boolean gameCompleted;
    static boolean keepProgress;
    static int gamesPlayed;
    static int bestScore;
    static int totalShots;
    static int[] playerEarnings = new int[playerCount];
    static int[] playerWins = new int[playerCount];
    static int[] playerRounds = new int[playerCount];
    static int[][] clubStats = new int[playerCount][3];
    static byte[] saveBuffer;
    static int saveSize;
    static int selectedPlayerOffset;
    static int moneyOffset;
    static int earningsOffset;
    static int winsOffset;
    static int roundsOffset;
    static int clubStatsOffset;
    static int statsOffset;
    static int challengeOffset;
    static int holeBestsOffset;
    static int tourScoresOffset;
    static int completedOffset;
    static void writeShort(byte[] b, int off, int v) {}
    static void writeInt(byte[] b, int off, int v) {}
    static int readShort(byte[] b, int off) { return 0; }
    static int readInt(byte[] b, int off) { return 0; }
    static void saveGame() {}
    static void loadGame() {}
    static byte[][] progressFlags;
    static Object[][] progressLayout;
    static int roundIndex;
    static int setupStep;

    // ---- 3.15 Sound
    static boolean soundOn;
    static void playSoundId(int id, int loops) {}
    static void playMusic(int track, boolean loop) {}
    static void stopSound() {}
    static int currentMusic;
    static boolean musicPending;
    static boolean musicRestart;
    static boolean woodSoundFlag;

    // ---- 3.16 Resources
    static void openResourceFile(String path) {}
    static byte[] readResource(int index) { return null; }
    static String readString(int index) { return null; }
    static void closeResourceFile() {}
    static int contentTypeIndex;
}
