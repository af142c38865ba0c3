/*
 * An item that holds other items in a column, one below the other (each aligned by its layout
 * bits), and keeps one of them
 * focused. UP and DOWN first go to the focused item and then move the focus to the previous or
 * next item that reacts to keys; a free-standing panel (on no screen) wraps around at the ends
 * while wrapsFocus is set. Other keys,
 * pointer releases and commands go to the focused item. A panel whose content is taller than
 * maxHeight shows only that much and scrolls so that the focused item stays in view. A focus
 * change asked for before the first layout is kept in pendingIndex and applied by that layout.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ContainerPanel extends Item {

    protected ObjectList items = new ObjectList();
    /** Index of the focused item, -1 while none. */
    protected int focusIndex = -1;
    protected Item focusedItem;
    /** When set, the first item that reacts to keys takes the focus on show. */
    protected boolean focusFirst;
    /** Makes the next bounded lay the panel out again. */
    protected boolean needsRelayout;
    /** Item to focus once the panel has been laid out, -1 while none. */
    protected int pendingIndex = -1;
    /** True while pendingIndex waits to be focused. */
    protected boolean pendingSelection;
    /** When set, UP and DOWN are used even where the focus cannot move. */
    protected boolean capturesKeys;
    /** When set, the focus of a panel on no screen wraps from the last item to the first and back. */
    protected boolean wrapsFocus = true;
    /** True while one of the items reacts to keys. */
    protected boolean focusable;
    /** Focus and scroll to restore; TabbedForm clears them. */
    protected Item savedFocus;
    protected int[] savedBounds;
    /** How far the items are scrolled up, in pixels, when the content is taller than maxHeight. */
    private int scrollOffset;

    public ContainerPanel(boolean focusFirst) {
        this(null, focusFirst, null, -1);
    }

    public ContainerPanel(boolean focusFirst, Style style) {
        this(null, focusFirst, style, -1);
    }

    /**
     * @param height the most height the items may take before they scroll; -1 for no limit
     */
    public ContainerPanel(String label, boolean focusFirst, Style style, int height) {
        super(label, 0, 3, style);
        this.focusFirst = focusFirst;
        if (height > 0) {
            maxHeight = height;
        }
    }

    protected String getTypeName() {
        return "container";
    }

    public int size() {
        return items.size();
    }

    /** The same as size. */
    public int getCount() {
        return items.size();
    }

    /** The same as size. */
    public int getItemCount() {
        return items.size();
    }

    /** The item at index, or null when there is none. */
    public Item getItem(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return (Item) items.get(index);
    }

    public Item[] getItems() {
        Item[] result = new Item[items.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Item) items.get(i);
        }
        return result;
    }

    public int indexOfItem(Item item) {
        return items.indexOf(item);
    }

    /** True if item is one of this panel's items. */
    public boolean containsItem(Item item) {
        return items.indexOf(item) >= 0;
    }

    public void addItem(Item item) {
        insert(items.size(), item);
    }

    /** The same as addItem. */
    public void add(Item item) {
        addItem(item);
    }

    /** The same as addItem. */
    public void appendChild(Item item) {
        addItem(item);
    }

    /** The same as addItem. */
    public void addChild(Item item) {
        addItem(item);
    }

    /** Adds a text item showing text in the style. */
    public void addLabel(String text, Style style) {
        addItem(new TextItem(null, text, style));
    }

    public void insert(int index, Item item) {
        item.container = this;
        items.insert(index, item);
        if (focusIndex >= index && focusedItem != null) {
            focusIndex++;
        }
        if (item.actionMode != 0) {
            focusable = true;
        }
        if (shown) {
            item.onShow();
        }
        invalidateSize();
    }

    /** Removes item; false if it is not one of this panel's items. */
    public boolean removeItem(Item item) {
        int index = items.indexOf(item);
        if (index < 0) {
            return false;
        }
        removeItem(index);
        return true;
    }

    public void removeItem(int index) {
        Item item = (Item) items.get(index);
        if (item == focusedItem) {
            item.removeFocus(item.previousStyle);
            focusedItem = null;
            focusIndex = -1;
        } else if (focusIndex > index) {
            focusIndex--;
        }
        items.removeAt(index);
        // The item keeps its container field, so code that took it out can still see where
        // it was.
        if (shown) {
            item.onHide();
        }
        focusable = false;
        for (int i = 0; i < items.size(); i++) {
            if (((Item) items.get(i)).actionMode != 0) {
                focusable = true;
            }
        }
        invalidateSize();
    }

    /** The same as removeItem(int). */
    public void removeItemAt(int index) {
        removeItem(index);
    }

    /** The same as removeItem(int). */
    public void removeAt(int index) {
        removeItem(index);
    }

    /** Removes every item. */
    public void clearItems() {
        while (items.size() > 0) {
            removeItem(items.size() - 1);
        }
        scrollOffset = 0;
    }

    /** Path of an image a child's style names; the panel takes it as it is. */
    public String resolveImagePath(String path, Item child) {
        return path;
    }

    /** A child changed its size on its own: the panel is laid out again. */
    public void layoutChild(int x, int y, int offset, int width, int height) {
        invalidateSize();
    }

    /** A child closed its pop-up: the panel is laid out again with the child in view. */
    public void releaseChild(Item child) {
        needsRelayout = true;
        if (child == focusedItem) {
            pendingIndex = focusIndex;
            pendingSelection = true;
        }
        invalidateSize();
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    public Item getFocusedItem() {
        return focusedItem;
    }

    /** True while an item has the focus. */
    public boolean hasFocusedItem() {
        return focusedItem != null;
    }

    /**
     * Focuses the item at index, or takes the focus away for -1. Before the first layout the
     * index is kept and focused by that layout.
     */
    public void setFocusIndex(int index) {
        if (index < 0 || index >= items.size()) {
            focusItem(null, 0);
            return;
        }
        if (!layoutValid) {
            pendingIndex = index;
            pendingSelection = true;
        }
        focusItem((Item) items.get(index), 0);
    }

    /** The same as setFocusIndex. */
    public void selectIndex(int index) {
        setFocusIndex(index);
    }

    /** The same as setFocusIndex. */
    public void setSelectedIndex(int index) {
        setFocusIndex(index);
    }

    /** The same as setFocusIndex. */
    public void moveFocusTo(int index) {
        setFocusIndex(index);
    }

    /** Focuses item, found at index, coming from direction. */
    public void selectAt(int index, Item item, int direction) {
        if (index >= 0 && index < items.size() && items.get(index) == item) {
            if (item == focusedItem && !item.focused) {
                focusedItem = null; // the remembered row that lost its focus is focused as a new one
            }
            focusItem(item, direction);
        }
    }

    /** Focuses pendingIndex now, if a focus change waits. */
    public void applyPendingSelection() {
        if (pendingIndex >= 0 && pendingIndex < items.size()) {
            focusItem((Item) items.get(pendingIndex), 0);
        }
        pendingIndex = -1;
        pendingSelection = false;
    }

    /**
     * Moves the focus to item (null takes it away): the old item gets its style back, the new
     * one takes its focus style and is scrolled into view.
     */
    public void focusItem(Item item, int direction) {
        Item old = focusedItem;
        // The focused item is focused again only if it lost the focus with the panel.
        if (item == old && (item == null || item.focused || !(focused || container == null))) {
            return;
        }
        int index = item == null ? -1 : items.indexOf(item);
        if (item != null && index < 0) {
            return;
        }
        if (old != null && old != item) {
            old.removeFocus(old.previousStyle);
        }
        focusedItem = item;
        focusIndex = index;
        Style focusStyle = null;
        if (item != null) {
            item.previousStyle = item.style != null ? item.style : StyleRegistry.defaultStyle;
            focusStyle = item.focusedStyle != null ? item.focusedStyle : StyleRegistry.focusedForm;
            if (focused || container == null) {
                item.takeFocus(focusStyle, direction);
            }
            scrollToItem(item);
        }
        onItemChanged(item, old, focusStyle);
        repaint();
    }

    /** Called after the focus moved from oldItem to newItem with focusStyle. */
    protected void onItemChanged(Item newItem, Item oldItem, Style focusStyle) {
    }

    /** Scroll position: how far the items are scrolled up, negated. */
    public int getScrollPosition() {
        return -scrollOffset;
    }

    /** Scrolls to a position that getScrollPosition returned. */
    public void scrollTo(int position, boolean smooth) {
        scrollOffset = Math.max(0, -position);
        clampScroll();
        repaint();
    }

    /** Limits the height the items may take before they scroll. */
    public void setClipHeight(int height) {
        if (height != maxHeight) {
            maxHeight = height;
            invalidateSize();
        }
    }

    /** Sets how far the items are scrolled up. */
    public void setOffset(int offset) {
        scrollOffset = offset;
        clampScroll();
    }

    private int fullHeight;

    private void clampScroll() {
        int view = contentHeight;
        if (scrollOffset > fullHeight - view) {
            scrollOffset = fullHeight - view;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    private void scrollToItem(Item item) {
        if (maxHeight <= 0 || !layoutValid) {
            return;
        }
        if (item.y + item.height - scrollOffset > contentHeight) {
            scrollOffset = item.y + item.height - contentHeight;
        }
        if (item.y < scrollOffset) {
            scrollOffset = item.y;
        }
        clampScroll();
    }

    public void bounded(int firstLineWidth, int availWidth, int availHeight) {
        if (needsRelayout) {
            needsRelayout = false;
            layoutValid = false;
        }
        super.bounded(firstLineWidth, availWidth, availHeight);
    }

    /** Lays the items out in a column as wide as the available width. */
    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        // A waiting focus change comes first, since the focus style changes the item's size.
        if (pendingSelection) {
            applyPendingSelection();
        }
        int top = 0;
        int widest = 0;
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.get(i);
            item.bounded(availWidth, availWidth, availHeight);
            // Centred and right-aligned items share out the room left of them.
            int align = item.getLayout() & 3;
            if (align == Item.LAYOUT_CENTER) {
                item.x = Math.max(0, (availWidth - item.width) / 2);
            } else if (align == Item.LAYOUT_RIGHT) {
                item.x = Math.max(0, availWidth - item.width);
            } else {
                item.x = 0;
            }
            item.y = top;
            top += item.height;
            if (i < items.size() - 1) {
                top += verticalGap;
            }
            widest = Math.max(widest, item.width);
        }
        fullHeight = top;
        contentWidth = Math.max(widest, availWidth);
        contentHeight = top;
        if (maxHeight > 0 && contentHeight > maxHeight) {
            contentHeight = maxHeight;
        }
        layoutValid = true;
        if (focusedItem != null) {
            scrollToItem(focusedItem);
        }
        clampScroll();
    }

    /** Draws the items that lie in view. */
    protected void paint(int x, int y, int left, int right, Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        if (fullHeight > contentHeight) {
            g.clipRect(x, y, right - x, contentHeight);
        }
        int top = y - scrollOffset;
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.get(i);
            int itemY = top + item.y;
            if (itemY + item.height < clipY || itemY > clipY + clipHeight) {
                continue;
            }
            item.paintAt(x + item.x, itemY, left, right, g);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Gives the key to the focused item; UP and DOWN then move the focus to the previous or next
     * item that reacts to keys.
     */
    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        if (focusedItem != null && focusedItem.handleKeyPressed(keyCode, gameAction)) {
            return true;
        }
        if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
            return moveSelection(-1) || capturesKeys;
        }
        if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
            return moveSelection(1) || capturesKeys;
        }
        return false;
    }

    protected boolean handleKeyReleased(int keyCode, int gameAction) {
        return focusedItem != null && focusedItem.handleKeyReleased(keyCode, gameAction);
    }

    protected boolean handleKeyRepeated(int keyCode, int gameAction) {
        if (focusedItem != null && focusedItem.handleKeyRepeated(keyCode, gameAction)) {
            return true;
        }
        return handleKeyPressed(keyCode, gameAction);
    }

    /**
     * Moves the focus step items on, skipping items that do not react to keys. Without such an
     * item in that direction, a scrolled panel scrolls instead.
     */
    public boolean moveSelection(int step) {
        int count = items.size();
        int index = focusIndex;
        for (int n = 0; n < count; n++) {
            index += step;
            if (index < 0 || index >= count) {
                // Only a panel on no screen and in no container wraps: a screen scrolls its panel
                // with the key instead, and a nested panel leaves it to its container.
                if (!wrapsFocus || getScreen() != null) {
                    break;
                }
                index = index < 0 ? count - 1 : 0;
            }
            if (index == focusIndex) {
                break;
            }
            if (((Item) items.get(index)).actionMode != 0) {
                focusItem((Item) items.get(index), step < 0 ? Canvas.UP : Canvas.DOWN);
                return true;
            }
        }
        if (fullHeight > contentHeight) {
            int old = scrollOffset;
            scrollOffset += step * Math.max(1, contentHeight / 3);
            clampScroll();
            repaint();
            return scrollOffset != old;
        }
        return false;
    }

    /**
     * A pointer release at x, y relative to the panel: the item there takes the focus and gets
     * the release.
     */
    protected boolean handlePointer(int x, int y) {
        int itemsX = x - contentX;
        int itemsY = y - contentY + scrollOffset;
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.get(i);
            if (itemsY >= item.y && itemsY < item.y + item.height) {
                if (item.actionMode != 0) {
                    focusItem(item, 0);
                }
                item.handlePointer(itemsX - item.x, itemsY - item.y);
                return true;
            }
        }
        return false;
    }

    /** Offers the command to the focused item, then to the panel's own commands. */
    public boolean handleCommand(CommandItem command) {
        if (focusedItem != null && focusedItem.handleCommand(command)) {
            return true;
        }
        return super.handleCommand(command);
    }

    /** Taking the focus passes it on to the focused item, or the first one that reacts to keys. */
    protected Style takeFocus(Style focusStyle, int direction) {
        Style old = super.takeFocus(focusStyle, direction);
        Item item = focusedItem;
        if (item == null) {
            for (int i = 0; i < items.size() && item == null; i++) {
                if (((Item) items.get(i)).actionMode != 0) {
                    item = (Item) items.get(i);
                }
            }
        }
        if (item != null) {
            focusedItem = null;
            focusItem(item, direction);
        }
        return old;
    }

    protected void removeFocus(Style original) {
        if (focusedItem != null) {
            focusedItem.removeFocus(focusedItem.previousStyle);
        }
        super.removeFocus(original);
    }

    protected void onShow() {
        super.onShow();
        for (int i = 0; i < items.size(); i++) {
            ((Item) items.get(i)).onShow();
        }
        if (focusFirst && focusedItem == null) {
            moveSelection(1);
        }
    }

    protected void onHide() {
        super.onHide();
        for (int i = 0; i < items.size(); i++) {
            ((Item) items.get(i)).onHide();
        }
    }

    public void update(long time, BoundsTracker region) {
        super.update(time, region);
        for (int i = 0; i < items.size(); i++) {
            ((Item) items.get(i)).update(time, region);
        }
    }
}
