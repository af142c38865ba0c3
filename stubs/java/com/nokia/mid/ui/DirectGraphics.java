/*
 * Stand-in for Nokia's device API com.nokia.mid.ui.DirectGraphics (Nokia UI API), which
 * MicroEmulator does not provide. It has only the member the program calls; DirectUtils supplies
 * the implementation.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

    /**
     * Draws the closed outline through nPoints points, read from xPoints and yPoints starting at
     * the given offsets, in an 0xAARRGGBB colour.
     */
    void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
