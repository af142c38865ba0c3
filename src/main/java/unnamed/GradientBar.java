/*
 * Paints a rectangle as two stacked gradients of horizontal lines, each half with its own color
 * pair, under one stroke style. drawContent halves the height and calls drawGradient twice.
 * drawGradient derives the colored row range from startValue and endValue and keeps it in fields
 * that both halves share.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GradientBar extends Background {
    private int firstStartColor;
    private int firstEndColor;
    private int secondStartColor;
    private int secondEndColor;
    private int strokeStyle;
    private int startValue;
    private int endValue;
    private boolean percentMode;
    private int[] firstGradient;
    private int[] secondGradient;
    private int cachedHeight;
    private int startIndex;
    private int endIndex;

    public GradientBar(int firstStartColor, int firstEndColor, int secondStartColor, int secondEndColor, int strokeStyle, int startValue, int endValue, boolean percentMode) {
        this.firstStartColor = firstStartColor;
        this.firstEndColor = firstEndColor;
        this.secondStartColor = secondStartColor;
        this.secondEndColor = secondEndColor;
        this.strokeStyle = strokeStyle;
        this.startValue = startValue;
        this.endValue = endValue;
        this.percentMode = percentMode;
    }

    public void drawContent(int x, int y, int width, int height, Graphics graphics) {
        // The stroke style applies to every drawLine below, so it is reset to SOLID afterwards.
        graphics.setStrokeStyle(strokeStyle);
        drawGradient(firstGradient, x, y, width, height / 2, firstStartColor, firstEndColor, graphics);
        // Integer halving drops a row on odd heights: height 9 paints rows 0-3 and 4-7.
        drawGradient(secondGradient, x, y + height / 2, width, height / 2, secondStartColor, secondEndColor, graphics);
        graphics.setStrokeStyle(Graphics.SOLID);
    }

    // Rows in [startIndex, endIndex) take the interpolated colors; other rows use startColor.
    private void drawGradient(int[] gradient, int x, int y, int width, int height, int startColor, int endColor, Graphics graphics) {
        int rangeStart = startIndex;
        int rangeEnd = endIndex;
        if (gradient == null || cachedHeight != height) {
            int colorCount = height;
            if (startValue != endValue) {
                colorCount = endValue - startValue;
                // Example: height 50, startValue 20, endValue 80 gives rows 10 to 40 and 30
                // colors, so row i uses gradient[i - 10].
                if (percentMode) {
                    startIndex = startValue * height / 100;
                    endIndex = endValue * height / 100;
                    colorCount = endIndex - startIndex;
                } else {
                    startIndex = startValue;
                    endIndex = endValue;
                }
                rangeStart = startIndex;
                rangeEnd = endIndex;
            } else {
                // Equal values give a gradient whose color count equals the height.
                endIndex = height;
                rangeEnd = height;
            }
            gradient = ColorUtil.interpolateColors(startColor, endColor, colorCount);
            cachedHeight = height;
        }
        // Rows before the range use startColor, and rows past it keep the last interpolated color.
        graphics.setColor(startColor);
        for (int i = 0; i < height; i++) {
            if (i >= rangeStart && i < rangeEnd) {
                graphics.setColor(gradient[i - rangeStart]);
            }
            graphics.drawLine(x, y, x + width, y);
            y++;
        }
    }

    public GradientBar() {}
}
