/*
 * Builds jabber:iq:roster IQ packets. The no-argument form is a bare roster query tagged "getros".
 * The other sets one item's jid, name and subscription under "addros", and adds a group child only
 * when group is non-null.
 */
package unnamed;

public class RosterItemPacket extends IqPacket {
    public RosterItemPacket() {
        super(null, 1, "getros");
        addChild("query", null).setNamespace("jabber:iq:roster");
    }
    
    public RosterItemPacket(String jid, String nick, String group, String subscription) { // add roster
        super(null, 0, "addros");
        XmlElement query = addChild("query", null);
        query.setNamespace("jabber:iq:roster");
        XmlElement item = query.addChild("item", null);
        item.setAttribute("jid", jid);
        item.setAttribute("name", nick);
        item.setAttribute("subscription", subscription);
        if (group != null) {
            item.addChild("group", group);
        }
    }
}
