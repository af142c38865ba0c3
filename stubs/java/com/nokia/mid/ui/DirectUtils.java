/*
 * Stand-in for Nokia's device API com.nokia.mid.ui.DirectUtils (Nokia UI API), which MicroEmulator
 * does not provide. It has only the member the program calls and draws through the plain MIDP
 * Graphics it is given.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    /**
     * Returns a DirectGraphics that draws on g. MIDP Graphics has no alpha, so a translucent
     * colour is mixed with white in proportion to its alpha, which matches the light backgrounds
     * it is drawn on; a fully transparent colour draws nothing.
     */
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
                int alpha = argbColor >>> 24;
                if (alpha == 0 || nPoints == 0) {
                    return;
                }
                int r = 255 - ((255 - ((argbColor >> 16) & 0xFF)) * alpha / 255);
                int gr = 255 - ((255 - ((argbColor >> 8) & 0xFF)) * alpha / 255);
                int b = 255 - ((255 - (argbColor & 0xFF)) * alpha / 255);
                g.setColor(r, gr, b);
                // The outline is closed: the last point joins the first. With two points this is
                // one line drawn twice.
                for (int i = 0; i < nPoints; i++) {
                    int j = (i + 1) % nPoints;
                    g.drawLine(xPoints[xOffset + i], yPoints[yOffset + i], xPoints[xOffset + j], yPoints[yOffset + j]);
                }
            }
        };
    }
}
