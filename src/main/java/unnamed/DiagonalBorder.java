/*
 * Paints a border as thickness one-pixel lines whose colour steps from startColor to endColor, one
 * colour per line from ColorUtil.interpolateColors. The style picks the sides: 0 draws right and
 * bottom, 1 right and top, 2 left and bottom, 3 left and top, 4 all four. For styles
 * 0 to 3 the constructor zeroes the insets of two sides, which moves the line coordinates on those
 * sides.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Border drawn with a colour gradient across its thickness.
 */
public class DiagonalBorder
extends BorderPainter
{
    /** Colors used in the border. */
    private int[] colors;
    /**
     * Values outside 0 to 4 keep all four insets and draw nothing.
     */
    private int style;
    private int thickness;
    
    public DiagonalBorder(int startColor, int endColor, 
                              int borderThickness, int direction, int style)
    {
        super(borderThickness, borderThickness,
              borderThickness, borderThickness);
        
        this.style = style;

        // paintBorder reads indices 0 to thickness - 1 of this array, so it must hold at least
        // borderThickness colours.
        this.colors = ColorUtil.interpolateColors(
                startColor, endColor, borderThickness);
        this.thickness = borderThickness;
        
        switch (style) {
        case 0:
            left = 0;
            top = 0;
            break;
        case 1:
            left = 0;
            bottom = 0;
            break;
        case 2:
            right = 0;
            top = 0;
            break;
        case 3:
            right = 0;
            bottom = 0;
            break;
        }
    }

    public void paintBorder(int x, int y, int width, int height, Graphics g)
    {   
        // Example: x=10, width=50, thickness 3, style 0 gives left=0 so x1=9, and right=3 so
        // x2=57; the right-side lines fall at x 57, 58 and 59, ending at x + width - 1.
        int x1 = x - 1 + this.left,
            y1 = y - 1 + this.top,
            x2 = x + width - this.right,
            y2 = y + height - this.bottom;

        // Draw border.
        for (int i = 0; i < thickness; ++i) {
            // Line i uses colors[i], and in styles 0 to 3 each later line shifts one pixel along
            // both axes, so the ends of the border slant.
            int color = colors[i];
            
            switch (style) {
            case 0:
                // Right side.
                ColorUtil.drawLine(color, 
                                   x2 + i, y1 + i, 
                                   x2 + i, y2 + i,
                                   g);
                // Bottom side.
                ColorUtil.drawLine(color,
                                   x1 + i, y2 + i, 
                                   x2 + i, y2 + i,
                                   g);
                break;
            case 1:
                // Right side.
                ColorUtil.drawLine(color, 
                                   x2 + i, y1 - i, 
                                   x2 + i, y2 - i,
                                   g);
                // Top side.
                ColorUtil.drawLine(color,
                                   x1 + i, y1 - i, 
                                   x2 + i, y1 - i,
                                   g);
                break;
            case 2:
                // Left side.
                ColorUtil.drawLine(color, 
                                   x1 - i, y1 + i, 
                                   x1 - i, y2 + i,
                                   g);
                // Bottom side.
                ColorUtil.drawLine(color,
                                   x1 - i, y2 + i, 
                                   x2 - i, y2 + i,
                                   g);
                break;
            case 3:
                // Left side.
                ColorUtil.drawLine(color, 
                                   x1 - i, y1 - i, 
                                   x1 - i, y2 - i,
                                   g);
                // Top side.
                ColorUtil.drawLine(color,
                                   x1 - i, y1 - i, 
                                   x2 - i, y1 - i,
                                   g);
                break;
            // The left, bottom and top lines start one pixel past their corner and end i pixels
            // sooner for each later line, which bevels the corners.
            case 4:
                // Left side.
                ColorUtil.drawLine(color, 
                                   x1 - i, y1 + 1 + i, 
                                   x1 - i, y2 - i,
                                   g);
                // Right side.
                ColorUtil.drawLine(color, 
                                   x2 + i, y1 + 1 + i, 
                                   x2 + i, y2 - i,
                                   g);
                // Bottom side.
                ColorUtil.drawLine(color,
                                   x1 + 1 + i, y2 + i, 
                                   x2 - i, y2 + i,
                                   g);
                // Top side.
                ColorUtil.drawLine(color,
                                   x1 + 1 + i, y1 - i, 
                                   x2 - i, y1 - i,
                                   g);
                break;
            }
        }
    }

    public DiagonalBorder()
    {
    }
}
