/*
 * Chat and own status, through MainChatScreen, ChatScreen and
 * Navigator against ejabberd, with a Peer on the other side.
 */
package unnamed;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import mim.MIMMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Exercises one-to-one chat end to end: opening a chat tab from the contact list, sending text and
 * buzzes to a raw XMPP Peer, and receiving plain lines, delayed lines, error stanzas and lines
 * from senders outside the roster. It also covers SMS in and out, the smiley picker, Vietnamese
 * input and changing one's own presence. In each friends test u[0] is the logged-in user and u[1]
 * the account behind the Peer. The Peer lives in try-with-resources so it closes even when an
 * assertion fails. Digits are typed as multi-tap letters, so pressing 23456 once each gives adgjm.
 */
public class ChatTest {

    /**
     * Key codes for the four directions and the select key, as Harness.key passes them to the
     * screens.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /** A new user whose roster holds a new user "Bob" both ways; returns {user, bob}. */
    private static void showContacts() throws Exception {
        // Item 0 of the main screen is the contact list tab, which every test here starts from.
        Harness.ui(() -> MIMMidlet.show(MIMMidlet.mainScreen));
        Harness.ui(() -> MIMMidlet.mainScreen.selectItem(0));
    }

    /** Moves down the contact list to row and opens its chat with "Chat". */
    private static ChatScreen openChat(ContactItem row) throws Exception {
        // The 40-press bound stops the walk if the row never becomes selected; the wait further
        // down then times out instead of this loop running forever.
        for (int i = 0; i < 40 && Harness.field(MIMMidlet.mainScreen, "selectedItem") != row; i++) {
            Harness.key(DOWN);
        }
        Harness.run("Chat");
        // The tab is created after the command is handled, so the wait needs both the row's window
        // and that window being the current tab.
        Harness.waitFor("the chat tab", () -> row.window != null
                && MIMMidlet.mainScreen.getCurrentItem() == row.window);
        return row.window;
    }

    private static ContactItem row(String jid) throws Exception {
        // The roster fills from server pushes after login, so the row may show up some time later.
        Harness.waitFor("the row of " + jid, () -> MIMMidlet.navigator.roster.findContactByJid(jid) != null);
        return MIMMidlet.navigator.roster.findContactByJid(jid);
    }

    private static String tickerText() throws Exception {
        Object ticker = Harness.field(MIMMidlet.mainScreen, "ticker");
        // null when no ticker is showing; otherwise its text.
        return ticker == null ? null : (String) Harness.field(ticker, "text");
    }

    private static String groupOf(ContactItem row) {
        // null when the row hangs in no group node; otherwise the name on that group's header.
        TreeNode node = ContactStore.getTreeNode(row);
        return node == null ? null : ((GroupHeaderItem) node.header).name;
    }

    @Test
    public void openChatAndSendReachesThePeer() throws Exception {
        String[] u = Harness.friends("chat");
        try (Peer bob = new Peer(u[1])) {
            Harness.login(u[0]);
            showContacts();
            ContactItem row = row(bob.jid);
            int tabs = MIMMidlet.mainScreen.getItemCount();
            ChatScreen chat = openChat(row);
            // Opening a chat adds exactly one tab and moves the row into the group whose name
            // starts with Đang chat.
            assertEquals(tabs + 1, MIMMidlet.mainScreen.getItemCount());
            assertTrue(groupOf(row).startsWith("Đang chat"));
            Harness.keys("23456");
            Harness.key(FIRE);
            String got = bob.expect("<body>adgjm</body>");
            // The outgoing line is sent with type chat.
            assertTrue(got, got.indexOf("type='chat'") > 0);
            // Sending clears the input field.
            assertEquals("", chat.inputField.getText());
            // a second line from the same side goes into the same bubble, and both show
            Harness.keys("9");
            Harness.key(FIRE);
            bob.expect("<body>w</body>");
            Harness.assertLinesShown(chat);
            String me = u[0] + "@chat.example/mobileclient";
            // Replies are addressed to the mobileclient resource the client logs in with.
            bob.send("<message to='" + me + "' type='chat'><body>reply one</body></message>");
            bob.send("<message to='" + me + "' type='chat'><body>reply two</body></message>");
            // The last line reaching reply two shows that both replies were taken in.
            Harness.waitFor("the second reply", () -> "reply two".equals(row.getLastMessageText()));
            Harness.assertLinesShown(chat);
            // the bubble's link ends at the first stop character after it
            bob.send("<message to='" + me + "' type='chat'><body>xem http://a.vn/x b)</body></message>");
            Harness.waitFor("the link", () -> "xem http://a.vn/x b)".equals(row.getLastMessageText()));
            ScrollPanel list = (ScrollPanel) Harness.field(chat, "messageList");
            // The link ends at the space, so the trailing ' b)' is not part of it.
            assertEquals("http://a.vn/x", ((ChatBubble) list.getItem(list.getItemCount() - 1)).getFirstLink());
        }
    }

