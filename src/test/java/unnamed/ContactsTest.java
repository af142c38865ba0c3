/*
 * Contacts and the roster push and presence handling, through MainChatScreen's
 * contact tab, its forms, Navigator and ContactStore against ejabberd, with raw Peers as the
 * other users.
 */
package unnamed;

import org.junit.Test;

import mim.MIMMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Tests the contact tree and the roster as the client sees them: how rows are grouped, hidden and
 * filtered, the forms that add, edit, move and delete contacts, and how roster pushes,
 * subscription requests and presences change rows. Each test creates fresh server accounts, builds
 * rosters with Harness.ctl, logs in, then drives the UI with key codes and commands or sends
 * stanzas from Peers. Client state is read through Navigator's roster and each item's container
 * chain. Server state comes from the lines of get_roster, so several tests check both ends after a
 * change.
 */
public class ContactsTest {

    /**
     * CLEAR erases the last character of the filter box.
     */
    private static final int DOWN = -2, FIRE = -5, CLEAR = -8;

    /** A new user with the given friends (mutual subscription) in group, logged in, on the contact tab. */
    private static String loginWith(String group, String... friends) throws Exception {
        Harness.start();
        String user = Harness.newUser("ct");
        for (String f : friends) {
            // Each friend gets a mutual item. The user's side carries the friend's first three
            // letters as nick plus the given group, so newUser("mvd") is listed as mvd; the
            // friend's side has neither.
            Harness.ctl("add_rosteritem", user, "chat.example", f, "chat.example", f.substring(0, 3), group, "both");
            Harness.ctl("add_rosteritem", f, "chat.example", user, "chat.example", "", "", "both");
        }
        Harness.login(user);
        showList();
        return user;
    }

    private static void showList() throws Exception {
        Harness.ui(() -> {
            MIMMidlet.show(MIMMidlet.mainScreen);
            MIMMidlet.mainScreen.selectItem(0);
        });
    }

    /**
     * Rows are looked up by bare JID on the chat.example domain.
     */
    private static ContactItem row(String user) {
        return MIMMidlet.navigator.roster.findContactByJid(user + "@chat.example");
    }

    /** Name of the group the user's row is shown in, null when it is not shown. */
    private static String groupOf(String user) {
        ContactItem c = row(user);
        // A row's container is its group's panel, and that panel's container is the TreeNode whose
        // header names the group.
        return c == null || !isShown(c) ? null : ((GroupHeaderItem) ((TreeNode) c.container.container).header).name;
    }

    /** True when the item hangs in the tree: every panel on the way up still holds it. */
    private static boolean isShown(Item item) {
        // Walks up to the roster; a null parent, or a panel that no longer lists the child, means
        // the item has been taken out of the tree.
        for (Item i = item; i != MIMMidlet.navigator.roster; i = i.container) {
            Item p = i.container;
            if (p == null || p instanceof ContainerPanel && ((ContainerPanel) p).indexOfItem(i) < 0) {
                return false;
            }
        }
        return true;
    }

    private static boolean expanded(String user) throws Exception {
        return (Boolean) Harness.field(row(user).container.container, "expanded");
    }

    private static void waitForGroup(String user, String group) throws Exception {
        // The message calls groupOf once, when the wait begins, so it reports the group seen at
        // that moment.
        Harness.waitFor(user + " in group " + group + " (now " + groupOf(user) + ")",
                () -> group == null ? groupOf(user) == null : group.equals(groupOf(user)));
    }

    /** Moves the focus down from the top of the tree until the item has it. */
    private static void focus(Item target) throws Exception {
        Harness.ui(() -> MIMMidlet.navigator.roster.updateSelection());
        for (int i = 0; i < 40 && !target.focused; i++) {
            Harness.key(DOWN);
        }
        assertTrue("could not focus " + target, target.focused);
    }

    private static GroupHeaderItem header(String group) {
        // Only the roster's top level is searched, where the group nodes sit; null when no group
        // has that name.
        for (int i = 0; i < MIMMidlet.navigator.roster.size(); i++) {
            Item it = MIMMidlet.navigator.roster.getItem(i);
            if (it instanceof TreeNode && ((GroupHeaderItem) ((TreeNode) it).header).name.equals(group)) {
                return (GroupHeaderItem) ((TreeNode) it).header;
            }
        }
        return null;
    }

