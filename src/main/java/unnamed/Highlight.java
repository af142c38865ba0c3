/*
 * Border that outlines the box with thickness one-colour rectangles drawn inwards from its edge,
 * the outline of a focused item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Highlight extends BorderPainter {

    private final int color;
    private final int thickness;

    public Highlight(int color, int thickness) {
        super(thickness, thickness, thickness, thickness);
        this.color = color;
        this.thickness = thickness;
    }

    public void paintBorder(int x, int y, int width, int height, Graphics g) {
        g.setColor(color);
        // drawRect covers width plus one pixels, so ring i spans x + i to x + width - 1 - i.
        for (int i = 0; i < thickness; i++) {
            g.drawRect(x + i, y + i, width - 1 - (i << 1), height - 1 - (i << 1));
        }
    }
}
