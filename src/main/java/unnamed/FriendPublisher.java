/*
 * Ignores the reply it receives and posts a set iq that publishes the intro field's text as an
 * entry on the selected node, with the user's own jid, lowercased, as item id, so the item id
 * never depends on case.
 */
package unnamed;

final class FriendPublisher implements IqHandler
{
    private final MakeFriendForm owner;

    FriendPublisher(MakeFriendForm owner)
    {
        this.owner = owner;
    }

    public void handleResponse(XmlElement response)
    {
        // Built as an element so the user's text is escaped.
        XmlElement entry = new XmlElement("entry", null, null);
        entry.setText(MakeFriendForm.getIntroField(owner).getText());
        MakeFriendForm.postIq("makefriend.publish1", "set", 
            "<publish node='" + MakeFriendForm.getSelectionKey(owner) 
            + "'><item id='"
            + AppSettings.account.getAccountAddress().toLowerCase()
            + "'>" + entry.toString()
            + "</item></publish>");
    }

}
