/*
 * A filter that StanzaDispatcher offers every incoming stanza before the connection's listener.
 */
package unnamed;

public interface StanzaFilter {

    /**
     * Looks at one incoming stanza.
     * @return 0 to pass it on, 1 when it was handled, 2 when it was handled and this filter is to
     *         be unregistered
     */
    int process(XmlElement stanza);
}
