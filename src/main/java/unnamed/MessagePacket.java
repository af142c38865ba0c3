/*
 * The XMPP message stanza. The parser builds incoming ones from their attributes and adds the
 * children afterwards; the other constructors build outgoing messages. The getters read the
 * sender, subject, body, thread and the delay stamp of a stored message.
 */
package unnamed;

import java.util.Hashtable;

public class MessagePacket extends XmlElement {

    public MessagePacket(XmlElement parent, Hashtable attributes) {
        super(parent, attributes);
    }

    /** A message to the given address with no type and no content yet. */
    public MessagePacket(String to) {
        setAttribute("to", to);
    }

    /**
     * A chat message, or a groupchat message when groupchat is set. body becomes the body when
     * not null, and thread the thread when not empty.
     */
    public MessagePacket(String to, String body, String thread, boolean groupchat) {
        this(to);
        setType(groupchat ? "groupchat" : "chat");
        if (body != null) {
            addChild("body", body);
        }
        if (thread != null && thread.length() > 0) {
            addChild("thread", thread);
        }
    }

    public String getName() {
        return "message";
    }

    public String getFrom() {
        return getAttribute("from");
    }

    /** Returns the subject, or "" when there is none. */
    public String getSubject() {
        return getChildText("subject");
    }

    /** Returns the body, or "" when there is none. */
    public String getBody() {
        return getChildText("body");
    }

    /** Returns the thread, or null when there is none. */
    public String getThread() {
        XmlElement thread = getChild("thread");
        return thread == null ? null : thread.getText();
    }

    /**
     * Returns the stamp of a delayed message (urn:xmpp:delay or the older jabber:x:delay), or
     * null when the message was not delayed.
     */
    public String getStamp() {
        XmlElement delay = findChildByNamespace("urn:xmpp:delay");
        if (delay == null) {
            delay = findChildByNamespace("jabber:x:delay");
        }
        return delay == null ? null : delay.getAttribute("stamp");
    }
}
