/*
 * Group chat through MainChatScreen's menus, CreateGroupForm, GroupInviteForm and
 * Navigator against ejabberd's MUC on conference.chat.example, with a Peer as the other occupant.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

import mim.MIMMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs against the live MUC service, so each test makes its own room name, and closeRooms leaves
 * every joined room after each test.
 */
public class GroupChatTest {

    /**
     * A room jid is the room name plus this suffix, and an occupant jid appends "/" and the nick.
     */
    private static final String MUC = "@conference.chat.example";

    /** A new app user and a peer with each other in their rosters; the peer is logged in first. */
    private static Peer friends(String prefix) throws Exception {
        String user = Harness.newUser(prefix);
        String peer = Harness.newUser(prefix + "p");
        // Both roster entries use subscription "both" and are added before either user logs in, so
        // the app sees the peer as a mutual contact from login on.
        Harness.ctl("add_rosteritem", user, "chat.example", peer, "chat.example", peer, "Bạn", "both");
        Harness.ctl("add_rosteritem", peer, "chat.example", user, "chat.example", user, "Bạn", "both");
        Peer p = new Peer(peer);
        Harness.login(user);
        Harness.ui(() -> MIMMidlet.show(MIMMidlet.mainScreen));
        return p;
    }

    /** Closes the open room tabs (each leaves its room), as the user would before the next test. */
    @After
    public void closeRooms() throws Exception {
        // A test that never logged in leaves no navigator and therefore no rooms to close.
        if (MIMMidlet.navigator == null) {
            return;
        }
        Hashtable rooms = (Hashtable) Harness.field(MIMMidlet.navigator, "rooms");
        // Iterates over a clone so that the enumeration is not disturbed if closing a tab changes
        // the rooms table.
        for (Enumeration e = ((Hashtable) rooms.clone()).elements(); e.hasMoreElements();) {
            ContactItem row = (ContactItem) e.nextElement();
            Harness.ui(() -> {
                // A row without an open window has no tab to close and is skipped.
                if (row.window != null) {
                    row.window.onMenuCommand(8);
                }
            });
        }
    }

    private static String room(String prefix) {
        // The suffix is nanoTime modulo 100000000, so it has at most eight digits. For example,
        // "r" with 12345678 gives "r12345678", which keeps names short while differing between
        // runs.
        return prefix + (System.nanoTime() % 100000000L);
    }

    /** "Thực hiện" → "Tạo nhóm chat", the name typed in, the given contact checked, "Tạo nhóm". */
    private static void createGroup(String name, String invitee) throws Exception {
        Harness.run("Tạo nhóm chat");
        Harness.waitFor("the create form", () -> Harness.screen() instanceof CreateGroupForm);
        CreateGroupForm form = (CreateGroupForm) Harness.screen();
        Harness.ui(() -> {
            ((TextEditor) Harness.field(form, "nameField")).setText(name);
            ObjectList contacts = (ObjectList) Harness.field(form, "contacts");
            // A null invitee skips the loop, so no contact is checked. Matching uses startsWith on
            // each contact's jid, and every matching row is checked, not only the first.
            for (int i = 0; invitee != null && i < contacts.size(); i++) {
                if (((ContactItem) contacts.get(i)).getJid().startsWith(invitee)) {
                    ((OptionChoiceGroup) Harness.field(form, "inviteeList")).setSelectedIndex(i, true);
                }
            }
        });
        Harness.run("Tạo nhóm");
    }

    /** The room's row, once the owner form was answered (the row's presence then becomes 1). */
    private static ContactItem ready(String room) throws Exception {
        ContactItem[] row = new ContactItem[1];
        // The room row is keyed by the bare room jid. It is polled until it exists and its
        // presence is 1.
        Harness.waitFor("room " + room + " ready", () -> (row[0] = MIMMidlet.navigator.roster.findContactByKey(room + MUC)) != null
                && row[0].presence == 1);
        return row[0];
    }

