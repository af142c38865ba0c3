/*
 * The emoticon sheet, one shared instance: /emoticons.png holds 20 equal tiles in 4 rows of 5
 * columns. texts lists the typed codes and codes, at the same index, the tile each one shows; the
 * first 20 entries are the picker's grid in order, so tile i is texts[i], and a few capital-letter
 * spellings follow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Emoticons extends TileSheet {

    public static final String[] texts = {
        ":)", ":d", "l-)", ":o", ":p", "b-)", "$-)", ":s", ":\">", ":(",
        ":'(", "o:-)", ":-&", "@-)", ":x", ">:)", "<:-p", ":-/", "i-)", "x(",
        ":D", "L-)", ":O", ":P", "B-)", ":S", "O:-)", ":X", "<:-P", "I-)", "X("
    };

    public static final int[] codes = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
        10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
        1, 2, 3, 4, 5, 7, 11, 14, 16, 18, 19
    };

    private static Emoticons instance;

    private Emoticons() {
        super("/emoticons.png", 4, 5);
    }

    public static Emoticons getInstance() {
        if (instance == null) {
            instance = new Emoticons();
        }
        return instance;
    }

    /** Width of one emoticon. */
    public int getWidth() {
        return tileWidth;
    }

    /** Height of one emoticon. */
    public int getHeight() {
        return tileHeight;
    }

    /** Width of the whole sheet. */
    public int getSheetWidth() {
        return getImageWidth();
    }

    /** Height of the whole sheet. */
    public int getSheetHeight() {
        return getImageHeight();
    }

    /** Draws the tile a parsed code refers to, top-left at (x, y). */
    public void drawEmoticon(Graphics g, int code, int x, int y) {
        drawTile(g, code, x, y);
    }

    /** Draws the tile at a grid index of the picker, top-left at (x, y). */
    public void drawSmiley(Graphics g, int index, int x, int y) {
        drawTile(g, index, x, y);
    }
}
