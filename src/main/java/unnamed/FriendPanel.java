/*
 * Keeps one group of contacts that are not in the session roster, filled by onContactEvent. Each
 * event's id attribute is checked, then either marks an existing entry online or adds a new Buddy;
 * type 7 also requests a subscription. setOnline and removeContact keep a count of online entries.
 * Crossing set counts, that count drops or renews the subscriptions of the friend-search form,
 * OptionsScreen.getInstance().makeFriendForm. Commands the base class doesn't handle go to the last item.
 */
package unnamed;

import mim.MIMMidlet;

public class FriendPanel extends ContactsBase {

    /**
     * Counts entries put online through setOnline minus those set offline or removed while in
     * state 0; getContactCount instead counts every entry in the group.
     */
    private int onlineCount;
    public GroupHeaderItem friendsGroup;
    FriendItemsListener listener = new FriendItemsListener(this, null);
    public FriendPingTask pingTask = new FriendPingTask(this);

    public FriendPanel() {
        super(null, StyleRegistry.buddyList);

        friendsGroup = new GroupHeaderItem("Danh sách kết bạn", null);
        append(friendsGroup);
        addGroupNode(friendsGroup);
    }

    private int getContactCount() {
        ContainerPanel rows = ((TreeNode)friendsGroup.container).rows;
        return rows.getItemCount();
    }

    public Buddy findContact(String jid) {
        Item[] items = ((TreeNode)friendsGroup.container).rows.getItems();
        for (int i = 0; i < items.length; i++) {
            // Prefix match on the full jid, so a bare id matches an entry that has a resource; the
            // first match wins.
            if (items[i] instanceof Buddy &&
                    ((Buddy)items[i]).jid.getFullJid().startsWith(jid)) {
                return (Buddy)items[i];
            }
        }
        return null;
    }

    public void onContactEvent(XmlElement stanza, int type) {
        String from = stanza.getAttribute("id");
        // Ids without exactly one '@', and the id of AppSettings.account, are ignored.
        if (!Jid.hasSingleAt(from) ||
                from.equals(AppSettings.account.getAccountAddress())) {
            return;
        }
        // Anyone already in the session roster is left out of this group.
        if (MIMMidlet.mainScreen.roster.findContactByJid(Jid.bareOf(from)) != null) {
            return;
        }
        Buddy contact = findContact(from);
        if (contact != null && type == 0) {
            setOnline(contact, true);
            return;
        }
        // An existing entry with any type other than 0 is left unchanged.
        if (contact != null) {
            return;
        }
        contact = new Buddy(from, stanza.getChildText("entry"));
        attach(friendsGroup, contact);
        // Type 7 adds the entry and asks the connection for a subscription without marking it
        // online.
        if (type == 7) {
            MIMMidlet.navigator.getConnection().requestSubscription(from);
            return;
        }
        if (type == 0) {
            setOnline(contact, true);
            // Past 25 entries, the first entry in state 5 is removed, at most one per event; every
            // item is cast to Buddy here.
            if (getContactCount() > 25) {
                ContainerPanel rows = ((TreeNode)friendsGroup.container).rows;
                Item[] items = rows.getItems();
                for (int i = 0; i < items.length; i++) {
                    boolean offline = ((Buddy)items[i]).presence == 5;
                    if (offline) {
                        rows.removeAt(i);
                        return;
                    }
                }
            }
        }
    }

    public void setOnline(Buddy contact, boolean online) {
        // An entry already in the asked state is not counted again.
        if (contact.presence == (online ? 0 : 5)) {
            return;
        }
        if (online) {
            contact.setPresence(0);
            this.onlineCount++;
            // Above 15 online the friend list drops its subscriptions; below 5 it subscribes to
            // nodes 0 and 1 again.
            if (onlineCount > 15) {
                OptionsScreen.getInstance().makeFriendForm.refreshSubscriptions();
            }
        } else {
            contact.setPresence(5);
            this.onlineCount--;
            if (onlineCount < 5) {
                OptionsScreen.getInstance().makeFriendForm.subscribeNode(0, null);
                OptionsScreen.getInstance().makeFriendForm.subscribeNode(1, null);
            }
        }
    }

    public void removeContact(Buddy buddy) {
        ContainerPanel rows = ((TreeNode)friendsGroup.container).rows;
        // The counter drops only if the entry was really removed and was online at the time.
        if (rows.removeItem(buddy) && buddy.presence == 0) {
            this.onlineCount--;
        }
    }

    public Item getLastItem() {
        Item[] items = getItems();
        if (items.length == 0) {
            return null;
        }
        return items[items.length - 1];
    }

    public boolean handleCommand(CommandItem command) {
        boolean handled = super.handleCommand(command);
        if (!handled) {
            // Commands the base class rejects get a second chance on the last item, if there is
            // one.
            Item lastItem = getLastItem();
            if (lastItem != null) {
                return lastItem.handleCommand(command);
            }
        }
        return handled;
    }

    static int countContacts(FriendPanel panel) {
        return panel.getContactCount();
    }

}
