/*
 * Answers any result by sending one set request to the current room, carrying an empty submitted
 * data form in the room-owner namespace under a fixed id; the response is never read.
 */
package unnamed;

final class RoomConfigSubmitter implements IqHandler
{

	private final Navigator navigator;
 
  RoomConfigSubmitter(Navigator navigator) {
 
    this.navigator = navigator;
 
  }
 
  public void handleResponse(XmlElement response) {
 
    Navigator.connectionOf(navigator).send(new StringBuffer().append("<iq from='")
 
        .append(AppSettings.account.getAccountUrl()).append("' to='")
 
        .append(Navigator.getCurrentRoom(navigator))
 
        .append("' type='set' id='createRoom2'><query xmlns='http://jabber.org/protocol/muc#owner'><x xmlns='jabber:x:data' type='submit'/></query></iq>").toString());
 
  }
 
}
