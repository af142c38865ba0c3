/*
 * Base for custom items that keep their own position and size. Layout is given the stored height
 * and width as the preferred size, items are not selectable by default, and subclasses supply
 * focus handling.
 */
package unnamed;

public abstract class Widget extends CustomItem {

    protected int x;
    protected int y;
    protected int height;
    protected int width;

    public boolean isSelectable(int i) {
        return false;
    }

    protected abstract void setFocused(boolean focused);


    public Widget(Style style) {
        super("", style);

    }

    public Widget(int x, int y, int width, int height, Style style) {
        super("", style);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    protected int getPreferredHeight(int i) {
        return height;
    }

    protected int getPreferredWidth(int i) {
        return width;
    }
}
