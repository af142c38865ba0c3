/*
 * Draws one rectangular region of a larger image by clipping to the region and shifting the whole
 * image, so the region lands at the requested point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ClippedImage {

    /** The image displayed. */
    private Image image;

    /** The offset of the visible part within the image. */
    private int offsetX, offsetY;

    /** The size of the visible part of the image. */
    public int width, height;

    /**
     * Create a clipped image object with the given dimensions.
     *
     * @param offsetX horizontal position of the clipping rectangle
     * @param offsetY vertical position of the clipping rectangle
     * @param width of the clipping rectangle
     * @param height of the clipping rectangle
     */
    public ClippedImage(Image image, int offsetX, int offsetY, int width,
            int height) {
        this.image = image;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
    }

    /**
     * Draw this image on the given graphics context.
     *
     * @param g graphics context to paint on
     * @param x horizontal position to paint at
     * @param y vertical position to paint at
     */
    public final void draw(Graphics g, int x, int y) {
        drawAligned(g, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draw this image on the given graphics context.
     *
     * @param g graphics context to paint on
     * @param x horizontal position to paint at
     * @param y vertical position to paint at
     * @param alignment of the image to paint
     */
    private void drawAligned(Graphics g, int x, int y, int alignment) {
        // The caller's clip is saved and restored at the end, so drawing never narrows the clip
        // for later painting.
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();

        int clipLeft = x;
        int clipTop = y;

        // With bottom or right alignment, the clip rectangle moves up or left by the region's size
        // to sit where an anchored region would.
        if((alignment & Graphics.BOTTOM) != 0) {
            clipTop -= height;
        }
        if((alignment & Graphics.RIGHT) != 0) {
            clipLeft -= width;
        }

        g.clipRect(clipLeft, clipTop, width, height);
        // The shift makes the pixel at offsetX, offsetY land at x, y when top-left alignment is
        // used. For example, offset 16 with x 100 draws the image at 84, and only the strip from
        // 100 to 100+width shows.
        g.drawImage(image, x - offsetX, y - offsetY, alignment);
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
