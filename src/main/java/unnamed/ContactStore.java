/*
 * Keeps the contact tree. Contacts and group headers live both in the visible container hierarchy
 * and in the entries table: contacts are keyed by full JID, groups by name plus ">gr", and the
 * shared group-chat header by "group_chat". placeContact decides which group a contact belongs to
 * and creates that group on demand, while detachItem and updateGroupCounts take a contact out and
 * fix the counts shown in header labels. Presence updates, filtering and visibility toggling all
 * move contacts between shown and hidden through the active flag, and afterwards sortGroups and
 * updateSelection tidy the view.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import mim.MIMMidlet;

public class ContactStore extends ContactsBase {
    /**
     * Header of the group holding contacts whose chatting flag is set; it is null until first needed
     * and again after clear.
     */
    private GroupHeaderItem chattingGroup;
    /**
     * Mixes ContactItem and GroupHeaderItem values, so every scan of it checks the type.
     */
    private Hashtable entries;

    public ContactStore(Style style) {
        super(null, style);
        this.entries = new Hashtable();
        this.chattingGroup = null;
    }

    public ContactStore() {
        this(null);
    }

    public void clear() {
        // Clears the view and the table together and forgets chattingGroup, so the next chatting
        // contact recreates it.
        super.clear();
        this.entries.clear();
        this.chattingGroup = null;
    }

    private ContactItem findContactInGroup(GroupHeaderItem group, String bareJid) {
        // Expects the group to be attached under a TreeNode; every child is cast to ContactItem
        // and the first with the same bare JID is returned.
        Item[] items = ((TreeNode) group.container).rows.getItems();
        for (int i = 0; i < items.length; i++) {
            if (((ContactItem) items[i]).jid.getBareJid().equals(bareJid))
                return (ContactItem) items[i];
        }
        return null;
    }

    private void placeContact(ContactItem contactItem) {
        // Chatting contacts always go to the chatting group, which is created on demand and added as
        // a top-level group; findGroupIndex puts its name at index 0.
        if (contactItem.chatting) {
            this.chattingGroup = (GroupHeaderItem) this.entries.get("Đang chat>gr");
            if (this.chattingGroup == null) {
                this.chattingGroup = new GroupHeaderItem("Đang chat", null);
                addGroup(this.chattingGroup, false);
            }
            attach(this.chattingGroup, contactItem);
        } else {
            // Group rooms and contacts with origin 2 put a newly created group under the
            // group-chat header instead of at the top level.
            boolean inGroupChat = contactItem.room || contactItem.origin == 2;
            GroupHeaderItem group = (GroupHeaderItem) this.entries.get(new StringBuffer().append(contactItem.groupName).append(">gr").toString());
            if (group == null) {
                group = new GroupHeaderItem(contactItem.groupName, null);
                addGroup(group, inGroupChat);
            } else if ("Người lạ".equals(group.name)) {
                ContactItem stranger = findContactInGroup(group, contactItem.jid.getBareJid());
                if (stranger != null)
                    removeContact(stranger);
            }
            attach(group, contactItem);
        }
        refreshLayout();
    }

    public void addContact(ContactItem contactItem) {
        String id = contactItem.jid.getBareJid();
        // Contacts whose bare JID is already present, and contacts with a blank display name, are
        // ignored without notice. A matching Buddy is removed from the main screen's friend panel first, so
        // one contact is not shown in both lists.
        if (findContactByJid(id) != null || UiUtil.isBlank(contactItem.displayName))
            return;
        if (MIMMidlet.mainScreen.friendsPanel != null) {
            Buddy buddy = MIMMidlet.mainScreen.friendsPanel.findContact(id);
            if (buddy != null)
                MIMMidlet.mainScreen.friendsPanel.removeContact(buddy);
        }
        // The table key is the full JID from getJid, while the duplicate check above compared only
        // the bare JID.
        id = contactItem.getJid();
        if (UiUtil.isBlank(contactItem.groupName))
            contactItem.groupName = "Tổng hợp";
        placeContact(contactItem);
        this.entries.put(id, contactItem);
    }

    /**
     * Marks a room or occupant row as left (presence 5) and returns it, for a kick or leaveRoom;
     * addContact then keeps the row, since its bare JID is already present.
     */
    static ContactItem asRemoved(ContactItem contactItem) {
        contactItem.setPresence(5);
        return contactItem;
    }

    public void addGroup(GroupHeaderItem group, boolean inGroupChat) {
        // Top-level groups are inserted at their alphabetical position or appended. Group-chat
        // groups are nested under one shared header, which is created at index 0 on first use.
        if (!inGroupChat) {
            int index = findGroupIndex(group.name);
            if (index >= 0) {
                insert(index, group);
            } else {
                append(group);
            }
        } else {
            GroupHeaderItem chatHeader;
            if (this.entries.containsKey("group_chat")) {
                chatHeader = (GroupHeaderItem) this.entries.get("group_chat");
            } else {
                chatHeader = new GroupHeaderItem("Chat nhóm", null);
                insert(0, chatHeader);
                this.entries.put("group_chat", chatHeader);
            }
            group.groupChatMember = true;
            attach(chatHeader, group);
        }
        // Every group is registered under its name plus ">gr", which is how placeContact finds it
        // again.
        this.entries.put(new StringBuffer().append(group.getName()).append(">gr").toString(), group);
    }

    public void removeGroupNode(TreeNode node) {
        ObjectList rows = node.rows.items;

        // Always removes index 0; the loop ends only because removeContact, through detachItem,
        // takes the item out of this list.
        while (rows.size() > 0)
            removeContact((ContactItem) rows.get(0));
        // If the node sits inside the group-chat panel and that panel is now empty, the shared
        // header is removed and its key dropped, so addGroup recreates it later.
        if (isAttached(node)) {
            ContainerPanel parent = (ContainerPanel) node.container;
            if (parent.getCount() == 0) {
                removeGroup((GroupHeaderItem) ((TreeNode) parent.container).header);
                this.entries.remove("group_chat");
            }
        }
    }

    boolean isAttached(TreeNode node) {
        // True only when the node is nested in some other container; a node placed directly in
        // this store, or with no container, gives false.
        return (node.container != null && node.container != this);
    }

    private void removeGroup(GroupHeaderItem group) {
        // Unlinks the group's tree node from its parent panel and clears that panel's selection,
        // then drops the ">gr" key; a group not in the tree only loses its key.
        TreeNode treeNode = (TreeNode) group.container;
        if (treeNode != null) {
            ContainerPanel container = (ContainerPanel) treeNode.container;
            if (container != null) {
                container.removeItem(treeNode);
                container.setFocusIndex(-1);
            }
        }
        this.entries.remove(new StringBuffer().append(group.getName()).append(">gr").toString());
    }

    public void updateContact(ContactItem contactItem, String groupName, String displayName) {
        // A non-null display name renames the label even when the group is unchanged; only a change
        // of group moves the contact.
        if (displayName != null) {
            contactItem.displayName = displayName;
            contactItem.setLabel(displayName);
        }
        if (UiUtil.isBlank(groupName))
            groupName = "Tổng hợp";
        if (groupName.equals(contactItem.groupName))
            return;
        // Runs before groupName is changed, so detaching and recounting happen in the old group;
        // placeContact then files the contact under the new one.
        updateGroupCounts(contactItem);
        contactItem.groupName = groupName;
        placeContact(contactItem);
    }

    public void removeContact(ContactItem contactItem) {
        // Looks the contact up by full JID, or by prefix for origin 1, before detaching it;
        // unknown contacts are ignored.
        if (contactItem != null && findContactByKey(contactItem.getJid()) != null) {
            updateGroupCounts(contactItem);
            this.entries.remove(contactItem.getJid());
            return;
        }
    }

    public void setChatting(ContactItem contactItem, boolean chatting) {
        // Only ordinary contacts (not a group room, origin 0) can move, and setting the same value
        // again does nothing. The contact is detached before the flag flips so the old group is
        // recounted, then placeContact files it under the chatting group or its own group.
        if (contactItem.room || contactItem.origin != 0 || contactItem.chatting == chatting)
            return;
        updateGroupCounts(contactItem);
        contactItem.chatting = chatting;
        placeContact(contactItem);
    }

    public void updatePresence(String jid, int status) {
        // Statuses 7, -2 and -3 are dropped before the lookup, so they never create contacts.
        // Unknown bare JIDs are added on their first presence.
        if (status == 7 || status == -2 || status == -3)
            return;
        ContactItem contactItem = findContactByJid(jid);
        if (contactItem == null) {
            contactItem = new ContactItem(jid, status);
            addContact(contactItem);
        }
        // Status 8 moves the contact into the chatting group and returns without storing the
        // status.
        if (status == 8) {
            setChatting(contactItem, true);
            return;
        }
        if (Presence.isOffline(status)) {
            // An offline contact is hidden only when AppSettings.showOffline is off and it is
            // not in the chatting group; the active flag prevents a second detach. A hidden
            // contact that comes back online is placed again.
            if (!AppSettings.showOffline && contactItem.active && !contactItem.chatting) {
                contactItem.active = false;
                updateGroupCounts(contactItem);
            }
        } else if (!contactItem.active) {
            contactItem.active = true;
            placeContact(contactItem);
        }
        // The status is stored on every path that reaches here, including for contacts that stay
        // hidden.
        contactItem.setPresence(status);
    }

    private void updateGroupCounts(ContactItem contactItem) {
        // Detaches first, so the counts read afterwards already exclude this contact.
        detachItem(contactItem);
        if (contactItem.room || contactItem.origin != 0) {
            // For group rooms this expects the "group_chat" header to exist. The header shows how
            // many groups are nested under it, and the contact's own group shows its member count.
            GroupHeaderItem header = (GroupHeaderItem) this.entries.get("group_chat");
            TreeNode treeNode = (TreeNode) header.container;
            header.setLabel(new StringBuffer().append("Chat nhóm(").append(treeNode.rows.getCount()).append(")").toString());
            TreeNode groupNode = getTreeNode(contactItem);
            header = (GroupHeaderItem) groupNode.header;
            header.setLabel(new StringBuffer().append(header.getName()).append("(").append(groupNode.rows.getCount())
                    .append(")").toString());
            return;
        }
        // Ordinary contacts only refresh the chatting-group label, using the number of items left
        // under it; other group labels are not touched here.
        if (contactItem.chatting) {
            ContainerPanel container = ((TreeNode) this.chattingGroup.container).rows;
            this.chattingGroup.setLabel(new StringBuffer().append("Đang chat(").append(container.items.size()).append(")").toString());
        }
    }

    private void detachItem(Item item) {
        ContainerPanel containerPanel = (ContainerPanel) item.container;
        if (containerPanel != null) {
            containerPanel.removeItem(item);
            // When the emptied panel belongs to a tree node the whole group is removed, so empty
            // groups do not stay in the view.
            if (containerPanel.getCount() == 0 && containerPanel.container instanceof TreeNode)
                removeGroup((GroupHeaderItem) ((TreeNode) containerPanel.container).header);
        }
    }

    public ContactItem findContactByKey(String key) {
        // Exact key first; otherwise the first origin-1 contact whose full JID starts with the
        // key, so room@conf matches room@conf/nick. Hashtable order decides which one wins when
        // several match.
        if (this.entries.containsKey(key))
            return (ContactItem) this.entries.get(key);
        Enumeration enumeration = this.entries.elements();
        while (enumeration.hasMoreElements()) {
            IconItem iconItem = (IconItem) enumeration.nextElement();
            if (iconItem instanceof ContactItem) {
                ContactItem contactItem = (ContactItem) iconItem;
                if (contactItem.getJid().startsWith(key) && contactItem.origin == 1)
                    return contactItem;
            }
        }
        return null;
    }

    public ContactItem findContactByJid(String bareJid) {
        // Linear scan that compares bare JIDs only, so several resources of one JID match the same
        // contact; returns null if none matches.
        Enumeration enumeration = this.entries.elements();
        while (enumeration.hasMoreElements()) {
            IconItem iconItem = (IconItem) enumeration.nextElement();
            if (iconItem instanceof ContactItem && ((ContactItem) iconItem).jid.getBareJid().equals(bareJid))
                return (ContactItem) iconItem;
        }
        return null;
    }

    ContactItem findContactByDisplayName(String displayName) {
        // Linear scan for the first contact with exactly this display name, in table order.
        Enumeration enumeration = this.entries.elements();
        while (enumeration.hasMoreElements()) {
            IconItem iconItem = (IconItem) enumeration.nextElement();
            if (iconItem instanceof ContactItem && ((ContactItem) iconItem).displayName.equals(displayName))
                return (ContactItem) iconItem;
        }
        return null;
    }

    public IconItem getSelectedItem() {
        // Returns the first selected item in table order, group headers included, which need not
        // be the deepest selection.
        Enumeration enumeration = this.entries.elements();
        while (enumeration.hasMoreElements()) {
            IconItem iconItem = (IconItem) enumeration.nextElement();
            if (iconItem.focused)
                return iconItem;
        }
        return null;
    }

    public String[] getGroupNames() {
        ObjectList names = new ObjectList();
        Enumeration enumeration = this.entries.elements();
        while (enumeration.hasMoreElements()) {
            IconItem iconItem = (IconItem) enumeration.nextElement();
            if (iconItem instanceof GroupHeaderItem) {
                GroupHeaderItem group = (GroupHeaderItem) iconItem;
                String name = group.getName();
                // The chatting group and the groups nested under the group-chat header are left
                // out, so only top-level groups are listed, in table order.
                if (!name.equals("Đang chat") && !group.groupChatMember)
                    names.add(name);
            }
        }
        String[] result = new String[names.size()];
        names.toArray(result);
        return result;
    }

    public ObjectList getOnlineContacts() {
        return getOnlineContacts(null);
    }

    public ObjectList getOnlineContacts(String groupName) {
        ObjectList contacts = new ObjectList();
        Enumeration enumeration = this.entries.elements();
        while (enumeration.hasMoreElements()) {
            IconItem iconItem = (IconItem) enumeration.nextElement();
            if (iconItem instanceof ContactItem) {
                ContactItem contactItem = (ContactItem) iconItem;
                // Only origin-0 contacts are collected, optionally limited to one group;
                // presence and active are not checked.
                if (contactItem.origin == 0 && (groupName == null || contactItem.groupName.equals(groupName)))
                    contacts.add(contactItem);
            }
        }
        // Returns null rather than an empty list when nothing matches, so callers must test for
        // null.
        return (contacts.size() > 0) ? contacts : null;
    }

    // Alphabetical position for a new group; the first two pinned chat groups are skipped
    private int findGroupIndex(String name) {
        // Names starting with "Đang chat" always go first.
        if (name.startsWith("Đang chat"))
            return 0;
        Item[] items = getItems();
        String lowerName = name.toLowerCase();
        for (int i = 0; i < items.length; i++) {
            GroupHeaderItem group;
            if (items[i] instanceof TreeNode) {
                group = (GroupHeaderItem) ((TreeNode) items[i]).header;
            } else {
                group = (GroupHeaderItem) items[i];
            }
            // The comparison ignores case, and the first group whose name sorts after the new one
            // gives the index: inserting "beta" before an existing "Gamma" at index 3 returns 3.
            // It returns -1 when the name sorts last, and addGroup then appends.
            if ((i >= 2 || (!group.name.startsWith("Đang chat") && !group.name.startsWith("Chat nhóm")))
                    && lowerName.compareTo(group.name.toLowerCase()) < 0)
                return i;
        }
        return -1;
    }

    /**
     * showAll places every hidden contact again; otherwise offline contacts outside the chatting
     * group are detached. Both paths end by sorting the groups and resetting the selection.
     */
    public void refreshVisibility(boolean showAll) {
        Enumeration enumeration = this.entries.elements();
        while (enumeration.hasMoreElements()) {
            IconItem iconItem = (IconItem) enumeration.nextElement();
            if (iconItem instanceof ContactItem) {
                ContactItem contactItem = (ContactItem) iconItem;
                if (showAll) {
                    if (!contactItem.active) {
                        contactItem.active = true;
                        placeContact(contactItem);
                    }
                    continue;
                }
                if (Presence.isOffline(contactItem.presence) && !contactItem.chatting && contactItem.active) {
                    contactItem.active = false;
                    detachItem(contactItem);
                }
            }
        }
        sortGroups();
        updateSelection();
    }

    /**
     * True when a contact matching the filter has a tree node that is not nested in another
     * container, that is, its group is top-level.
     */
    boolean hasContactWith(String filter) {
        Enumeration enumeration = this.entries.elements();
        while (enumeration.hasMoreElements()) {
            Item item = (IconItem) enumeration.nextElement();
            if (!(item instanceof ContactItem))
                continue;
            ContactItem contact = (ContactItem) item;
            if (!contact.matchesName(filter))
                continue;
            TreeNode node = (TreeNode) item.container.container;
            if (!isAttached(node))
                return true;
        }
        return false;
    }

    public void applyFilter(String filter) {
        Item item;
        // Clears the selection along each chain from the selected item up to this store, and
        // repeats until getSelectedItem finds nothing selected.
        while ((item = getSelectedItem()) != null) {
            ContainerPanel container = null;
            for (; item != null; item = container) {
                if (item.container instanceof TreeNode) {
                    container = (ContainerPanel) item.container.container;
                } else if (item.container instanceof ContainerPanel) {
                    container = (ContainerPanel) item.container;
                }
                if (container != null) {
                    container.setFocusIndex(-1);
                }
                if (container == this)
                    break;
            }
        }
        setExpanded(false);
        // Contacts in top-level groups are shown or hidden by the filter; contacts in nested
        // group-chat groups are skipped and keep their state.
        Enumeration enumeration = this.entries.elements();
        while (enumeration.hasMoreElements()) {
            Item entry = (IconItem) enumeration.nextElement();
            if (!(entry instanceof ContactItem))
                continue;
            ContactItem contact = (ContactItem) entry;
            TreeNode node = (TreeNode) entry.container.container;
            if (isAttached(node))
                continue;
            if (contact.matchesName(filter)) {
                if (!contact.active) {
                    contact.active = true;
                    placeContact(contact);
                }
                continue;
            }
            if (contact.active) {
                contact.active = false;
                detachItem(contact);
            }
        }
        // Sorting is skipped when nothing is left in the view.
        if (getCount() == 0)
            return;

        sortGroups();
    }

    /**
     * Clears the panel's selection, then focuses its first entry, or the second when the first
     * is the group-chat header. It then recurses into that entry, following the first branch down
     * until it reaches a contact or an item that is neither a tree node nor a panel.
     */
    void selectFirstEntry(ContainerPanel panel) {
        if (panel.focused)
            panel.setFocusIndex(-1);
        Item item = panel.getItem(0);
        int i = 0;
        if (item instanceof TreeNode && item.toString().indexOf("Chat nhóm") >= 0) {
            // A panel holding only the group-chat header is left as it is.
            if (panel.getCount() <= 1)
                return;
            i = 1;
            item = panel.getItem(i);
        }
        if (item == null)
            return;
        TreeNode node = null;
        if (item instanceof TreeNode) {
            node = (TreeNode) item;
            item = node.header;
        }
        if (node != null) {
            panel.selectAt(i, node, 1);
        } else {
            panel.selectAt(i, item, 0);
        }
        if (item instanceof ContactItem)
            return;
        if (node != null) {
            selectFirstEntry(node.rows);
        } else if (item instanceof ContainerPanel) {
            selectFirstEntry((ContainerPanel) item);
        }
    }

    public void onItemChanged(Item item, Item previous, Style style) {
        super.onItemChanged(item, previous, style);
        if (item instanceof GroupHeaderItem) {
            String name = ((GroupHeaderItem) item).getName();
            // Only the chatting group, the group-chat header and the groups nested under it get a
            // live count. Any old "(n)" suffix is cut before the new count is appended, so "Chat
            // nhóm(2)" becomes "Chat nhóm(3)".
            if (item.equals(this.chattingGroup) || name.startsWith("Chat nhóm") || isInChatGroup(item)) {
                ContainerPanel rows = ((TreeNode) item.container).rows;
                int i = name.indexOf('(');
                if (i != -1)
                    name = name.substring(0, i);
                ((GroupHeaderItem) item).setLabel(
                        new StringBuffer().append(name).append("(").append(rows.items.size()).append(")").toString());
            }
        }
    }

    private boolean isInChatGroup(Item item) {
        try {
            // A null anywhere in the container chain raises an exception, which counts as not
            // nested.
            return item.container.container.container instanceof TreeNode;
        } catch (Exception exception) {
            return false;
        }
    }

    public static TreeNode getTreeNode(Item item) {
        try {
            // Returns null when the item or its container is null, or when the grandparent is not
            // a TreeNode.
            return (TreeNode) item.container.container;
        } catch (Exception exception) {
            return null;
        }
    }

    void updateSelection() {
        // With nothing left, the selection is cleared in the parent panel instead. Otherwise the
        // selection of this store and of the selected item's panel is cleared, and the first entry
        // is selected.
        if (getCount() == 0) {
            if (this.container instanceof ContainerPanel)
                ((ContainerPanel) this.container).setFocusIndex(-1);
            return;
        }
        setFocusIndex(-1);
        IconItem item = getSelectedItem();
        if (item != null) {
            ContainerPanel panel = null;
            if (item.container instanceof TreeNode) {
                panel = (ContainerPanel) item.container.container;
            } else if (item.container instanceof ContainerPanel) {
                panel = (ContainerPanel) item.container;
            }
            if (panel != null)
                panel.setFocusIndex(-1);
        }
        setFocusIndex(0);
    }
}
