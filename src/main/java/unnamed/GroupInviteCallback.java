/*
 * Handles an IQ response for the owning GroupListForm: each JID in its room-listener list, when it
 * has one, is sent a fixed text naming the current room, then that room row's presence is set to 1
 * and room presence is resent.
 */
package unnamed;

final class GroupInviteCallback implements IqHandler {

    private final GroupListForm owner;

    GroupInviteCallback(GroupListForm main) {
        owner = main;
    }

    public void handleResponse(XmlElement child) {
        for (int i = 0; GroupListForm.roomListenerOf(owner) != null && i < GroupListForm.roomListenerOf(owner).size(); i++) {
            String jid = (String) GroupListForm.roomListenerOf(owner).get(i);
            GroupListForm.sendRaw(owner, jid, " gia nhập nhóm chat", GroupListForm.getCurrentRoom(owner));
        }
        owner.roster.findContactByKey(GroupListForm.getCurrentRoom(owner)).presence = 1;
        GroupListForm.resendRoomPresenceOf(owner);
    }
}
