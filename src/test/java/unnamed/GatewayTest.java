/*
 * Gateways: "TTChat" → "Yahoo, MSN" opens ChatAccountScreen, which registers and
 * removes accounts with AccountRegistrar against the MSN/Yahoo gateway stand-in (stubs/standins.py).
 */
package unnamed;

import org.junit.Test;

import mim.MIMMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each test drives ChatAccountScreen through Harness and then checks the gateway's own record with
 * a Peer that queries jabber:iq:register directly. Index 2 is the Yahoo slot, both in the screen's
 * id and password field arrays and in AppSettings.serverHosts.
 */
public class GatewayTest {

    private static ChatAccountScreen openAccounts() throws Exception {
        // Shows the main screen first so that the "Yahoo, MSN" command runs from a known screen.
        // It then waits, because the cast on the return line would fail if the account screen were
        // not yet current.
        Harness.ui(() -> MIMMidlet.show(MIMMidlet.mainScreen));
        Harness.run("Yahoo, MSN");
        Harness.waitFor("the account screen", () -> Harness.screen() instanceof ChatAccountScreen);
        return (ChatAccountScreen) Harness.screen();
    }

    /** The account the gateway holds for the peer's bare jid. */
    private static String registered(Peer p, String host) throws Exception {
        // The reply to a register get carries the stored username and password.
        // removeTheYahooAccount polls this reply until the username element comes back empty.
        p.send("<iq type='get' to='" + host + "' id='reg1'><query xmlns='jabber:iq:register'/></iq>");
        return p.expect("</iq");
    }

    /** Logs in as a user whose bare jid already has a Yahoo account at the gateway, and opens the page. */
    private static ChatAccountScreen withOldAccount(Peer p) throws Exception {
        // The peer registers under the same user the app logs in with next, so the bare jid
        // already holds a Yahoo account when the screen opens.
        p.send("<iq type='set' to='yahoo.chat.example' id='set1'><query xmlns='jabber:iq:register'>"
                + "<username>old.y</username><password>opw</password></query></iq>");
        p.expect("id='set1'");
        Harness.login(p.user);
        ChatAccountScreen s = openAccounts();
        assertEquals(2, s.getSelectedIndex());
        // the reply fills the id, then the password, then offers the remove command
        Harness.waitFor("the page filled", () -> Harness.has("Gỡ bỏ t.khoản"));
        assertEquals("old.y", ChatAccountScreen.getIdFields(s)[2].getText());
        assertEquals("opw", ChatAccountScreen.getPasswordFields(s)[2].getText());
        return s;
    }

    @Test
    public void registerAYahooAccount() throws Exception {
        try (Peer p = new Peer(Harness.newUser("gwy"))) {
            ChatAccountScreen s = withOldAccount(p);
            // Clearing only the id is enough to get the missing-data alert. After "OK" the same
            // screen instance must be current again, so the values set next go into the fields
            // that are submitted.
            Harness.ui(() -> ChatAccountScreen.getIdFields(s)[2].setText(""));
            Harness.run("Đăng nhập");
            Harness.waitForAlert("Có lỗi, bạn nhập thiếu dữ liệu!");
            Harness.run("OK");
            Harness.waitFor("the account screen again", () -> Harness.screen() == s);
            Harness.ui(() -> {
                ChatAccountScreen.getIdFields(s)[2].setText("yahoo.me");
                ChatAccountScreen.getPasswordFields(s)[2].setText("ypw");
            });
            Harness.run("Đăng nhập");
            Harness.waitForAlert("Bạn đã đăng ký sử dụng thành công dịch vụ Yahoo.");
            // A successful registration stores the new id in the account settings, and the
            // gateway's record must then hold the new username and password.
            assertEquals("yahoo.me", AppSettings.account.yahooId);
            String reply = registered(p, "yahoo.chat.example");
            assertTrue(reply, reply.indexOf("<username>yahoo.me</username><password>ypw</password>") >= 0);
        }
    }

    @Test
    public void aGatewayErrorWithoutItsFormEndsTheRegistration() throws Exception {
        // a peer stands for the Yahoo gateway and refuses the registration query without a form
        try (Peer gateway = new Peer(Harness.newUser("gwe"))) {
            String user = Harness.newUser("gwu");
            Harness.login(user);
            // Saves the Yahoo host and points slot 2 at the peer's full jid with resource "peer".
            // The app's query then reaches the peer, which answers it by hand. The finally block
            // restores the slot so that later tests reach the real gateway.
            String host = AppSettings.serverHosts[2];
            AppSettings.serverHosts[2] = gateway.jid + "/peer";
            try {
                ChatAccountScreen s = openAccounts();
                Harness.ui(() -> {
                    ChatAccountScreen.getIdFields(s)[2].setText("yahoo.me");
                    ChatAccountScreen.getPasswordFields(s)[2].setText("ypw");
                });
                Harness.run("Đăng nhập");
                String query = gateway.expect("id='discoreg");
                // The query id is "discoreg" plus a suffix that is not known in advance. It is cut
                // from the last "discoreg" up to the next quote, so id='discoreg7' gives
                // "discoreg7".
                int at = query.lastIndexOf("discoreg");
                String id = query.substring(at, query.indexOf('\'', at));
                // The error carries no registration form, only a cancel-type service-unavailable
                // condition. It is addressed to the app's full jid with resource mobileclient, and
                // it must end in the failure alert.
                gateway.send("<iq type='error' id='" + id + "' to='" + user + "@chat.example/mobileclient'><error type='cancel'>"
                        + "<service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
                Harness.waitForAlert("Lỗi không thể đăng ký dịch vụ");
            } finally {
                AppSettings.serverHosts[2] = host;
            }
        }
    }

    @Test
    public void removeTheYahooAccount() throws Exception {
        try (Peer p = new Peer(Harness.newUser("gwr"))) {
            withOldAccount(p);
            Harness.run("Gỡ bỏ t.khoản");
            Harness.waitForAlert("Dịch vụ đã được gỡ bỏ thành công!");
            // Removal clears yahooId to the empty string. The gateway side is polled because its
            // record may change after the alert.
            assertEquals("", AppSettings.account.yahooId);
            Harness.waitFor("the gateway account removed", () -> registered(p, "yahoo.chat.example").indexOf("<username/>") >= 0);
        }
    }
}
