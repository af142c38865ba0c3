/*
 * Settings and ignore list, through OptionsScreen opened from the session screen, and the
 * settings record read at start through AppSettings and the record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import mim.MIMMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Tests log a new user in, reopen OptionsScreen from the main screen's command and drive it with
 * keys and command labels, checking AppSettings, the roster rows and the stored record.
 * AppSettings, the screen singletons and the record store are static and shared by all tests in
 * the run. So each test that changes them restores the earlier values in a finally block. The
 * record test writes settings, reads the raw record back field by field, then reloads it into
 * cleared settings to prove the round trip.
 */
public class SettingsTest {

    /**
     * Key codes handed to Harness.key; the names say which key each one presses in these tests.
     */
    private static final int DOWN = -2, RIGHT = -4, FIRE = -5;

    /**
     * Login leaves OptionsScreen showing, so the main screen is shown first and settings are
     * reopened through its command. That covers the path from the session screen, and the same
     * singleton is returned.
     */
    private static OptionsScreen openSettings(String user) throws Exception {
        Harness.login(user);
        Harness.ui(() -> MIMMidlet.show(MIMMidlet.mainScreen));
        Harness.run("Cài đặt");
        assertSame(OptionsScreen.getInstance(), Harness.screen());
        return OptionsScreen.getInstance();
    }

    @Test
    public void settingsTabStoresTheFlagsAndHidesOffline() throws Exception {
        String user = Harness.newUser("settings"), friend = Harness.newUser("offline");
        // The friend is put on the user's roster with a two-way subscription before login; it
        // never logs in, so it stays offline.
        Harness.ctl("add_rosteritem", user, "chat.example", friend, "chat.example", friend, "", "both");
        openSettings(user);
        String jid = friend + "@chat.example";
        // The row appears only once the roster arrives, so the test polls for it.
        Harness.waitFor("the offline friend", () -> contact(jid) != null);
        // Offline contacts start visible, since showOffline is on when the test begins (the
        // finally block sets it back to true).
        assertTrue(contact(jid).active);
        try {
            // Two DOWN/FIRE pairs flip two settings; the asserts below show they turn showOffline
            // off and sound on, while rememberPassword stays true.
            Harness.key(DOWN);
            Harness.key(FIRE);
            Harness.key(DOWN);
            Harness.key(FIRE);
            // Closing the screen saves the settings and raises the saved alert; only after the
            // save is the offline row made inactive.
            Harness.run("Đóng");
            Harness.waitForAlert("Đã lưu thiết lập");
            assertFalse(AppSettings.showOffline);
            assertTrue(AppSettings.soundEnabled);
            assertTrue(AppSettings.rememberPassword);
            assertFalse(contact(jid).active);
            Harness.run("OK");
            assertSame(MIMMidlet.mainScreen, Harness.screen());
            assertTrue(Harness.has("Hiện offline"));
        } finally {
            // Undoes every change, because later tests share the static settings, the roster and
            // the command label.
            Harness.ui(() -> {
                OptionsScreen.getInstance().setShowOffline(true);
                ((OptionChoiceGroup) Harness.field(OptionsScreen.getInstance(), "notificationGroup"))
                        .setSelectedIndex(2, false);
                AppSettings.soundEnabled = false;
                // Makes the offline rows visible again, matching the restored showOffline flag.
                MIMMidlet.mainScreen.roster.refreshVisibility(true);
                MainChatScreen.hideOfflineCommand.setLabel("Ẩn offline");
            });
        }
    }

    private static ContactItem contact(String jid) throws Exception {
        // Reads the roster's private entries table by reflection, keyed by bare JID; it gives null
        // until the contact's row exists.
        return (ContactItem) ((Hashtable) Harness.field(MIMMidlet.mainScreen.roster, "entries")).get(jid);
    }

