/*
 * Logs in with jabber:iq:auth (XEP-0078) and the plain password. The constructor registers the
 * object as a stanza filter and sends the auth request; the reply with id "auth" reports success
 * through onLoginSuccess or failure through onLoginFailure, and unregisters the filter.
 */
package unnamed;

class PlainAuthenticator implements StanzaFilter {

    private final LoginListener listener;

    PlainAuthenticator(Settings settings, String streamId, LoginListener listener, Connection connection) {
        this(settings, listener, connection, "password", settings.getRawPassword());
    }

    /** Sends the auth request with the credential in the element named credentialName. */
    PlainAuthenticator(Settings settings, LoginListener listener, Connection connection,
            String credentialName, String credential) {
        this.listener = listener;
        IqPacket iq = new IqPacket(null, 0, "auth");
        XmlElement query = iq.addChild("query", null);
        query.setNamespace("jabber:iq:auth");
        query.addChild("username", settings.getUserId());
        query.addChild(credentialName, credential);
        query.addChild("resource", settings.getAppId());
        connection.addHandler(this);
        connection.send(iq);
    }

    public int process(XmlElement stanza) {
        if (!(stanza instanceof IqPacket) || !"auth".equals(stanza.getAttribute("id"))) {
            return 0;
        }
        if ("result".equals(stanza.getType())) {
            listener.onLoginSuccess();
        } else {
            listener.onLoginFailure(String.valueOf(stanza.getChild("error")));
        }
        return 2;
    }
}