    /** The server's roster of user, one "jid TAB nick TAB subscription TAB ask TAB group" line per item. */
    private static String serverRoster(String user) throws Exception {
        String r = Harness.RUN;
        // ejabberdctl is pointed at this run's conf, spool and logs directories under Harness.RUN.
        Process p = new ProcessBuilder("ejabberdctl", "-d", r + "/conf", "--spool", r + "/spool", "--logs", r + "/logs",
                "get_roster", user, "chat.example").redirectErrorStream(true).start();
        // Error output is merged in, so a failing call returns its message, which simply fails the
        // indexOf checks. The output is read fully before waitFor so the process cannot stall on a
        // full pipe.
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        p.waitFor();
        return out;
    }

    private static void waitForServerRoster(String user, String line) throws Exception {
        Harness.waitFor("'" + line + "' in the roster of " + user, () -> serverRoster(user).indexOf(line) >= 0);
    }

    private static void setText(Object screen, String field, String text) throws Exception {
        // The editor is found by field name and its text is set inside Harness.ui.
        TextEditor t = (TextEditor) Harness.field(screen, field);
        Harness.ui(() -> t.setText(text));
    }

    @Test
    public void treeShowsEachKindOfGroupAndTogglesOffline() throws Exception {
        String friend = Harness.newUser("ofr");
        String loose = Harness.newUser("olo");
        String stranger = Harness.newUser("ost");
        String user = loginWith("Bạn bè", friend);
        // An item with no group is shown under Tổng hợp.
        Harness.ctl("add_rosteritem", user, "chat.example", loose, "chat.example", "Loose", "", "both");
        waitForGroup(loose, "Tổng hợp");
        try (Peer f = new Peer(friend); Peer s = new Peer(stranger)) {
            // A presence from someone outside the roster makes a stranger row.
            s.send("<presence to='" + user + "@chat.example'/>");
            waitForGroup(stranger, "Người lạ");
            // Presence 0 means online, as the presence codes tested further down also show.
            Harness.waitFor("friend online", () -> row(friend).presence == 0);
            assertEquals("Bạn bè", groupOf(friend));
            focus(row(friend));
            // Opening the chat moves the friend to Đang chat; showList comes back to the tree
            // because FIRE switched to the chat tab.
            Harness.key(FIRE);
            showList();
            waitForGroup(friend, "Đang chat");
            assertNull("the emptied group is removed", header("Bạn bè"));

            Harness.run("Ẩn offline");
            assertFalse(AppSettings.showOffline);
            // Hiding offline rows drops the offline loose contact and its now-empty group, while
            // the stranger and chat rows stay.
            assertNull("offline contacts are hidden", groupOf(loose));
            assertNull(header("Tổng hợp"));
            assertEquals("Người lạ", groupOf(stranger));
            assertEquals("Đang chat", groupOf(friend));
            assertTrue(Harness.has("Hiện offline"));

            Harness.run("Hiện offline");
            assertTrue(AppSettings.showOffline);
            assertEquals("Tổng hợp", groupOf(loose));
            assertTrue(Harness.has("Ẩn offline"));
        }
    }

