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

public class GroupListForm
implements StatusListener,
StanzaListener,
Runnable
{
    private int state;
    ContactList roster;
    private int[] stateByNetwork;
    private ChatScreen listener;
    private Connection connection;
    private boolean loginFailed;
    private long lastActivity;
    private int retryCount;
    private int lastState;
    private boolean loggingIn;
    private Thread thread;
    private Hashtable rooms;
    private Hashtable pendingContacts;
    private ItemList roomListener;
    private String currentRoom;
    private String subscriberJid;
    
    public GroupListForm(ChatScreen listener) {
        this.state = 5;
        this.stateByNetwork = new int[3];
        this.lastActivity = TimeUtil.currentTimeMillis();
        this.rooms = new Hashtable();
        this.listener = listener;
        this.roster = new ContactList(Theme.buddyList);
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
        this.roster.reset();
        this.retryCount = 0;
        this.loggingIn = false;
        this.listener.postEvent(3, null);
        (this.thread = new Thread(this)).start();
        this.pendingContacts.clear();
    }
    
    public void disconnect() {
        AppState.save();
        if (this.connection == null || AppState.contacts == null) {
            return;
        }
        if (this.connection.ready) {
            this.setStatus(5);
        }
        this.thread = null;
        this.connection = null;
    }
    
    public void run() {
        try {
            this.loginFailed = false;
            this.connection = AppState.contacts.createConnection(this);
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
    
    void sendMessageWithState(Contact c, String id, String body, int state) {
        Message2 msg = new Message2(c.address.getFullJid(), id, body, c.isRoom());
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
        this.lastActivity = TimeUtil.currentTimeMillis();
    }
    
    public void sendSms(Contact addressee, String body) {
        MessageConnection conn = null;
        try {
            final String id = "sms://+" + addressee.key + ":5000";
            conn = (MessageConnection)Connector.open(id);
            final TextMessage msg = (TextMessage)conn.newMessage("text");
            msg.setAddress("sms://0" + addressee.key.substring(2) + ":5000");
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
    
    public void onMessage(String key) {
        if (!this.loginFailed) {
            if (!this.loggingIn) {
                this.listener.postEvent(4, "Kiểm tra mật khẩu");
            }
            if (AppState.contacts.isPlainAuth()) {
                new PlainAuthenticator(AppState.contacts, key, this, this.connection);
            }
            else {
                new DigestAuthenticator(AppState.contacts, key, this, this.connection);
            }
        }
    }
    
    boolean hasRooms() {
        return this.rooms.size() > 0;
    }
    
    public int dispatchStanza(XmlElement stanza) {
        if (AppState.isAllowedEmail(stanza.getAttribute("from"))) {
            return 0;
        }
        if (XmppConnectionManager.routeIq(stanza)) {
            return 1;
        }
        if (stanza instanceof Message2) {
            return this.handleMessage((Message2)stanza);
        }
        if (stanza instanceof IqMessage) {
            return this.handleIq((IqMessage)stanza);
        }
        if (stanza instanceof StatusUtil) {
            return this.handlePresence((StatusUtil)stanza);
        }
        return 0;
    }
    
    private int handleMessage(final Message2 msg) {
        final String type = msg.getType();
        if ("chat".equals(type) && "SMSIncoming".equals(msg.getAttribute("MsgType"))) {
            final String number = msg.getAttribute("fromnumber");
            final String body = msg.getAttribute("SMSBody");
            Account u = this.roster.findAccount(number);
            if (u == null) {
                u = new Account(number, number, 7, "", "SMS", false);
                this.roster.addAccount(u);
            }
            u.receive(new ChatMessage(10, number, body));
            this.listener.postEvent(6, u);
            this.roster.setRosterState(u.address.getHost(), 8);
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
            this.listener.postEvent(123, this.listener);
            this.listener.postEvent(-1, info);
            return 1;
        }
        final XmlElement mucEvent = msg.findChildByNamespace("http://jabber.org/protocol/muc#user");
        if (mucEvent != null) {
            final XmlElement invite = mucEvent.getChild("invite");
            final String inviter = invite.getAttribute("from");
            final String reason = invite.getChildText("reason");
            this.currentRoom = from + '/' + AppState.contacts.getUsername();
            this.listener.postEvent(12, inviter + "mời bạn tham gia nhóm chat" + " (" + reason + ')');
            return 1;
        }
        final XmlElement pubsubEvent = msg.findChildByNamespace("http://jabber.org/protocol/pubsub#event");
        if (pubsubEvent != null) {
            if (MIMMidlet.session.pubsubHandler != null) {
                final XmlElement item = msg.getChild("event").getChild("items").getChild("item");
                MIMMidlet.session.pubsubHandler.handlePubsubItem(item, 0);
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
            if (subject != "") {
                if (body2.length() == 0) {
                    body2 = from + " chuyển chủ đề thành:" + subject;
                }
                messageType = 12;
            }
            else {
                body2 = StringUtil.replaceAll(body2, "This room is now unlocked", "");
                body2 = StringUtil.replaceAll(body2, "This room is locked from entry until configuration is confirmed.", "");
            }
        }
        if (body2.length() == 0) {
            return 0;
        }
        if ("headline".equals(type)) {
            messageType = 11;
        }
        final String key = Account2.bareOf(from);
        Contact u2 = this.roster.findContact(key);
        if (u2 == null && MIMMidlet.session.pubsubHandler != null) {
            u2 = MIMMidlet.session.pubsubHandler.findContact(key);
        }
        if (u2 == null) {
            u2 = new Account(null, from, 5, "", "Người lạ", false);
            this.roster.addAccount((Account)u2);
        }
        final ChatMessage message = new ChatMessage(messageType, sender, body2);
        final String timestamp = msg.getStamp();
        if (timestamp != null) {
            message.timestamp = TimeUtil.parseTimestamp(timestamp);
        }
        this.deliverMessage(u2, message);
        return 1;
    }
    
    private int handleIq(final IqMessage iq) {
        final String id = iq.getAttribute("id");
        final XmlElement query = iq.getContent();
        final String type = iq.getType();
        if (query != null && "urn:xmpp:ping".equals(query.getAttribute("xmlns"))) {
            if ("get".equals(type)) {
                final IqMessage rep = new IqMessage(iq.getAttribute("from"), 2, id);
                this.connection.send(rep);
            }
            else if (MIMMidlet.session.pubsubHandler != null) {
                final Contact u = MIMMidlet.session.pubsubHandler.findContact(iq.getAttribute("from"));
                if (u != null) {
                    MIMMidlet.session.pubsubHandler.handlePingResult(u, "result".equals(type));
                }
            }
            this.connection.busy = false;
            return 1;
        }
        if ("result".equals(type)) {
            if ("getros".equals(id)) {
                this.listener.postEvent(4, "Khởi tạo d.sách bạn bè");
                this.handleRoster(iq);
                return 1;
            }
        }
        else if ("get".equals(type)) {
            XmlElement ie = iq.getChild("query");
            if (ie != null) {
                if (ie.hasNamespace("jabber:iq:time")) {
                    final IqMessage rep2 = new IqMessage(iq.getAttribute("from"), 2, iq.getAttribute("id"));
                    ie = rep2.addChild("query", null);
                    ie.setNamespace("jabber:iq:time");
                    ie.addChild("utc", TimeUtil.formatIsoTimestamp());
                    ie.addChild("display", TimeUtil.formatDateTimeNow());
                    this.connection.send(rep2);
                    return 1;
                }
                if (ie.hasNamespace("jabber:iq:last")) {
                    final IqMessage rep2 = new IqMessage(iq.getAttribute("from"), 2, iq.getAttribute("id"));
                    ie = rep2.addChild("query", null);
                    ie.setNamespace("jabber:iq:last");
                    ie.setAttribute("seconds", String.valueOf((TimeUtil.currentTimeMillis() - this.lastActivity) / 1000L));
                    this.connection.send(rep2);
                    return 1;
                }
            }
        }
        else if ("set".equals(type)) {
            if (iq.getChild("query").hasNamespace("jabber:iq:roster")) {
                this.handleRoster(iq);
                final String from = iq.getAttribute("from");
                final IqMessage rep3 = new IqMessage(from, 2, id);
                this.connection.send(rep3);
            }
            return 1;
        }
        return 0;
    }
    
    private int handlePresence(final StatusUtil pres) {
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
                final Account uu = this.getOrCreateRoomContact(t, s, show != 5);
                if (uu != null) {
                    final String ourJid = from.substring(0, from.indexOf(47));
                    final Account u = this.roster.findAccountByJid(ourJid);
                    if (u != null) {
                        final String info = uu.describeChange(mucInterface, pres);
                        if (info != null) {
                            u.receive(new ChatMessage(2, u.key, info));
                            if (uu.getJid().startsWith(AppState.contacts.getUsername()) && uu.roleLevel == 2) {
                                this.roster.addAccount(ContactList.asRemoved(uu));
                                this.listener.postEvent(121, "Bạn đã bị ra khỏi nhóm chat:" + s);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {}
        }
        else {
            final Account2 jid = new Account2(from);
            this.roster.setRosterState(jid.getHost(), show);
            if (this.handleServerStatus(jid, show)) {
                return 1;
            }
            switch (show) {
                case -2: {
                    if ("pubsub.chat.example".equals(from)) {
                        this.sendStanza(from, "subscribed", null);
                        break;
                    }
                    Account u = this.roster.findAccountByJid(from);
                    if (u != null && u.subscription < 0) {
                        break;
                    }
                    if (this.pendingContacts.containsKey(from)) {
                        u = (Account)this.pendingContacts.get(from);
                        if (u.subscription >= 0) {
                            ++u.subscription;
                        }
                    }
                    else {
                        if (u == null) {
                            u = new Account(null, from, 5, "", "Người lạ", true);
                        }
                        u.subscription = 1;
                        this.pendingContacts.put(from, u);
                    }
                    this.subscriberJid = from;
                    this.listener.postEvent(11, u);
                    break;
                }
                default: {
                    if (!pres.getShow().equals("online") && !pres.getShow().equals("offline")) {
                        final Account u = this.roster.findAccountByJid(from);
                        if (u != null && u.rosterItem != null) {
                            final boolean typing = show == -1;
                            u.receive(new ChatMessage(typing ? 15 : 2, from, pres.getShow()));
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
            final Account u = (Account)this.pendingContacts.get(from);
            if (u.subscription == -1) {
                this.connection.send(new RosterItemPacket(from, null, null, "remove"));
                this.sendStanza(from, "unsubscribe", null);
                return true;
            }
        }
        return false;
    }
    
    void setRoomAffiliation(final Account user, final int type) {
        final int ix = user.getJid().indexOf(47);
        final String s1 = user.getJid().substring(ix + 1, user.getJid().length());
        final int ix2 = user.getJid().indexOf(64);
        final String s2 = user.getJid().substring(0, ix2);
        final String uid = s1 + "@conference.chat.example" + "/" + s2;
        final IqMessage q = new IqMessage(uid, 0, "itemmuc");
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
    
    private Account getOrCreateRoomContact(String roomname, final String nickname, final boolean accept) {
        if (roomname.indexOf(64) < 0) {
            roomname = roomname + "@" + "chat.example";
        }
        final String itemJid = roomname + "/" + nickname;
        Account au = this.roster.findAccountByJid(itemJid);
        if (accept) {
            if (au == null) {
                au = new Account(null, itemJid, 0, "", nickname, false, 1);
                this.roster.addAccount(au);
            }
        }
        else if (au != null) {
            this.roster.removeAccount(au);
        }
        return au;
    }
    
    private void sendSubscriptionInvite(final String jid, final String reason, final String username) {
        final Message2 msg = new Message2(username);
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
        for (final Enumeration e = this.rooms.elements(); e.hasMoreElements(); jids[index++] = ((Account)e.nextElement()).key) {}
        return jids;
    }
    
    void rejoinRoom() {
        this.joinRoom(this.currentRoom, null, this.roomListener);
    }
    
    void joinRoom(final String id, final String password, final ItemList listener) {
        final String room = id.substring(0, id.indexOf(47));
        if (this.rooms.containsKey(room)) {
            return;
        }
        if (this.rooms.size() > 4) {
            this.listener.postEvent(121, "Bạn phải đóng bớt nhóm chat !");
            return;
        }
        if (listener != null) {
            this.roomListener = listener;
        }
        this.currentRoom = room;
        XmppConnectionManager.handlers.addHandler("createRoom1", new RoomConfigSubmitter(this));
        XmppConnectionManager.handlers.addHandler("createRoom2", new GroupInviteCallback(this));
        final StringBuffer data = new StringBuffer("<presence id='createRoom1' to='").append(escapeXml(id));
        data.append("'><x xmlns='http://jabber.org/protocol/muc'><history maxchars='32768' maxstanzas='");
        data.append(20).append("'/>");
        if (password != null && password != "") {
            data.append("<password>").append(escapeXml(password)).append("</password>");
        }
        data.append("</x></presence>");
        this.connection.sendString(data.toString());
        Account rr = this.roster.findAccountByJid(this.currentRoom);
        if (rr == null) {
            rr = new Account(null, this.currentRoom, 0, "", "", false, 2);
            this.roster.addAccount(rr);
        }
        else {
            rr.setOrigin(2);
        }
        this.rooms.put(this.currentRoom, rr);
        this.listener.postEvent(122, rr);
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
        final Account r = this.roster.findAccountByJid(uu);
        this.rooms.remove(r.getJid());
        this.sendStanza(r.getJid(), "unavailable", null);
        this.roster.addAccount(ContactList.asRemoved(r));
    }
    
    private void resendRoomPresence() {
        if (this.state == 7) {
            return;
        }
        for (final Enumeration e = this.rooms.elements(); e.hasMoreElements(); ) {
            final Account au = (Account)e.nextElement();
            if (au.kind == 5) {
                this.joinRoom(au.getJid() + "/" + AppState.contacts.getUsername(), "", null);
            }
            final StatusUtil pres = new StatusUtil(this.state, 1, "");
            pres.setTo(au.getJid());
            this.connection.send(pres);
        }
    }
    
    void respondToSubscription(final boolean accepted) {
        final Account u = (Account)this.pendingContacts.get(this.subscriberJid);
        if (u.subscription > 0) {
            if (accepted) {
                this.sendStanza(u.getJid(), "subscribed", null);
                if (this.roster.findContact(u.address.getHost()) == null) {
                    final AddContactScreen sub = new AddContactScreen(u, this.roster.getController(), MIMMidlet.session);
                    this.listener.postEvent(123, sub);
                }
            }
            else {
                this.sendStanza(u.getJid(), "unsubscribe", null);
                this.removeContact(u);
            }
            u.subscription = (accepted ? 0 : -1);
        }
        for (final Enumeration e = this.pendingContacts.elements(); e.hasMoreElements();) {
            final Account nu = (Account)e.nextElement();
            if (nu.subscription > 0) {
                this.subscriberJid = nu.getJid();
                this.listener.postEvent(11, nu);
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
        AppState.contacts.defaultState = state;
        this.state = state;
        this.resendRoomPresence();
        AppState.contacts.msnState = state;
        AppState.contacts.yahooState = state;
    }
    
    boolean handleServerStatus(final Account2 jid, final int show) {
        if (jid.isServerOnly() && show != -1 && show != -2 && show != 6) {
            final String host = jid.getHost();
            if (host.startsWith("yahoo.")) {
                this.stateByNetwork[2] = show;
                AppState.contacts.yahooState = show;
            }
            else if (host.startsWith("msn.")) {
                this.stateByNetwork[1] = show;
                AppState.contacts.msnState = show;
            }
            else {
                this.stateByNetwork[0] = show;
                AppState.contacts.defaultState = show;
            }
            return true;
        }
        return false;
    }
    
    private void deliverMessage(final Contact sender, final ChatMessage msg) {
        if (sender == null || !msg.fromRemote) {
            return;
        }
        if (sender.isRoom()) {
            if (msg.getBody().indexOf("đã gia nhập") > 0) {
                final String nn = msg.getBody().substring(0, msg.getBody().indexOf(">"));
                this.getOrCreateRoomContact(nn, sender.key, true);
                if (nn.equals(AppState.contacts.getUsername())) {
                    return;
                }
            }
            else {
                if (msg.getBody().indexOf("đã rời") > 0) {
                    final String i = msg.getBody().substring(0, msg.getBody().indexOf(">"));
                    this.getOrCreateRoomContact(i, sender.key, false);
                    return;
                }
                if (!this.rooms.containsKey(this.currentRoom)) {
                    final Account room = this.roster.findAccountByJid(this.currentRoom);
                    if (room != null) {
                        this.rooms.put(this.currentRoom, room);
                        this.sendMessageWithState(room, "[" + msg.getSender() + "] " + AppState.contacts.getNickname() + " đã gia nhập với chúng ta.", "", 0);
                        this.resendRoomPresence();
                    }
                }
                if (msg.getBody().indexOf("Nhóm chat đã sẵn sàng") >= 0) {
                    return;
                }
            }
        }
        sender.receive(msg);
        this.listener.postEvent(6, sender);
        if (sender instanceof Account) {
            this.roster.setRosterState(sender.address.getHost(), 8);
        }
    }
    
    private void handleRoster(final XmlElement e) {
        final XmlElement query = e.getChild("query");
        final String from = e.getAttribute("from");
        if (from != null) {
            final String me = AppState.contacts.getOwnJid();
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
                    if (AppState.firstRun && jid.equals(AppState.supportAddresses[1])) {
                        AppState.firstRun = false;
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
                        final Account removed = this.roster.findAccountByJid(jid);
                        if (removed != null) {
                            if (removed.rosterItem != null) {
                                removed.rosterItem.setFlag(8);
                            }
                            this.roster.removeAccount(this.roster.findAccountByJid(jid));
                        }
                    }
                    else {
                        if ("from".equals(sub)) {
                            continue;
                        }
                        final String nick = k.getAttribute("name");
                        Account au = this.roster.findContact(jid);
                        if (au == null) {
                            au = new Account(nick, jid, 5, sub, group, ask != null);
                            this.roster.addAccount(au);
                        }
                        else {
                            this.roster.updateAccount(au, group, nick);
                        }
                        if (ImageLoader.isBlank(nick)) {
                            this.sendSubscriptionReplies(au);
                        }
                    }
                }
            }
        }
        //Thêm liên hệ hỗ trợ vào danh bạ nếu là lần đầu đăng nhập
        if (AppState.firstRun) {
            for (int len = AppState.supportAddresses.length, i = 0; i < len; i++) {
                this.addContact(new Account(Account2.localPartOf(AppState.supportAddresses[i]), AppState.supportAddresses[i], 5, null, "Dịch vụ Example", true));
            }
            AppState.firstRun = false;
        }
        this.listener.postEvent(0, this.roster);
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
            final StatusUtil msg = new StatusUtil(this.state, 1, message);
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
        final StatusUtil stat = new StatusUtil(jid, nature);
        if (e != null) {
            stat.addContent(e);
        }
        this.connection.send(stat);
    }
    
    private void sendSubscriptionReplies(final Account u) {
        if (ImageLoader.isBlank(u.nick)) {
            return;
        }
        final boolean b = (u.nick.startsWith("none") || u.nick.startsWith("from")) && !u.conference;
        final boolean needsAck = u.nick.startsWith("none") || u.nick.startsWith("to");
        final String jid = u.getJid();
        if (needsAck) {
            this.sendStanza(jid, "subscribed", null);
        }
        if (b) {
            this.sendStanza(jid, "subscribe", null);
        }
    }
    
    void addContact(final Account u) {
        this.connection.send(new RosterItemPacket(u.getJid(), u.key, u.group, null));
        this.pendingContacts.put(u.getJid(), u);
        this.connection.send(new StatusUtil(u.getJid(), "subscribe"));
    }
    
    void sendRosterItem(final String jid, final String name, final String group, final boolean status) {
        this.connection.send(new RosterItemPacket(jid, name, group, null));
        if (status) {
            this.connection.send(new StatusUtil(jid, "subscribe"));
        }
    }
    
    void removeContact(final Account u) {
        if ("Người lạ".equals(u.group)) {
            return;
        }
        u.subscription = -1;
        if (!this.pendingContacts.containsKey(u.getJid())) {
            this.pendingContacts.put(u.getJid(), u);
        }
        if (u.rosterItem != null) {
            this.listener.postEvent(105, u);
        }
        this.connection.send(new RosterItemPacket(u.getJid(), null, null, "remove"));
        this.roster.removeAccount(u);
    }
    
    public void onError(final Exception t) {
        if (t != null) {
            this.retryConnection();
        }
        else {
            this.listener.postEvent(-1, "Tạm thời không thể kết nối đến máy chủ. Mời bạn thoát ứng dụng và thử lại sau!");
        }
    }
    
    private void retryConnection() {
        if (this.retryCount >= 3) {
            this.stateByNetwork[0] = 5;
            this.listener.postEvent(9, null);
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
        this.listener.postEvent(10, "Lỗi đăng nhập(hãy k.tra lại mật khẩu/tài khoản)");
    }
    
    public void onWarning(final String message) {
    }
    
    public void onClose2() {
        this.listener.postEvent(4, "Đăng nhập thành công!");
        this.stateByNetwork[0] = 0;
        this.retryCount = 0;
        this.connection.open();
        this.connection.ready = true;
        this.sendStatistics();
        this.lastActivity = TimeUtil.currentTimeMillis();
        if (this.loggingIn) {
            this.loggingIn = false;
            this.setStatus(this.state);
        }
        else {
            this.state = (AppState.contacts.isPremium() ? 7 : 0);
            this.setStatus(this.state);
            this.requestRoster();
        }
    }
    
    public void onError(final String message) {
    }
    
    private void sendStatistics() {
        if (!AppState.loggedOut) {
            final Message2 msg = new Message2("statistic@chat.example", "", null, false);
            msg.setAttribute("FeatureType", "online.statistic");
            msg.setAttribute("DistributionCode", "example");
            this.connection.send(msg);
            AppState.loggedOut = true;
        }
        if (!AppState.syncing) {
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
    
    static String getCurrentRoom(final GroupListForm form) {
        return form.currentRoom;
    }
    
    static Connection connectionOf(final GroupListForm form) {
        return form.connection;
    }
    
    static ItemList roomListenerOf(final GroupListForm form) {
        return form.roomListener;
    }
    
    static void sendRaw(final GroupListForm form, final String jid, final String reason, final String username) {
        form.sendSubscriptionInvite(jid, reason, username);
    }
    
    static void resendRoomPresenceOf(final GroupListForm form) {
        form.resendRoomPresence();
    }
}
