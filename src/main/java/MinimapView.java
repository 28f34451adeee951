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
        this.code = id;
        visible = true;
    }

    boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + w && py < y + h;
    }

    void invalidate() {
    }

    static void setMinimapZoom(int distUnits) {
    }

    static void updateZoom(int distUnits) {
        setMinimapZoom(distUnits);
    }

    static void updateRotation() {
    }

    static void refreshMinimap() {
    }

    static void resetMinimap() {
    }

    static void updateMinimap() {
    }

    static void recenter() {
    }

    static void paintMinimap(Graphics g) {
    }
}
