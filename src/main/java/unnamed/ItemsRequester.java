/*
 * Runs once the subscription to one of the two friend-search nodes is known, and asks the pubsub
 * service for the items already published on that node. The reply comes back under the id
 * makefriend.query1_<index>, where MakeFriendForm.subscribeQueries has registered the friend
 * panel's FriendItemsListener. The response passed in is ignored, since it may be null.
 */
package unnamed;

final class ItemsRequester implements IqHandler
{
    private final MakeFriendForm owner;
    private final int index;

    ItemsRequester(MakeFriendForm owner, int index)
    {
        this.owner = owner;
        this.index = index;
    }

    public void handleResponse(XmlElement response)
    {
        MakeFriendForm.postIq("makefriend.query1_" + index, "get",
            "<items node='" + MakeFriendForm.getSubscribeNodes(owner)[index] + "'/>");
    }
}
