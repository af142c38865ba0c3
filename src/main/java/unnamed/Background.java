/*
 * Base for drawable widgets: paint does nothing unless a subclass makes isVisible return true, and
 * repaints go either through a parent item or by marking the whole view dirty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Background
{
  public int state = 0;

  public void paint(CommandScreen b, Item parent, long delta, BoundsTracker dirty) {
    if (isVisible())
      paintWithin(dirty, b, parent, 0, 0, 0, 0);
  }

  /**
   * Without a parent the full view rectangle is added to the dirty tracker; otherwise the parent
   * repaints at its own position shifted by the given offsets plus one.
   */
  protected void paintWithin(BoundsTracker public_dirty, CommandScreen view, Item parent, int dim1, int parentX, int dim2, int parentY)
  {
    if (parent != null)
      parent.markDirty(public_dirty, dim1, dim2, parent.x - dim1 + parentX + 1, parent.y - dim2 + parentY + 1);
    else
      public_dirty.include(0, 0, view.getWidth(), view.getHeight());
  }

  public boolean isVisible() {
    return false;
  }

  public abstract void drawContent(int x, int y, int total_dim1, int total_dim2, Graphics gfx);

  public void onShow()
  {
  }

  public void onHide()
  {
  }

  public void onRelease() {
  }
}