    @Test
    public void typingFiltersByPrefixOfJidOrName() throws Exception {
        String jay = Harness.newUser("jay");
        String mia = Harness.newUser("mia");
        String user = loginWith("", jay);
        Harness.ctl("add_rosteritem", user, "chat.example", mia, "chat.example", "Wendy", "", "both");
        waitForGroup(mia, "Tổng hợp");
        TextEditor box = (TextEditor) Harness.field(MIMMidlet.mainScreen, "inputBox");
        Harness.key(DOWN);
        // A single DOWN reaches jay's row, and the filter typed next starts from there.
        assertTrue("typing starts on the match's own row", row(jay).focused);

        // Key 5 once types j. Only jay's JID or name starts with j, so mia's row, named Wendy, is
        // filtered out.
        Harness.key('5');
        assertEquals("j", box.getText());
        assertEquals("Tổng hợp", groupOf(jay));
        // A paint lays the tree out, so the group's height can show it is open below its header.
        Harness.paint();
        TreeNode group = (TreeNode) row(jay).container.container;
        assertTrue("the match is drawn focused in its open group", row(jay).focused && group.height > group.header.height);
        assertNull(groupOf(mia));
        // j followed by w matches nobody, so the client removes the w again.
        Harness.key('9');
        Harness.waitFor("a key that leaves no match taken back", () -> "j".equals(box.getText()));
        assertTrue(expanded(jay));
        // 'y', third on its key, can be typed: the pending letters are not taken as no match
        Harness.keys("2999");
        // Waits long enough for the last pending multi-tap letter to be taken before the box is
        // read.
        Thread.sleep(1500);
        assertEquals("jay", box.getText());

        Harness.key(CLEAR);
        Harness.key(CLEAR);
        Harness.key(CLEAR);
        // Three clears empty the box; 9 alone types w, which matches mia only through the name
        // Wendy.
        Harness.key('9');
        Harness.waitFor("jay filtered out", () -> groupOf(jay) == null);
        assertEquals("w", box.getText());
        assertEquals("the name matches too", "Tổng hợp", groupOf(mia));

        Harness.key(CLEAR);
        Harness.run("Đóng");
        // Clearing and closing hides the filter box and brings every row back.
        assertFalse((Boolean) Harness.field(MIMMidlet.mainScreen, "inputShown"));
        assertEquals("Tổng hợp", groupOf(jay));
        assertEquals("Tổng hợp", groupOf(mia));
    }

    @Test
    public void addFriendSetsTheRosterItemAndSubscribes() throws Exception {
        String pal = Harness.newUser("pal");
        String user = loginWith("");
        try (Peer p = new Peer(pal)) {
            Harness.run("Thêm bạn");
            AddContactScreen form = (AddContactScreen) Harness.screen();
            setText(form, "idField", pal);
            setText(form, "nickField", "Pally");
            // The group is typed as free text into the choice's editor.
            setText(form, "groupChoice", "Lớp");
            Harness.run("OK");
            Harness.waitForAlert("Đã gửi lời mời kết bạn tới " + pal + "@chat.example");
            p.expect("type='subscribe'");
            // Until the other side answers, the server item has subscription none with a pending
            // subscribe ask, followed by the group.
            waitForServerRoster(user, pal + "@chat.example\tPally\tnone\tsubscribe\tLớp");
            waitForGroup(pal, "Lớp");
        }
        // with the group left empty the item still reaches the server, without a group
        String em = Harness.newUser("em");
        // Dismisses the alert left over from the first add before the form is opened again.
        Harness.run("OK");
        Harness.run("Thêm bạn");
        AddContactScreen form = (AddContactScreen) Harness.screen();
        setText(form, "idField", em);
        setText(form, "nickField", "Em");
        Harness.run("OK");
        // With no group given, the line has no group column to match.
        waitForServerRoster(user, em + "@chat.example\tEm\tnone\tsubscribe");
    }

    @Test
    public void friendRequestsAreAskedInTurnYesSubscribesNoDoesNot() throws Exception {
        String asker = Harness.newUser("ask");
        String other = Harness.newUser("oth");
        String user = loginWith("");
        try (Peer a = new Peer(asker); Peer o = new Peer(other)) {
            a.send("<presence to='" + user + "@chat.example' type='subscribe'/>");
            // Requests stack: the newer one is asked first, and the earlier one is asked again
            // once it is answered.
            Harness.waitForAlert(asker + " muốn kết bạn với bạn. Có đồng ý ko?");
            o.send("<presence to='" + user + "@chat.example' type='subscribe'/>");
            Harness.waitForAlert(other + " muốn kết bạn với bạn. Có đồng ý ko?");
            Harness.run("Không");
            o.expect("type='unsubscribed'");
            // Refusing also drops the pending subscribe from the refused user's own server roster.
            Harness.waitFor("the refused request no longer pending",
                    () -> serverRoster(other).indexOf("none\tsubscribe") < 0);
            Harness.waitForAlert(asker + " muốn kết bạn với bạn. Có đồng ý ko?");
            Harness.run("Có");
            a.expect("type='subscribed'");
            // Accepting someone not yet in the roster opens the add screen.
            assertTrue("a stranger is offered the add screen", Harness.screen() instanceof AddContactScreen);
            o.send("<iq type='get' id='rt1' to='" + user + "@chat.example/mobileclient'><ping xmlns='urn:xmpp:ping'/></iq>");
            // The answer to this ping follows anything the client sent o before it, so the text
            // read up to it must hold no subscribed.
            assertTrue("no is not an acceptance", o.expect("id='rt1'").indexOf("type='subscribed'") < 0);
        }
    }