    @Test
    public void ignoreListAddsRefusesDuplicatesAndDeletes() throws Exception {
        String user = Harness.newUser("ignore"), pest = Harness.newUser("pest"), pal = Harness.newUser("pal");
        OptionsScreen o = openSettings(user);
        TextEditor nick = (TextEditor) Harness.field(o, "nickField");
        OptionChoiceGroup ignored = (OptionChoiceGroup) Harness.field(o, "ignoredGroup");
        // The block list is shared and may already hold entries, so new ones are expected at index
        // before and sizes are compared against it.
        int before = AppSettings.blockList.size();
        Harness.key(RIGHT);
        Harness.key(DOWN);
        assertTrue(nick.focused);
        // The ignore command is offered only once the nick field holds text.
        assertFalse(Harness.has("Phớt lờ"));
        Harness.keys("2");
        // Pressing 3 commits the pending a from the 2 key, giving "ad" with d still pending.
        Harness.keys("3");
        Harness.run("Phớt lờ");
        assertEquals(before + 1, AppSettings.blockList.size());
        // An entry is stored as the nick, then "@", then the selected network index; 0 here
        // because no network was chosen.
        assertEquals("ad@0", AppSettings.blockList.get(before));
        assertEquals(before + 1, ignored.size());
        assertEquals("", nick.getText());
        Harness.keys("2");
        Harness.keys("3");
        // The same nick on the same network is refused, and the field keeps its text instead of
        // being cleared.
        Harness.run("Phớt lờ");
        assertEquals(before + 1, AppSettings.blockList.size());
        assertEquals("ad", nick.getText());
        Harness.ui(() -> {
            nick.setText(" ");
            // itemChanged is called by hand so the screen reacts to the new text as it would to
            // typing.
            o.itemChanged(nick);
        });
        Harness.run("Phớt lờ");
        // A nick of only a space is refused.
        assertEquals(before + 1, AppSettings.blockList.size());
        Harness.ui(() -> ignored.setSelectedIndex(before, true));
        Harness.run("Xóa nick đã chọn");
        assertEquals(before, AppSettings.blockList.size());
        assertEquals(before, ignored.size());
        assertFalse(AppSettings.blockList.contains("ad@0"));

        // a listed nick of chat.example is dropped; another sender, or one deleted again, is not
        Harness.ui(() -> {
            // pest is a real account, so its messages can be sent next; with network 0 it is
            // stored as pest@0 at index before.
            nick.setText(pest);
            o.itemChanged(nick);
        });
        Harness.run("Phớt lờ");
        // Chat stanza addressed to the logged-in user's mobileclient resource; each send appends
        // its own body and closing tag.
        String me = "<message type='chat' to='" + user + "@chat.example/mobileclient'><body>";
        try (Peer p = new Peer(pest); Peer q = new Peer(pal)) {
            p.send(me + "hi</body></message>");
            p.send("<iq type='get' id='r1'><ping xmlns='urn:xmpp:ping'/></iq>");
            // Waiting for the ping reply means the server has handled p's earlier message before q
            // sends. So when q's row appears, p's message has had its chance to make one.
            p.expect("id='r1'");
            q.send(me + "hello</body></message>");
            Harness.waitFor("the other sender's row", () -> MIMMidlet.navigator.roster.findContactByJid(q.jid) != null);
            assertNull(MIMMidlet.navigator.roster.findContactByJid(p.jid));
            // pest's entry sits at index before, because "ad@0" was deleted earlier.
            Harness.ui(() -> ignored.setSelectedIndex(before, true));
            Harness.run("Xóa nick đã chọn");
            p.send(me + "hi again</body></message>");
            // Once the nick is off the list, the next message from it creates a row.
            Harness.waitFor("the row of the nick no longer ignored",
                    () -> MIMMidlet.navigator.roster.findContactByJid(p.jid) != null);
        }
    }

    @Test
    public void anIgnoredNickWithAnAtSignIsListedAgainWhenTheScreenIsRebuilt() throws Exception {
        OptionsScreen o = openSettings(Harness.newUser("ignoreat"));
        int before = AppSettings.blockList.size();
        Harness.ui(() -> {
            ((OptionChoiceGroup) Harness.field(o, "networkGroup")).setSelectedIndex(2, true);
            TextEditor nick = (TextEditor) Harness.field(o, "nickField");
            nick.setText("bob@yahoo.com");
            o.itemChanged(nick);
        });
        Harness.run("Phớt lờ");
        // The nick itself contains '@', so the stored entry has two.
        assertEquals("bob@yahoo.com@2", AppSettings.blockList.get(before));
        try {
            // The list is rebuilt from the stored entries, as at the next start.
            Harness.ui(() -> o.refresh());
            assertEquals("bob@yahoo.com", Harness.field(((OptionChoiceGroup) Harness.field(o, "ignoredGroup")).getItem(before), "text"));
        } finally {
            Harness.ui(() -> {
                AppSettings.blockList.removeAt(before);
                o.refresh();
            });
        }
    }

