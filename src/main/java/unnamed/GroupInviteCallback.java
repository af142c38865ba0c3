/*
 * Handles an IQ response for the owning Navigator: each JID in its room-invitee list, when it
 * has one, is sent a fixed text naming the current room, then that room row's presence is set to 1
 * and room presence is resent.
 */
package unnamed;

final class GroupInviteCallback implements IqHandler {

    private final Navigator owner;

    GroupInviteCallback(Navigator owner) {
        this.owner = owner;
    }

    public void handleResponse(XmlElement response) {
        for (int i = 0; Navigator.roomInviteesOf(owner) != null && i < Navigator.roomInviteesOf(owner).size(); i++) {
            String jid = (String) Navigator.roomInviteesOf(owner).get(i);
            Navigator.sendInvite(owner, jid, " gia nhập nhóm chat", Navigator.getCurrentRoom(owner));
        }
        owner.roster.findContactByKey(Navigator.getCurrentRoom(owner)).presence = 1;
        Navigator.resendRoomPresenceOf(owner);
    }
}
