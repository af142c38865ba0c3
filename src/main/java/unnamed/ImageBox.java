/*
 * Paints an optional background fill and one image inside a box, placing the image by an anchor
 * mask plus offsets resolved against the box size. The image is fetched lazily through the style
 * registry on the first paint after construction or after onShow, which drops it so that it is
 * fetched again. A failed load leaves only the background.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageBox extends Background {

    private Image image;
    private int bgColor,  align;
    private boolean loaded,  centered;
    private Dimension offsetX,  offsetY;
    private String imageUrl;

    /**
     * Create new image item with given parameters
     * @param bgColor Background color in 0xrrggbb, or -1 for none
     * @param imageUrl URL of the image that will be loaded through the registry
     * @param align Anchor bit mask as in Graphics: HCENTER(1) VCENTER(2) RIGHT(8) BOTTOM(32)
     * @param offsetX Content offset from left edge
     * @param offsetY Content offset from top edge
     */
    public ImageBox(int bgColor, String imageUrl, int align, int offsetX,
            int offsetY) {
        this(bgColor, imageUrl, align, new Dimension(offsetX), new Dimension(
                offsetY));
    }

    /**
     * Create new image item with given parameters
     * @param bgColor Background color in 0xrrggbb, or -1 for none
     * @param imageUrl URL of the image that will be loaded through the registry
     * @param align Anchor bit mask as in Graphics: HCENTER(1) VCENTER(2) RIGHT(8) BOTTOM(32)
     * @param offsetX Content offset from left edge
     * @param offsetY Content offset from top edge
     */
    public ImageBox(int bgColor, String imageUrl, int align,
            Dimension offsetX, Dimension offsetY) {
        super();
        this.bgColor = bgColor;
        this.imageUrl = imageUrl;
        this.align = align;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // centered is true only for exactly HCENTER+VCENTER; every other mask goes through the
        // per-axis branches in drawContent.
        this.centered = (align == Graphics.HCENTER + Graphics.VCENTER);
        // With no URL there is nothing to fetch, so the box counts as loaded from the start.
        this.loaded = (imageUrl == null);
    }

    /**
     * Draw inner content with given parameters
     * @param x Coordinate of the left edge
     * @param y Coordinate of the top edge
     * @param boxWidth Maximum width of the box
     * @param boxHeight Maximum height of the box
     * @param g The graphics target to paint the content
     */
    public void drawContent(int x, int y, int boxWidth, int boxHeight, Graphics g) {
        if (!loaded) {
            try {
                image = StyleRegistry.loadImage(imageUrl, this, false);
            } catch (IOException e) {
            }
            // loaded is set even when loading threw, so a failing URL is tried once per onShow
            // rather than on every paint.
            loaded = true;
        }
        if (bgColor != -1) {
            g.setColor(bgColor);
            g.fillRect(x, y, boxWidth, boxHeight);
        }
        // Offsets are resolved against the box's own width and height and are added before the
        // anchor shift below.
        x += offsetX.resolve(boxWidth);
        y += offsetY.resolve(boxHeight);
        if (image != null) {
            if (centered) {
                x += boxWidth / 2;
                y += boxHeight / 2;
                g.drawImage(image, x, y, Graphics.HCENTER + Graphics.VCENTER);
            } else {
                // The anchor point moves to the matching edge or midpoint so that drawImage with
                // the same mask lands inside the box. For example, RIGHT|BOTTOM in a 100x40 box at
                // (0,0) with zero offsets puts the image's bottom-right corner at (100,40).
                // HCENTER takes precedence over RIGHT, and VCENTER over BOTTOM.
                if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
                    x += boxWidth / 2;
                } else if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
                    x += boxWidth;
                }
                if ((align & Graphics.VCENTER) == Graphics.VCENTER) {
                    y += boxHeight / 2;
                } else if ((align & Graphics.BOTTOM) == Graphics.BOTTOM) {
                    y += boxHeight;
                }
                g.drawImage(image, x, y, align);
            }
        }
    }

    public void onShow() {
        if (imageUrl != null) {
            loaded = false;
            image = null;
        }
    }

    /**
     * Create empty image item
     */
    public ImageBox() {
        super();
    }
}
