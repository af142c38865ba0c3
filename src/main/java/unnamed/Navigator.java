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

public class Navigator
implements StatusListener,
StanzaListener,
Runnable
{
    private int state;
    ContactStore roster;
    private int[] stateByNetwork;
    private ChatListener listener;
    private Connection connection;
    private boolean loginFailed;
    private long lastActivity;
    private int retryCount;
    private int lastState;
    private boolean loggingIn;
    private Thread thread;
    private Hashtable rooms;
    private Hashtable pendingContacts;
    private ObjectList roomListener;
    private String currentRoom;
    private String subscriberJid;
    
    public Navigator(ChatListener listener) {
        this.state = 5;
        this.stateByNetwork = new int[3];
        this.lastActivity = TimeUtils.currentTimeMillis();
        this.rooms = new Hashtable();
        this.listener = listener;
        this.roster = new ContactStore(StyleRegistry.buddyList);
        this.pendingContacts = new Hashtable();
    }
    
    public boolean checkConnection() {
        try {
            if (this.connection == null) {
                return false;
            }
            this.retryCount = 0;
            this.connection.setState(3);
            Thread.sleep(500L);
            return !this.connection.busy;
        }
        catch (Exception e) {
            return false;
        }
    }
    
    void startSession() {
        this.roster.clear();
        this.retryCount = 0;
        this.loggingIn = false;
        this.listener.onEvent(3, null);
        (this.thread = new Thread(this)).start();
        this.pendingContacts.clear();
    }
    
    public void disconnect() {
        AppSettings.save();
        if (this.connection == null || AppSettings.contacts == null) {
            return;
        }
        if (this.connection.ready) {
            this.setStatus(5);
        }
        else {
            this.connection.close();
        }
        this.thread = null;
        this.connection = null;
    }
    
    public synchronized void run() {
        try {
            this.loginFailed = false;
            this.connection = AppSettings.contacts.createConnection(this);
            this.connection.ready = false;
            this.stateByNetwork[2] = (this.stateByNetwork[1] = 5);
            this.lastState = 0;
            return;
        }
        catch (Exception e) {
            this.loginFailed = true;
            this.state = 5;
            this.retryConnection();
            return;
        }
    }
    
    void sendMessageWithState(Buddy c, String id, String body, int state) {
        MessagePacket msg = new MessagePacket(c.jid.getFullJid(), id, body, c.isConference());
        if (id == null && body == null) {
            return;
        }
        if (state > 0) {
            XmlElement e = new XmlElement("x", null, null);
            e.setNamespace("jabber:x:event");
            if (id == null) {
                e.addContent(new XmlElement("id", null, null));
            }
            if (state == 1) {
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
            final String id = "sms://+" + addressee.address + ":5000";
            conn = (MessageConnection)Connector.open(id);
            final TextMessage msg = (TextMessage)conn.newMessage("text");
            msg.setAddress("sms://0" + addressee.address.substring(2) + ":5000");
            msg.setPayloadText(body);
            conn.send(msg);
        }
        catch (IOException ex) {}
        finally {
            if (conn != null) {
                try {
                	conn.close();
                }
                catch (Exception ex2) {}
            }
        }
    }
    
    public synchronized void onMessage(String key) {
        if (!this.loginFailed) {
            if (!this.loggingIn) {
                this.listener.onEvent(4, "Kiểm tra mật khẩu");
            }
            if (AppSettings.contacts.isUseProxy()) {
                new PlainAuthenticator(AppSettings.contacts, key, this, this.connection);
            }
            else {
                new DigestAuthenticator(AppSettings.contacts, key, this, this.connection);
            }
        }
    }
    
    boolean hasRooms() {
        return this.rooms.size() > 0;
    }
    
    public int dispatchStanza(XmlElement stanza) {
        if (AppSettings.isAllowedEmail(stanza.getAttribute("from"))) {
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
        if ("chat".equals(type) && "SMSIncoming".equals(msg.getAttribute("MsgType"))) {
            final String number = msg.getAttribute("fromnumber");
            final String body = msg.getAttribute("SMSBody");
            ContactItem u = this.roster.findContactByAddress(number);
            if (u == null) {
                u = new ContactItem(number, number, 7, "", "SMS", false);
                this.roster.addContact(u);
            }
            u.addMessage(new ChatLine(10, number, body));
            this.listener.onEvent(6, u);
            this.roster.updatePresence(u.jid.getHost(), 8);
            return 1;
        }
        String from = msg.getFrom();
        if (from.equals("chat.example")) {
            return 0;
        }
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
        if (mucEvent != null && mucEvent.getChild("invite") != null) {
            final XmlElement invite = mucEvent.getChild("invite");
            final String inviter = invite.getAttribute("from");
            final String reason = invite.getChildText("reason");
            this.currentRoom = from + '/' + AppSettings.contacts.getUserId();
            this.listener.onEvent(12, inviter + "mời bạn tham gia nhóm chat" + " (" + reason + ')');
            return 1;
        }
        final XmlElement pubsubEvent = msg.findChildByNamespace("http://jabber.org/protocol/pubsub#event");
        if (pubsubEvent != null) {
            if (MIMMidlet.mainScreen.friendsPanel != null) {
                final XmlElement item = msg.getChild("event").getChild("items").getChild("item");
                MIMMidlet.mainScreen.friendsPanel.onContactEvent(item, 0);
            }
            return 1;
        }
        int messageType = 10;
        final String subject = msg.getSubject();
        String body2 = msg.getBody().trim();
        final String thread = msg.getThread();
        if (thread != null) {
            body2 += thread;
        }
        String sender = from;
        if ("groupchat".equals(type)) {
            sender = " ";
            final int slash = from.indexOf(47);
            if (slash > 0) {
                sender = from.substring(slash + 1);
                from = from.substring(0, slash);
            }
            if (subject.length() > 0) {
                if (body2.length() == 0) {
                    body2 = from + " chuyển chủ đề thành:" + subject;
                }
                messageType = 12;
            }
            else {
                body2 = StringUtils.replaceAll(body2, "This room is now unlocked", "");
                body2 = StringUtils.replaceAll(body2, "This room is locked from entry until configuration is confirmed.", "");
            }
        }
        if (body2.length() == 0) {
            return 0;
        }
        if ("headline".equals(type)) {
            messageType = 11;
        }
        final String key = Jid.bareOf(from);
        Buddy u2 = this.roster.findContactByJid(key);
        if (u2 == null && MIMMidlet.mainScreen.friendsPanel != null) {
            u2 = MIMMidlet.mainScreen.friendsPanel.findContact(key);
        }
        if (u2 == null) {
            u2 = new ContactItem(null, from, 5, "", "Người lạ", false);
            this.roster.addContact((ContactItem)u2);
        }
        final ChatLine message = new ChatLine(messageType, sender, body2);
        final String timestamp = msg.getStamp();
        if (timestamp != null) {
            message.timestamp = TimeUtils.parseTimestamp(timestamp);
        }
        this.deliverMessage(u2, message);
        return 1;
    }
    
    private int handleIq(final IqPacket iq) {
        final String id = iq.getAttribute("id");
        final XmlElement query = iq.getPayload();
        final String type = iq.getType();
        if (query != null && "urn:xmpp:ping".equals(query.getAttribute("xmlns"))) {
            if ("get".equals(type)) {
                final IqPacket rep = new IqPacket(iq.getAttribute("from"), 2, id);
                this.connection.send(rep);
            }
            else if (MIMMidlet.mainScreen.friendsPanel != null) {
                final Buddy u = MIMMidlet.mainScreen.friendsPanel.findContact(iq.getAttribute("from"));
                if (u != null) {
                    MIMMidlet.mainScreen.friendsPanel.setOnline(u, "result".equals(type));
                }
            }
            this.connection.busy = false;
            return 1;
        }
        if ("result".equals(type)) {
            if ("getros".equals(id)) {
                this.listener.onEvent(4, "Khởi tạo d.sách bạn bè");
                this.handleRoster(iq);
                return 1;
            }
        }
        else if ("get".equals(type)) {
            XmlElement ie = iq.getChild("query");
            if (ie != null) {
                if (ie.hasNamespace("jabber:iq:time")) {
                    final IqPacket rep2 = new IqPacket(iq.getAttribute("from"), 2, iq.getAttribute("id"));
                    ie = rep2.addChild("query", null);
                    ie.setNamespace("jabber:iq:time");
                    ie.addChild("utc", TimeUtils.formatIsoTimestamp());
                    ie.addChild("display", TimeUtils.formatDateTimeNow());
                    this.connection.send(rep2);
                    return 1;
                }
                if (ie.hasNamespace("jabber:iq:last")) {
                    final IqPacket rep2 = new IqPacket(iq.getAttribute("from"), 2, iq.getAttribute("id"));
                    ie = rep2.addChild("query", null);
                    ie.setNamespace("jabber:iq:last");
                    ie.setAttribute("seconds", String.valueOf((TimeUtils.currentTimeMillis() - this.lastActivity) / 1000L));
                    this.connection.send(rep2);
                    return 1;
                }
            }
        }
        else if ("set".equals(type)) {
            if (iq.getChild("query").hasNamespace("jabber:iq:roster")) {
                this.handleRoster(iq);
                final String from = iq.getAttribute("from");
                final IqPacket rep3 = new IqPacket(from, 2, id);
                this.connection.send(rep3);
            }
            return 1;
        }
        return 0;
    }
    
    private int handlePresence(final Presence pres) {
        if (this.state == 5) {
            return 0;
        }
        final String from = pres.getFrom();
        pres.prepare();
        final int show = pres.getCode();
        final XmlElement mucInterface = pres.findChildByNamespace("http://jabber.org/protocol/muc");
        if (mucInterface != null) {
            try {
                final String t = from.substring(from.indexOf(47) + 1, from.length());
                final String s = from.substring(0, from.indexOf(64));
                final ContactItem uu = this.getOrCreateRoomContact(t, s, show != 5);
                if (uu != null) {
                    final String ourJid = from.substring(0, from.indexOf(47));
                    final ContactItem u = this.roster.findContactByKey(ourJid);
                    if (u != null) {
                        final String info = uu.describeChange(mucInterface, pres);
                        if (info != null) {
                            u.addMessage(new ChatLine(2, u.address, info));
                            if (uu.getJid().startsWith(AppSettings.contacts.getUserId()) && uu.roleLevel == 2) {
                                this.roster.addContact(ContactStore.asRemoved(uu));
                                this.listener.onEvent(121, "Bạn đã bị ra khỏi nhóm chat:" + s);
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
            if (jid.getHost().equals(AppSettings.contacts.getAccountAddress())) {
                return 1;
            }
            this.roster.updatePresence(jid.getHost(), show);
            if (this.handleServerStatus(jid, show)) {
                return 1;
            }
            switch (show) {
                case -2: {
                    if ("pubsub.chat.example".equals(from)) {
                        this.sendStanza(from, "subscribed", null);
                        break;
                    }
                    ContactItem u = this.roster.findContactByKey(from);
                    if (u != null && u.lastState < 0) {
                        break;
                    }
                    if (this.pendingContacts.containsKey(from)) {
                        u = (ContactItem)this.pendingContacts.get(from);
                        if (u.lastState >= 0) {
                            ++u.lastState;
                        }
                    }
                    else {
                        if (u == null) {
                            u = new ContactItem(null, from, 5, "", "Người lạ", true);
                        }
                        u.lastState = 1;
                        this.pendingContacts.put(from, u);
                    }
                    this.subscriberJid = from;
                    this.listener.onEvent(11, u);
                    break;
                }
                default: {
                    if (!pres.getShow().equals("online") && !pres.getShow().equals("offline")) {
                        final ContactItem u = this.roster.findContactByKey(jid.getHost());
                        if (u != null && u.window != null) {
                            final boolean typing = show == -1;
                            u.addMessage(new ChatLine(typing ? 15 : 2, from, pres.getShow()));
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
    
    void setRoomAffiliation(final ContactItem user, final int type) {
        final int ix = user.getJid().indexOf(47);
        final String s1 = user.getJid().substring(ix + 1, user.getJid().length());
        final int ix2 = user.getJid().indexOf(64);
        final String s2 = user.getJid().substring(0, ix2);
        final String uid = s1 + "@conference.chat.example";
        final IqPacket q = new IqPacket(uid, 0, "itemmuc");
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
                item.setAttribute("nick", s2);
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
    
    private ContactItem getOrCreateRoomContact(String roomname, final String nickname, final boolean accept) {
        if (roomname.indexOf(64) < 0) {
            roomname = roomname + "@" + "chat.example";
        }
        final String itemJid = roomname + "/" + nickname;
        ContactItem au = this.roster.findContactByKey(itemJid);
        if (accept) {
            if (au == null) {
                au = new ContactItem(null, itemJid, 5, "", nickname, false, 1);
                this.roster.addContact(au);
            }
        }
        else if (au != null) {
            this.roster.removeContact(au);
        }
        return au;
    }
    
    private void sendSubscriptionInvite(final String jid, final String reason, final String username) {
        final MessagePacket msg = new MessagePacket(username);
        final XmlElement e = msg.addChild("x", null);
        e.setNamespace("http://jabber.org/protocol/muc#user");
        XmlElement iq = e.addChild("invite", null);
        iq.setAttribute("to", jid);
        iq.addChild("reason", reason);
        this.connection.send(msg);
    }
    
    String[] getRoomJids() {
        final String[] jids = new String[this.rooms.size()];
        int index = 0;
        for (final Enumeration e = this.rooms.elements(); e.hasMoreElements(); jids[index++] = ((ContactItem)e.nextElement()).address) {}
        return jids;
    }
    
    void rejoinRoom() {
        this.joinRoom(this.currentRoom, null, this.roomListener);
    }
    
    void joinRoom(final String id, final String password, final ObjectList listener) {
        final String room = id.substring(0, id.indexOf(47));
        if (this.rooms.containsKey(room)) {
            return;
        }
        if (this.rooms.size() > 4) {
            this.listener.onEvent(121, "Bạn phải đóng bớt nhóm chat !");
            return;
        }
        if (listener != null) {
            this.roomListener = listener;
        }
        this.currentRoom = room;
        IqRouter.handlers.put("createRoom1", new RoomConfigSubmitter(this));
        IqRouter.handlers.put("createRoom2", new GroupInviteCallback(this));
        final StringBuffer data = new StringBuffer("<presence id='createRoom1' to='").append(escapeXml(id));
        data.append("'><x xmlns='http://jabber.org/protocol/muc'><history maxchars='32768' maxstanzas='");
        data.append(20).append("'/>");
        if (password != null && password != "") {
            data.append("<password>").append(escapeXml(password)).append("</password>");
        }
        data.append("</x></presence>");
        this.connection.send(data.toString());
        ContactItem rr = this.roster.findContactByKey(this.currentRoom);
        if (rr == null) {
            rr = new ContactItem(null, this.currentRoom, 0, "", "", false, 2);
            this.roster.addContact(rr);
        }
        else {
            rr.setOrigin(2);
        }
        this.rooms.put(this.currentRoom, rr);
        this.listener.onEvent(122, rr);
    }
    
    // Escapes text written into the hand-built presence stanza.
    private static String escapeXml(final String text) {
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
    
    void leaveRoom(final String user) {
        final String uu = user + "@conference.chat.example";
        final ContactItem r = this.roster.findContactByKey(uu);
        this.rooms.remove(r.getJid());
        this.sendStanza(r.getJid(), "unavailable", null);
        this.roster.addContact(ContactStore.asRemoved(r));
    }
    
    private void resendRoomPresence() {
        if (this.state == 7) {
            return;
        }
        for (final Enumeration e = this.rooms.elements(); e.hasMoreElements(); ) {
            final ContactItem au = (ContactItem)e.nextElement();
            if (au.presence == 5) {
                this.joinRoom(au.getJid() + "/" + AppSettings.contacts.getUserId(), "", null);
            }
            final Presence pres = new Presence(this.state, 1, "");
            pres.setTo(au.getJid());
            this.connection.send(pres);
        }
    }
    
    void respondToSubscription(final boolean accepted) {
        final ContactItem u = (ContactItem)this.pendingContacts.get(this.subscriberJid);
        if (u.lastState > 0) {
            if (accepted) {
                this.sendStanza(u.getJid(), "subscribed", null);
                if (this.roster.findContactByJid(u.jid.getHost()) == null) {
                    final AddContactScreen sub = new AddContactScreen(u, this.roster.getGroupNames(), MIMMidlet.mainScreen);
                    this.listener.onEvent(123, sub);
                }
            }
            else {
                this.sendStanza(u.getJid(), "unsubscribed", null);
                this.removeContact(u);
            }
            u.lastState = (accepted ? 0 : -1);
        }
        for (final Enumeration e = this.pendingContacts.elements(); e.hasMoreElements();) {
            final ContactItem nu = (ContactItem)e.nextElement();
            if (nu.lastState > 0) {
                this.subscriberJid = nu.getJid();
                this.listener.onEvent(11, nu);
                break;
            }
        }
    }
    
    void updateState(final int state, final String message) {
        if (this.connection == null) {
            return;
        }
        for (int i = 0; i < 3; ++i) {
            this.stateByNetwork[i] = state;
        }
        this.applyState(state, message);
        AppSettings.contacts.maxFriends = state;
        this.state = state;
        this.resendRoomPresence();
        AppSettings.contacts.maxGroups = state;
        AppSettings.contacts.historyLength = state;
    }
    
    boolean handleServerStatus(final Jid jid, final int show) {
        if (jid.isServerOnly() && show != -1 && show != -2 && show != 6) {
            final String host = jid.getHost();
            if (host.startsWith("yahoo.")) {
                this.stateByNetwork[2] = show;
                AppSettings.contacts.historyLength = show;
            }
            else if (host.startsWith("msn.")) {
                this.stateByNetwork[1] = show;
                AppSettings.contacts.maxGroups = show;
            }
            else {
                this.stateByNetwork[0] = show;
                AppSettings.contacts.maxFriends = show;
            }
            return true;
        }
        return false;
    }
    
    private void deliverMessage(final Buddy sender, final ChatLine msg) {
        if (sender == null || !msg.important) {
            return;
        }
        if (sender.isConference()) {
            if (msg.getBody().indexOf("đã gia nhập") > 0 && msg.getBody().indexOf(">") > 0) {
                final String nn = msg.getBody().substring(0, msg.getBody().indexOf(">"));
                this.getOrCreateRoomContact(nn, sender.address, true);
                if (nn.equals(AppSettings.contacts.getUserId())) {
                    return;
                }
            }
            else {
                if (msg.getBody().indexOf("đã rời") > 0 && msg.getBody().indexOf(">") > 0) {
                    final String i = msg.getBody().substring(0, msg.getBody().indexOf(">"));
                    this.getOrCreateRoomContact(i, sender.address, false);
                    return;
                }
                if (!this.rooms.containsKey(this.currentRoom)) {
                    final ContactItem room = this.roster.findContactByKey(this.currentRoom);
                    if (room != null) {
                        this.rooms.put(this.currentRoom, room);
                        this.sendMessageWithState(room, "[" + msg.from + "] " + AppSettings.contacts.getDisplayId() + " đã gia nhập với chúng ta.", "", 0);
                        this.resendRoomPresence();
                    }
                }
                if (msg.getBody().indexOf("Nhóm chat đã sẵn sàng") >= 0) {
                    return;
                }
            }
        }
        sender.addMessage(msg);
        this.listener.onEvent(6, sender);
        if (sender instanceof ContactItem) {
            this.roster.updatePresence(sender.jid.getHost(), 8);
        }
    }
    
    private void handleRoster(final XmlElement e) {
        final XmlElement query = e.getChild("query");
        final String from = e.getAttribute("from");
        if (from != null) {
            final String me = AppSettings.contacts.getAccountAddress();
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
                    if (AppSettings.firstRun && jid.equals(AppSettings.supportAddresses[1])) {
                        AppSettings.firstRun = false;
                    }
                    if (this.unsubscribeIfPending(jid)) {
                        continue;
                    }
                    final String text = k.getChildText("group");
                    final String group = (text == null) ? "" : text;
                    if (group.equals("Transports")) {
                        continue;
                    }
                    final String ask = k.getAttribute("ask");
                    if ("unsubscribe".equals(ask) || "unsubscribed".equals(ask)) {
                        continue;
                    }
                    final String sub = k.getAttribute("subscription");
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
                        ContactItem au = this.roster.findContactByJid(jid);
                        if (au == null) {
                            au = new ContactItem(nick, jid, 5, sub, group, ask != null);
                            this.roster.addContact(au);
                        }
                        else {
                            this.roster.updateContact(au, group, nick);
                        }
                        if (UiUtil.isBlank(nick)) {
                            this.sendSubscriptionReplies(au);
                        }
                    }
                }
            }
        }
        //Thêm liên hệ hỗ trợ vào danh bạ nếu là lần đầu đăng nhập
        if (AppSettings.firstRun) {
            for (int len = AppSettings.supportAddresses.length, i = 0; i < len; i++) {
                this.addContact(new ContactItem(Jid.localPartOf(AppSettings.supportAddresses[i]), AppSettings.supportAddresses[i], 5, null, "Dịch vụ Example", true));
            }
            AppSettings.firstRun = false;
        }
        this.listener.onEvent(0, this.roster);
    }
    
    private void setStatus(final int state) {
        this.applyState(state, null);
    }
    
    private void applyState(final int state, final String message) {
        this.state = state;
        if (this.state != 5) {
            this.lastState = state;
        }
        if (this.state != 5 && this.connection == null) {
            this.loggingIn = true;
            if (this.thread != null) {
                this.thread = null;
            }
            (this.thread = new Thread(this)).start();
        }
        else {
            final Presence msg = new Presence(this.state, 1, message);
            if (this.connection != null && this.connection.ready) {
                this.connection.send(msg);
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
    
    private void sendStanza(final String jid, final String nature, final XmlElement e) {
        final Presence stat = new Presence(jid, nature);
        if (e != null) {
            stat.addContent(e);
        }
        this.connection.send(stat);
    }
    
    private void sendSubscriptionReplies(final ContactItem u) {
        if (UiUtil.isBlank(u.subscription)) {
            return;
        }
        final boolean b = (u.subscription.startsWith("none") || u.subscription.startsWith("from")) && !u.askPending;
        final boolean needsAck = u.subscription.startsWith("none") || u.subscription.startsWith("to");
        final String jid = u.getJid();
        if (needsAck) {
            this.sendStanza(jid, "subscribed", null);
        }
        if (b) {
            this.sendStanza(jid, "subscribe", null);
        }
    }
    
    void addContact(final ContactItem u) {
        this.connection.send(new RosterItemPacket(u.getJid(), u.address, u.groupName, null));
        this.pendingContacts.put(u.getJid(), u);
        this.connection.send(new Presence(u.getJid(), "subscribe"));
    }
    
    void sendRosterItem(final String jid, final String name, final String group, final boolean status) {
        this.connection.send(new RosterItemPacket(jid, name, "".equals(group) ? null : group, null));
        if (status) {
            this.connection.send(new Presence(jid, "subscribe"));
        }
    }
    
    void removeContact(final ContactItem u) {
        if ("Người lạ".equals(u.groupName)) {
            return;
        }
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
    
    public void onError(final Exception t) {
        if (t != null) {
            this.retryConnection();
        }
        else {
            this.listener.onEvent(-1, "Tạm thời không thể kết nối đến máy chủ. Mời bạn thoát ứng dụng và thử lại sau!");
        }
    }
    
    private void retryConnection() {
        if (this.retryCount >= 3) {
            this.stateByNetwork[0] = 5;
            this.listener.onEvent(9, null);
            return;
        }
        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
        ++this.retryCount;
        this.loggingIn = true;
        this.setStatus(this.lastState);
    }
    
    public void onInfo(final String message) {
        try {
            this.connection.close();
        }
        catch (Exception ex) {}
        this.connection = null;
        System.gc();
        this.loggingIn = false;
        this.listener.onEvent(10, "Lỗi đăng nhập(hãy k.tra lại mật khẩu/tài khoản)");
    }
    
    public void onWarning(final String message) {
    }
    
    public void onClose2() {
        this.listener.onEvent(4, "Đăng nhập thành công!");
        this.stateByNetwork[0] = 0;
        this.retryCount = 0;
        this.connection.open();
        this.connection.ready = true;
        this.sendStatistics();
        this.lastActivity = TimeUtils.currentTimeMillis();
        if (this.loggingIn) {
            this.loggingIn = false;
            this.setStatus(this.state);
        }
        else {
            this.state = (AppSettings.contacts.isLoggedIn() ? 7 : 0);
            this.setStatus(this.state);
            this.requestRoster();
        }
    }
    
    public void onError(final String message) {
    }
    
    private void sendStatistics() {
        if (!AppSettings.loggedOut) {
            final MessagePacket msg = new MessagePacket("statistic@chat.example", "", null, false);
            msg.setAttribute("FeatureType", "online.statistic");
            msg.setAttribute("DistributionCode", "example");
            this.connection.send(msg);
            AppSettings.loggedOut = true;
        }
        if (!AppSettings.syncing) {
            new Timer().schedule(new KeepAliveTask(this, null), 600000L);
        }
    }
    
    void requestRoster() {
        this.connection.send(new RosterItemPacket());
    }
    
    public void onClose() {
        this.resendRoomPresence();
    }
    
    public Connection getConnection() {
        return this.connection;
    }
    
    public boolean isStatusSet(final int i) {
        return this.stateByNetwork[i] != 5;
    }
    
    static String getCurrentRoom(final Navigator form) {
        return form.currentRoom;
    }
    
    static Connection connectionOf(final Navigator form) {
        return form.connection;
    }
    
    static ObjectList roomListenerOf(final Navigator form) {
        return form.roomListener;
    }
    
    static void sendRaw(final Navigator form, final String jid, final String reason, final String username) {
        form.sendSubscriptionInvite(jid, reason, username);
    }
    
    static void resendRoomPresenceOf(final Navigator form) {
        form.resendRoomPresence();
    }
}
