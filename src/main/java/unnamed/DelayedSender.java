/*
 * Sends one XML element on its own thread. The constructor starts the thread, and run waits 100
 * ms, serialises the element and sends it, passing any failure to the connection's listener.
 */
package unnamed;

class DelayedSender implements Runnable {

    private XmlElement source;
    private final Connection sink;

    public DelayedSender(Connection sink, XmlElement source) {
        this.sink = sink;
        this.source = source;
        new Thread(this).start();
    }

    public void run() {
        try {
            Thread.sleep(100);
            StringBuffer buf = new StringBuffer();
            source.appendTo(buf);
            sink.send(buf);
        } catch (Exception e) {
            Connection.getListener(sink).onError(e);
        }
    }
}
