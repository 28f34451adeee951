import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Terrain texture strips by id and texture set, made once and kept.
 */
final class ImageCache {

    private final Hashtable images = new Hashtable();

    Image getImage(int id, String set) {
        return null;
    }
}
