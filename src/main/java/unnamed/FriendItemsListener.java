/*
 * Receives the items of a friend-search node (the replies to makefriend.query1_<i>) and hands
 * every published item, <item id='jid'><entry>intro</entry></item>, to the friend panel as a
 * type 7 event: unknown people are added as rows and asked for a subscription. A reply without
 * items, an error for example, adds nothing.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

final class FriendItemsListener implements IqHandler
{
    private final FriendPanel panel;

    /**
     * The second argument is not used; the friend panel passes null.
     */
    FriendItemsListener(FriendPanel panel, Object unused)
    {
        this.panel = panel;
    }

    public void handleResponse(XmlElement response)
    {
        if (response == null) {
            return;
        }
        XmlElement pubsub = response.getChild("pubsub");
        XmlElement items = pubsub == null ? null : pubsub.getChild("items");
        Vector children = items == null ? null : items.getChildren();
        if (children == null) {
            return;
        }
        for (Enumeration e = children.elements(); e.hasMoreElements(); ) {
            XmlElement item = (XmlElement) e.nextElement();
            if ("item".equals(item.getName()) && item.getAttribute("id") != null) {
                panel.onContactEvent(item, 7);
            }
        }
    }
}
