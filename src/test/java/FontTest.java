/*
 * Checks Font against the packaged sheets on the phone set up once by Phone.install: line wrapping
 * and measuring, vertical centring of drawn text, and frame sizes, offsets and durations read from
 * the sheet data.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class FontTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.install();
    }

    @Test
    public void wrapBreaksLongTextIntoLinesNoWiderThanAskedAndAtNewlines() {
        Font font = new Font("fontSmall");
        String s = "The quick brown fox jumps over the lazy dog and keeps running far across the green";
        // wrap returns the shared Font.lines table: the line count in slot 0, then a start and an
        // end index into the string for each line.
        short[] table = font.wrap(s, 100, 0);
        assertTrue(table[0] >= 3);
        assertTrue(table == Font.lines);
        for (int i = 0; i < table[0]; i++) {
            String line = s.substring(table[1 + 2 * i], table[2 + 2 * i]);
            font.measure(line);
            assertTrue(line, Font.textWidth <= 100 && Font.textWidth > 0);
        }

        // A newline always breaks, even when the text fits the width: two lines, and twice the
        // font height.
        assertEquals(2, font.wrap("Par\n4", 200, 0)[0]);
        font.measure("Par\n4");
        assertEquals(2 * font.getHeight(), Font.measuredHeight);
    }

    @Test
    public void vcenterCentresTextVertically() {
        Font font = new Font("statusFont");
        Image image = Image.createImage(240, 40);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 40);
        font.drawString(g, "HOLE", 120, 20, Graphics.HCENTER | Graphics.VCENTER);

        int[] rgb = new int[240 * 40];
        // Rows holding any non-black pixel give the ink's top and bottom row; i / 240 is the row
        // of pixel i.
        image.getRGB(rgb, 0, 240, 0, 0, 240, 40);
        int top = 40;
        int bottom = -1;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) != 0) {
                top = Math.min(top, i / 240);
                bottom = Math.max(bottom, i / 240);
            }
        }
        assertTrue(bottom >= 0);
        // the text box (ink plus the font's leading) straddles the middle line
        int box = font.getHeight();
        assertTrue(top >= 20 - box / 2 && bottom < 20 + box / 2);
        assertTrue(top < 20 && bottom > 20);
    }

    @Test
    public void sheetsHaveTheFrameSizesAndSequencesOfTheData() {
        Font buttons = new Font("buttonSprites");
        assertEquals(130, buttons.frameWidth(1));
        assertEquals(30, buttons.frameHeight(1));
        // A frame index past the sheet's frames gives width 0.
        assertEquals(0, buttons.frameWidth(99));

        Font bar = new Font("sprites15");
        assertEquals(160, bar.frameWidth(1));
        assertEquals(0, bar.frameTop(0, 0));

        Font golfer = new Font("golfer");
        int n = golfer.getFrameCount(0);
        int ticks = 0;
        for (int i = 0; i < n; i++) {
            ticks += golfer.getFrameDuration(0, i);
        }
        assertTrue(n >= 8);
        // The golfer's sequence 0 has at least 8 frames whose durations add up to 30 ticks, with
        // the first frame's top 80 pixels above the anchor.
        assertEquals(30, ticks);
        assertEquals(-80, golfer.frameTop(0, 0));

        Font wind = new Font("wind");
        assertEquals(1, wind.getFrameCount(7));
        // The wind sheet's sequence 7 has one frame and sequence 8 has none.
        assertEquals(0, wind.getFrameCount(8));
    }
}
