/*
 * Friend search and pubsub events: OptionsScreen's "Kết bạn" tab (MakeFriendForm),
 * the friend panel (FriendPanel) and Navigator against ejabberd's pubsub on
 * pubsub.chat.example, whose nodes the gateway stand-in creates.
 */
package unnamed;

import org.junit.Test;

import mim.MIMMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FriendSearchTest {

    /** Logs in, lands on the "Kết bạn" tab, picks I am / seek / for by index, types the intro, "Tìm". */
    private static String search(String prefix, int own, int sought, int purpose, String intro) throws Exception {
        String user = Harness.newUser(prefix);
        Harness.login(user);
        assertTrue(Harness.screen() instanceof OptionsScreen);
        MakeFriendForm form = OptionsScreen.getInstance().makeFriendForm;
        Harness.ui(() -> {
            form.setMakeFriendSelected(true);
            ((OptionChoiceGroup) Harness.field(form, "genderChoice")).setSelectedIndex(own, true);
            ((OptionChoiceGroup) Harness.field(form, "searchGenderChoice")).setSelectedIndex(sought, true);
            ((OptionChoiceGroup) Harness.field(form, "purposeChoice")).setSelectedIndex(purpose, true);
            MakeFriendForm.getIntroField(form).setText(intro);
        });
        Harness.run("Tìm");
        Harness.waitFor("the friend panel", () -> MIMMidlet.mainScreen.friendsPanel != null
                && Harness.screen() == MIMMidlet.mainScreen);
        return user;
    }

    private static Buddy row(String jid) throws Exception {
        Buddy[] b = new Buddy[1];
        Harness.waitFor("a friend row for " + jid, () -> (b[0] = MIMMidlet.mainScreen.friendsPanel.findContact(jid)) != null);
        return b[0];
    }

    /** The items of a node, as a peer asks for them. */
    private static String items(Peer p, String node) throws Exception {
        p.send("<iq type='get' to='pubsub.chat.example' id='items1'><pubsub xmlns='http://jabber.org/protocol/pubsub'>"
                + "<items node='" + node + "'/></pubsub></iq>");
        return p.expect("</iq");
    }

    @Test
    public void searchPublishesTheIntroAndTheMatchingSeekerFindsIt() throws Exception {
        // I am Nam, seek Nữ, for Chat chit: published on "NamNữChat chit".
        String first = search("fsa", 0, 0, 0, "Chao ban");
        try (Peer p = new Peer(Harness.newUser("fsq"))) {
            Harness.waitFor("the published item", () ->
                    items(p, "NamNữChat chit").indexOf("<item id='" + first + "@chat.example'><entry>Chao ban</entry>") >= 0);
        }
        // I am Nữ, seek Nam, for Chat chit: node "NamNữChat chit" is searched.
        search("fsb", 1, 1, 0, "");
        assertEquals("Chao ban", Harness.field(row(first + "@chat.example").subItem, "text"));
    }

    @Test
    public void seekingAllSearchesBothGendersAndPublishedEventsAddRows() throws Exception {
        try (Peer she = new Peer(Harness.newUser("fsshe")); Peer he = new Peer(Harness.newUser("fshe"))) {
            // Nữ seeking Nam for Hẹn hò publishes on "NữNamHẹn hò", found by a Nam seeking all for Hẹn hò.
            she.send("<iq type='set' to='pubsub.chat.example' id='pub1'><pubsub xmlns='http://jabber.org/protocol/pubsub'>"
                    + "<publish node='NữNamHẹn hò'><item id='" + she.jid + "'><entry>Xin chao</entry></item></publish></pubsub></iq>");
            she.expect("id='pub1'");
            search("fsall", 0, 2, 2, "");
            row(she.jid);
            // The subscriptions are made: a Nam seeking Nam for Hẹn hò publishing later arrives as an event.
            Harness.waitFor("the subscriptions", () -> ((String[]) Harness.field(OptionsScreen.getInstance().makeFriendForm,
                    "subscriptionIds"))[0] != null);
            he.send("<iq type='set' to='pubsub.chat.example' id='pub2'><pubsub xmlns='http://jabber.org/protocol/pubsub'>"
                    + "<publish node='NamNamHẹn hò'><item id='" + he.jid + "'><entry>Hi</entry></item></publish></pubsub></iq>");
            he.expect("id='pub2'");
            assertEquals(0, row(he.jid).presence);
        }
    }

    @Test
    public void aRepeatedEventForAnOnlineRowIsCountedOnce() throws Exception {
        try (Peer she = new Peer(Harness.newUser("fsrep")); Peer he = new Peer(Harness.newUser("fsnew"))) {
            // I am Nữ, seek all, for Kết bạn: nodes "NamNữKết bạn" and "NữNữKết bạn".
            search("fsrep", 1, 2, 1, "");
            String[] ids = MakeFriendForm.getSubscriptionIds(OptionsScreen.getInstance().makeFriendForm);
            Harness.waitFor("the subscriptions", () -> ids[0] != null && ids[1] != null);
            // 16 events for her one online row stay under the 15 online that drop the subscriptions.
            for (int i = 0; i < 16; i++) {
                she.send("<iq type='set' to='pubsub.chat.example' id='rep" + i + "'><pubsub xmlns='http://jabber.org/protocol/pubsub'>"
                        + "<publish node='NữNữKết bạn'><item id='" + she.jid + "'><entry>Lai</entry></item></publish></pubsub></iq>");
                she.expect("id='rep" + i + "'");
            }
            assertEquals(0, row(she.jid).presence);
            Thread.sleep(1500);
            he.send("<iq type='set' to='pubsub.chat.example' id='new1'><pubsub xmlns='http://jabber.org/protocol/pubsub'>"
                    + "<publish node='NamNữKết bạn'><item id='" + he.jid + "'><entry>Hi</entry></item></publish></pubsub></iq>");
            he.expect("id='new1'");
            assertEquals(0, row(he.jid).presence);
        }
    }
}
