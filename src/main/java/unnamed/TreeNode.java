/*
 * One group of the contact tree: the group header with the group's rows (a ContainerPanel)
 * indented below it. The header shows an arrow from the buddylist style, key 254 while expanded
 * and key 255 while collapsed; a collapsed node shows only its header. The node passes the focus
 * on to either the header or one of the rows: DOWN on the header enters the rows, UP from the
 * first row goes back to the header, and other keys reach the focused row. FIRE on the header
 * expands or collapses the node (LEFT and RIGHT are left to the tabs), and a row that
 * takes the focus expands it. Every focus change inside the node is reported to the tree's ContactsBase through
 * onItemChanged. Nodes nest: the "Chat nhóm" node holds one node per group chat.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TreeNode extends Item {
    /** How far the rows are indented under the header, in pixels. */
    private static final int INDENT = 8;

    /** The group header. */
    Item header;
    /** The rows of the group: contacts, or the nodes of nested groups. */
    ContainerPanel rows;
    private boolean expanded = true;

    /**
     * Puts header into a new node, with no rows yet. The caller puts the node where the header
     * was.
     */
    public TreeNode(Item header) {
        super(null, 0, 3, StyleRegistry.buddyList);
        this.header = header;
        header.container = this;
        this.rows = new ContainerPanel(null, false, StyleRegistry.defaultStyle, -1) {
            protected void onItemChanged(Item newItem, Item oldItem, Style focusStyle) {
                rowFocused(newItem, oldItem);
            }
        };
        this.rows.container = this;
        updateArrow();
    }

    public String toString() {
        return String.valueOf(((TextItem) this.header).text);
    }

    /** Shows or hides the rows; the focus of a row that gets hidden goes to the header. */
    void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }
        if (!expanded && this.rows.focused) {
            focusHeader(0);
        }
        this.expanded = expanded;
        updateArrow();
        invalidateSize();
    }

    private void updateArrow() {
        if (this.header instanceof IconItem) {
            String path = StyleRegistry.buddyList.getString(this.expanded ? 254 : 255);
            ((IconItem) this.header).setIcon(path == null ? null : UiUtil.getImage(path));
        }
    }

    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        this.header.bounded(availWidth, availWidth, availHeight);
        this.header.x = 0;
        this.header.y = 0;
        int w = this.header.width;
        int h = this.header.height;
        if (this.expanded) {
            this.rows.bounded(availWidth - INDENT, availWidth - INDENT, availHeight);
            this.rows.x = INDENT;
            this.rows.y = h;
            w = Math.max(w, INDENT + this.rows.width);
            h += this.rows.height;
        }
        contentWidth = w;
        contentHeight = h;
    }

    protected void paint(int x, int y, int left, int right, Graphics g) {
        this.header.paintAt(x, y, left, right, g);
        if (this.expanded) {
            this.rows.paintAt(x + INDENT, y + this.rows.y, x + INDENT, right, g);
        }
    }

    /**
     * Taking the focus focuses the header, or the last row when the focus comes up from below
     * into an expanded node. The node's own style does not change.
     */
    protected Style takeFocus(Style focusStyle, int direction) {
        focused = true;
        if (direction != Canvas.UP || !this.expanded || !focusRow(true)) {
            focusHeader(direction);
        }
        return this.style;
    }

    protected void removeFocus(Style original) {
        focused = false;
        if (this.header.focused) {
            this.header.removeFocus(this.header.previousStyle);
        }
        if (this.rows.focused) {
            this.rows.removeFocus(null);
        }
        repaint();
    }

    private void focusHeader(int direction) {
        Item old = this.rows.focused ? this.rows.focusedItem : null;
        if (this.rows.focused) {
            this.rows.removeFocus(null);
        }
        if (!this.header.focused) {
            this.header.takeFocus(null, direction);
        }
        report(this.header, old);
    }

    /**
     * Moves the focus from the header into the rows: to the first row that takes keys, or the
     * last one when last is set. False when no row takes keys.
     */
    private boolean focusRow(boolean last) {
        Item row = null;
        for (int i = 0; i < this.rows.size(); i++) {
            Item item = this.rows.getItem(i);
            if (item.actionMode != 0) {
                row = item;
                if (!last) {
                    break;
                }
            }
        }
        if (row == null) {
            return false;
        }
        this.rows.focusedItem = null;
        this.rows.focusIndex = -1;
        this.rows.focusItem(row, last ? Canvas.UP : Canvas.DOWN);
        return true;
    }

    /**
     * The rows focused newItem: the node expands, and if the node has the focus, the focus leaves
     * the header for that row.
     */
    private void rowFocused(Item newItem, Item oldItem) {
        if (newItem == null) {
            return;
        }
        setExpanded(true);
        if (!focused) {
            return;
        }
        if (!this.rows.focused) {
            if (this.header.focused) {
                this.header.removeFocus(this.header.previousStyle);
            }
            // Focuses the focused row again, which calls back here with the rows focused.
            this.rows.takeFocus(this.rows.style, 0);
            return;
        }
        report(newItem, oldItem);
    }

    /** Tells the tree that the focus moved inside this node. */
    private void report(Item newItem, Item oldItem) {
        Item item = container;
        while (item != null && !(item instanceof ContactsBase)) {
            item = item.container;
        }
        if (item != null) {
            ((ContactsBase) item).onItemChanged(newItem, oldItem, null);
        }
        repaint();
    }

    /** The row that has the focus inside this node: the header or the deepest focused row. */
    Item getFocusedRow() {
        if (this.rows.focused && this.rows.focusedItem != null) {
            Item row = this.rows.focusedItem;
            return row instanceof TreeNode ? ((TreeNode) row).getFocusedRow() : row;
        }
        return this.header;
    }

    /** True for key codes that type a digit, which go to the filter rather than the tree. */
    private static boolean isDigit(int keyCode) {
        return keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9;
    }

    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        if (this.rows.focused) {
            if (this.rows.handleKeyPressed(keyCode, gameAction)) {
                return true;
            }
            if (isDigit(keyCode)) {
                return false;
            }
            if (gameAction == Canvas.UP) {
                focusHeader(Canvas.UP);
                return true;
            }
            return false;
        }
        if (this.header.handleKeyPressed(keyCode, gameAction)) {
            return true;
        }
        if (isDigit(keyCode)) {
            return false;
        }
        if (gameAction == Canvas.DOWN) {
            return this.expanded && focusRow(false);
        }
        if (gameAction == Canvas.FIRE) {
            setExpanded(!this.expanded);
            return true;
        }
        return false;
    }

    protected boolean handleKeyReleased(int keyCode, int gameAction) {
        if (this.rows.focused) {
            return this.rows.handleKeyReleased(keyCode, gameAction);
        }
        return this.header.handleKeyReleased(keyCode, gameAction);
    }

    /** Held UP and DOWN keep moving; a held select key does not toggle again. */
    protected boolean handleKeyRepeated(int keyCode, int gameAction) {
        if (isDigit(keyCode)) {
            return false;
        }
        if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
            return handleKeyPressed(keyCode, gameAction);
        }
        return gameAction == Canvas.FIRE;
    }

    /** A tap on the header toggles the node; a tap below it goes to the row there. */
    protected boolean handlePointer(int x, int y) {
        int rowY = y - contentY;
        if (rowY < this.header.height) {
            if (!this.header.focused) {
                focusHeader(0);
            }
            setExpanded(!this.expanded);
            return true;
        }
        if (this.expanded) {
            return this.rows.handlePointer(x - contentX - INDENT, rowY - this.rows.y);
        }
        return false;
    }

    /** Offers the command to the focused row. */
    public boolean handleCommand(CommandItem command) {
        if (this.rows.focused) {
            return this.rows.handleCommand(command);
        }
        return this.header.handleCommand(command);
    }

    protected void onShow() {
        super.onShow();
        this.header.onShow();
        this.rows.onShow();
    }

    protected void onHide() {
        super.onHide();
        this.header.onHide();
        this.rows.onHide();
    }

    public void update(long time, BoundsTracker region) {
        super.update(time, region);
        this.header.update(time, region);
        this.rows.update(time, region);
    }
}
