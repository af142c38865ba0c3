/*
 * Base of the two contact trees shown as tabs of MainChatScreen: the roster (ContactStore) and the
 * friend panel (FriendPanel). Its items are the groups: a group header (GroupHeaderItem) is
 * first added bare, and becomes a TreeNode, in the same place, when the group gets its first row
 * through attach. Focus changes anywhere in the tree arrive at onItemChanged, which keeps the
 * focused row in view and tells the main screen when a group header is focused, so the menu fits
 * a group; rows that are contacts tell it themselves.
 */
package unnamed;

import mim.MIMMidlet;

public abstract class ContactsBase extends ContainerPanel {

    public ContactsBase(String title, Style style) {
        super(title, true, style, -1);
    }

    /** Removes every group. */
    public void clear() {
        clearItems();
    }

    /** Adds a bare group header, or any item, at the end. */
    public void append(Item item) {
        addItem(item);
    }

    /**
     * Puts the group header into a TreeNode that takes the header's place; a header already in a
     * node is left as it is.
     */
    void addGroupNode(GroupHeaderItem group) {
        if (group.container instanceof TreeNode) {
            return;
        }
        ContainerPanel panel = (ContainerPanel) group.container;
        int index = panel == null ? -1 : panel.indexOfItem(group);
        if (index >= 0) {
            panel.removeItem(index);
        }
        TreeNode node = new TreeNode(group);
        if (index >= 0) {
            panel.insert(index, node);
        }
    }

    /** Adds the row to the group, making the group a TreeNode first if it is not one yet. */
    void attach(GroupHeaderItem group, Item row) {
        addGroupNode(group);
        ((TreeNode) group.container).rows.addItem(row);
    }

    /** Expands or collapses every group, nested ones included. */
    void setExpanded(boolean expanded) {
        setExpanded(this, expanded);
    }

    private static void setExpanded(ContainerPanel panel, boolean expanded) {
        for (int i = 0; i < panel.size(); i++) {
            Item item = panel.getItem(i);
            if (item instanceof TreeNode) {
                setExpanded(((TreeNode) item).rows, expanded);
                ((TreeNode) item).setExpanded(expanded);
            }
        }
    }

    /**
     * Puts the groups in order: "Đang chat" first, then "Chat nhóm", then the others by name,
     * ignoring case, as findGroupIndex in ContactStore places new groups. The focus stays on the
     * same group.
     */
    void sortGroups() {
        for (int i = 1; i < items.size(); i++) {
            Item item = (Item) items.get(i);
            int j = i;
            while (j > 0 && compareGroups((Item) items.get(j - 1), item) > 0) {
                items.set(j, items.get(j - 1));
                j--;
            }
            items.set(j, item);
        }
        if (focusedItem != null) {
            focusIndex = items.indexOf(focusedItem);
        }
        invalidateSize();
    }

    private static int compareGroups(Item a, Item b) {
        String nameA = groupName(a);
        String nameB = groupName(b);
        int rank = groupRank(nameA) - groupRank(nameB);
        return rank != 0 ? rank : nameA.toLowerCase().compareTo(nameB.toLowerCase());
    }

    private static String groupName(Item item) {
        if (item instanceof TreeNode) {
            item = ((TreeNode) item).header;
        }
        return item instanceof GroupHeaderItem ? ((GroupHeaderItem) item).name : "";
    }

    private static int groupRank(String name) {
        if (name.startsWith("Đang chat")) {
            return 0;
        }
        return name.startsWith("Chat nhóm") ? 1 : 2;
    }

    /**
     * The focus moved to newItem: a row of the tree or, from this panel itself, a TreeNode. A
     * focused group header updates the main screen's menu, and the focused row is scrolled into
     * view.
     */
    protected void onItemChanged(Item newItem, Item oldItem, Style focusStyle) {
        super.onItemChanged(newItem, oldItem, focusStyle);
        if (newItem instanceof GroupHeaderItem && MIMMidlet.mainScreen != null) {
            MIMMidlet.mainScreen.setSelectedItem(newItem);
        }
        showFocusedRow();
    }

    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        super.layout(firstLineWidth, availWidth, availHeight);
        showFocusedRow();
    }

    /**
     * Scrolls so that the focused row, which may lie deep inside a tall group, is in view; the
     * panel itself only knows the position of the group.
     */
    private void showFocusedRow() {
        if (focusedItem == null || !layoutValid) {
            return;
        }
        Item row = focusedItem instanceof TreeNode ? ((TreeNode) focusedItem).getFocusedRow() : focusedItem;
        int top = row.y;
        for (Item item = row.container; item != null && item != this; item = item.container) {
            top += item.contentY + item.y;
        }
        int offset = -getScrollPosition();
        if (top + row.height - offset > contentHeight) {
            offset = top + row.height - contentHeight;
        }
        if (top < offset) {
            offset = top;
        }
        if (offset != -getScrollPosition()) {
            scrollTo(-offset, false);
        }
    }
}
