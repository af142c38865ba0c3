/*
 * Abstract base for a drawable piece tied to an owner Item. init stores the owner and size, then
 * calls the subclass layout. Focus and blur set the focused flag and reload the style, and update
 * feeds the owner's bounds into a BoundsTracker while the piece is visible. The paint helpers hand
 * drawing to the widget or border painter they are given.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ChatItem {
  protected int x;
  protected int y;
  protected int width;
  protected int height;
  protected int offsetX;
  protected int offsetY;
  protected int layoutBits;
  protected boolean centered;
  protected boolean rightAligned;
  protected transient Item item;
  protected boolean focused;
  
  /**
   * Owner and size are stored before layout runs, so the subclass layout can read them; item must
   * be set before loadStyle or applyStyle(style, false) dereference it.
   */
  protected void init(Item owner, int layoutMode, int width, int height) {
    this.item = owner;
    this.width = width;
    this.height = height;
    layout(owner, layoutMode, width, height);
  }
  
  protected abstract void layout(Item owner, int layoutMode, int width, int height);
  
  public void applyFocusStyle(Style style, int direction) {
    this.focused = true;
    if (style != null)
      loadStyle(style); 
  }
  
  protected void applyBlurStyle(Style style) {
    this.focused = false;
    if (style != null)
      loadStyle(style); 
  }
  
  /**
   * Copies the owner's offsets when an owner exists, then passes true so applyStyle does not copy
   * them again. Layout bits: both low bits set (CENTER, 3 or 7) means centered, bit 2 alone (RIGHT,
   * 2 or 6) means right-aligned, and 1 (LEFT) gives neither.
   */
  protected void loadStyle(Style style) {
    if (this.item != null) {
      this.offsetY = this.item.offsetY;
      this.offsetX = this.item.offsetX;
    } 
    this.layoutBits = style.layout;
    if ((this.layoutBits & 0x3) == 3) {
      this.centered = true;
      this.rightAligned = false;
    } else {
      this.centered = false;
      if ((this.layoutBits & 0x2) == 2) {
        this.rightAligned = true;
      } else {
        this.rightAligned = false;
      } 
    } 
    applyStyle(style, true);
  }
  
  protected void applyStyle(Style style, boolean offsetsLoaded) {
    // When the caller has not loaded the offsets, item must be non-null here or this throws.
    if (!offsetsLoaded) {
      this.offsetY = this.item.offsetY;
      this.offsetX = this.item.offsetX;
    } 
  }
  
  public void update(long time, BoundsTracker tracker) {
    // isVisible returns false in this class, so update adds nothing to the tracker unless a
    // subclass overrides it.
    if (isVisible())
      updateBounds(this.item, tracker); 
  }
  
  protected void updateBounds(Item owner, BoundsTracker tracker) {
    tracker.include(owner.getX(), owner.getY(), owner.width, owner.height);
  }
  
  public boolean isVisible() {
    return false;
  }
  
  public void onShow() {}
  
  public void onHide() {}
  
  protected CommandScreen getScreen() {
    return this.item.getScreen();
  }
  
  public boolean handleInput(int keyCode, int action) {
    return false;
  }
  
  public void paintWidget(Background widget, int x, int y, int w, int h, Graphics g) {
    widget.drawContent(x, y, w, h, g);
  }
  
  public void paintBorderStyle(BorderPainter painter, int x, int y, int w, int h, Graphics g) {
    painter.paintBorder(x, y, w, h, g);
  }
}
