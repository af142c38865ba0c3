/*
 * Runs a worker thread, started by the constructor, that takes queued stanzas in arrival order and
 * offers each to the registered filters and then to an optional fallback listener. Get or set
 * requests that nobody claims are answered with an error sent over the connection. The stream id, the
 * start of the session and failures are also forwarded to the fallback listener.
 */
package unnamed;

import java.util.Vector;

public class StanzaDispatcher extends Thread
{
  private StanzaListener fallbackHandler = null;
  private final Vector handlers = new Vector();
  private Vector queue = new Vector();
  private Connection connection;
  private volatile boolean running;

  public StanzaDispatcher(Connection connection)
  {
    this.connection = connection;
    this.running = true;
    start();
  }

  public void setFallbackHandler(StanzaListener listener) {
    this.fallbackHandler = listener;
  }

  public void addHandler(StanzaFilter filter) {
    synchronized (this.handlers) {
      this.handlers.addElement(filter);
    }
  }

  public void removeHandler(StanzaFilter filter) {
    synchronized (this.handlers) {
      try {
        this.handlers.removeElement(filter);
      }
      catch (Exception e) {
      }
    }
  }

  public void enqueue(XmlElement stanza) {
    this.queue.addElement(stanza);
  }

  public void run()
  {
    while (this.running) {
      // Polls every 100 ms instead of blocking; halt ends the wait too.
      while (this.running && this.queue.size() == 0) {
        try {
          Thread.sleep(100L);
        }
        catch (InterruptedException e) {
        }
      }
      if (!this.running)
        break;
      XmlElement stanza = (XmlElement)this.queue.elementAt(0);
      this.queue.removeElementAt(0);
      int i = 0;
      try {
        int result = 0;
        synchronized (this.handlers) {
          // A filter result of 1 ends the search, 2 ends it and unregisters that filter, and any
          // other value moves on to the next filter.
          for (; i < this.handlers.size(); i++) {
            result = ((StanzaFilter)this.handlers.elementAt(i)).process(stanza);
            if (result == 1)
              break;
            if (result == 2) {
              this.handlers.removeElementAt(i);

              break;
            }
          }
        }
        // result is the last filter's answer, or 0 when no filter is registered, so the fallback is
        // asked only when that value is 0.
        if ((result == 0) && (this.fallbackHandler != null)) {
          result = this.fallbackHandler.dispatchStanza(stanza);
        }

        // unhandled get/set requests are answered with feature-not-implemented
        if (result == 0) {
          String type = stanza.getType();
          if (("get".equals(type)) || ("set".equals(type))) {
            // The incoming stanza becomes the reply in place, so its id and payload are kept while
            // it is addressed back to its sender.
            stanza.setAttribute("to", stanza.getAttribute("from"));
            stanza.setAttribute("from", null);
            stanza.setType("error");
            XmlElement error = stanza.addChild("error", null);
            error.setType("cancel");
            error.addChild("feature-not-implemented", null).setNamespace("urn:ietf:params:xml:ns:xmpp-stanzas");
            this.connection.send(stanza);
          }
        }
      }
      catch (Exception e) {
      }
    }
  }

  public void halt() {
    this.running = false;
  }

  public void abort(Exception e)
  {
    halt();
    if (this.fallbackHandler != null)
      this.fallbackHandler.onError(e);
  }

  public void reportStreamId(String streamId)
  {
    if (this.fallbackHandler != null)
      this.fallbackHandler.onStreamId(streamId);
  }

  public void reportOpen()
  {
    if (this.fallbackHandler != null)
      this.fallbackHandler.onOpen();
  }
}
