/*
 * One group of the contact tree: the group header (child) with the group's rows (subNode)
 * indented below it. The header shows an arrow from the buddylist style, key 254 while expanded
 * and key 255 while collapsed; a collapsed node shows only its header. The node passes the focus
 * on to either the header or one row of subNode: DOWN on the header enters the rows, UP from the
 * first row goes back to the header, and other keys reach the focused row. FIRE on the header
 * expands or collapses the node (LEFT and RIGHT are left to the tabs), and a row of subNode that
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
    Item child;
    /** The rows of the group: contacts, or the nodes of nested groups. */
    ContainerPanel subNode;
    private boolean expanded = true;

    /**
     * Puts header into a new node, with no rows yet. The caller puts the node where the header
     * was.
     */
    public TreeNode(Item header) {
        super(null, 0, 3, StyleRegistry.buddyList);
        this.child = header;
        header.container = this;
        this.subNode = new ContainerPanel(null, false, StyleRegistry.defaultStyle, -1) {
            protected void onItemChanged(Item newItem, Item oldItem, Style focusStyle) {
                rowFocused(newItem, oldItem);
            }
        };
        this.subNode.container = this;
        updateArrow();
    }

    public String toString() {
        return String.valueOf(((TextItem) this.child).text);
    }

    /** Shows or hides the rows; the focus of a row that gets hidden goes to the header. */
    void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }
        if (!expanded && this.subNode.focused) {
            focusHeader(0);
        }
        this.expanded = expanded;
        updateArrow();
        invalidateSize();
    }

    private void updateArrow() {
        if (this.child instanceof IconItem) {
            String path = StyleRegistry.buddyList.getString(this.expanded ? 254 : 255);
            ((IconItem) this.child).setIcon(path == null ? null : UiUtil.getImage(path));
        }
    }

    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        this.child.bounded(availWidth, availWidth, availHeight);
        this.child.x = 0;
        this.child.y = 0;
        int w = this.child.width;
        int h = this.child.height;
        if (this.expanded) {
            this.subNode.bounded(availWidth - INDENT, availWidth - INDENT, availHeight);
            this.subNode.x = INDENT;
            this.subNode.y = h;
            w = Math.max(w, INDENT + this.subNode.width);
            h += this.subNode.height;
        }
        contentWidth = w;
        contentHeight = h;
    }

    protected void paint(int x, int y, int left, int right, Graphics g) {
        this.child.paintAt(x, y, left, right, g);
        if (this.expanded) {
            this.subNode.paintAt(x + INDENT, y + this.subNode.y, x + INDENT, right, g);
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
        if (this.child.focused) {
            this.child.removeFocus(this.child.previousStyle);
        }
        if (this.subNode.focused) {
            this.subNode.removeFocus(null);
        }
        repaint();
    }

    private void focusHeader(int direction) {
        Item old = this.subNode.focused ? this.subNode.focusedItem : null;
        if (this.subNode.focused) {
            this.subNode.removeFocus(null);
        }
        if (!this.child.focused) {
            this.child.takeFocus(null, direction);
        }
        report(this.child, old);
    }

    /**
     * Moves the focus from the header into the rows: to the first row that takes keys, or the
     * last one when last is set. False when no row takes keys.
     */
    private boolean focusRow(boolean last) {
        Item row = null;
        for (int i = 0; i < this.subNode.size(); i++) {
            Item item = this.subNode.getItem(i);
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
        this.subNode.focusedItem = null;
        this.subNode.focusIndex = -1;
        this.subNode.focusItem(row, last ? Canvas.UP : Canvas.DOWN);
        return true;
    }

    /**
     * subNode focused newItem: the node expands, and if the node has the focus, the focus leaves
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
        if (!this.subNode.focused) {
            if (this.child.focused) {
                this.child.removeFocus(this.child.previousStyle);
            }
            // Focuses subNode's focused item again, which calls back here with subNode focused.
            this.subNode.takeFocus(this.subNode.style, 0);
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
        if (this.subNode.focused && this.subNode.focusedItem != null) {
            Item row = this.subNode.focusedItem;
            return row instanceof TreeNode ? ((TreeNode) row).getFocusedRow() : row;
        }
        return this.child;
    }

    /** True for key codes that type a digit, which go to the filter rather than the tree. */
    private static boolean isDigit(int keyCode) {
        return keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9;
    }

    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        if (this.subNode.focused) {
            if (this.subNode.handleKeyPressed(keyCode, gameAction)) {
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
        if (this.child.handleKeyPressed(keyCode, gameAction)) {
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
        if (this.subNode.focused) {
            return this.subNode.handleKeyReleased(keyCode, gameAction);
        }
        return this.child.handleKeyReleased(keyCode, gameAction);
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
        if (rowY < this.child.height) {
            if (!this.child.focused) {
                focusHeader(0);
            }
            setExpanded(!this.expanded);
            return true;
        }
        if (this.expanded) {
            return this.subNode.handlePointer(x - contentX - INDENT, rowY - this.subNode.y);
        }
        return false;
    }

    /** Offers the command to the focused row. */
    public boolean handleCommand(CommandItem command) {
        if (this.subNode.focused) {
            return this.subNode.handleCommand(command);
        }
        return this.child.handleCommand(command);
    }

    protected void onShow() {
        super.onShow();
        this.child.onShow();
        this.subNode.onShow();
    }

    protected void onHide() {
        super.onHide();
        this.child.onHide();
        this.subNode.onHide();
    }

    public void update(long time, BoundsTracker region) {
        super.update(time, region);
        this.child.update(time, region);
        this.subNode.update(time, region);
    }
}
