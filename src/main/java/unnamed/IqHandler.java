/*
 * Receives the reply to an iq request; IqRouter looks it up by the request's id.
 */
package unnamed;

public interface IqHandler {

    /**
     * Handles the reply. Some callers chain handlers and pass null, so a handler that reads its
     * argument must only be registered where a real reply arrives.
     */
    void handleResponse(XmlElement response);
}
