import javax.microedition.lcdui.Graphics;

/**
 * Menu navigation (screen stack, dialogs, key and touch dispatch) and the
 * in-round input and panels that GolfGame hands over.
 */
final class ActionHandler {

    /** One frame of the menu screen that is open. */
    static void updateMenu() {
    }

    static void updateCursor() {
    }

    static void handleCameraInput() {
        updateCursor();
    }

    static void stopInput() {
    }

    static void applySpin() {
    }

    static void drawSwingMeter(Graphics g, int x, int y) {
    }

    static void paintCursor(Graphics g) {
    }

    static void paintMenu(Graphics g) {
    }

    static void showControls(boolean show) {
    }

    static void openMenu(int id, boolean flag) {
    }

    static void openDialog(int actionId) {
    }

    static void openConfirm(int a, int b, boolean c) {
    }

    static void closeScreen() {
    }

    static void drawBackButton(Graphics g, int y) {
    }

    static void reload() {
    }

    static void resetPlayer(int player, int mode) {
    }

    static void resetState() {
    }

    static void applyEquipment() {
    }

    static void drawStaticText(Graphics g) {
    }
}
