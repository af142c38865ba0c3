/*
 * ChatScreen's list of ChatBubbles: a ContainerPanel no taller than the given height that scrolls
 * its items. addItem gives a bubble the panel's width before the bubble lays out its text, and
 * scrollToEnd, which the last bubble calls when its text grew, lays that bubble out again and
 * brings its end into view at the next layout.
 */
package unnamed;

public class ScrollPanel extends ContainerPanel {

    private final int panelWidth;
    /** Set by scrollToEnd until the next layout has scrolled to the end. */
    private boolean scrollPending;

    public ScrollPanel(int width, int height) {
        super(null, true, null, height);
        panelWidth = width;
    }

    /**
     * A Widget (a ChatBubble) keeps its own width and wraps its text to it, so it gets the
     * panel's width here.
     */
    public void addItem(Item item) {
        if (item instanceof Widget) {
            ((Widget) item).width = panelWidth;
        }
        super.addItem(item);
    }

    public void scrollToEnd() {
        scrollPending = true;
        ((Item) items.get(items.size() - 1)).invalidateSize();
    }

    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        super.layout(firstLineWidth, availWidth, availHeight);
        if (scrollPending) {
            scrollPending = false;
            setOffset(Integer.MAX_VALUE);
        }
    }
}
