/*
 * The XMPP client connection. The constructor opens the socket (directly, or through an HTTP
 * proxy with CONNECT), writes the stream header to the server host and starts a reader thread.
 * That thread parses the incoming XML character by character: the stream id goes to the
 * listener through the dispatcher, and each top-level element is built as an IqPacket, MessagePacket,
 * Presence or plain XmlElement with its children and queued on the StanzaDispatcher. Sending is
 * synchronized, since the UI, dispatcher and timer threads all write. A read or write failure
 * closes the connection and is reported once to the listener through the dispatcher; after close
 * nothing is reported. open starts a periodic ping that gives up after Settings.pingRetries
 * unanswered pings.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class Connection implements Runnable {

    /** Id of the pings this connection sends; their replies clear pingPending. */
    private static final String PING_ID = "c2s_ping";

    /** Set by the session once the login has succeeded. */
    boolean ready;

    /** True while a ping sent through setState(3) is unanswered. */
    boolean pingPending;

    private final String host;
    private final SocketReader reader;
    private final StanzaDispatcher dispatcher;
    private StanzaListener listener;
    private boolean closed;
    private Timer pingTimer;
    private int missedPings;

    /** A character read ahead by the parser, or -2 when none is held. */
    private int lookahead = -2;

    /**
     * Connects and starts reading.
     * @param host the server's host name, written into the stream header
     * @param url the server address: socket:// or ssl:// with host and port, or without a scheme
     *        when a proxy is used
     * @param secure not used; a secure connection comes from an ssl:// url
     * @param proxyAddress socket:// address of an HTTP proxy, or null to connect directly
     * @param listener receives the stream id, the stanzas no filter handled and failures
     * @throws IOException when the server or proxy cannot be reached
     */
    public Connection(String host, String url, boolean secure, String proxyAddress,
            StanzaListener listener) throws IOException {
        this.host = host;
        this.listener = listener;
        StreamConnection socket = (StreamConnection) Connector.open(
                proxyAddress == null ? url : proxyAddress);
        reader = new SocketReader(socket);
        try {
            if (proxyAddress != null) {
                connectThroughProxy(url);
            }
            reader.writeLine(new StringBuffer("<?xml version='1.0'?><stream:stream to='")
                    .append(host)
                    .append("' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>"));
        } catch (IOException e) {
            reader.close();
            throw e;
        } catch (RuntimeException e) {
            reader.close();
            throw e;
        }
        dispatcher = new StanzaDispatcher(this);
        dispatcher.setFallbackHandler(listener);
        new Thread(this).start();
    }

    /** Asks the proxy to tunnel to url and reads its reply headers up to the blank line. */
    private void connectThroughProxy(String url) throws IOException {
        reader.writeLine(new StringBuffer("CONNECT ").append(url).append(" HTTP/1.0\r\n\r\n"));
        String status = reader.readLine();
        if (status == null || status.indexOf(" 200") < 0) {
            throw new IOException("Proxy refused: " + status);
        }
        String line;
        do {
            line = reader.readLine();
        } while (line != null && line.length() > 0);
    }

    static StanzaListener getListener(Connection connection) {
        return connection.listener;
    }

    /** Replaces the listener, also as the dispatcher's fallback; null drops all events. */
    public void setListener(StanzaListener listener) {
        this.listener = listener;
        dispatcher.setFallbackHandler(listener);
    }

    public void addHandler(StanzaFilter filter) {
        dispatcher.addHandler(filter);
    }

    public void removeHandler(StanzaFilter filter) {
        dispatcher.removeHandler(filter);
    }

    public void send(XmlElement stanza) {
        StringBuffer buf = new StringBuffer();
        stanza.appendTo(buf);
        send(buf);
    }

    public void send(String raw) {
        send(new StringBuffer(raw));
    }

    /** Writes raw text; does nothing once the connection is closed. */
    public synchronized void send(StringBuffer raw) {
        if (closed) {
            return;
        }
        try {
            reader.writeLine(raw);
        } catch (Throwable t) {
            fail(t);
        }
    }

    /** Sends a presence subscription request to jid. */
    public void requestSubscription(String jid) {
        send(new Presence(jid, "subscribe"));
    }

    /**
     * Called once the login has succeeded: starts the periodic ping and lets the listener resend
     * what a new session needs (the room presence).
     */
    public void open() {
        final int retries = AppSettings.account.pingRetries;
        long period = AppSettings.account.pingSeconds * 1000L;
        pingTimer = new Timer();
        pingTimer.schedule(new TimerTask() {
            public void run() {
                // A ping still unanswered at the next tick counts as missed.
                if (pingPending && ++missedPings >= retries) {
                    fail(new IOException("No answer to ping"));
                    return;
                }
                if (!pingPending) {
                    missedPings = 0;
                }
                setState(3);
            }
        }, period, period);
        if (listener != null) {
            dispatcher.reportOpen();
        }
    }

    /** State 3 pings the server and sets pingPending until the reply arrives; others are ignored. */
    public void setState(int state) {
        if (state == 3) {
            pingPending = true;
            IqPacket ping = new IqPacket(host, 1, PING_ID);
            ping.addChild("ping", null).setNamespace("urn:xmpp:ping");
            new DelayedSender(this, ping);
        }
    }

    /** Ends the stream and closes the socket; the listener hears nothing more. */
    public void close() {
        boolean wasOpen;
        synchronized (this) {
            wasOpen = !closed;
            if (wasOpen) {
                try {
                    reader.writeLine(new StringBuffer("</stream:stream>"));
                } catch (Throwable t) {
                }
            }
            closed = true;
        }
        stop();
    }

    private void stop() {
        if (pingTimer != null) {
            pingTimer.cancel();
        }
        dispatcher.halt();
        reader.close();
    }

    /** Closes after a failure and reports it once, unless the connection was already closed. */
    private void fail(Throwable t) {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        stop();
        dispatcher.abort(t instanceof Exception ? (Exception) t : new IOException(t.toString()));
    }

    /** The reader thread: parses the stream until it ends or fails. */
    public void run() {
        try {
            parse();
        } catch (Throwable t) {
            fail(t);
        }
    }

    private int read() throws XmlEndException {
        int c = lookahead;
        if (c == -2) {
            c = reader.readChar();
        } else {
            lookahead = -2;
        }
        if (c < 0) {
            throw new XmlEndException();
        }
        return c;
    }

    private int readSkippingSpace() throws XmlEndException {
        int c = read();
        while (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
            c = read();
        }
        return c;
    }

    /**
     * Reads elements for ever; returns only by exception. current is the element being filled,
     * null between stanzas, and text collects its character data until a child or its end tag.
     */
    private void parse() throws XmlEndException {
        XmlElement current = null;
        StringBuffer text = new StringBuffer();
        while (true) {
            int c = read();
            if (c != '<') {
                if (current != null) {
                    text.append(c == '&' ? readEntity() : (char) c);
                }
                continue;
            }
            c = read();
            if (c == '?') {
                // XML declaration or processing instruction
                skipPast("?>");
            } else if (c == '!') {
                if (read() == '[') {
                    // <![CDATA[ ... ]]>
                    skipPast("CDATA[");
                    appendCdata(text);
                } else {
                    // comment or declaration
                    skipPast(">");
                }
            } else if (c == '/') {
                skipPast(">");
                if (current == null) {
                    // </stream:stream>: the server ended the stream.
                    throw new XmlEndException();
                }
                addText(current, text);
                if (current.getChildren() != null && current.getText().trim().length() == 0) {
                    // whitespace between child elements
                    current.setText(null);
                }
                XmlElement parent = current.getParent();
                if (parent == null) {
                    deliver(current);
                }
                current = parent;
            } else {
                lookahead = c;
                String name = readName();
                Hashtable attributes = new Hashtable();
                boolean empty = readAttributes(attributes);
                if (current == null && name.equals("stream:stream")) {
                    // The stream header: its id keys the login.
                    dispatcher.reportStreamId((String) attributes.get("id"));
                    continue;
                }
                XmlElement element;
                if (current == null) {
                    element = createStanza(name, attributes);
                } else {
                    addText(current, text);
                    element = new XmlElement(name, current, attributes);
                    current.addContent(element);
                }
                if (!empty) {
                    current = element;
                } else if (current == null) {
                    deliver(element);
                }
            }
        }
    }

    private static XmlElement createStanza(String name, Hashtable attributes) {
        if (name.equals("iq")) {
            return new IqPacket(null, attributes);
        }
        if (name.equals("message")) {
            return new MessagePacket(null, attributes);
        }
        if (name.equals("presence")) {
            return new Presence(null, attributes);
        }
        return new XmlElement(name, null, attributes);
    }

    private void deliver(XmlElement stanza) {
        if (stanza instanceof IqPacket && PING_ID.equals(stanza.getAttribute("id"))) {
            pingPending = false;
        }
        dispatcher.enqueue(stanza);
    }

    /** Moves the collected text to the end of the element's text. */
    private static void addText(XmlElement element, StringBuffer text) {
        if (text.length() > 0) {
            element.setText(element.getText() + text.toString());
            text.setLength(0);
        }
    }

    /** Reads a tag or attribute name up to a space, '=', '/' or '>', which is kept for later. */
    private String readName() throws XmlEndException {
        StringBuffer name = new StringBuffer();
        int c = read();
        while (c != ' ' && c != '\t' && c != '\r' && c != '\n' && c != '=' && c != '/' && c != '>') {
            name.append((char) c);
            c = read();
        }
        lookahead = c;
        return name.toString();
    }

    /**
     * Reads the attributes up to the end of the start tag.
     * @return true for an empty element (one ending in "/>")
     */
    private boolean readAttributes(Hashtable attributes) throws XmlEndException {
        while (true) {
            int c = readSkippingSpace();
            if (c == '>') {
                return false;
            }
            if (c == '/') {
                skipPast(">");
                return true;
            }
            lookahead = c;
            String name = readName();
            c = readSkippingSpace();
            if (c != '=') {
                // an attribute without a value
                lookahead = c;
                continue;
            }
            int quote = readSkippingSpace();
            StringBuffer value = new StringBuffer();
            for (c = read(); c != quote; c = read()) {
                value.append(c == '&' ? readEntity() : (char) c);
            }
            attributes.put(name, value.toString());
        }
    }

    /** Decodes the entity after '&': the five predefined ones and character references. */
    private char readEntity() throws XmlEndException {
        StringBuffer entity = new StringBuffer();
        for (int c = read(); c != ';' && entity.length() < 10; c = read()) {
            entity.append((char) c);
        }
        String name = entity.toString();
        if (name.equals("lt")) {
            return '<';
        }
        if (name.equals("gt")) {
            return '>';
        }
        if (name.equals("amp")) {
            return '&';
        }
        if (name.equals("quot")) {
            return '"';
        }
        if (name.equals("apos")) {
            return '\'';
        }
        try {
            if (name.startsWith("#x")) {
                return (char) Integer.parseInt(name.substring(2), 16);
            }
            if (name.startsWith("#")) {
                return (char) Integer.parseInt(name.substring(1));
            }
        } catch (NumberFormatException e) {
        }
        return '?';
    }

    /** Appends CDATA content up to and without "]]>". */
    private void appendCdata(StringBuffer text) throws XmlEndException {
        int start = text.length();
        while (true) {
            text.append((char) read());
            int length = text.length();
            if (length - start >= 3 && text.charAt(length - 1) == '>'
                    && text.charAt(length - 2) == ']' && text.charAt(length - 3) == ']') {
                text.setLength(length - 3);
                return;
            }
        }
    }

    /** Reads up to and including the given sequence. */
    private void skipPast(String end) throws XmlEndException {
        int matched = 0;
        while (matched < end.length()) {
            int c = read();
            if (c == end.charAt(matched)) {
                matched++;
            } else {
                matched = (c == end.charAt(0)) ? 1 : 0;
            }
        }
    }
}
