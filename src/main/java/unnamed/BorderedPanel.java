/*
 * Paints a filled rectangle with a border whose thickness is kept in the inherited thickness field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BorderedPanel extends Background
{
    private int fillColor;

    private ColorFill fillSource;
    private int borderColor;
    private ColorFill borderSource;
    private boolean resolved;

    public BorderedPanel(ColorFill color, ColorFill border, int thickness)
    {
        this.fillSource = color;
        this.borderSource = border;
        this.thickness = thickness;
        this.resolved = false;
    }

    public void drawContent(int x, int y, int width, int height, Graphics gfx)
    {
        // The colours are read from their sources once, on the first draw, and the sources are
        // then dropped.
        if (!this.resolved)
        {
            this.fillColor = this.fillSource.getColor();
            this.borderColor = this.borderSource.getColor();

            this.resolved = true;

            this.fillSource = null;
            this.borderSource = null;
        }

        gfx.setColor(this.fillColor);
        gfx.fillRect(x, y, width, height);
        // drawRect covers width plus one pixels, so both sizes shrink by one to keep the outline
        // inside the filled area.
        width--;
        height--;

        gfx.setColor(this.borderColor);

        gfx.drawRect(x, y, width, height);

        // Each extra ring is inset by i on every side; a thickness of 3 draws the outer rectangle
        // and then the insets 2 and 1.
        for (int i = this.thickness - 1; i > 0; i--)
        {
            gfx.drawRect(x + i, y + i, width - (i << 1), height - (i << 1));
        }
    }

    public BorderedPanel()
    {}
}