    @Test
    public void incomingMessageShowsTickerLineAndErrorAlerts() throws Exception {
        String[] u = Harness.friends("chat");
        try (Peer bob = new Peer(u[1])) {
            Harness.login(u[0]);
            showContacts();
            ContactItem row = row(bob.jid);
            String me = u[0] + "@chat.example/mobileclient";
            String text = "Xin chao, day la mot tin nhan dai hon ba muoi ky tu";
            bob.send("<message to='" + me + "' type='chat'><body>" + text + "</body></message>");
            Harness.waitFor("the ticker", () -> tickerText() != null);
            // The ticker keeps the first 30 characters of a longer message and adds three dots.
            assertEquals("Tin mới từ Bob: " + text.substring(0, 30) + "...", tickerText());
            assertEquals(text, row.getLastMessageText());
            assertTrue(groupOf(row).startsWith("Đang chat"));
            // a delayed line keeps the time of its stamp, in either layout
            bob.send("<message to='" + me + "' type='chat'><body>cu</body>"
                    + "<delay xmlns='urn:xmpp:delay' stamp='2026-03-04T05:06:07Z'/></message>");
            bob.send("<message to='" + me + "' type='chat'><body>cu 2</body>"
                    + "<x xmlns='jabber:x:delay' stamp='20260304T05:06:07'/></message>");
            // Both lines must carry the same time, one from each stamp layout; the division by
            // 1000 turns milliseconds into seconds.
            Harness.waitFor("the delayed lines", () -> "cu 2".equals(row.getLastMessageText()));
            ObjectList lines = (ObjectList) Harness.field(row, "messages");
            for (int i = 1; i <= 2; i++) {
                assertEquals(1772600767L, ((ChatLine) lines.get(lines.size() - i)).timestamp / 1000);
            }

            // A 403 error shows an alert naming the sender's full JID with its peer resource.
            bob.send("<message to='" + me + "' type='error'><error code='403' type='auth'/></message>");
            Harness.waitForAlert("Tin nhắn bị từ chối bởi" + bob.jid + "/peer");
            Harness.run("OK");
            // An error that carries a text element shows that text unchanged.
            bob.send("<message to='" + me + "' type='error'><error type='cancel'><text "
                    + "xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'>Khong gui duoc</text></error></message>");
            Harness.waitForAlert("Khong gui duoc");
            Harness.run("OK");

            // a sender outside the roster becomes a stranger row
            try (Peer stranger = new Peer(Harness.newUser("lan"))) {
                stranger.send("<message to='" + me + "' type='chat'><body>Chao</body></message>");
                ContactItem srow = row(stranger.jid);
                // A sender outside the roster gets a row in the group Người lạ and a ticker like
                // any contact.
                assertEquals("Người lạ", srow.groupName);
                assertEquals("Chao", srow.getLastMessageText());
                Harness.waitFor("the stranger's ticker", () -> ("Tin mới từ " + stranger.user + ": Chao").equals(tickerText()));
            }
        }
    }

