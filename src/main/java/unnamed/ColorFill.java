/*
 * A colour in a style, as 0xAARRGGBB. Graphics.setColor ignores the alpha byte, so only painters
 * that blend, such as ColorUtil.drawLine, use it.
 */
package unnamed;

public class ColorFill {

    private final int color;

    /**
     * @param argb the colour
     * @param dynamic accepted for the shape of the style tables, which always pass false; the
     *        colour never changes after construction
     */
    public ColorFill(int argb, boolean dynamic) {
        this.color = argb;
    }

    public int getColor() {
        return color;
    }
}
