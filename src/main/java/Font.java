import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font and a sprite sheet: frames with sizes, sequences with frame
 * durations, palettes and, for fonts, glyphs.
 */
final class Font {

    static int textWidth;
    static int lineHeight;
    static int measuredHeight;
    static short[] lines;
    static short[] wrappedLines;
    static int drawStart = -1;
    static int drawEnd = -1;

    private int palette;

    Font(String name) {
    }

    void drawFrame(Graphics g, int frame, int x, int y, int transform, int p6, int p7) {
    }

    void drawFrameTransformed(Graphics g, int frame, int x, int y, int transform, int p6, int p7) {
        drawFrame(g, frame, x, y, transform, p6, p7);
    }

    void draw(Graphics g, int frame, int x, int y, int transform, int p6, int p7) {
        drawFrame(g, frame, x, y, transform, p6, p7);
    }

    void drawFrameAt(Graphics g, int frame, int x, int y, int anchor) {
    }

    void drawFrame(Graphics g, int frame, int x, int y, int anchor) {
        drawFrameAt(g, frame, x, y, anchor);
    }

    void draw(Graphics g, int frame, int x, int y, int anchor) {
        drawFrameAt(g, frame, x, y, anchor);
    }

    void drawFrameShifted(Graphics g, int sequence, int phase, int x, int y, int anchor) {
    }

    void drawSequenceFrame(Graphics g, int sequence, int frame, int x, int y, int anchor, int p7, int p8) {
    }

    int getFrameCount(int sequence) {
        return 1;
    }

    int getFrameDuration(int sequence, int frame) {
        return 1;
    }

    int frameWidth(int frame, int transform) {
        return 0;
    }

    int frameWidth(int frame) {
        return frameWidth(frame, 0);
    }

    int getFrameWidth(int frame) {
        return frameWidth(frame, 0);
    }

    int frameHeight(int frame, int transform) {
        return 0;
    }

    int frameHeight(int frame) {
        return frameHeight(frame, 0);
    }

    int getFrameHeight(int frame) {
        return frameHeight(frame, 0);
    }

    int frameTop(int frame, int transform) {
        return 0;
    }

    void setPalette(int p) {
        palette = p;
    }

    void setStyle(int p) {
        setPalette(p);
    }

    void setColor(int p) {
        setPalette(p);
    }

    int getPalette() {
        return palette;
    }

    int getColor() {
        return getPalette();
    }

    void drawString(Graphics g, String s, int x, int y, int anchor) {
    }

    void drawText(Graphics g, String s, int x, int y, int anchor) {
        drawString(g, s, x, y, anchor);
    }

    void drawStringBold(Graphics g, String s, int x, int y, int anchor) {
    }

    void measure(String s) {
    }

    void setText(String s) {
        measure(s);
    }

    short[] wrap(String s, int maxWidth, int start) {
        lines = wrappedLines = new short[] {0};
        return lines;
    }

    short[] wrapText(String s, int maxWidth, int start) {
        return wrap(s, maxWidth, start);
    }

    void drawWrapped(Graphics g, String s, short[] lines, int x, int y, int firstLine, int lineCount, int anchor) {
    }

    void drawWrappedText(Graphics g, String s, short[] lines, int x, int y, int firstLine, int lineCount, int anchor) {
        drawWrapped(g, s, lines, x, y, firstLine, lineCount, anchor);
    }

    void setLineGap(int px) {
    }

    int getHeight() {
        return 0;
    }

    int getBase() {
        return 0;
    }

    int glyphIndex(char ch) {
        return ch;
    }
}
