/*
 * Logs in with jabber:iq:auth (XEP-0078) without sending the password: the digest is the
 * lowercase hex SHA-1 of the UTF-8 bytes of the stream id followed by the password. The
 * constructor registers the object as a stanza filter and sends the auth request; the reply with
 * id "auth" reports success through onClose2 or failure through onInfo, and unregisters the
 * filter.
 */
package unnamed;

final class DigestAuthenticator implements StanzaFilter {

    private final StatusListener listener;

    DigestAuthenticator(Settings settings, String streamId, StatusListener listener, Connection connection) {
        this.listener = listener;
        IqPacket iq = new IqPacket(null, 0, "auth");
        XmlElement query = iq.addChild("query", null);
        query.setNamespace("jabber:iq:auth");
        query.addChild("username", settings.getUserId());
        query.addChild("digest", digest(streamId + settings.getRawPassword()));
        query.addChild("resource", settings.getAppId());
        connection.addHandler(this);
        connection.send(iq);
    }

    /** Returns the lowercase hex SHA-1 of the UTF-8 bytes of text. */
    private static String digest(String text) {
        String utf8 = TextCodec.toUtf8(text);
        byte[] bytes = new byte[utf8.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) utf8.charAt(i);
        }
        Sha1Digest sha1 = new Sha1Digest();
        sha1.reset();
        sha1.write(bytes);
        sha1.digest();
        return Hashing.toHex(sha1.buffer);
    }

    public int process(XmlElement stanza) {
        if (!(stanza instanceof IqPacket) || !"auth".equals(stanza.getAttribute("id"))) {
            return 0;
        }
        if ("result".equals(stanza.getType())) {
            listener.onClose2();
        } else {
            listener.onInfo(String.valueOf(stanza.getChild("error")));
        }
        return 2;
    }
}
