/*
 * The other side of a test conversation: a plain XMPP client on a raw socket that logs in with
 * jabber:iq:auth, sends raw stanzas and waits for text to arrive from the server.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.fail;

final class Peer implements AutoCloseable {

    final String user;
    final String jid;
    private final Socket socket;
    private final OutputStream out;
    private final StringBuffer received = new StringBuffer();
    private int read;

    /** Logs in as user (password user + "-pw") with resource "peer" and sends available presence. */
    Peer(String user) throws Exception {
        this.user = user;
        this.jid = user + "@chat.example";
        socket = new Socket("127.0.0.1", 5222);
        out = socket.getOutputStream();
        final InputStream in = socket.getInputStream();
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[4096];
            try {
                for (int n; (n = in.read(buf)) > 0;) {
                    synchronized (received) {
                        received.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                        received.notifyAll();
                    }
                }
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        send("<?xml version='1.0'?><stream:stream to='chat.example' xmlns='jabber:client' "
                + "xmlns:stream='http://etherx.jabber.org/streams'>");
        expect("<stream:stream");
        send("<iq type='set' id='a1'><query xmlns='jabber:iq:auth'><username>" + user + "</username><password>"
                + user + "-pw</password><resource>peer</resource></query></iq>");
        expect("id='a1'");
        send("<presence/>");
    }

    void send(String xml) throws Exception {
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Waits until part arrives after what earlier expects consumed; returns the text up to its end. */
    String expect(String part) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        synchronized (received) {
            while (true) {
                int i = received.indexOf(part, read);
                if (i >= 0) {
                    int close = received.indexOf(">", i + part.length());
                    String got = received.substring(read, close < 0 ? received.length() : close + 1);
                    read = close < 0 ? received.length() : close + 1;
                    return got;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    fail(user + " did not receive '" + part + "'; got: " + received.substring(read));
                }
                received.wait(left);
            }
        }
    }

    /** Everything received so far and not consumed. */
    String pending() {
        synchronized (received) {
            return received.substring(read);
        }
    }

    public void close() throws Exception {
        socket.close();
    }
}
