/*
 * Receives the stream id, parsed XmlElement stanzas, errors and the start of the session.
 */
package unnamed;

public interface StanzaListener {
    void onStreamId(String streamId);
    int dispatchStanza(XmlElement packet);
    void onError(Exception e);
    void onOpen();
}
