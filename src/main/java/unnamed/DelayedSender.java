/*
 * Sends one XML element on its own thread. The constructor starts the thread, and run waits 100
 * ms, serialises the element and sends it, passing any failure to the connection's listener.
 */
package unnamed;

class DelayedSender implements Runnable {

    private XmlElement stanza;
    private final Connection connection;

    public DelayedSender(Connection connection, XmlElement stanza) {
        this.connection = connection;
        this.stanza = stanza;
        new Thread(this).start();
    }

    public void run() {
        try {
            Thread.sleep(100);
            StringBuffer buf = new StringBuffer();
            stanza.appendTo(buf);
            connection.send(buf);
        } catch (Exception e) {
            Connection.getListener(connection).onError(e);
        }
    }
}
