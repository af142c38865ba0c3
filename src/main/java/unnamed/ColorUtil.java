/*
 * Static helpers for packed 0xAARRGGBB colors: linear gradients, RGB inversion, and line drawing
 * through Nokia's DirectGraphics with an ARGB color.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class ColorUtil {
    static int FULL_ALPHA = 0xFF;
    public static final int[] interpolateColors(int c1, int c2, int count) {
        int[] result = new int[count];
        fillGradient(c1, c2, result);
        return result;
    }
    /**
     * Interpolates each channel in 8.8 fixed point over count - 1 steps, so the last entry reaches
     * c2 or falls just short of it by truncation. For a blue channel from 0 to 255 with count 3,
     * the step is (255 << 8) / 2 = 32640, giving 0, 127 and 255. An empty array is left untouched,
     * and a single entry gets c1.
     */
    public static final void fillGradient(int c1, int c2, int[] result) {
        int count = result.length;
        if (count == 0) {
            return;
        }
        if (count == 1) {
            result[0] = c1;
            return;
        }
        int a1 = c1 >>>24, r1 = (c1 >>> 16) & 0xff, g1 = (c1 >>> 8) & 0xff, b1 = c1 & 0xff;
        int a2 = c2 >>>24, r2 = (c2 >>> 16) & 0xff, g2 = (c2 >>> 8) & 0xff, b2 = c2 & 0xff;
        int a_delta = ((a2 - a1) << 8) / (count - 1);
        int r_delta = ((r2 - r1) << 8) / (count - 1);
        int g_delta = ((g2 - g1) << 8) / (count - 1);
        int b_delta = ((b2 - b1) << 8) / (count - 1);
        int a = a1 << 8;
        int r = r1 << 8;
        int g = g1 << 8;
        int b = b1 << 8;
        result[0] = c1 = (a << 16) & 0xff000000 | (r << 8) & 0x00ff0000 | (g) & 0x0000ff00 | (b >>> 8);
        for (int i = 1; i < count; i++) {
            a += a_delta;
            r += r_delta;
            g += g_delta;
            b += b_delta;
            result[i] = (a << 16) & 0xff000000 | (r << 8) & 0x00ff0000 | (g) & 0x0000ff00 | (b >>> 8);
        }
    }
    /**
     * Alpha is kept; red, green and blue each become 255 minus their value.
     */
    public static int invertColor(final int argb) {
        return ((argb) & 0xff000000 |
                ((255 - ((argb & 0x00ff0000) >> 16)) << 16) |
                ((255 - ((argb & 0x0000ff00) >> 8)) << 8) |
                ((255 - (argb & 0x000000ff))));
    }
    public static byte[][] BLUR_KERNEL_3 = {
        {1, 2, 1},
        {2, 4, 2},
        {1, 2, 1}
    };
    public static byte[][] BLUR_KERNEL_5 = {
        {0, 1, 2, 1, 0},
        {1, 3, 5, 3, 1},
        {2, 5, 9, 5, 2},
        {1, 3, 5, 3, 1},
        {0, 1, 2, 1, 0}
    };
    /**
     * Draws a two-point polygon, which produces a line whose ARGB color, alpha included, is passed
     * with the call.
     */
    public static void drawLine(int color, int x1, int y1, int x2, int y2, Graphics g) {
        int xPoints[] = {x1,x2};
        int yPoints[] = {y1,y2};
        DirectUtils.getDirectGraphics(g).drawPolygon(xPoints, 0, yPoints, 0, 2, color);
    }
}
