/*
 * An empty Canvas, built only to read the screen size before the DisplayCanvas exists.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class MeasureCanvas extends Canvas {
    protected void paint(Graphics g) {
    }
}
