/*
 * Background that fills a rounded rectangle and outlines it with a rounded border whose thickness
 * is kept in the inherited thickness field, like BorderedPanel with round corners.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Border extends Background {

    private final int fillColor;
    private final int arcWidth;
    private final int arcHeight;
    private final int borderColor;

    /**
     * @param fillColor colour inside the border, 0xRRGGBB
     * @param arcWidth horizontal diameter of the corner arcs
     * @param arcHeight vertical diameter of the corner arcs
     * @param borderColor colour of the outline
     * @param thickness number of outline rings, drawn inwards
     */
    public Border(int fillColor, int arcWidth, int arcHeight, int borderColor, int thickness) {
        this.fillColor = fillColor;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
        this.borderColor = borderColor;
        this.thickness = thickness;
    }

    public void drawContent(int x, int y, int width, int height, Graphics gfx) {
        gfx.setColor(fillColor);
        gfx.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        // drawRoundRect covers width plus one pixels, so the outline shrinks by one to stay inside
        // the filled area; ring i is inset by i on every side.
        gfx.setColor(borderColor);
        for (int i = 0; i < this.thickness; i++) {
            gfx.drawRoundRect(x + i, y + i, width - 1 - (i << 1), height - 1 - (i << 1), arcWidth, arcHeight);
        }
    }
}