    private static String lines(Buddy b) throws Exception {
        // Joins every line body of the buddy with a newline after each, so a test can look for
        // consecutive lines such as "Lan đã gia nhập\nLan đã rời".
        ObjectList m = (ObjectList) Harness.field(b, "messages");
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < m.size(); i++) {
            s.append(((ChatLine) m.get(i)).getBody()).append('\n');
        }
        return s.toString();
    }

    @Test
    public void createGroupMakesTheRoomOpensItsTabAndInvitesTheChecked() throws Exception {
        try (Peer p = friends("muc")) {
            String room = room("r");
            createGroup(room, p.jid);
            // Waiting for the invite also means the room exists, so the row and the front tab are
            // checked right after it without polling.
            p.expect("<invite from='" + AppSettings.account.getUserId() + "@chat.example");
            ContactItem row = MIMMidlet.navigator.roster.findContactByKey(room + MUC);
            assertTrue("room row", row != null);
            assertTrue("room tab in front", MIMMidlet.mainScreen.getCurrentItem() == row.window && row.window != null);
            // The room was unlocked by the owner form: the peer can enter and sees the app's user.
            p.send("<presence to='" + room + MUC + "/peer'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
            p.expect("from='" + room + MUC + "/" + AppSettings.account.getUserId() + "'");
            Harness.waitFor("the joined line", () -> lines(row).indexOf("peer đã vào phòng chat này") >= 0);
            p.send("<message to='" + room + MUC + "' type='groupchat'><body>chao 1</body></message>");
            // Two messages are sent so that the window has more than one line to show for the
            // final assertion.
            p.send("<message to='" + room + MUC + "' type='groupchat'><body>chao 2</body></message>");
            Harness.waitFor("the second line", () -> lines(row).indexOf("chao 2") >= 0);
            Harness.assertLinesShown(row.window);
        }
    }

    /** The peer makes the room (instant, unlocked) and enters it as "peer". */
    private static void peerMakesRoom(Peer p, String room) throws Exception {
        p.send("<presence to='" + room + MUC + "/peer'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        // Status 201 marks a newly created room. The empty submitted form accepts the default
        // configuration, which unlocks the room so that others can enter.
        p.expect("code='201'");
        p.send("<iq type='set' to='" + room + MUC + "' id='cfg'><query xmlns='http://jabber.org/protocol/muc#owner'>"
                + "<x xmlns='jabber:x:data' type='submit'/></query></iq>");
        p.expect("id='cfg'");
    }

    /** Moves the focus with the DOWN key on the main screen until row is the selected entry. */
    private static void select(Item row) throws Exception {
        // Converts the DOWN game action into the device key code. The 40-press cap bounds the
        // loop, so a row that is never reached fails the assertion instead of hanging.
        int down = DisplayCanvas.getInstance().getKeyCode(Canvas.DOWN);
        for (int i = 0; i < 40 && Harness.field(MIMMidlet.mainScreen, "selectedItem") != row; i++) {
            Harness.key(down);
        }
        assertTrue("row not reached", Harness.field(MIMMidlet.mainScreen, "selectedItem") == row);
    }

    @Test
    public void acceptingAnInviteJoinsTheRoom() throws Exception {
        try (Peer p = friends("mucinv")) {
            String room = room("i");
            peerMakesRoom(p, room);
            p.send("<message to='" + room + MUC + "'><x xmlns='http://jabber.org/protocol/muc#user'><invite to='"
                    + AppSettings.account.getUserId() + "@chat.example'><reason>vào đi</reason></invite></x></message>");
            // The alert text carries the invite's reason in parentheses. Answering "Có" must make
            // the app enter the room, which the peer sees as the app's occupant presence.
            Harness.waitForAlert("mời bạn tham gia nhóm chat (vào đi)");
            Harness.run("Có");
            p.expect("from='" + room + MUC + "/" + AppSettings.account.getUserId() + "'");
            assertTrue(MIMMidlet.navigator.roster.findContactByKey(room + MUC) != null);
        }
    }

    @Test
    public void inviteAContactFromTheContactList() throws Exception {
        try (Peer p = friends("mucadd")) {
            String room = room("a");
            createGroup(room, null);
            ready(room);
            // Selecting item 0 puts the focus at the top, so the walk down starts from a known
            // place.
            Harness.ui(() -> MIMMidlet.mainScreen.selectItem(0));
            select(MIMMidlet.navigator.roster.findContactByKey(p.jid));
            Harness.run("Mời chat nhóm");
            Harness.waitFor("the invite form", () -> Harness.screen() instanceof GroupInviteForm);
            Harness.run("Mời");
            String got = p.expect("<invite from='" + AppSettings.account.getUserId() + "@chat.example");
            // The invite reaches the peer from the room jid itself, which shows it was sent
            // through the room.
            assertTrue(got, got.indexOf("from='" + room + MUC + "'") >= 0);
        }
    }

    @Test
    public void kickRemovesTheOccupant() throws Exception {
        try (Peer p = friends("muckick")) {
            String room = room("k");
            createGroup(room, null);
            ContactItem row = ready(room);
            p.send("<presence to='" + room + MUC + "/peer'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
            p.expect("from='" + room + MUC + "/peer'");
            Harness.waitFor("the joined line", () -> lines(row).indexOf("peer đã vào phòng chat này") >= 0);
            Harness.ui(() -> MIMMidlet.mainScreen.selectItem(0));
            select(MIMMidlet.navigator.roster.findContactByKey("peer@chat.example/" + room));
            Harness.run("Kick");
            // Status 307 marks a kick. The peer receives its own unavailable presence carrying the
            // reason text.
            String got = p.expect("code='307'");
            assertTrue(got, got.indexOf("type='unavailable'") >= 0 && got.indexOf("Xin lỗi, bạn vừa bị đuổi khỏi nhóm chat!") >= 0);
            Harness.waitFor("the kicked line", () -> lines(row).indexOf("peer đã bị đưa ra(Xin lỗi") >= 0);
        }
    }

    @Test
    public void occupantJoinedAndLeftLinesAndOwnKick() throws Exception {
        try (Peer p = friends("muclines"); Peer other = new Peer(Harness.newUser("mucother"))) {
            // Joined and left lines for another occupant; own kick: the owner kicks the app's user.
            String room = room("l");
            peerMakesRoom(p, room);
            other.send("<presence to='" + room + MUC + "/other'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
            other.expect("code='110'");
            // The peer already owns a room with this name and "other" is inside it, so the app
            // enters an existing room. The joined line for "other" must then appear in the app's
            // room row.
            createGroup(room, null);
            ContactItem row = ready(room);
            Harness.waitFor("the joined line", () -> lines(row).indexOf("other đã vào phòng chat này") >= 0);
            other.send("<presence type='unavailable' to='" + room + MUC + "/other'/>");
            Harness.waitFor("the left line", () -> lines(row).indexOf("other đã rời khỏi phòng chat này") >= 0);
            // The owner sets the app's user to role none through muc#admin. This kicks the user,
            // and the alert must name the room.
            p.send("<iq type='set' to='" + room + MUC + "' id='kick'><query xmlns='http://jabber.org/protocol/muc#admin'>"
                    + "<item nick='" + AppSettings.account.getUserId() + "' role='none'><reason>đi</reason></item></query></iq>");
            Harness.waitForAlert("Bạn đã bị ra khỏi nhóm chat:" + room);
        }
    }

    @Test
    public void aPrivateMessageAndALineWithTheJoinPhraseAreShown() throws Exception {
        try (Peer p = friends("mucpm")) {
            String room = room("p");
            peerMakesRoom(p, room);
            createGroup(room, null);
            ContactItem row = ready(room);
            // A private message through the room carries a muc#user element without an invite.
            p.send("<message type='chat' to='" + room + MUC + "/" + AppSettings.account.getUserId() + "'><body>psst</body></message>");
            Harness.waitFor("the private line", () -> lines(row).indexOf("psst") >= 0);
            // Room lines with "đã gia nhập" ("has joined") or "đã rời" ("has left") but no "nick>" before it.
            p.send("<message to='" + room + MUC + "' type='groupchat'><body>Lan đã gia nhập</body></message>");
            p.send("<message to='" + room + MUC + "' type='groupchat'><body>Lan đã rời</body></message>");
            Harness.waitFor("the two lines", () -> lines(row).indexOf("Lan đã gia nhập\nLan đã rời") >= 0);
        }
    }

    @Test
    public void aSixthRoomIsRefused() throws Exception {
        Harness.login(Harness.newUser("mucmax"));
        Harness.ui(() -> MIMMidlet.show(MIMMidlet.mainScreen));
        // After each of the first five rooms the main screen comes back, and the next create
        // starts from it.
        for (int i = 0; i < 5; i++) {
            createGroup(room("m" + i), null);
            Harness.waitFor("the main screen", () -> Harness.screen() == MIMMidlet.mainScreen);
        }
        createGroup(room("m5"), null);
        Harness.waitForAlert("Bạn phải đóng bớt nhóm chat !");
        // The refused sixth room adds nothing, so the navigator still holds five room names.
        assertEquals(5, MIMMidlet.navigator.getRoomNames().length);
    }
}
