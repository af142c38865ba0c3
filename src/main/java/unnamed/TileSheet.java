/*
 * Loads one image holding a grid of equal tiles and draws a single tile by offsetting the whole
 * image and clipping to that tile's cell. The constructor derives the tile size from the image
 * size and grid counts. drawTile saves the clip, narrows it, draws, then restores it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileSheet {
    protected Image image;
    protected int tileHeight;
    protected int tileWidth;
    protected int columns;
    protected int rows;

    public TileSheet(String path, int rows, int columns) {
        try {
            image = Image.createImage(path);
            this.columns = columns;
            this.rows = rows;
            this.tileWidth = image.getWidth() / columns;
            // With rows 0 the tiles are square. A failed load leaves the image null and all sizes
            // 0.
            tileHeight = rows == 0 ? tileWidth : image.getHeight() / rows;
        } catch (Exception e) {
        }
    }

    public void drawTile(Graphics graphics, int index, int x, int y) {
        int clipHeight = graphics.getClipHeight();
        int clipWidth = graphics.getClipWidth();
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();

        // Shift the whole sheet so the wanted tile lands at (x, y), then clip to it.
        int tileY = y - tileHeight * (index / columns);
        int tileX = x - tileWidth * (index % columns);

        // clipRect intersects with the existing clip, so the tile never spills outside it.
        graphics.clipRect(x, y, tileWidth, tileHeight);
        try {
            graphics.drawImage(image, tileX, tileY, Graphics.LEFT | Graphics.TOP);
        } catch (Exception e) {
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public int getImageHeight() {
        return image.getHeight();
    }

    public int getImageWidth() {
        return image.getWidth();
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }
}