    @Test
    public void editNickAndGroup() throws Exception {
        String friend = Harness.newUser("efr");
        String user = loginWith("Bạn bè", friend);
        focus(row(friend));
        Harness.run("Sửa thông tin");
        ContactEditForm form = (ContactEditForm) Harness.screen();
        setText(form, "nickField", "Anh");
        setText(form, "groupChoice", "Lớp");
        Harness.run("OK");
        Harness.waitForAlert("Thay đổi đã được cập nhật");
        // ask reads undefined for an item with no pending request.
        waitForServerRoster(user, friend + "@chat.example\tAnh\tboth\tundefined\tLớp");
        assertEquals("Lớp", groupOf(friend));
        assertEquals("Anh", row(friend).displayName);
    }

    @Test
    public void moveCheckedMembersToAnotherGroup() throws Exception {
        String moved = Harness.newUser("mvd");
        String stays = Harness.newUser("sty");
        String user = loginWith("Bạn bè", moved, stays);
        focus(header("Bạn bè"));
        Harness.run("Sửa nhóm");
        GroupEditForm form = (GroupEditForm) Harness.screen();
        ObjectList members = (ObjectList) Harness.field(form, "members");
        OptionChoiceGroup list = (OptionChoiceGroup) Harness.field(form, "memberList");
        // The option at the moved row's index in members is checked, so only that member moves.
        int index = members.indexOf(row(moved));
        Harness.ui(() -> list.setSelectedIndex(index, true));
        setText(form, "groupNameField", "Lớp");
        Harness.run("Chuyển");
        Harness.waitForAlert("Đã chuyển xong!");
        // The moved item keeps its nick mvd and subscription both; only its group changes.
        waitForServerRoster(user, moved + "@chat.example\tmvd\tboth\tundefined\tLớp");
        assertEquals("Lớp", groupOf(moved));
        assertEquals("Bạn bè", groupOf(stays));
        // The unchecked member keeps its old group on the server too.
        assertTrue(serverRoster(user).indexOf(stays + "@chat.example\tsty\tboth\tundefined\tBạn bè") >= 0);
    }

    @Test
    public void deleteFriendRemovesTheRosterItem() throws Exception {
        String friend = Harness.newUser("dfr");
        String user = loginWith("Bạn bè", friend);
        focus(row(friend));
        Harness.run("Xóa bạn");
        Harness.waitForAlert("Bạn có muốn xóa bỏ ng.bạn này?");
        Harness.run("Có");
        Harness.waitFor("the row removed", () -> row(friend) == null);
        Harness.waitFor("the server roster item removed", () -> serverRoster(user).indexOf(friend) < 0);
    }

    @Test
    public void rosterPushAddsUpdatesAndRemovesRows() throws Exception {
        String pushed = Harness.newUser("psh");
        String other = Harness.newUser("oth");
        String user = loginWith("", other);
        // Each add_rosteritem on the server reaches the logged-in client as a roster push; a
        // second push for the same JID renames the row and moves it to the new group.
        Harness.ctl("add_rosteritem", user, "chat.example", pushed, "chat.example", "Pu", "Nhóm A", "both");
        waitForGroup(pushed, "Nhóm A");
        assertEquals("Pu", row(pushed).displayName);
        Harness.ctl("add_rosteritem", user, "chat.example", pushed, "chat.example", "Pu2", "Nhóm B", "both");
        waitForGroup(pushed, "Nhóm B");
        assertEquals("Pu2", row(pushed).displayName);
        // its chat tab, before the current one, closes; the current tab stays selected
        focus(row(pushed));
        // Opens pushed's chat and then other's, so other's tab is current and pushed's lies before
        // it.
        Harness.key(FIRE);
        showList();
        focus(row(other));
        Harness.key(FIRE);
        ChatScreen chat = row(other).window;
        int tabs = MIMMidlet.mainScreen.getItemCount();
        Harness.ctl("delete_rosteritem", user, "chat.example", pushed, "chat.example");
        Harness.waitFor("the row removed", () -> row(pushed) == null);
        assertEquals(tabs - 1, MIMMidlet.mainScreen.getItemCount());
        assertEquals(chat, MIMMidlet.mainScreen.getCurrentItem());
        // With tabs tabs, other's tab was at index tabs-1; removing the earlier tab moves it to
        // tabs-2. For example, 4 tabs: 3 becomes 2.
        assertEquals(tabs - 2, Harness.field(Harness.field(MIMMidlet.mainScreen, "tabBar"), "selected"));
    }

