/*
 * Loads sprite sheets and fonts from /sheets.txt and draws their frames, sequences and text. The
 * file is parsed once into a static table shared by every instance; each constructor looks up its
 * name there and expands the rows into per-frame size, pivot and fill arrays plus flattened
 * (frame, ticks) sequences. A "font" definition also picks a system font, whose frames are
 * character codes and whose text methods split strings into line tables and draw them by anchor; a
 * "sheet" draws each frame as an outlined, optionally filled box. The measure and wrap results are
 * static, so they hold the last call made on any instance.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A font and a sprite sheet: frames with sizes, sequences with frame
 * durations, palettes and, for fonts, glyphs. The definitions come from
 * /sheets.txt. A text font draws with the phone's system font (its frames are
 * the character codes); a sheet draws each frame as a placeholder box.
 */
final class Font {

    /**
     * Results of measure: widest line in px, line height, and line count times line height;
     * drawWrapped also sets lineHeight.
     */
    static int textWidth;
    static int lineHeight;
    static int measuredHeight;
    /**
     * The table from the last wrap call on any instance.
     */
    static short[] lines;
    static int drawStart = -1;
    static int drawEnd = -1;

    // name -> Vector of token rows: the "font"/"sheet" row, then its "frames"/"seq" rows
    private static Hashtable definitions;

    /**
     * Index into colours; an index out of range falls back to colour 0.
     */
    private int palette;
    private int[] colours;
    /**
     * Set only for "font" definitions; when null the instance is a sheet and draws boxes.
     */
    private javax.microedition.lcdui.Font system;
    /**
     * Extra px between lines in drawWrapped only; drawString steps by the bare font height.
     */
    private int lineGap = 4;

    // per frame: width, height, pivot, fill colour (-1 = none)
    private int[] width;
    private int[] height;
    private int[] pivotX;
    private int[] pivotY;
    private int[] fill;

    // per sequence: frame, ticks, frame, ticks, ...
    private int[][] sequences;

