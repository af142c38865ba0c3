/*
 * Answers any result by sending one set request to the current room, carrying an empty submitted
 * data form in the room-owner namespace under a fixed id; the response is never read.
 */
package unnamed;

final class RoomConfigSubmitter implements IqHandler
{

	private final Navigator room;
 
  RoomConfigSubmitter(Navigator room) {
 
    this.room = room;
 
  }
 
  public void handleResponse(XmlElement response) {
 
    Navigator.connectionOf(room).send(new StringBuffer().append("<iq from='")
 
        .append(AppSettings.account.getAccountUrl()).append("' to='")
 
        .append(Navigator.getCurrentRoom(room))
 
        .append("' type='set' id='createRoom2'><query xmlns='http://jabber.org/protocol/muc#owner'><x xmlns='jabber:x:data' type='submit'/></query></iq>").toString());
 
  }
 
}
