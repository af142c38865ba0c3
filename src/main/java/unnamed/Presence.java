/*
 * The XMPP presence stanza. The parser builds incoming ones from their attributes, and prepare
 * then turns the type and show into one status code: 0 available, 1 free for chat, 2 away, 3
 * extended away, 4 do not disturb, 5 unavailable, 7 error, -2 a subscription request and -3 the
 * other subscription types. The other constructors build outgoing presence: a typed one to an
 * address, or the user's own status from the same codes, where 7 and 100 mean invisible and go
 * out as unavailable.
 */
package unnamed;

import java.util.Hashtable;

public class Presence extends XmlElement {

    /** Show values for the codes 1 to 4. */
    private static final String[] SHOWS = { null, "chat", "away", "xa", "dnd" };

    private boolean prepared;
    private int code;
    private String statusText;

    public Presence(XmlElement parent, Hashtable attributes) {
        super(parent, attributes);
    }

    /** A presence of the given type (subscribe, subscribed, unsubscribe, unavailable) to jid. */
    public Presence(String to, String type) {
        setAttribute("to", to);
        setType(type);
    }

    /**
     * The user's own presence for a status code, with the given priority and, when not empty,
     * the status text.
     */
    public Presence(int state, int priority, String status) {
        if (state == 5 || state == 7 || state == 100) {
            setType("unavailable");
        } else {
            if (state > 0 && state < SHOWS.length) {
                addChild("show", SHOWS[state]);
            }
            addChild("priority", String.valueOf(priority));
        }
        if (status != null && status.length() > 0) {
            addChild("status", status);
        }
    }

    public String getName() {
        return "presence";
    }

    public String getFrom() {
        return getAttribute("from");
    }

    public void setTo(String to) {
        setAttribute("to", to);
    }

    /** Works out the status code and text from the type, show and status children. */
    public void prepare() {
        String type = getType();
        String showText = getChildText("show");
        code = 0;
        if (type == null || type.equals("available")) {
            for (int i = 1; i < SHOWS.length; i++) {
                if (SHOWS[i].equals(showText)) {
                    code = i;
                }
            }
        } else if (type.equals("unavailable")) {
            code = 5;
        } else if (type.equals("subscribe")) {
            code = -2;
        } else if (type.equals("error")) {
            code = 7;
        } else {
            code = -3;
        }

        statusText = getChildText("status");
        if (statusText.length() == 0) {
            if (code == 5 || code == 7) {
                statusText = "offline";
            } else if (code >= 2 && code <= 4) {
                statusText = showText;
            } else {
                statusText = "online";
            }
        }
        prepared = true;
    }

    /** Returns the status code (see the class comment). */
    public int getCode() {
        if (!prepared) {
            prepare();
        }
        return code;
    }

    /**
     * Returns the status text, else the show value for away, extended away and do not disturb,
     * else "offline" for unavailable or error presence and "online" for the rest.
     */
    public String getStatusText() {
        if (!prepared) {
            prepare();
        }
        return statusText;
    }

    /** Tells whether a status code means offline. */
    public static boolean isOffline(int code) {
        return code == 5;
    }
}
