/*
 * Timer task of the friend panel: MainChatScreen runs it half a second after the panel opens and
 * then every 7 minutes. Each run pings every person listed in the panel (urn:xmpp:ping). The
 * replies reach Navigator, which passes them to FriendPanel.setOnline, so the rows show
 * who is still online. Without a connection a run does nothing.
 */
package unnamed;

import java.util.TimerTask;

import mim.MIMMidlet;

public class FriendPingTask extends TimerTask
{
    private final FriendPanel panel;

    public FriendPingTask(FriendPanel panel)
    {
        this.panel = panel;
    }

    public void run()
    {
        Connection connection = MIMMidlet.navigator.getConnection();
        if (connection == null || FriendPanel.countContacts(panel) == 0) {
            return;
        }
        Item[] items = ((TreeNode) panel.friendsGroup.container).rows.getItems();
        for (int i = 0; i < items.length; i++) {
            connection.send("<iq type='get' to='" + ((Buddy) items[i]).jid.getFullJid()
                + "' id='ping'><ping xmlns='urn:xmpp:ping'/></iq>");
        }
    }
}
