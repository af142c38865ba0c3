/*
 * Grows a bounding rectangle that covers every rectangle passed to include. reset empties it
 * again. While it is empty the getters return 0 instead of the sentinel extremes.
 */
package unnamed;

public class BoundsTracker {

    private int minX = Integer.MAX_VALUE;
    private int minY = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE;
    private int maxY = Integer.MIN_VALUE;
    private boolean hasPoints;

    public void reset() {
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        maxY = Integer.MIN_VALUE;
        hasPoints = false;
    }

    public void include(int left, int top, int width, int height) {
        if (left < minX) minX = left;
        if (top < minY) minY = top;
        // Right and bottom edges are exclusive: include(10, 20, 30, 5) gives maxX 40 and maxY 25,
        // so getWidth is 30.
        if (left + width > maxX) maxX = left + width;
        if (top + height > maxY) maxY = top + height;
        hasPoints = true;
    }

    public boolean hasPoints() {
        return hasPoints;
    }

    public int getMinX() {
        // Integer.MAX_VALUE is left only when nothing has been included, so an empty tracker
        // reports 0.
        return minX == Integer.MAX_VALUE ? 0 : minX;
    }

    public int getMinY() {
        return minY == Integer.MAX_VALUE ? 0 : minY;
    }

    public int getWidth() {
        return maxX == Integer.MIN_VALUE ? 0 : maxX - minX;
    }

    public int getHeight() {
        return maxY == Integer.MIN_VALUE ? 0 : maxY - minY;
    }
}
