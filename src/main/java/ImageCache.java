import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Terrain texture strips of the 3D ground by id and texture set, made once
 * and kept. The art is missing: texture t (0..5) is a 49x14 strip, the blend
 * strips 2t+6 and 2t+7 are 5x14, all in the flat colour of their terrain.
 */
final class ImageCache {

    // terrain code of each texture: fairway, rough, water, bunker, green, deep rough
    private static final int[] TERRAIN = {0, 1, 2, 3, 4, 6};

    private final Hashtable images = new Hashtable();

    Image getImage(int id, String set) {
        // The set name comes first in the key, so the same id in another texture set is a separate
        // image.
        String key = new StringBuffer().append(set).append(id).toString();
        Image image = (Image) images.get(key);
        if (image == null) {
            // Ids 0..5 are the textures; blend ids map back to theirs, e.g. id 9 gives (9 - 6) >>
            // 1 = 1, rough.
            int texture = id < 6 ? id : (id - 6) >> 1;
            image = Image.createImage(id < 6 ? 49 : 5, 14);
            Graphics g = image.getGraphics();
            g.setColor(GameState.mapPalette[TERRAIN[texture] << 1]);
            // Always fills 49 wide; a 5-wide blend image clips it.
            g.fillRect(0, 0, 49, 14);
            images.put(key, image);
        }
        return image;
    }
}
