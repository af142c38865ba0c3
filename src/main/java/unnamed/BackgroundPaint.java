/*
 * Background that fills the whole box with one solid colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BackgroundPaint extends Background {

    private final ColorFill fill;

    public BackgroundPaint(ColorFill fill) {
        this.fill = fill;
    }

    public void drawContent(int x, int y, int width, int height, Graphics gfx) {
        gfx.setColor(fill.getColor());
        gfx.fillRect(x, y, width, height);
    }
}