    @Test
    public void pushAnswersUnnamedItemsAndSkipsTransportsAskUnsubscribeAndFrom() throws Exception {
        String unnamed = Harness.newUser("unn");
        String transport = Harness.newUser("trn");
        String from = Harness.newUser("frm");
        String asking = Harness.newUser("asu");
        String marker = Harness.newUser("mrk");
        String user = loginWith("");
        try (Peer u = new Peer(unnamed)) {
            // An unnamed item with subscription none makes the client send a subscribe, which the
            // Peer sees.
            Harness.ctl("add_rosteritem", user, "chat.example", unnamed, "chat.example", "", "", "none");
            u.expect("type='subscribe'");
        }
        Harness.ctl("add_rosteritem", user, "chat.example", transport, "chat.example", "T", "Transports", "both");
        Harness.ctl("add_rosteritem", user, "chat.example", from, "chat.example", "F", "", "from");
        // The ask='unsubscribe' item is built by hand and given straight to dispatchStanza inside
        // Harness.ui.
        IqPacket push = new IqPacket(null, 1, "push1");
        XmlElement query = push.addChild("query", null);
        query.setNamespace("jabber:iq:roster");
        XmlElement item = query.addChild("item", null);
        item.setAttribute("jid", asking + "@chat.example");
        item.setAttribute("name", "A");
        item.setAttribute("subscription", "none");
        item.setAttribute("ask", "unsubscribe");
        Harness.ui(() -> MIMMidlet.navigator.dispatchStanza(push));
        // The marker push comes after the others, so once it shows, the earlier pushes have all
        // been handled and the skips below are final.
        Harness.ctl("add_rosteritem", user, "chat.example", marker, "chat.example", "M", "Z", "both");
        waitForGroup(marker, "Z");
        // Later pushes without a group leave the unnamed row under Tổng hợp.
        assertEquals("later pushes without a group keep it in Tổng hợp", "Tổng hợp", groupOf(unnamed));
        assertNull("group Transports is skipped", row(transport));
        assertNull("subscription from is skipped", row(from));
        assertNull("ask unsubscribe is skipped", row(asking));
    }

    @Test
    public void presenceSetsTheRowStatusAndHidesOfflineRows() throws Exception {
        String friend = Harness.newUser("pfr");
        loginWith("Bạn bè", friend);
        try (Peer f = new Peer(friend)) {
            Harness.waitFor("online", () -> row(friend).presence == 0);
            // Each show value maps to a presence code: dnd 4, away 2, xa 3, chat 1; further down,
            // 0 is online and 5 offline.
            String[][] codes = {{"<show>dnd</show>", "4"}, {"<show>away</show>", "2"}, {"<show>xa</show>", "3"},
                    {"<show>chat</show>", "1"}};
            for (String[] c : codes) {
                f.send("<presence>" + c[0] + "</presence>");
                Harness.waitFor("presence " + c[1] + " for " + c[0], () -> row(friend).presence == Integer.parseInt(c[1]));
            }
            // Offline rows are hidden inside try, and finally shows them again whatever fails.
            Harness.run("Ẩn offline");
            try {
                f.send("<presence type='unavailable'/>");
                Harness.waitFor("offline", () -> row(friend).presence == 5);
                assertNull("an offline row is hidden", groupOf(friend));
                f.send("<presence/>");
                waitForGroup(friend, "Bạn bè");
                assertEquals(0, row(friend).presence);
            } finally {
                Harness.run("Hiện offline");
            }
            // a status text reaches the friend's open chat
            focus(row(friend));
            Harness.key(FIRE);
            // A status text on a contact whose chat is open becomes the chat's last line.
            f.send("<presence><show>dnd</show><status>dang hop</status></presence>");
            Harness.waitFor("the status line", () -> "dang hop".equals(row(friend).getLastMessageText()));
        }
    }
}