    @Test
    public void settingsRecordRoundTripsInItsFieldOrder() throws Exception {
        Harness.start();
        // The original account and the flags are kept so the finally block can write them back to
        // the record store for later tests.
        String user = AppSettings.account.getUserId(), pw = AppSettings.account.getRawPassword();
        boolean noFriendProfile = AppSettings.noFriendProfile, sound = AppSettings.soundEnabled;
        ObjectList block = AppSettings.blockList;
        try {
            // Every persisted value is set to a known value, and save must report success.
            Harness.ui(() -> {
                AppSettings.account.setUserId("rt");
                AppSettings.latestVersion = "2.0.9";
                AppSettings.askUpdate = false;
                AppSettings.noFriendProfile = false;
                AppSettings.rememberPassword = true;
                AppSettings.soundEnabled = true;
                AppSettings.blockList = new ObjectList();
                AppSettings.blockList.add("bob@1");
                AppSettings.blockList.add("eve@2");
                AppSettings.account.setRawPassword("rt-pw");
                intro().setText("hi");
                assertTrue(AppSettings.save());
            });
            final byte[][] record = new byte[1][];
            Harness.ui(() -> {
                // false means the store is not created, so the open works only if save wrote it;
                // RMS record ids start at 1, and save must leave exactly one record.
                RecordStore rs = RecordStore.openRecordStore("tchat_db", false);
                assertEquals(1, rs.getNumRecords());
                record[0] = rs.getRecord(1);
                rs.closeRecordStore();
            });
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record[0]));
            // The first field is a fixed string that the test never sets, and it differs from
            // latestVersion.
            assertEquals("2.0.2", in.readUTF());
            assertEquals("2.0.9", in.readUTF());
            assertEquals("askUpdate, keepAliveDone, noFriendProfile, makeFriends", "false false false true",
                    in.readBoolean() + " " + in.readBoolean() + " " + in.readBoolean() + " " + in.readBoolean());
            in.readByte();
            assertEquals("hi", in.readUTF());
            in.readByte();
            in.readByte();
            assertEquals("rememberPassword, showOffline, sound", "true true true",
                    in.readBoolean() + " " + in.readBoolean() + " " + in.readBoolean());
            in.readBoolean();
            // The block list is stored as a count followed by one UTF string per entry, in list
            // order.
            assertEquals(2, in.readInt());
            assertEquals("bob@1 eve@2", in.readUTF() + " " + in.readUTF());
            assertEquals("rt rt-pw", in.readUTF() + " " + in.readUTF());

            // Each saved value is first moved away from what was written, so the asserts below can
            // pass only if load reads it back.
            Harness.ui(() -> {
                AppSettings.initDefaults();
                AppSettings.soundEnabled = false;
                AppSettings.account.resetDefaults();
                intro().setText("");
                AppSettings.load();
            });
            assertEquals("2.0.9", AppSettings.latestVersion);
            assertFalse(AppSettings.askUpdate);
            assertFalse(AppSettings.noFriendProfile);
            assertTrue(AppSettings.soundEnabled);
            assertEquals(2, AppSettings.blockList.size());
            assertEquals("eve@2", AppSettings.blockList.get(1));
            assertEquals("hi", intro().getText());
            assertEquals("rt", AppSettings.account.getUserId());
            assertEquals("rt-pw", AppSettings.account.getRawPassword());
        } finally {
            // Restores the original account and settings and saves them, so the store again holds
            // what later tests log in with; refresh rebuilds the screen from them.
            Harness.ui(() -> {
                AppSettings.initDefaults();
                AppSettings.noFriendProfile = noFriendProfile;
                AppSettings.soundEnabled = sound;
                AppSettings.blockList = block;
                AppSettings.account.resetDefaults();
                AppSettings.account.setUserId(user);
                AppSettings.account.setRawPassword(pw);
                AppSettings.save();
                OptionsScreen.getInstance().refresh();
            });
        }
    }

    private static TextEditor intro() throws Exception {
        return (TextEditor) Harness.field(OptionsScreen.getInstance().makeFriendForm, "introField");
    }
}
