/*
 * Static drawing and image helpers: a narrow bevelled vertical scroll bar, and a cache of images
 * loaded from resources by name.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiUtil {

    /**
     * Nothing here removes entries, so every cached image stays referenced for as long as the
     * class is loaded.
     */
    private static Hashtable imageCache = new Hashtable();

    public static void drawScrollBar(Graphics graphics, int x, int y, int offset, int visible, int total) {
        // Nothing is drawn when all content fits, which also prevents the later division by total
        // - visible from dividing by zero.
        if (visible >= total)
            return;
        // Thumb length follows the visible share and its position follows the offset. For example,
        // visible 100 and total 400 give a 25-pixel thumb, and offset 150 of 300 places it at
        // (100-25)*150/300 = 37.
        int barHeight = visible * (visible) / total;
        int barOffset = (visible - barHeight) * offset / (total - visible);

        // Paint track
        graphics.setColor(0x404040);
        graphics.fillRect(x, y, 1, visible);
        graphics.setColor(0x363636);
        graphics.fillRect(x + 1, y, 1, visible);
        graphics.setColor(0x282828);
        graphics.fillRect(x + 2, y, 1, visible);
        graphics.setColor(0x777777);
        graphics.fillRect(x + 1, y + 3, 1, 1);
        graphics.fillRect(x + 1, y + visible - 4, 1, 1);
        graphics.setColor(0x656565);
        graphics.fillRect(x + 2, y + 2, 1, 1);
        graphics.fillRect(x + 2, y + visible - 3, 1, 1);
        graphics.setColor(0x484848);
        graphics.fillRect(x + 3, y + 3, 1, 1);
        graphics.fillRect(x + 3, y + visible - 4, 1, 1);

        // Paint scrollbar
        graphics.setColor(0xafafaf);
        graphics.fillRect(x, y + barOffset, 1, barHeight);
        graphics.setColor(0xafafaf);
        graphics.fillRect(x + 1, y + barOffset, 1, barHeight);
        graphics.setColor(0x636363);
        graphics.fillRect(x + 2, y + barOffset, 1, barHeight);
    }

    /**
     * Look in the cache for the given file and return it if found, otherwise
     * load it from the file system into the cache.
     * 
     * @param imgName
     *            the file for which the image is to be retrieved.
     *            
     * @return <code>javax.microedition.lcdui.Image</code> instance for the
     *         image file, or null if it cannot be loaded
     */
    public static Image getImage(String imgName) {
        try {
            // A failed load stores nothing, so the next call tries again; a successful load is
            // reused by name.
            if (!imageCache.containsKey(imgName)) {
                Image image = Image.createImage(imgName);
                imageCache.put(imgName, image);
            }

            return (Image) imageCache.get(imgName);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isBlank(String text) {
        // Null and whitespace-only strings both count as blank.
        return text == null || ("").equals(text.trim());
    }
}