    Font(String name) {
        if (definitions == null) {
            definitions = read("/sheets.txt");
        }
        Vector rows = (Vector) definitions.get(name);
        String[] head = (String[]) rows.elementAt(0);
        // A "sheet" head is sheet, name, colours...; a "font" head is font, name, size, style,
        // colours..., so its colours start at index 4.
        int first = 2;
        if (head[0].equals("font")) {
            system = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
                    head[3].equals("bold") ? javax.microedition.lcdui.Font.STYLE_BOLD : javax.microedition.lcdui.Font.STYLE_PLAIN,
                    head[2].equals("small") ? javax.microedition.lcdui.Font.SIZE_SMALL
                    : head[2].equals("large") ? javax.microedition.lcdui.Font.SIZE_LARGE
                    : javax.microedition.lcdui.Font.SIZE_MEDIUM);
            first = 4;
        }
        colours = new int[head.length - first];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = Integer.parseInt(head[first + i], 16);
        }

        // First pass sizes the arrays to the highest frame and sequence numbers used plus one;
        // frames never listed keep width 0 and draw nothing.
        int frames = 0;
        int seqs = 0;
        for (int i = 1; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            if (row[0].equals("frames")) {
                frames = Math.max(frames, range(row[1])[1] + 1);
            } else {
                seqs = Math.max(seqs, Integer.parseInt(row[1]) + 1);
            }
        }
        width = new int[frames];
        height = new int[frames];
        pivotX = new int[frames];
        pivotY = new int[frames];
        fill = new int[frames];
        sequences = new int[seqs][];
        for (int i = 1; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            if (row[0].equals("frames")) {
                int[] r = range(row[1]);
                // A frames row gives a range, a size "WxH", a pivot "x,y" and an optional hex fill
                // colour; every frame in the range gets the same values.
                int x = row[2].indexOf('x');
                int comma = row[3].indexOf(',');
                for (int f = r[0]; f <= r[1]; f++) {
                    width[f] = Integer.parseInt(row[2].substring(0, x));
                    height[f] = Integer.parseInt(row[2].substring(x + 1));
                    pivotX[f] = Integer.parseInt(row[3].substring(0, comma));
                    pivotY[f] = Integer.parseInt(row[3].substring(comma + 1));
                    fill[f] = row.length > 4 ? Integer.parseInt(row[4], 16) : -1;
                }
            } else {
                // Counts the frames first so the flat array is allocated once; e.g. "3-4*2 7"
                // becomes [3, 2, 4, 2, 7, 1].
                int n = 0;
                for (int k = 2; k < row.length; k++) {
                    int[] r = range(row[k]);
                    n += r[1] - r[0] + 1;
                }
                int[] seq = new int[2 * n];
                n = 0;
                for (int k = 2; k < row.length; k++) {
                    int[] r = range(row[k]);
                    for (int f = r[0]; f <= r[1]; f++) {
                        seq[n++] = f;
                        seq[n++] = r[2];
                    }
                }
                sequences[Integer.parseInt(row[1])] = seq;
            }
        }
    }

    /** Reads the definitions: '#' starts a comment, a "font" or "sheet" row starts a definition. */
    private static Hashtable read(String path) {
        // Rows are grouped under the name of the last "font" or "sheet" row seen; each row is kept
        // as its tokens.
        Hashtable table = new Hashtable();
        try {
            Reader in = new InputStreamReader(Font.class.getResourceAsStream(path), "UTF-8");
            Vector rows = null;
            Vector tokens = new Vector();
            String line;
            while ((line = GameState.readLine(in)) != null) {
                int end = line.indexOf('#');
                end = end < 0 ? line.length() : end;
                // Any char at or below ' ' separates tokens; running i up to end inclusive closes
                // the last token on the line.
                for (int i = 0, start = -1; i <= end; i++) {
                    if (i < end && line.charAt(i) > ' ') {
                        start = start < 0 ? i : start;
                    } else if (start >= 0) {
                        tokens.addElement(line.substring(start, i));
                        start = -1;
                    }
                }
                if (tokens.size() > 0) {
                    String[] row = new String[tokens.size()];
                    tokens.copyInto(row);
                    tokens.removeAllElements();
                    if (row[0].equals("font") || row[0].equals("sheet")) {
                        rows = new Vector();
                        table.put(row[1], rows);
                    }
                    rows.addElement(row);
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return table;
    }

    /** "a", "a-b", "a*t" or "a-b*t": frames a..b, t ticks each (default 1). */
    private static int[] range(String s) {
        // Examples: "2-5*3" gives {2, 5, 3} and "7" gives {7, 7, 1}.
        int star = s.indexOf('*');
        int ticks = star < 0 ? 1 : Integer.parseInt(s.substring(star + 1));
        if (star >= 0) {
            s = s.substring(0, star);
        }
        int dash = s.indexOf('-');
        int a = Integer.parseInt(dash < 0 ? s : s.substring(0, dash));
        return new int[] {a, dash < 0 ? a : Integer.parseInt(s.substring(dash + 1)), ticks};
    }

    private int colour() {
        return palette >= 0 && palette < colours.length ? colours[palette] : colours[0];
    }

    /** Draws frame f with the top-left of its box at (x, y). */
    private void drawBox(Graphics g, int f, int x, int y) {
        int w = frameWidth(f, 0);
        // Frames with no width, including unlisted or out-of-range ones, are skipped.
        if (w <= 0) {
            return;
        }
        int old = g.getColor();
        // For a font the frame number is the character drawn, in the palette colour.
        if (system != null) {
            g.setFont(system);
            g.setColor(colour());
            g.drawChar((char) f, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            if (fill[f] >= 0) {
                g.setColor(fill[f]);
                g.fillRect(x, y, w, height[f]);
            }
            g.setColor(colour());
            // The outline is drawn w - 1 by h - 1 so it stays inside the w by h box; the previous
            // colour is restored after.
            g.drawRect(x, y, w - 1, height[f] - 1);
        }
        g.setColor(old);
    }

    void drawFrame(Graphics g, int frame, int x, int y, int transform, int p6, int p7) {
        // Puts the frame's pivot at (x, y): x minus pivotX, y minus pivotY.
        drawBox(g, frame, x - (frame >= 0 && frame < width.length ? pivotX[frame] : 0), y + frameTop(frame, 0));
    }

    void drawFrameTransformed(Graphics g, int frame, int x, int y, int transform, int p6, int p7) {
        drawFrame(g, frame, x, y, transform, p6, p7);
    }

    void draw(Graphics g, int frame, int x, int y, int transform, int p6, int p7) {
        drawFrame(g, frame, x, y, transform, p6, p7);
    }

    void drawFrameAt(Graphics g, int frame, int x, int y, int anchor) {
        // Anchor 0 places by pivot; any other anchor places the frame's box and ignores the pivot.
        if (anchor == 0) {
            drawFrame(g, frame, x, y, 0, 0, 0);
            return;
        }
        int w = frameWidth(frame, 0);
        int h = frameHeight(frame, 0);
        // Example: HCENTER | VCENTER with a 20 by 10 frame at (100, 50) draws the box from (90,
        // 45).
        x -= (anchor & Graphics.HCENTER) != 0 ? w / 2 : (anchor & Graphics.RIGHT) != 0 ? w : 0;
        y -= (anchor & Graphics.VCENTER) != 0 ? h / 2 : (anchor & Graphics.BOTTOM) != 0 ? h : 0;
        drawBox(g, frame, x, y);
    }

    void drawFrame(Graphics g, int frame, int x, int y, int anchor) {
        drawFrameAt(g, frame, x, y, anchor);
    }

    void draw(Graphics g, int frame, int x, int y, int anchor) {
        drawFrameAt(g, frame, x, y, anchor);
    }

    void drawFrameShifted(Graphics g, int sequence, int phase, int x, int y, int anchor) {
        int n = getFrameCount(sequence);
        if (n > 0) {
            // The phase wraps over the sequence length; a negative phase leaves a negative
            // remainder, which drawSequenceFrame does not draw.
            drawSequenceFrame(g, sequence, phase % n, x, y, anchor, 0, 0);
        }
    }

    void drawSequenceFrame(Graphics g, int sequence, int frame, int x, int y, int anchor, int p7, int p8) {
        if (frame >= 0 && frame < getFrameCount(sequence)) {
            // Even slots of a sequence hold frame numbers, odd slots their ticks.
            drawFrameAt(g, sequences[sequence][2 * frame], x, y, anchor);
        }
    }

    int getFrameCount(int sequence) {
        // Sequences are stored as (frame, ticks) pairs, so the count is half the array; missing
        // ones count 0.
        return sequence >= 0 && sequence < sequences.length && sequences[sequence] != null
                ? sequences[sequence].length / 2 : 0;
    }

    int getFrameDuration(int sequence, int frame) {
        return frame >= 0 && frame < getFrameCount(sequence) ? sequences[sequence][2 * frame + 1] : 0;
    }

    int frameWidth(int frame, int transform) {
        if (system != null) {
            // Frame 1 is measured as a space; any other code as its own character.
            return frame < 0 ? 0 : system.charWidth(frame == 1 ? ' ' : (char) frame);
        }
        return frame >= 0 && frame < width.length ? width[frame] : 0;
    }

    int frameWidth(int frame) {
        return frameWidth(frame, 0);
    }

    int frameHeight(int frame, int transform) {
        if (system != null) {
            // A font has one height for every character.
            return frame < 0 ? 0 : system.getHeight();
        }
        return frame >= 0 && frame < height.length ? height[frame] : 0;
    }

    int frameHeight(int frame) {
        return frameHeight(frame, 0);
    }

    int frameTop(int frame, int transform) {
        return frame >= 0 && frame < pivotY.length ? -pivotY[frame] : 0;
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
        // An unbounded width means lines break only at '\n'.
        drawLines(g, s, split(s, 0, Integer.MAX_VALUE), x, y, 0, -1, anchor, getHeight());
    }

    void drawText(Graphics g, String s, int x, int y, int anchor) {
        drawString(g, s, x, y, anchor);
    }

    void drawStringBold(Graphics g, String s, int x, int y, int anchor) {
        // Drawn twice, 1 px apart, to thicken the strokes.
        drawString(g, s, x + 1, y, anchor);
        drawString(g, s, x, y, anchor);
    }

    void measure(String s) {
        short[] t = split(s, 0, Integer.MAX_VALUE);
        textWidth = 0;
        for (int i = 0; i < t[0]; i++) {
            // Widest line of the string; measuredHeight uses the bare font height per line.
            textWidth = Math.max(textWidth, system.substringWidth(s, t[1 + 2 * i], t[2 + 2 * i] - t[1 + 2 * i]));
        }
        lineHeight = getHeight();
        measuredHeight = t[0] * lineHeight;
    }

    /**
     * Breaks s (from offset start) into lines no wider than maxWidth, at spaces
     * and at '\n'. Table: [0] = line count, then start and end offset per line.
     */
    private short[] split(String s, int start, int maxWidth) {
        if (s == null) {
            return new short[] {0};
        }
        int length = s.length();
        // At most one line per char plus the final one, so 3 + 2 * length entries always fit.
        short[] t = new short[3 + 2 * length];
        int lineStart = start;
        int space = -1;
        for (int i = start; ; i++) {
            // The end of the string is treated as a newline so the last line is closed and the
            // table returned.
            char c = i < length ? s.charAt(i) : '\n';
            if (c == '\n') {
                t[1 + 2 * t[0]] = (short) lineStart;
                t[2 + 2 * t[0]++] = (short) i;
                if (i >= length) {
                    return t;
                }
                lineStart = i + 1;
                space = -1;
            } else if (c == ' ') {
                space = i;
            } else if (i > lineStart && system.substringWidth(s, lineStart, i + 1 - lineStart) > maxWidth) {
                // Breaks at the last space, which is dropped: "ab cd" too wide at 'd' gives line
                // "ab" and the next starts at 'c'; with no space, char i starts the next line.
                int end = space > lineStart ? space : i;
                t[1 + 2 * t[0]] = (short) lineStart;
                t[2 + 2 * t[0]++] = (short) end;
                lineStart = end == i ? i : end + 1;
                space = -1;
                // i is set one before lineStart so the loop's i++ resumes scanning at the new line
                // start.
                i = lineStart - 1;
            }
        }
    }

    short[] wrap(String s, int maxWidth, int start) {
        lines = split(s, start, maxWidth);
        return lines;
    }

    void drawWrapped(Graphics g, String s, short[] lines, int x, int y, int firstLine, int lineCount, int anchor) {
        lineHeight = getHeight() + lineGap;
        drawLines(g, s, lines, x, y, firstLine, lineCount, anchor, lineHeight);
    }

    /** Draws lines first.. of the table one step apart; the anchor places the whole block. */
    private void drawLines(Graphics g, String s, short[] t, int x, int y, int first, int count, int anchor, int step) {
        if (s == null) {
            return;
        }
        int n = t[0] - first;
        // A negative count draws every line from first to the end of the table.
        if (count >= 0 && count < n) {
            n = count;
        }
        if (n <= 0) {
            return;
        }
        int block = (n - 1) * step + getHeight();
        y -= (anchor & Graphics.VCENTER) != 0 ? block / 2 : (anchor & Graphics.BOTTOM) != 0 ? block : 0;
        // Only the horizontal anchor bits go to drawSubstring; the vertical ones were applied to
        // y, so each line is drawn from its top.
        int h = anchor & (Graphics.HCENTER | Graphics.RIGHT);
        int old = g.getColor();
        // Sets the Graphics font to the system font and leaves it set; only the colour is
        // restored.
        g.setFont(system);
        g.setColor(colour());
        for (int i = first; i < first + n; i++, y += step) {
            g.drawSubstring(s, t[1 + 2 * i], t[2 + 2 * i] - t[1 + 2 * i], x, y, Graphics.TOP | (h == 0 ? Graphics.LEFT : h));
        }
        g.setColor(old);
    }

    void setLineGap(int px) {
        lineGap = px;
    }

    int getHeight() {
        // For a font this is the system font height; for a sheet, the height of frame 0.
        return frameHeight(0, 0);
    }

    int getBase() {
        // Baseline offset from the top of a line; sheets have none and give 0.
        return system == null ? 0 : system.getBaselinePosition();
    }

    int glyphIndex(char ch) {
        // The character code is the frame number, as drawBox draws it.
        return ch;
    }
}