    @Test
    public void smsComesInAsContactAndGoesOutThroughTheStandIn() throws Exception {
        String user = Harness.newUser("sms");
        Harness.login(user);
        showContacts();
        // A number from the clock keeps each run's SMS contact new; the modulo limits the suffix
        // to seven digits.
        String number = "849" + (System.currentTimeMillis() % 10000000L);
        // The helper script delivers an incoming SMS to the user. Its output is read to the end
        // before waitFor, so the process cannot block on a full pipe.
        Process p = new ProcessBuilder("python3", "stubs/standins.py", "--sms-in", user, number, "Chao ban")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        p.waitFor();
        ContactItem row = row(number);
        assertEquals("SMS", row.groupName);
        assertEquals("Chao ban", row.getLastMessageText());
        Harness.waitFor("the ticker", () -> ("Tin mới từ " + number + ": Chao ban").equals(tickerText()));

        openChat(row);
        Harness.keys("2");
        Harness.key(FIRE);
        String line = "to sms://0" + number.substring(2) + ":5000\ta";
        Harness.waitFor("the SMS in the log", () -> Files.exists(Paths.get(Harness.SMS_LOG))
                && new String(Files.readAllBytes(Paths.get(Harness.SMS_LOG)), "UTF-8").indexOf(line) >= 0);
        // the XMPP copy to the number is taken by the operator's relay, not bounced by the server
        Harness.waitFor("the copy in the relay's log", () -> Files.exists(Paths.get(Harness.RUN, "sms-sent.log"))
                && new String(Files.readAllBytes(Paths.get(Harness.RUN, "sms-sent.log")), "UTF-8")
                        .indexOf("to " + number + "\ta\n") >= 0);
        // The pause gives any bounce from the server time to show as an alert before the test
        // checks that none appeared.
        Thread.sleep(1500);
        assertNull("no error alert", Harness.alertText());
    }

    @Test
    public void buzzSmileyVietnameseAndClose() throws Exception {
        String[] u = Harness.friends("chat");
        try (Peer bob = new Peer(u[1])) {
            Harness.login(u[0]);
            showContacts();
            ContactItem row = row(bob.jid);
            int tabs = MIMMidlet.mainScreen.getItemCount();
            ChatScreen chat = openChat(row);

            // Buzz
            Harness.run("Cúc cu");
            // The buzz goes out as the jivesoftware buzz element.
            bob.expect("<buzz xmlns='http://www.jivesoftware.com/spark'/>");

            // Smiley: LEFT and UP wrap to the last cell, x(; from there RIGHT x3 and DOWN x2 wrap to :s
            Harness.keys("2");
            Harness.run("Mặt cười");
            assertTrue(SmileyPicker.getInstance(chat).open);
            Harness.key(LEFT);
            Harness.key(UP);
            Harness.run("Chọn");
            assertFalse(SmileyPicker.getInstance(chat).open);
            // The picker inserts the smiley at the cursor, after the a typed before it opened.
            assertEquals("ax(", chat.inputField.getText());
            Harness.run("Mặt cười");
            Harness.key(RIGHT);
            Harness.key(RIGHT);
            Harness.key(RIGHT);
            Harness.key(DOWN);
            Harness.key(DOWN);
            Harness.key(FIRE);
            assertFalse(SmileyPicker.getInstance(chat).open);
            // The cursor ends after the inserted smiley: a plus x( plus :s is 5 characters.
            assertEquals("ax(:s", chat.inputField.getText());
            assertEquals(5, chat.inputField.getCursor());

            // Vietnamese typing
            Harness.ui(() -> chat.inputField.setText(""));
            Harness.run("Bật Tiếng Việt");
            Harness.keys("22222*");
            // With Vietnamese input on, the taps and * compose one accented letter; with it off,
            // the same keys append a and *.
            assertEquals("ằ", chat.inputField.getText());
            Harness.run("Tắt Tiếng Việt");
            Harness.keys("22222*");
            assertEquals("ằa*", chat.inputField.getText());

            // Close
            Harness.run("Đóng");
            // Closing removes the tab and clears row.window.
            Harness.waitFor("the tab closed", () -> MIMMidlet.mainScreen.getItemCount() == tabs);
            assertNull(row.window);
        }
    }

    @Test
    public void changeStatusReachesSubscribedPeer() throws Exception {
        String[] u = Harness.friends("chat");
        try (Peer bob = new Peer(u[1])) {
            Harness.login(u[0]);
            showContacts();
            String from = "from='" + u[0] + "@chat.example/mobileclient'";
            // Waits for the login presence first, so the later expects only see presences the
            // status list sends.
            bob.expect(from);
            Harness.run("Đổi trạng thái");
            // One step down from online picks dnd; from dnd, the next step down picks unavailable.
            Harness.key(DOWN);
            Harness.run("Chọn");
            String got = bob.expect("<show>dnd</show>");
            assertTrue(got, got.indexOf(from) >= 0);
            // the list opens on the current status
            Harness.run("Đổi trạng thái");
            Harness.key(DOWN);
            Harness.run("Chọn");
            got = bob.expect("type='unavailable'");
            assertTrue(got, got.indexOf(from) >= 0);
        }
    }
}
