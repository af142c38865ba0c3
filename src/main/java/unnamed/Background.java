/*
 * Base for drawable widgets: paint does nothing unless a subclass makes isVisible return true, and
 * repaints go either through a parent item or by marking the whole view dirty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Background
{
  public int thickness = 0;

  public void paint(CommandScreen screen, Item parent, long delta, BoundsTracker dirty) {
    if (isVisible())
      paintWithin(dirty, screen, parent, 0, 0, 0, 0);
  }

  /**
   * Without a parent the full view rectangle is added to the dirty tracker; otherwise the parent
   * repaints at its own position shifted by the given offsets plus one.
   */
  protected void paintWithin(BoundsTracker dirty, CommandScreen view, Item parent, int x, int parentX, int y, int parentY)
  {
    if (parent != null)
      parent.markDirty(dirty, x, y, parent.x - x + parentX + 1, parent.y - y + parentY + 1);
    else
      dirty.include(0, 0, view.getWidth(), view.getHeight());
  }

  public boolean isVisible() {
    return false;
  }

  public abstract void drawContent(int x, int y, int width, int height, Graphics gfx);

  public void onShow()
  {
  }

  public void onHide()
  {
  }

  public void onRelease() {
  }
}
