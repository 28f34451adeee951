import javax.microedition.lcdui.Graphics;

/**
 * The in-game minimap (static part) and the touch zones and input sources
 * (instances): a rectangle with the id it was registered with.
 */
final class MinimapView {

    int x, y, w, h;
    boolean visible;
    final int id;
    final int code;

    MinimapView(int x, int y, int w, int h, int id) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.id = id;
        // code always equals id.
        this.code = id;
        visible = true;
    }

    boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + w && py < y + h;
    }

    /** The view this zone stands for must be painted again. */
    void invalidate() {
        GameState.hudDirty = true;
    }

    /** The aim distance changed: the minimap slides in (or stays). */
    static void setMinimapZoom(int distUnits) {
        // In state 2 only the timer goes back to 6. State 1 is left as it is. Any other state
        // starts sliding in.
        if (GameState.barState == 2) {
            GameState.barTimer = 6;
        } else if (GameState.barState != 1) {
            GameState.barState = 1;
        }
    }

    static void updateZoom(int distUnits) {
        setMinimapZoom(distUnits);
    }

    /** The aim turned: the minimap shows it. */
    static void updateRotation() {
        setMinimapZoom(0);
    }

    static void refreshMinimap() {
        setMinimapZoom(0);
    }

    /** The swing starts: the minimap slides out. */
    static void resetMinimap() {
        // A hidden bar (state 0) stays hidden; any other state goes to 3.
        if (GameState.barState != 0) {
            GameState.barState = 3;
        }
    }

    /** A new shot: the minimap slides in from the right edge. */
    static void updateMinimap() {
        // Starting at barMax() puts the bar at the right edge before it slides.
        GameState.barPos = GameState.barMax();
        GameState.barState = 1;
    }

    static void recenter() {
        updateMinimap();
    }

    /** The minimap of the 3D view while the CPU aims and swings (the player's own is part of the HUD). */
    static void paintMinimap(Graphics g) {
        // Drawn only when the current player is not held and a map image exists.
        if (!GameState.isHeld(GameState.currentPlayer) && GameState.mapImage != null) {
            GameScreens.paintMapMarker(g, GameState.barPos, 155);
        }
    }
}
