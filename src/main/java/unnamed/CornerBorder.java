/*
 * Draws one-pixel lines in a single colour along the bottom and right of a rectangle, each
 * starting offset pixels in from the top-left corner, and adds inner parallel lines when right
 * exceeds 1. The constructor gives the right and bottom sides the thickness argument.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the bottom and right edges of a rectangle.
 */
public class CornerBorder
extends BorderPainter
{
    private int color;
    private int offset;
    
    public CornerBorder(int color, int thickness, int offset)
    {
        super(0, thickness, 0, thickness);
        this.color = color;
        this.offset = offset;
    }

    /**
     * Paints the bottom and right edges.
     */
    public void paintBorder(int x, int y, int width, int height, Graphics g)
    {
        g.setColor(color);
        
        int bottomY = y + height;
        int rightX = x + width;
        // Example: x=10, width=20, offset=2 gives a bottom line from x 12 to 30 on row y + height.
        int startX = x + offset;
        int startY = y + offset;
        g.drawLine(startX, bottomY, rightX, bottomY);
        g.drawLine(rightX, startY, rightX, bottomY);
        if (right > 1) {
            for (int i = right - 1; i > 0; --i) {
                g.drawLine(startX, bottomY - i, rightX, bottomY - i);
                g.drawLine(rightX - i, startY, rightX - i, bottomY);
            }
        }
    }

    public CornerBorder()
    {
    }
}
