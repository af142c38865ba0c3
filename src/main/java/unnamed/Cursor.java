/*
 * Border that outlines the box with thickness one-colour rounded rectangles drawn inwards from its
 * edge, the frame around a focused input field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Cursor extends BorderPainter {

    private final int color;
    private final int thickness;
    private final int arcWidth;
    private final int arcHeight;

    public Cursor(int color, int thickness, int arcWidth, int arcHeight) {
        super(thickness, thickness, thickness, thickness);
        this.color = color;
        this.thickness = thickness;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
    }

    public void paintBorder(int x, int y, int width, int height, Graphics g) {
        g.setColor(color);
        for (int i = 0; i < thickness; i++) {
            g.drawRoundRect(x + i, y + i, width - 1 - (i << 1), height - 1 - (i << 1), arcWidth, arcHeight);
        }
    }
}
