/*
 * Stores the subid from a pubsub subscription reply in the owner's id array at index, then calls
 * the optional next handler with a null response, so that handler must not read its argument.
 */
package unnamed;

final class SubscriptionIdSaver implements IqHandler
{
    private final int index;
    private final IqHandler next;
    private final MakeFriendForm owner;

    SubscriptionIdSaver(MakeFriendForm owner, int index, IqHandler next)
    {
        this.owner = owner;
        this.index = index;
        this.next = next;
    }

    public void handleResponse(XmlElement response)
    {
        MakeFriendForm.getSubscriptionIds(owner)[index] = response.getChild(
                "pubsub").getChild("subscription").getAttribute("subid");
        
        if (next != null) {
            next.handleResponse(null);
        }
    }

}
