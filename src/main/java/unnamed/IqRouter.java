/*
 * Dispatches an IQ to the handler registered under its id attribute in the shared handlers map.
 * Returns false if the id is missing or has no handler.
 */
package unnamed;

public class IqRouter {
    public static ChainedHashMap handlers = new ChainedHashMap();
    
    public static boolean routeIq(XmlElement iq) {
        String id = iq.getAttribute("id");
        if (id == null) {
            return false;
        }
        IqHandler handler = (IqHandler) handlers.get(id);
        if (handler == null) {
            return false;
        } else {
            handler.handleResponse(iq);
            return true;
        }
    }
}
