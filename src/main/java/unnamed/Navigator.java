/*
 * Drives one chat session over the XMPP connection. It logs in on its own thread, sorts each
 * stanza handed to dispatchStanza into message, iq or presence handling, and keeps the roster,
 * group chat rooms and pending subscription requests in step with the server. run creates the
 * connection. The authenticator chosen in onStreamId reports back through onLoginSuccess or
 * onLoginFailure, and a successful login opens the stream, applies a status and asks for the
 * roster. Status changes pass through updateState, setStatus and applyState, which start a new
 * login when there is no connection. Results reach the UI only as numbered events on the
 * ChatListener.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import mim.MIMMidlet;

/**
 * Serves as the connection's LoginListener and StanzaListener, and as the Runnable that the login
 * thread runs.
 */
public class Navigator
implements LoginListener,
StanzaListener,
Runnable
{
    /**
     * The status applied most recently. It starts at 5, the value for which handlePresence ignores
     * presences and applyState closes the connection after sending.
     */
    private int state;
    /**
     * Holds the contacts, and also the rooms and room occupants, each found by its JID or key.
     */
    ContactStore roster;
    /**
     * One status per network: index 0 for the main server, 1 for hosts starting with msn. and 2
     * for hosts starting with yahoo., as handleServerStatus sorts them. isStatusSet compares an
     * entry against 5.
     */
    private int[] stateByNetwork;
    private ChatListener listener;
    private Connection connection;
    /**
     * Set when run cannot create the connection, so that a late onStreamId starts no
     * authentication.
     */
    private boolean loginFailed;
    /**
     * Time of the last sent message or login. Replies to jabber:iq:last queries are measured from
     * it.
     */
    private long lastActivity;
    /**
     * Reconnection attempts since the last success. startSession, checkConnection and
     * onLoginSuccess reset it, and retryConnection stops at 3.
     */
    private int retryCount;
    /**
     * The last status other than 5 that was applied. retryConnection reapplies it, so a reconnect
     * restores the user's status. Because applyState never stores 5 here, it never holds 5.
     */
    private int lastState;
    /**
     * True while a dropped session is being restored. It hides the password-check progress message
     * and makes onLoginSuccess reapply the old status instead of requesting the roster again.
     */
    private boolean reconnecting;
    private Thread thread;
    /**
     * Joined rooms, keyed by bare room JID, each valued by its room ContactItem. joinRoom refuses
     * a new room once five are held.
     */
    private Hashtable rooms;
    /**
     * Contacts with a subscription exchange in progress, keyed by JID. Their lastState counts open
     * requests when positive, is 0 once accepted and is -1 once refused or removed.
     */
    private Hashtable pendingContacts;
    /**
     * The invitee list from the last joinRoom call that supplied one. rejoinRoom reuses it.
     */
    private ObjectList roomInvitees;
    /**
     * Bare JID of the room joined last. After an invitation it holds the room plus '/' plus the
     * user id, the form that joinRoom splits.
     */
    private String currentRoom;
    /**
     * Address of the subscription request currently shown to the user. respondToSubscription
     * answers this one.
     */
    private String subscriberJid;
    
    /**
     * Starts with status 5, no connection and all three network entries at 0.
     */
    public Navigator(ChatListener listener) {
        this.state = 5;
        this.stateByNetwork = new int[3];
        this.lastActivity = TimeUtils.currentTimeMillis();
        this.rooms = new Hashtable();
        this.listener = listener;
        this.roster = new ContactStore(StyleRegistry.buddyList);
        this.pendingContacts = new Hashtable();
    }
    
    /**
     * Asks the connection for setState(3), as KeepAliveTask does, then waits half a second. It
     * reports true only if pingPending was cleared in that time, which handleIq does for every
     * urn:xmpp:ping stanza. Any exception, including an interrupted sleep, gives false.
     */
    public boolean checkConnection() {
        try {
            if (this.connection == null) {
                return false;
            }
            this.retryCount = 0;
            this.connection.setState(3);
            Thread.sleep(500L);
            return !this.connection.pingPending;
        }
        catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Clears the roster and the retry state, signals event 3, and starts the login thread, which
     * runs run.
     */
    void startSession() {
        this.roster.clear();
        this.retryCount = 0;
        this.reconnecting = false;
        this.listener.onEvent(3, null);
        (this.thread = new Thread(this)).start();
        this.pendingContacts.clear();
    }
    
    /**
     * Settings are saved even when there is no session to end.
     */
    public void disconnect() {
        AppSettings.save();
        if (this.connection == null || AppSettings.account == null) {
            return;
        }
        // A ready connection gets the final presence from setStatus(5), and applyState then closes
        // it. A connection that is not ready is closed at once. Clearing both references makes the
        // next startSession build everything anew.
        if (this.connection.ready) {
            this.setStatus(5);
        }
        else {
            this.connection.close();
        }
        this.thread = null;
        this.connection = null;
    }
    
    /**
     * Synchronized, as onStreamId is, so authentication cannot start between creating the
     * connection and setting the fields below.
     */
    public synchronized void run() {
        try {
            this.loginFailed = false;
            this.connection = AppSettings.account.createConnection(this);
            this.connection.ready = false;
            // The msn and yahoo entries go back to 5, so isStatusSet is false for them until a
            // presence from those hosts arrives.
            this.stateByNetwork[2] = (this.stateByNetwork[1] = 5);
            this.lastState = 0;
            return;
        }
        catch (Exception e) {
            // loginFailed stops onStreamId from authenticating. The state goes to 5, and
            // retryConnection either tries again or gives up.
            this.loginFailed = true;
            this.state = 5;
            this.retryConnection();
            return;
        }
    }
    
    /**
     * Sends a chat message, or a groupchat message for a conference, to the contact's full JID.
     * When chatState is positive it adds a jabber:x:event element: an empty id child when there is
     * no body, and a composing child when chatState is 1. Example: body null, thread "" and
     * chatState 1 give an x element holding id and composing, with no body and no thread. Nothing
     * is sent when body and thread are both null.
     */
    void sendMessageWithState(Buddy contact, String body, String thread, int chatState) {
        MessagePacket msg = new MessagePacket(contact.jid.getFullJid(), body, thread, contact.isConference());
        if (body == null && thread == null) {
            return;
        }
        if (chatState > 0) {
            XmlElement e = new XmlElement("x", null, null);
            e.setNamespace("jabber:x:event");
            if (body == null) {
                e.addContent(new XmlElement("id", null, null));
            }
            if (chatState == 1) {
                e.addChild("composing", null);
            }
            msg.addContent(e);
        }
        this.connection.send(msg);
        this.lastActivity = TimeUtils.currentTimeMillis();
    }
    
    public void sendSms(Buddy addressee, String body) {
        MessageConnection conn = null;
        try {
            final String url = "sms://+" + addressee.displayName + ":5000";
            conn = (MessageConnection)Connector.open(url);
            final TextMessage msg = (TextMessage)conn.newMessage("text");
            msg.setAddress("sms://0" + addressee.displayName.substring(2) + ":5000");
            msg.setPayloadText(body);
            conn.send(msg);
        }
        catch (IOException ex) {}
        finally {
            // The connection is closed whenever it was opened, even after an IOException, which is
            // dropped silently.
            if (conn != null) {
                try {
                	conn.close();
                }
                catch (Exception ex2) {}
            }
        }
    }
    
    /**
     * Picks plain or digest authentication from the account. The authenticator is given this
     * object, and it reports through onLoginSuccess or onLoginFailure.
     */
    public synchronized void onStreamId(String streamId) {
        if (!this.loginFailed) {
            // The progress message appears only on a first login, not while reconnecting.
            if (!this.reconnecting) {
                this.listener.onEvent(4, "Kiểm tra mật khẩu");
            }
            if (AppSettings.account.isPlainAuth()) {
                new PlainAuthenticator(AppSettings.account, streamId, this, this.connection);
            }
            else {
                new DigestAuthenticator(AppSettings.account, streamId, this, this.connection);
            }
        }
    }
    
    boolean hasRooms() {
        return this.rooms.size() > 0;
    }
    
    /**
     * Returns 1 when the stanza was handled and 0 when it was not. Stanzas from ignored senders
     * are dropped first. Any stanza that IqRouter.routeIq accepts goes to its handler and skips
     * the type-specific handling below.
     */
    public int dispatchStanza(XmlElement stanza) {
        if (AppSettings.isIgnored(stanza.getAttribute("from"))) {
            return 0;
        }
        if (IqRouter.routeIq(stanza)) {
            return 1;
        }
        if (stanza instanceof MessagePacket) {
            return this.handleMessage((MessagePacket)stanza);
        }
        if (stanza instanceof IqPacket) {
            return this.handleIq((IqPacket)stanza);
        }
        if (stanza instanceof Presence) {
            return this.handlePresence((Presence)stanza);
        }
        return 0;
    }
    
    private int handleMessage(final MessagePacket msg) {
        final String type = msg.getType();
        // An SMS relayed by the server comes as a chat message marked SMSIncoming, with the number
        // and text in attributes. It is filed under a contact named by the number, and that
        // contact is created in the SMS group if unknown.
        if ("chat".equals(type) && "SMSIncoming".equals(msg.getAttribute("MsgType"))) {
            final String number = msg.getAttribute("fromnumber");
            final String body = msg.getAttribute("SMSBody");
            ContactItem u = this.roster.findContactByDisplayName(number);
            if (u == null) {
                u = new ContactItem(number, number, 7, "", "SMS", false);
                this.roster.addContact(u);
            }
            u.addMessage(new ChatLine(10, number, body));
            this.listener.onEvent(6, u);
            this.roster.updatePresence(u.jid.getBareJid(), 8);
            return 1;
        }
        String from = msg.getFrom();
        // A message whose sender is exactly the service domain is left unhandled.
        if (from.equals("chat.example")) {
            return 0;
        }
        // For an error, the text child wins over the code. Code 403 and code 404 each have a fixed
        // text, code 503 leaves the text empty, and other codes show the error element itself.
        // Event 123 then event -1 carry the result to the UI.
        if ("error".equals(type)) {
            final XmlElement error = msg.getChild("error");
            String info = "";
            if (error.getChild("text") != null) {
                info = error.getChild("text").getText();
            }
            else if (error.getAttribute("code") != null) {
                switch (Integer.parseInt(error.getAttribute("code"))) {
                    case 403: {
                        info = "Tin nhắn bị từ chối bởi" + from;
                        break;
                    }
                    case 404: {
                        info = "Tạm thời không thể kết nối đến máy chủ. Mời bạn thoát ứng dụng và thử lại sau!";
                        break;
                    }
                    case 503: {
                        break;
                    }
                    default: {
                        info = "Có lỗi xảy ra" + msg.getChild("error") + "\n" + info;
                        break;
                    }
                }
            }
            this.listener.onEvent(123, this.listener);
            this.listener.onEvent(-1, info);
            return 1;
        }
        final XmlElement mucEvent = msg.findChildByNamespace("http://jabber.org/protocol/muc#user");
        // For a room invitation, the room plus '/' plus the user id is kept in currentRoom so that
        // rejoinRoom can join it. Event 12 shows the inviter and the reason.
        if (mucEvent != null && mucEvent.getChild("invite") != null) {
            final XmlElement invite = mucEvent.getChild("invite");
            final String inviter = invite.getAttribute("from");
            final String reason = invite.getChildText("reason");
            this.currentRoom = from + '/' + AppSettings.account.getUserId();
            this.listener.onEvent(12, inviter + "mời bạn tham gia nhóm chat" + " (" + reason + ')');
            return 1;
        }
        final XmlElement pubsubEvent = msg.findChildByNamespace("http://jabber.org/protocol/pubsub#event");
        // For a pubsub event, the first item under event/items goes to the friends panel when one
        // exists. The message counts as handled either way.
        if (pubsubEvent != null) {
            if (MIMMidlet.mainScreen.friendsPanel != null) {
                final XmlElement item = msg.getChild("event").getChild("items").getChild("item");
                MIMMidlet.mainScreen.friendsPanel.onContactEvent(item, 0);
            }
            return 1;
        }
        int messageType = 10;
        final String subject = msg.getSubject();
        String body = msg.getBody().trim();
        final String thread = msg.getThread();
        // A thread, when present, is appended to the body text.
        if (thread != null) {
            body += thread;
        }
        String sender = from;
        // In a groupchat, the part after the slash is the speaker and from becomes the room.
        // Example: room@host/alice gives sender alice and from room@host. Without a slash the
        // sender stays " ".
        if ("groupchat".equals(type)) {
            sender = " ";
            final int slash = from.indexOf('/');
            if (slash > 0) {
                sender = from.substring(slash + 1);
                from = from.substring(0, slash);
            }
            // A subject change with no body becomes a notice naming the room, and it is marked
            // type 12.
            if (subject.length() > 0) {
                if (body.length() == 0) {
                    body = from + " chuyển chủ đề thành:" + subject;
                }
                messageType = 12;
            }
            else {
                // Strips two server notices, so that a message holding only them ends empty and is
                // dropped below.
                body = StringUtils.replaceAll(body, "This room is now unlocked", "");
                body = StringUtils.replaceAll(body, "This room is locked from entry until configuration is confirmed.", "");
            }
        }
        if (body.length() == 0) {
            return 0;
        }
        // Headlines are marked type 11 whatever else was set above.
        if ("headline".equals(type)) {
            messageType = 11;
        }
        // The sender is looked up in the roster first, then in the friends panel. If neither has
        // it, a stranger contact is added to the roster so the message still has a place to go.
        final String bareJid = Jid.bareOf(from);
        Buddy u = this.roster.findContactByJid(bareJid);
        if (u == null && MIMMidlet.mainScreen.friendsPanel != null) {
            u = MIMMidlet.mainScreen.friendsPanel.findContact(bareJid);
        }
        if (u == null) {
            u = new ContactItem(null, from, 5, "", "Người lạ", false);
            this.roster.addContact((ContactItem)u);
        }
        final ChatLine message = new ChatLine(messageType, sender, body);
        final String timestamp = msg.getStamp();
        // A delayed message keeps its original time instead of the arrival time.
        if (timestamp != null) {
            message.timestamp = TimeUtils.parseTimestamp(timestamp);
        }
        this.deliverMessage(u, message);
        return 1;
    }
    
    private int handleIq(final IqPacket iq) {
        final String id = iq.getAttribute("id");
        final XmlElement query = iq.getPayload();
        final String type = iq.getType();
        // An incoming ping get is answered with a type 2 iq of the same id. Any other ping type is
        // a reply to our own ping, and the friends panel marks the sender online only on a result.
        // pingPending is cleared in every ping case, which is what checkConnection waits for.
        if (query != null && "urn:xmpp:ping".equals(query.getAttribute("xmlns"))) {
            if ("get".equals(type)) {
                final IqPacket reply = new IqPacket(iq.getAttribute("from"), 2, id);
                this.connection.send(reply);
            }
            else if (MIMMidlet.mainScreen.friendsPanel != null) {
                final Buddy u = MIMMidlet.mainScreen.friendsPanel.findContact(iq.getAttribute("from"));
                if (u != null) {
                    MIMMidlet.mainScreen.friendsPanel.setOnline(u, "result".equals(type));
                }
            }
            this.connection.pingPending = false;
            return 1;
        }
        if ("result".equals(type)) {
            // A result with id getros is the roster reply to requestRoster.
            if ("getros".equals(id)) {
                this.listener.onEvent(4, "Khởi tạo d.sách bạn bè");
                this.handleRoster(iq);
                return 1;
            }
        }
        else if ("get".equals(type)) {
            XmlElement element = iq.getChild("query");
            if (element != null) {
                // A time query is answered with the UTC stamp and a display form of the current
                // time.
                if (element.hasNamespace("jabber:iq:time")) {
                    final IqPacket reply = new IqPacket(iq.getAttribute("from"), 2, iq.getAttribute("id"));
                    element = reply.addChild("query", null);
                    element.setNamespace("jabber:iq:time");
                    element.addChild("utc", TimeUtils.formatIsoTimestamp());
                    element.addChild("display", TimeUtils.formatDateTimeNow());
                    this.connection.send(reply);
                    return 1;
                }
                if (element.hasNamespace("jabber:iq:last")) {
                    final IqPacket reply = new IqPacket(iq.getAttribute("from"), 2, iq.getAttribute("id"));
                    element = reply.addChild("query", null);
                    element.setNamespace("jabber:iq:last");
                    // Idle time is given in whole seconds. Example: lastActivity 90500 ms ago
                    // gives "90".
                    element.setAttribute("seconds", String.valueOf((TimeUtils.currentTimeMillis() - this.lastActivity) / 1000L));
                    this.connection.send(reply);
                    return 1;
                }
            }
        }
        else if ("set".equals(type)) {
            // A roster push from the server is applied, then acknowledged with a type 2 iq
            // carrying the same id.
            if (iq.getChild("query").hasNamespace("jabber:iq:roster")) {
                this.handleRoster(iq);
                final String from = iq.getAttribute("from");
                final IqPacket reply = new IqPacket(from, 2, id);
                this.connection.send(reply);
            }
            return 1;
        }
        return 0;
    }
    
    private int handlePresence(final Presence pres) {
        // Presences are ignored while the state is 5, which covers the time before a login applies
        // a status.
        if (this.state == 5) {
            return 0;
        }
        final String from = pres.getFrom();
        // prepare runs before getCode, which reads the show code used below.
        pres.prepare();
        final int show = pres.getCode();
        final XmlElement mucInterface = pres.findChildByNamespace("http://jabber.org/protocol/muc");
        if (mucInterface != null) {
            try {
                final String nick = from.substring(from.indexOf('/') + 1, from.length());
                final String roomName = from.substring(0, from.indexOf('@'));
                final ContactItem occupant = this.getOrCreateRoomContact(nick, roomName, show != 5);
                if (occupant != null) {
                    final String roomJid = from.substring(0, from.indexOf('/'));
                    final ContactItem room = this.roster.findContactByKey(roomJid);
                    if (room != null) {
                        // A described change is added to the room's chat. If it concerns the user
                        // and the occupant's roleLevel is 2, the entry is replaced by its removed
                        // form and event 121 tells the user.
                        final String info = occupant.describeChange(mucInterface, pres);
                        if (info != null) {
                            room.addMessage(new ChatLine(2, room.displayName, info));
                            if (occupant.getJid().startsWith(AppSettings.account.getUserId()) && occupant.roleLevel == 2) {
                                this.roster.addContact(ContactStore.asRemoved(occupant));
                                this.listener.onEvent(121, "Bạn đã bị ra khỏi nhóm chat:" + roomName);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {}
        }
        else {
            final Jid jid = new Jid(from);
            // The server echoes the user's own presence; it is no contact (and would hide the
            // user's own occupant rows, which share its host).
            if (jid.getBareJid().equals(AppSettings.account.getAccountAddress())) {
                return 1;
            }
            // The roster is updated before the server-status check, so server entries get the new
            // code too.
            this.roster.updatePresence(jid.getBareJid(), show);
            if (this.handleServerStatus(jid, show)) {
                return 1;
            }
            switch (show) {
                // For code -2, the pubsub service is answered subscribed at once. A contact whose
                // lastState is negative is skipped. A repeated request from a pending address
                // raises its count, and a new request starts at 1, creating a stranger contact
                // when the address is unknown. Event 11 then shows the request.
                case -2: {
                    if ("pubsub.chat.example".equals(from)) {
                        this.sendStanza(from, "subscribed", null);
                        break;
                    }
                    ContactItem contact = this.roster.findContactByKey(from);
                    if (contact != null && contact.lastState < 0) {
                        break;
                    }
                    if (this.pendingContacts.containsKey(from)) {
                        contact = (ContactItem)this.pendingContacts.get(from);
                        if (contact.lastState >= 0) {
                            ++contact.lastState;
                        }
                    }
                    else {
                        if (contact == null) {
                            contact = new ContactItem(null, from, 5, "", "Người lạ", true);
                        }
                        contact.lastState = 1;
                        this.pendingContacts.put(from, contact);
                    }
                    this.subscriberJid = from;
                    this.listener.onEvent(11, contact);
                    break;
                }
                default: {
                    // Any status text other than "online" or "offline" is shown in an open chat
                    // window. Code -1 gives line type 15, and every other code gives type 2.
                    if (!pres.getStatusText().equals("online") && !pres.getStatusText().equals("offline")) {
                        final ContactItem contact = this.roster.findContactByKey(jid.getBareJid());
                        if (contact != null && contact.window != null) {
                            final boolean typing = show == -1;
                            contact.addMessage(new ChatLine(typing ? 15 : 2, from, pres.getStatusText()));
                            break;
                        }
                        break;
                    }
                    break;
                }
                case -3:
                case 7: {
                    break;
                }
            }
        }
        return 1;
    }
    
    /**
     * For a roster item that the user refused or removed (lastState -1), sends the removal and the
     * unsubscribe again, and returns true so that handleRoster skips the item.
     */
    private boolean unsubscribeIfPending(final String from) {
        if (this.pendingContacts.containsKey(from)) {
            final ContactItem u = (ContactItem)this.pendingContacts.get(from);
            if (u.lastState == -1) {
                this.connection.send(new RosterItemPacket(from, null, null, "remove"));
                this.sendStanza(from, "unsubscribe", null);
                return true;
            }
        }
        return false;
    }
    
    /**
     * The occupant's key has the form nick@host/room that getOrCreateRoomContact builds. Example:
     * bob@host/lobby gives room lobby, nick bob and the room JID lobby@conference plus the service
     * domain. Type 1 sets role none by the bare nick, and types 2 to 4 set a role by the whole
     * key. Types 5 to 9 set an affiliation by jid, and any other type sends the item with only the
     * reason.
     */
    void setRoomAffiliation(final ContactItem user, final int type) {
        final int slash = user.getJid().indexOf('/');
        final String roomName = user.getJid().substring(slash + 1, user.getJid().length());
        final int at = user.getJid().indexOf('@');
        final String nick = user.getJid().substring(0, at);
        final String roomJid = roomName + "@conference.chat.example";
        final IqPacket q = new IqPacket(roomJid, 0, "itemmuc");
        final XmlElement e = q.addChild("query", null);
        e.setNamespace("http://jabber.org/protocol/muc#admin");
        final XmlElement item = new XmlElement("item", null, null);
        e.addContent(item);
        try {
            final String reason = "Xin lỗi, bạn vừa bị đuổi khỏi nhóm chat!";
            if (reason.length() != 0) {
                item.addChild("reason", reason);
            }
        }
        catch (Exception ex) {}
        switch (type) {
            case 1: {
                item.setAttribute("role", "none");
                item.setAttribute("nick", nick);
                break;
            }
            case 2: {
                item.setAttribute("role", "visitor");
                item.setAttribute("nick", user.getJid());
                break;
            }
            case 3: {
                item.setAttribute("role", "participant");
                item.setAttribute("nick", user.getJid());
                break;
            }
            case 4: {
                item.setAttribute("role", "moderator");
                item.setAttribute("nick", user.getJid());
                break;
            }
            case 5: {
                item.setAttribute("affiliation", "outcast");
                item.setAttribute("jid", user.getJid());
                break;
            }
            case 6: {
                item.setAttribute("affiliation", "none");
                item.setAttribute("jid", user.getJid());
                break;
            }
            case 7: {
                item.setAttribute("affiliation", "member");
                item.setAttribute("jid", user.getJid());
                break;
            }
            case 8: {
                item.setAttribute("affiliation", "admin");
                item.setAttribute("jid", user.getJid());
                break;
            }
            case 9: {
                item.setAttribute("affiliation", "owner");
                item.setAttribute("jid", user.getJid());
                break;
            }
        }
        this.connection.send(q);
    }
    
    /**
     * Occupant keys put the room after the slash, unlike a room JID. Example: nick bob in room
     * lobby becomes bob@ plus the service domain, then /lobby. The method returns null when the
     * occupant is leaving and was not known, and returns the removed entry when it was.
     */
    private ContactItem getOrCreateRoomContact(String nick, final String room, final boolean joined) {
        if (nick.indexOf('@') < 0) {
            nick = nick + "@" + "chat.example";
        }
        final String itemJid = nick + "/" + room;
        ContactItem occupant = this.roster.findContactByKey(itemJid);
        if (joined) {
            if (occupant == null) {
                occupant = new ContactItem(null, itemJid, 5, "", room, false, 1);
                this.roster.addContact(occupant);
            }
        }
        else if (occupant != null) {
            this.roster.removeContact(occupant);
        }
        return occupant;
    }
    
    /**
     * Sends the invitation through the room, in a muc#user x element, rather than to the invitee
     * directly.
     */
    private void sendRoomInvite(final String jid, final String reason, final String room) {
        final MessagePacket msg = new MessagePacket(room);
        final XmlElement e = msg.addChild("x", null);
        e.setNamespace("http://jabber.org/protocol/muc#user");
        XmlElement invite = e.addChild("invite", null);
        invite.setAttribute("to", jid);
        invite.addChild("reason", reason);
        this.connection.send(msg);
    }
    
    String[] getRoomNames() {
        final String[] names = new String[this.rooms.size()];
        int index = 0;
        // Names come in Hashtable enumeration order, not in joining order.
        for (final Enumeration e = this.rooms.elements(); e.hasMoreElements(); names[index++] = ((ContactItem)e.nextElement()).displayName) {}
        return names;
    }
    
    void rejoinRoom() {
        this.joinRoom(this.currentRoom, null, this.roomInvitees);
    }
    
    /**
     * fullJid must contain '/', since the room is the part before it. A room already joined is
     * skipped, and a sixth room is refused with event 121.
     */
    void joinRoom(final String fullJid, final String password, final ObjectList invitees) {
        final String room = fullJid.substring(0, fullJid.indexOf('/'));
        if (this.rooms.containsKey(room)) {
            return;
        }
        if (this.rooms.size() > 4) {
            this.listener.onEvent(121, "Bạn phải đóng bớt nhóm chat !");
            return;
        }
        if (invitees != null) {
            this.roomInvitees = invitees;
        }
        this.currentRoom = room;
        // Handlers for createRoom1 and createRoom2 are registered before the presence goes out
        // with id createRoom1, so the room's reply is routed to RoomConfigSubmitter.
        IqRouter.handlers.put("createRoom1", new RoomConfigSubmitter(this));
        IqRouter.handlers.put("createRoom2", new GroupInviteCallback(this));
        final StringBuffer data = new StringBuffer("<presence id='createRoom1' to='").append(escapeXml(fullJid));
        // Asks the room for up to 20 earlier messages, within 32768 characters of history.
        data.append("'><x xmlns='http://jabber.org/protocol/muc'><history maxchars='32768' maxstanzas='");
        data.append(20).append("'/>");
        if (password != null && password != "") {
            data.append("<password>").append(escapeXml(password)).append("</password>");
        }
        data.append("</x></presence>");
        this.connection.send(data.toString());
        // The room contact is created with origin 2, or its origin is set to 2, then recorded in
        // rooms and shown through event 122.
        ContactItem roomContact = this.roster.findContactByKey(this.currentRoom);
        if (roomContact == null) {
            roomContact = new ContactItem(null, this.currentRoom, 0, "", "", false, 2);
            this.roster.addContact(roomContact);
        }
        else {
            roomContact.setOrigin(2);
        }
        this.rooms.put(this.currentRoom, roomContact);
        this.listener.onEvent(122, roomContact);
    }
    
    // Escapes text written into the hand-built presence stanza.
    private static String escapeXml(final String text) {
        // Example: a'b&c becomes a&apos;b&amp;c, so that the value cannot close the quoted
        // attribute it is written into.
        final StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            final char ch = text.charAt(i);
            switch (ch) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '\'': out.append("&apos;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }
    
    /**
     * roomName is the local part only. Leaving drops the room from rooms, sends an unavailable
     * presence and replaces the roster entry with its removed form.
     */
    void leaveRoom(final String roomName) {
        final String roomJid = roomName + "@conference.chat.example";
        final ContactItem r = this.roster.findContactByKey(roomJid);
        this.rooms.remove(r.getJid());
        this.sendStanza(r.getJid(), "unavailable", null);
        this.roster.addContact(ContactStore.asRemoved(r));
    }
    
    private void resendRoomPresence() {
        // Nothing is sent while the state is 7, the status that onLoginSuccess uses for an
        // invisible account.
        if (this.state == 7) {
            return;
        }
        for (final Enumeration e = this.rooms.elements(); e.hasMoreElements(); ) {
            final ContactItem room = (ContactItem)e.nextElement();
            if (room.presence == 5) {
                this.joinRoom(room.getJid() + "/" + AppSettings.account.getUserId(), "", null);
            }
            // Each joined room receives a presence with the current state, because presence to
            // rooms is sent per room.
            final Presence presence = new Presence(this.state, 1, "");
            presence.setTo(room.getJid());
            this.connection.send(presence);
        }
    }
    
    /**
     * Answers the request at subscriberJid, but only if it is still open (lastState above 0).
     * Accepting sends subscribed and offers the add-contact screen when the contact is not in the
     * roster yet. Refusing sends unsubscribed and removes the contact. lastState then becomes 0 or
     * -1.
     */
    void respondToSubscription(final boolean accepted) {
        final ContactItem u = (ContactItem)this.pendingContacts.get(this.subscriberJid);
        if (u.lastState > 0) {
            if (accepted) {
                this.sendStanza(u.getJid(), "subscribed", null);
                if (this.roster.findContactByJid(u.jid.getBareJid()) == null) {
                    final AddContactScreen addScreen = new AddContactScreen(u, this.roster.getGroupNames(), MIMMidlet.mainScreen);
                    this.listener.onEvent(123, addScreen);
                }
            }
            else {
                this.sendStanza(u.getJid(), "unsubscribed", null);
                this.removeContact(u);
            }
            u.lastState = (accepted ? 0 : -1);
        }
        // At most one further open request is shown per call, so the requests are answered one at
        // a time.
        for (final Enumeration e = this.pendingContacts.elements(); e.hasMoreElements();) {
            final ContactItem next = (ContactItem)e.nextElement();
            if (next.lastState > 0) {
                this.subscriberJid = next.getJid();
                this.listener.onEvent(11, next);
                break;
            }
        }
    }
    
    /**
     * Does nothing without a connection. Otherwise all three networks take the new state, the
     * presence goes out, the account fields keep the state, and every room is told.
     */
    void updateState(final int state, final String message) {
        if (this.connection == null) {
            return;
        }
        for (int i = 0; i < 3; ++i) {
            this.stateByNetwork[i] = state;
        }
        this.applyState(state, message);
        AppSettings.account.mainStatus = state;
        this.state = state;
        this.resendRoomPresence();
        AppSettings.account.msnStatus = state;
        AppSettings.account.yahooStatus = state;
    }
    
    boolean handleServerStatus(final Jid jid, final int show) {
        // Applies only to JIDs with no local part, and not for codes -1, -2 or 6. Example: code 0
        // from msn.host sets index 1 and msnStatus, and the method returns true so that
        // handlePresence stops there.
        if (jid.isServerOnly() && show != -1 && show != -2 && show != 6) {
            final String host = jid.getBareJid();
            if (host.startsWith("yahoo.")) {
                this.stateByNetwork[2] = show;
                AppSettings.account.yahooStatus = show;
            }
            else if (host.startsWith("msn.")) {
                this.stateByNetwork[1] = show;
                AppSettings.account.msnStatus = show;
            }
            else {
                this.stateByNetwork[0] = show;
                AppSettings.account.mainStatus = show;
            }
            return true;
        }
        return false;
    }
    
    private void deliverMessage(final Buddy sender, final ChatLine msg) {
        // Lines not marked important are never shown.
        if (sender == null || !msg.important) {
            return;
        }
        if (sender.isConference()) {
            // Room notices have the form nick> followed by the text, and the nick is the part
            // before the first '>'. Example: "bob> đã gia nhập" gives bob. A join adds the
            // occupant, and the user's own join is not shown. A leave removes the occupant and is
            // never shown.
            if (msg.getBody().indexOf("đã gia nhập") > 0 && msg.getBody().indexOf(">") > 0) {
                final String nick = msg.getBody().substring(0, msg.getBody().indexOf(">"));
                this.getOrCreateRoomContact(nick, sender.displayName, true);
                if (nick.equals(AppSettings.account.getUserId())) {
                    return;
                }
            }
            else {
                if (msg.getBody().indexOf("đã rời") > 0 && msg.getBody().indexOf(">") > 0) {
                    final String leaver = msg.getBody().substring(0, msg.getBody().indexOf(">"));
                    this.getOrCreateRoomContact(leaver, sender.displayName, false);
                    return;
                }
                // The first other message from a room not yet in rooms records it, announces the
                // user in the room and sends room presence.
                if (!this.rooms.containsKey(this.currentRoom)) {
                    final ContactItem room = this.roster.findContactByKey(this.currentRoom);
                    if (room != null) {
                        this.rooms.put(this.currentRoom, room);
                        this.sendMessageWithState(room, "[" + msg.from + "] " + AppSettings.account.getDisplayId() + " đã gia nhập với chúng ta.", "", 0);
                        this.resendRoomPresence();
                    }
                }
                if (msg.getBody().indexOf("Nhóm chat đã sẵn sàng") >= 0) {
                    return;
                }
            }
        }
        // The line is stored with the sender and signalled by event 6. Only a ContactItem gets
        // presence code 8.
        sender.addMessage(msg);
        this.listener.onEvent(6, sender);
        if (sender instanceof ContactItem) {
            this.roster.updatePresence(sender.jid.getBareJid(), 8);
        }
    }
    
    private void handleRoster(final XmlElement e) {
        final XmlElement query = e.getChild("query");
        final String from = e.getAttribute("from");
        // A roster push is accepted only when it comes from the user's own account, compared
        // without case, or when it has no from at all.
        if (from != null) {
            final String me = AppSettings.account.getAccountAddress();
            if (!from.toLowerCase().equals(me.toLowerCase())) {
                return;
            }
        }
        Vector v = null;
        if (query != null) {
            v = query.getChildren();
        }
        if (v != null && v.size() > 0) {
            for (final Enumeration z = v.elements(); z.hasMoreElements(); ) {
                final XmlElement k = (XmlElement)z.nextElement();
                if (k.getName().equals("item")) {
                    final String jid = k.getAttribute("jid");
                    // Finding the second support address in the roster ends the first-run state,
                    // so the support contacts are not added again.
                    if (AppSettings.firstRun && jid.equals(AppSettings.supportAddresses[1])) {
                        AppSettings.firstRun = false;
                    }
                    if (this.unsubscribeIfPending(jid)) {
                        continue;
                    }
                    final String text = k.getChildText("group");
                    final String group = (text == null) ? "" : text;
                    // Items in the Transports group, items asking to unsubscribe, and items with
                    // subscription from are skipped.
                    if (group.equals("Transports")) {
                        continue;
                    }
                    final String ask = k.getAttribute("ask");
                    if ("unsubscribe".equals(ask) || "unsubscribed".equals(ask)) {
                        continue;
                    }
                    final String sub = k.getAttribute("subscription");
                    // Removal closes an open chat window through command 8 before the contact
                    // leaves the roster.
                    if ("remove".equals(sub)) {
                        final ContactItem removed = this.roster.findContactByKey(jid);
                        if (removed != null) {
                            if (removed.window != null) {
                                removed.window.onMenuCommand(8);
                            }
                            this.roster.removeContact(this.roster.findContactByKey(jid));
                        }
                    }
                    else {
                        if ("from".equals(sub)) {
                            continue;
                        }
                        final String nick = k.getAttribute("name");
                        ContactItem contact = this.roster.findContactByJid(jid);
                        if (contact == null) {
                            contact = new ContactItem(nick, jid, 5, sub, group, ask != null);
                            this.roster.addContact(contact);
                        }
                        else {
                            this.roster.updateContact(contact, group, nick);
                        }
                        // A contact without a name gets the subscription replies that match its
                        // subscription.
                        if (UiUtil.isBlank(nick)) {
                            this.sendSubscriptionReplies(contact);
                        }
                    }
                }
            }
        }
        //Thêm liên hệ hỗ trợ vào danh bạ nếu là lần đầu đăng nhập
        if (AppSettings.firstRun) {
            // On a first run, each support address is added as a contact named by its local part,
            // and a subscribe is sent to it.
            for (int len = AppSettings.supportAddresses.length, i = 0; i < len; i++) {
                this.addContact(new ContactItem(Jid.localPartOf(AppSettings.supportAddresses[i]), AppSettings.supportAddresses[i], 5, null, "Dịch vụ Example", true));
            }
            AppSettings.firstRun = false;
        }
        // Event 0 passes the whole roster to the UI after each roster reply or push.
        this.listener.onEvent(0, this.roster);
    }
    
    private void setStatus(final int state) {
        this.applyState(state, null);
    }
    
    /**
     * With a state other than 5 and no connection, a new login thread starts. run then builds the
     * connection, and onLoginSuccess applies the state once reconnecting is set. Otherwise the
     * presence goes out only on a ready connection, and state 5 then closes that connection. With
     * state 5 and no connection, nothing is sent.
     */
    private void applyState(final int state, final String message) {
        this.state = state;
        if (this.state != 5) {
            this.lastState = state;
        }
        if (this.state != 5 && this.connection == null) {
            this.reconnecting = true;
            if (this.thread != null) {
                this.thread = null;
            }
            (this.thread = new Thread(this)).start();
        }
        else {
            final Presence presence = new Presence(this.state, 1, message);
            if (this.connection != null && this.connection.ready) {
                this.connection.send(presence);
                if (state == 5) {
                    try {
                        this.connection.close();
                    }
                    catch (Exception ex) {}
                    this.connection = null;
                    System.gc();
                }
            }
        }
    }
    
    /**
     * Sends a presence of the given type to jid, with an optional child element.
     */
    private void sendStanza(final String jid, final String type, final XmlElement child) {
        final Presence presence = new Presence(jid, type);
        if (child != null) {
            presence.addContent(child);
        }
        this.connection.send(presence);
    }
    
    /**
     * A blank subscription sends nothing. Example: none without a pending ask sends subscribed,
     * then subscribe. to sends only subscribed, from sends subscribe unless an ask is pending, and
     * both sends nothing.
     */
    private void sendSubscriptionReplies(final ContactItem u) {
        if (UiUtil.isBlank(u.subscription)) {
            return;
        }
        final boolean needsSubscribe = (u.subscription.startsWith("none") || u.subscription.startsWith("from")) && !u.askPending;
        final boolean needsAck = u.subscription.startsWith("none") || u.subscription.startsWith("to");
        final String jid = u.getJid();
        if (needsAck) {
            this.sendStanza(jid, "subscribed", null);
        }
        if (needsSubscribe) {
            this.sendStanza(jid, "subscribe", null);
        }
    }
    
    /**
     * Puts the contact in the server roster and keeps it as pending, so that a later subscription
     * request from it is counted. It then asks to see its presence.
     */
    void addContact(final ContactItem u) {
        this.connection.send(new RosterItemPacket(u.getJid(), u.displayName, u.groupName, null));
        this.pendingContacts.put(u.getJid(), u);
        this.connection.send(new Presence(u.getJid(), "subscribe"));
    }
    
    void sendRosterItem(final String jid, final String name, final String group, final boolean subscribe) {
        // An empty group is sent as no group.
        this.connection.send(new RosterItemPacket(jid, name, "".equals(group) ? null : group, null));
        if (subscribe) {
            this.connection.send(new Presence(jid, "subscribe"));
        }
    }
    
    void removeContact(final ContactItem u) {
        // Strangers are never in the server roster, so nothing is sent for them.
        if ("Người lạ".equals(u.groupName)) {
            return;
        }
        // lastState -1 is kept in pendingContacts, so that a later roster push for this address is
        // answered with a removal again through unsubscribeIfPending. Event 105 informs an open
        // chat window.
        u.lastState = -1;
        if (!this.pendingContacts.containsKey(u.getJid())) {
            this.pendingContacts.put(u.getJid(), u);
        }
        if (u.window != null) {
            this.listener.onEvent(105, u);
        }
        this.connection.send(new RosterItemPacket(u.getJid(), null, null, "remove"));
        this.roster.removeContact(u);
    }
    
    /**
     * An exception triggers a retry. A null one only reports the fixed connection message as event
     * -1.
     */
    public void onError(final Exception t) {
        if (t != null) {
            this.retryConnection();
        }
        else {
            this.listener.onEvent(-1, "Tạm thời không thể kết nối đến máy chủ. Mời bạn thoát ứng dụng và thử lại sau!");
        }
    }
    
    private void retryConnection() {
        // After three failed attempts the session gives up: the main network entry goes to 5 and
        // event 9 is raised.
        if (this.retryCount >= 3) {
            this.stateByNetwork[0] = 5;
            this.listener.onEvent(9, null);
            return;
        }
        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
        // The old connection is closed first. lastState never holds 5 and the connection is now
        // null, so setStatus always starts a new login thread here.
        ++this.retryCount;
        this.reconnecting = true;
        this.setStatus(this.lastState);
    }
    
    /**
     * The message passed in is ignored, and the user sees a fixed text through event 10. Clearing
     * reconnecting makes the next login a fresh one.
     */
    public void onLoginFailure(final String message) {
        try {
            this.connection.close();
        }
        catch (Exception ex) {}
        this.connection = null;
        System.gc();
        this.reconnecting = false;
        this.listener.onEvent(10, "Lỗi đăng nhập(hãy k.tra lại mật khẩu/tài khoản)");
    }
    
    public void onWarning(final String message) {
    }
    
    public void onLoginSuccess() {
        this.listener.onEvent(4, "Đăng nhập thành công!");
        this.stateByNetwork[0] = 0;
        this.retryCount = 0;
        // ready is set before the status is applied, because applyState sends presence only on a
        // ready connection.
        this.connection.open();
        this.connection.ready = true;
        this.sendStatistics();
        this.lastActivity = TimeUtils.currentTimeMillis();
        // A reconnect reapplies the status held before the drop and does not request the roster
        // again. A first login uses 7 for an invisible account and 0 otherwise, then requests the
        // roster.
        if (this.reconnecting) {
            this.reconnecting = false;
            this.setStatus(this.state);
        }
        else {
            this.state = (AppSettings.account.isInvisible() ? 7 : 0);
            this.setStatus(this.state);
            this.requestRoster();
        }
    }
    
    public void onError(final String message) {
    }
    
    private void sendStatistics() {
        // The statistic message is sent once, and the saved flag keeps it from being sent again at
        // later logins.
        if (!AppSettings.statisticSent) {
            final MessagePacket msg = new MessagePacket("statistic@chat.example", "", null, false);
            msg.setAttribute("FeatureType", "online.statistic");
            msg.setAttribute("DistributionCode", "example");
            this.connection.send(msg);
            AppSettings.statisticSent = true;
        }
        // The keep-alive task runs 600000 ms, ten minutes, after this login, unless an earlier run
        // already set keepAliveDone.
        if (!AppSettings.keepAliveDone) {
            new Timer().schedule(new KeepAliveTask(this, null), 600000L);
        }
    }
    
    void requestRoster() {
        // handleIq takes the result with id getros as the reply to this request.
        this.connection.send(new RosterItemPacket());
    }
    
    public void onOpen() {
        this.resendRoomPresence();
    }
    
    public Connection getConnection() {
        return this.connection;
    }
    
    public boolean isStatusSet(final int network) {
        // network is 0 for the main server, 1 for msn and 2 for yahoo. True when that entry holds
        // anything other than 5.
        return this.stateByNetwork[network] != 5;
    }
    
    /**
     * Static accessors let helper classes such as KeepAliveTask read private state and call
     * private methods.
     */
    static String getCurrentRoom(final Navigator navigator) {
        return navigator.currentRoom;
    }
    
    static Connection connectionOf(final Navigator navigator) {
        return navigator.connection;
    }
    
    static ObjectList roomInviteesOf(final Navigator navigator) {
        return navigator.roomInvitees;
    }
    
    static void sendInvite(final Navigator navigator, final String jid, final String reason, final String room) {
        navigator.sendRoomInvite(jid, reason, room);
    }
    
    static void resendRoomPresenceOf(final Navigator navigator) {
        navigator.resendRoomPresence();
    }
}
