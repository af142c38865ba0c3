/*
 * Receives raw text, parsed XmlElement stanzas, errors and the close of a connection.
 */
package unnamed;

public interface StanzaListener {
    void onMessage(String text);
    int dispatchStanza(XmlElement packet);
    void onError(Exception e);
    void onClose();
}
