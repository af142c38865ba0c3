/*
 * Handles an IQ response for the owning GroupListForm: each JID in its room-listener list is sent
 * a fixed text naming the current room, then that room's joinState is set to 1 and room presence
 * is resent.
 */
package unnamed;

final class GroupInviteCallback implements IqHandler {

    private final GroupListForm owner;

    GroupInviteCallback(GroupListForm main) {
        owner = main;
    }

    public void handleResponse(XmlElement child) {
        for (int i = 0; i < GroupListForm.roomListenerOf(owner).size(); i++) {
            String jid = (String) GroupListForm.roomListenerOf(owner).get(i);
            GroupListForm.sendRaw(owner, jid, " gia nhập nhóm chat", GroupListForm.getCurrentRoom(owner));
        }
        owner.roster.roomOf(GroupListForm.getCurrentRoom(owner)).joinState = 1;
        GroupListForm.resendRoomPresenceOf(owner);
    }
}
