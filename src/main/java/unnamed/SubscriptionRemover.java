/*
 * Reads the subscriptions list from a pubsub reply and asks MakeFriendForm to cancel each listed
 * subid on the subscribe node chosen by index.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

// Unsubscribes every subscription listed in the response.
final class SubscriptionRemover implements IqHandler
{
    private final int index;
    private final MakeFriendForm owner;

    SubscriptionRemover(MakeFriendForm owner, int index)
    {
        this.owner = owner;
        this.index = index;
    }

    public void handleResponse(XmlElement response)
    {
        Vector children = response.getChild("pubsub")
            .getChild("subscriptions").getChildren();

        if (children == null) {
            // No subscriptions found.
            return;
        }

        for (Enumeration e = children.elements(); e.hasMoreElements(); ) {
            XmlElement subscription = (XmlElement) e.nextElement();
            String id = subscription.getAttribute("subid");
            // Every entry uses the same node; only the subid changes from one request to the next.
            MakeFriendForm.unsubscribeFrom(owner,
                    MakeFriendForm.getSubscribeNodes(owner)[index], id);
        }
    }

}
