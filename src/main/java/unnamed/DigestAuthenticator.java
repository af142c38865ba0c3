/*
 * Logs in with jabber:iq:auth (XEP-0078) without sending the password: the digest is the
 * lowercase hex SHA-1 of the UTF-8 bytes of the stream id followed by the password. The reply is
 * handled as for PlainAuthenticator.
 */
package unnamed;

final class DigestAuthenticator extends PlainAuthenticator {

    DigestAuthenticator(Settings settings, String streamId, LoginListener listener, Connection connection) {
        super(settings, listener, connection, "digest", Hashing.hash(streamId + settings.getRawPassword()));
    }
}
