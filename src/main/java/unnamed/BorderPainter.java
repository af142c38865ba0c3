/*
 * Base for painters that keep a thickness for each side and draw a border around a given
 * rectangle. Subclasses supply paintBorder and opt into background painting by overriding
 * hasBackground, since by default it is false and paintBackground does nothing. reset and release
 * are empty hooks for subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base class for border painters.
 * Holds border thickness.
 */
public abstract class BorderPainter
{
    /** Border thickness on each side. */
    protected int top;
    protected int bottom;
    protected int left;
    protected int right;
    
    /**
     * Arguments run left, right, top, bottom, unlike the order in which the fields are declared.
     */
    public BorderPainter(int left, int right, int top, int bottom)
    {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
    
    /** Paint the border of a container with size (x, y, width, height).
     */
    public abstract void paintBorder(int x, int y, int width, int height,
                                     Graphics g);
    
    /**
     * Paints the background if {@link #hasBackground()} returns true.
     * 
     * @param screen        Parent view.
     * @param item          Current item, may be null.
     * @param deltaTime     Unused here.
     * @param dirty         Tracker that collects the area to repaint.
     */
    public void paintBackground(CommandScreen screen, Item item,
                                long deltaTime, BoundsTracker dirty)
    {
        // With an item it paints at that item's own position; without one it marks the whole
        // area reported by screen.
        if (hasBackground()) {
            if (item != null) {
                item.markDirty(dirty, 
                             0, 0, 
                             item.x, item.y);
            } else {
                // no item, repaint the whole screen
                dirty.include(0, 0, screen.getWidth(), screen.getHeight());
            }
        }
    }
    
    public boolean hasBackground()
    {
        return false;
    }
    
    public void reset()
    {
    }
    
    public void release()
    {
    }

    public BorderPainter()
    {
    }
}
