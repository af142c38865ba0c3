/*
 * Navigator's answers to iq requests, statistics and reconnect, against ejabberd;
 * and the rules under them: Connection's XML reader on a stream that arrives in small pieces, and
 * the digest that DigestAuthenticator sends.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.Test;

import mim.MIMMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class ProtocolTest {

    private static String pad2(int i) {
        return i < 10 ? "0" + i : String.valueOf(i);
    }

    @Test
    public void answersPingTimeLastAndUnknownGets() throws Exception {
        // The peer is bob, on the user's roster both ways, so his iq gets reach the client, and
        // the user logs in only after both accounts exist.
        Harness.start();
        String[] u = Harness.friends("iq");
        String user = u[0];
        String bob = u[1];
        Harness.login(user);
        // The iq gets go to the client's full JID, whose resource is the one the client binds at
        // login.
        String me = user + "@chat.example/mobileclient";
        try (Peer peer = new Peer(bob)) {
            peer.send("<iq type='get' id='q1' to='" + me + "'><ping xmlns='urn:xmpp:ping'/></iq>");
            // expect returns the text through the end of the tag that holds the id, so the reply's
            // type attribute is in the returned text.
            String got = peer.expect("id='q1'");
            assertTrue(got, got.indexOf("type='result'") > 0);
            // the ping is found behind a child without a namespace
            peer.send("<iq type='get' id='q1b' to='" + me + "'><note/><ping xmlns='urn:xmpp:ping'/></iq>");
            got = peer.expect("id='q1b'");
            assertTrue(got, got.indexOf("type='result'") > 0);

            peer.send("<iq type='get' id='q2' to='" + me + "'><query xmlns='jabber:iq:time'/></iq>");
            // The first expect consumes the reply's opening tag, and the next one returns its
            // content up to the closing tag.
            peer.expect("id='q2'");
            got = peer.expect("</iq>");
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // The utc value starts with year, month and day followed by T; MONTH is zero-based, so
            // 2 becomes "03" through pad2.
            String utc = c.get(Calendar.YEAR) + pad2(c.get(Calendar.MONTH) + 1) + pad2(c.get(Calendar.DAY_OF_MONTH)) + "T";
            assertTrue(got, got.matches("(?s).*<utc>" + utc + "\\d\\d:\\d\\d:\\d\\d</utc>.*"));
            // The display value is day.month.two-digit year, a space, then hours and minutes, with
            // the dots escaped for the regex.
            String display = pad2(c.get(Calendar.DAY_OF_MONTH)) + "." + pad2(c.get(Calendar.MONTH) + 1) + "."
                    + pad2(c.get(Calendar.YEAR) % 100) + " ";
            assertTrue(got, got.matches("(?s).*<display>" + display.replace(".", "\\.") + "\\d\\d:\\d\\d</display>.*"));

            peer.send("<iq type='get' id='q3' to='" + me + "'><query xmlns='jabber:iq:last'/></iq>");
            peer.expect("id='q3'");
            got = peer.expect("</iq>");
            // Any whole number of idle seconds passes, since the value depends on timing.
            assertTrue(got, got.matches("(?s).*<query xmlns='jabber:iq:last' seconds='\\d+'/>.*"));

            peer.send("<iq type='get' id='q4' to='" + me + "'><query xmlns='urn:example:unknown'/></iq>");
            got = peer.expect("id='q4'");
            // A get in a namespace the client does not know must come back as an error and not be
            // dropped.
            assertTrue(got, got.indexOf("type='error'") > 0);
            got = peer.expect("</iq>");
            // The error carries the feature-not-implemented condition with type cancel.
            assertTrue(got, got.indexOf("<feature-not-implemented") > 0 && got.indexOf("type='cancel'") > 0);
        }
    }

    @Test
    public void statisticsMessageAndReconnectAfterKick() throws Exception {
        Harness.start();
        String[] u = Harness.friends("stat");
        String user = u[0];
        String bob = u[1];
        // the server's statistic account (password from stubs/start-services.sh) on a raw socket
        Socket stat = new Socket("127.0.0.1", 5222);
        stat.getOutputStream().write(("<?xml version='1.0'?><stream:stream to='chat.example' xmlns='jabber:client' "
                + "xmlns:stream='http://etherx.jabber.org/streams'><iq type='set' id='a1'><query xmlns='jabber:iq:auth'>"
                + "<username>statistic</username><password>statistic-pass</password><resource>t3</resource></query>"
                + "</iq><presence/>").getBytes(StandardCharsets.UTF_8));
        // The flag is cleared so that this login sends statistics again, even if another test in
        // this JVM already logged in.
        AppSettings.statisticSent = false; // as in a new run
        // Closing the stat socket in the resources ends that session when the test ends.
        try (Peer peer = new Peer(bob); Socket closing = stat) {
            Harness.login(user);
            // A read that waits longer than 20 seconds throws, so a missing statistics message
            // fails the test and does not hang it.
            stat.setSoTimeout(20000);
            StringBuilder stats = new StringBuilder();
            byte[] buf = new byte[8192];
            // Reads keep arriving until a message whose from is the client's full JID shows up in
            // the collected text.
            while (!stats.toString().matches("(?s).*<message [^>]*from='" + user + "@chat.example/mobileclient'.*")) {
                stats.append(new String(buf, 0, stat.getInputStream().read(buf), StandardCharsets.UTF_8));
            }
            String from = "from='" + user + "@chat.example/mobileclient'";
            // Bob sees the client's presence because the roster item is subscribed both ways.
            peer.expect(from);
            // The current connection is kept so the test can later show that a reconnect made a
            // new one.
            Connection first = MIMMidlet.navigator.getConnection();
            // Kicking the session closes the client's stream on the server side, which starts the
            // client's reconnect.
            Harness.ctl("kick_session", user, "chat.example", "mobileclient", "test");
            String got = peer.expect("type='unavailable'");
            assertTrue(got, got.indexOf(from) > 0);
            // After the unavailable presence, the next stanza from the same JID must be an
            // available presence, the one sent on reconnect.
            got = peer.expect(from);
            assertTrue(got, got.indexOf("<presence") >= 0 && got.indexOf("unavailable") < 0);
            // The wait holds until the navigator has a connection again and that connection is
            // ready.
            Harness.waitFor("the new connection", () -> MIMMidlet.navigator.getConnection() != null
                    && MIMMidlet.navigator.getConnection().ready);
            assertNotSame(first, MIMMidlet.navigator.getConnection());
            assertTrue(MIMMidlet.navigator.checkConnection());
        }
    }

    @Test
    public void lostServerGivesUpAfterThreeRetries() throws Exception {
        Harness.start();
        Harness.login(Harness.newUser("lost"));
        // The main screen is shown so that the alert raised after the failed retries becomes the
        // current screen.
        Harness.ui(() -> MIMMidlet.show(MIMMidlet.mainScreen));
        // a server that closes every connection at once, counting them
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        int[] attempts = new int[1];
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    server.accept().close();
                    attempts[0]++;
                }
            } catch (Exception e) {
            }
        });
        t.setDaemon(true);
        t.start();
        // serverIp and serverPort are private fields of Settings, so reflection points the
        // logged-in account at the closing server.
        java.lang.reflect.Field ip = Settings.class.getDeclaredField("serverIp");
        java.lang.reflect.Field port = Settings.class.getDeclaredField("serverPort");
        ip.setAccessible(true);
        port.setAccessible(true);
        Object oldIp = ip.get(AppSettings.account);
        Object oldPort = port.get(AppSettings.account);
        ip.set(AppSettings.account, "127.0.0.1");
        port.set(AppSettings.account, server.getLocalPort());
        try (ServerSocket closing = server) {
            // Kicking the live session makes the client reconnect, and each try now reaches the
            // closing server.
            Harness.ctl("kick_session", AppSettings.account.getUserId(), "chat.example", "mobileclient", "test");
            Harness.waitForAlert("Có lỗi, ứng dụng tạm thời không thể kết nối tới máy chủ.");
            // The counter must stand at exactly three, which is the number of tries the client
            // makes before it shows the alert.
            assertEquals(3, attempts[0]);
            // OK dismisses the alert so that later tests start from a usable screen.
            Harness.run("OK");
        } finally {
            // The finally block restores the real address, because the midlet and its account live
            // on for every later test in this JVM.
            ip.set(AppSettings.account, oldIp);
            port.set(AppSettings.account, oldPort);
        }
    }

    /** A one-client server on a free local port that writes the given pieces with a pause between them. */
    private static final class PieceServer extends Thread {
        /**
         * Binding happens in the field initializer, so url() has a port before the client
         * connects.
         */
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final StringBuffer received = new StringBuffer();
        final byte[][] pieces;

        PieceServer(byte[][] pieces) throws Exception {
            this.pieces = pieces;
            setDaemon(true);
            start();
        }

        public void run() {
            try (Socket s = server.accept()) {
                OutputStream out = s.getOutputStream();
                for (byte[] piece : pieces) {
                    out.write(piece);
                    out.flush();
                    // The short pause makes it likely that the reader receives each piece in a
                    // separate read.
                    Thread.sleep(5);
                }
                // After the pieces are sent, everything the client writes is gathered in received
                // until the socket closes, for tests that check what the client sent.
                InputStream in = s.getInputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    synchronized (received) {
                        received.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                    }
                }
            } catch (Exception e) {
            }
        }

        String url() {
            return "socket://127.0.0.1:" + server.getLocalPort();
        }
    }

    private static byte[][] split(String text, int size) {
        byte[] all = text.getBytes(StandardCharsets.UTF_8);
        // The piece count is rounded up; for example, 10 bytes in pieces of size 3 gives (10+2)/3
        // = 4 pieces of 3, 3, 3 and 1 bytes.
        byte[][] pieces = new byte[(all.length + size - 1) / size][];
        for (int i = 0; i < pieces.length; i++) {
            // Splitting in bytes can cut a multi-byte UTF-8 character between pieces, so the
            // reader must decode across reads.
            pieces[i] = java.util.Arrays.copyOfRange(all, i * size, Math.min(all.length, (i + 1) * size));
        }
        return pieces;
    }

    /**
     * Collects every stanza the connection dispatches and records the stream id that arrives with
     * the opening stream tag.
     */
    private static final class Collector implements StanzaListener {
        final Vector stanzas = new Vector();
        String streamId;

        public void onStreamId(String text) {
            streamId = text;
        }

        public int dispatchStanza(XmlElement packet) {
            stanzas.addElement(packet);
            return 1;
        }

        public void onError(Exception e) {
        }

        public void onOpen() {
        }
    }

    @Test
    public void xmlReaderBuildsNestedStanzasFromSmallPieces() throws Exception {
        Harness.start();
        // With 3-byte pieces, tag names, entities, the CDATA markers and Vietnamese characters
        // fall across piece boundaries.
        PieceServer server = new PieceServer(split("<?xml version='1.0'?><stream:stream from='chat.example' "
                + "id='abc123' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>"
                + "<message from='bob@chat.example/r' type='chat'><body>Tiếng Việt &amp; &lt;b&gt; &#65;</body>"
                + "<x xmlns='jabber:x:event'><composing/></x></message>\n"
                + "<iq type=\"result\" id='getros'><query xmlns='jabber:iq:roster'>\n  <item jid='a@chat.example' "
                + "name='A &apos;1&apos;'><group>Bạn</group></item>\n  <item jid='c@chat.example'/>\n</query></iq>"
                + "<presence from='a@chat.example/x'><show>dnd</show><status><![CDATA[a <b> c]]></status></presence>", 3));
        Collector c = new Collector();
        Connection connection = new Connection("chat.example", server.url(), false, null, c);
        // The newlines and indentation between stanzas must not count as stanzas, so exactly three
        // arrive.
        Harness.waitFor("three stanzas", () -> c.stanzas.size() == 3);
        assertEquals("abc123", c.streamId);

        MessagePacket m = (MessagePacket) c.stanzas.elementAt(0);
        assertEquals("bob@chat.example/r", m.getFrom());
        // Named and numeric entities are decoded: &amp; &lt; &gt; and &#65; become &, <, > and A.
        assertEquals("Tiếng Việt & <b> A", m.getBody());
        assertTrue(m.findChildByNamespace("jabber:x:event").getChild("composing") != null);

        IqPacket iq = (IqPacket) c.stanzas.elementAt(1);
        assertEquals("result", iq.getType());
        Vector items = iq.getChild("query").getChildren();
        // The whitespace text between the two items must not count as children.
        assertEquals(2, items.size());
        XmlElement a = (XmlElement) items.elementAt(0);
        assertEquals("A '1'", a.getAttribute("name"));
        assertEquals("Bạn", a.getChildText("group"));
        assertEquals("c@chat.example", ((XmlElement) items.elementAt(1)).getAttribute("jid"));

        Presence p = (Presence) c.stanzas.elementAt(2);
        // The test expects a show of dnd to give code 4.
        assertEquals(4, p.getCode());
        // CDATA content is taken literally, so the angle brackets inside it stay as text.
        assertEquals("a <b> c", p.getStatusText());
        connection.close();
    }

    @Test
    public void digestIsSha1HexOfStreamIdAndPassword() throws Exception {
        Harness.start();
        // The stream header is shorter than 100 bytes, so it goes out in one piece, and its id
        // matches the one passed to the authenticator.
        PieceServer server = new PieceServer(split("<stream:stream id='s1d'>", 100));
        Collector c = new Collector();
        Connection connection = new Connection("chat.example", server.url(), false, null, c);
        Settings settings = new Settings();
        settings.setUserId("digestuser");
        settings.setRawPassword("mật khẩu");
        // The authenticator writes its auth request through the connection, and PieceServer
        // collects that request in received.
        new DigestAuthenticator(settings, "s1d", null, connection);
        // The expected digest is SHA-1 of the stream id followed by the password, taken as UTF-8
        // bytes and written in lowercase hex.
        byte[] sha = MessageDigest.getInstance("SHA-1").digest("s1dmật khẩu".getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : sha) {
            hex.append(String.format("%02x", b));
        }
        String expected = "<username>digestuser</username><digest>" + hex + "</digest>";
        Harness.waitFor("the auth request", () -> {
            synchronized (server.received) {
                return server.received.indexOf(expected) > 0;
            }
        });
        connection.close();
    }
}
