/*
 * Holds a single static root item and paints it over the whole screen, either at the origin or at
 * a stored offset when the scrolled flag is set; painting is skipped entirely while visible is
 * false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScreenManager {

    public static Item root;

    private static boolean visible = true;

    private static int offsetY;

    private static int offsetX;

    private static boolean scrolled;

    private ScreenManager() {
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void setRootHandler(CommandScreen handler) {
        ScreenManager.root.owner = handler;
    }

    public static void paint(Graphics gr, int w, int h) {
        if (!visible)
            return;

        if (scrolled) {
            root.paintAt(offsetX, offsetY, offsetX, h, gr);
            return;
        }

        root.paintAt(0, 0, 0, h, gr);
    }

    static {
        // The root is created when the class loads, so setRootHandler and paint can use it at any
        // time.
        root = new IconItem(null, null, StyleRegistry.screenInfo);
    }
}
