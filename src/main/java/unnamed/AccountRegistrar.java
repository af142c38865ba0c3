/*
 * Runs the register and unregister exchanges with a gateway over an existing connection. connect
 * stores the credentials and sends a registration query. sendRegistration answers the gateway's
 * reply with the form filled in, and the reply to that ends the exchange. register instead sends a
 * remove request. The object adds itself as a packet handler before each send and removes itself
 * once a final reply arrives. process routes replies by the prefix of their id.
 */
package unnamed;

import java.util.Enumeration;

public class AccountRegistrar implements StanzaFilter {

    private String username, password;
    private ChatListener listener;
    private Connection connection;
    private String userJid;

    public AccountRegistrar(Connection connection, ChatListener listener) {
        this.connection = connection;
        this.listener = listener;
    }

    public void connect(String u, String pw, String sid) {
        this.userJid = sid;
        this.username = u;
        this.password = pw;

       
        // Only the status text depends on the prefix, and any other prefix gets the second
        // message.
        if(sid.startsWith("msn"))
            ConnectingScreen.getInstance().setCaption("Đang nối tới máy chủ MSN");
        else
        	ConnectingScreen.getInstance().setCaption("Đang nối tới máy chủ Yahoo");
        startRegistration(userJid);
    }

    /**
     * Answers the gateway's form. The reply goes to the form's sender with the given id, and the
     * query keeps the form's namespace. Username and password are filled in, instructions and x
     * children are dropped, and every other field is sent empty.
     */
    private void sendRegistration(XmlElement s, String prefix, String username, String password) {
        XmlElement i = new IqPacket(s.getAttribute("from"), 0, prefix);
        XmlElement q = i.addChild("query", null);
        XmlElement q2 = s.getChild("query");
        q.setNamespace(q2.getAttribute("xmlns"));
        for (Enumeration en = q2.getChildren().elements(); en.hasMoreElements();) {
            XmlElement el = (XmlElement) en.nextElement();
            String name = el.getName();
            if (name.equals("instructions") || name.equals("x")) {
                continue;
            } else if (name.equals("username")) {
                q.addChild("username", username);
            } else if (name.equals("password")) {
                q.addChild("password", password);
            } else {
                q.addChild(name, "");
            }
        }
        connection.send(i);
    }

    /**
     * Only the jid and username are stored, because the remove request does not use a password.
     */
    public void register(String username, String userJid) {
        this.userJid = userJid;
        this.username = username;
        sendUnregister();
    }

    private void sendUnregister() {
        XmlElement i = new IqPacket(userJid, 0, makeIqId("unreg"));
        XmlElement q = i.addChild("query", null);
        q.setNamespace("jabber:iq:register");
        q.addChild("remove", null);

        connection.addHandler(this);
        connection.send(i);
        // Event 55 is raised once here and again when the reply arrives.
        listener.onEvent(55, null);
    }

    private void sendIq(String ns, String id) {
        XmlElement i = new IqPacket(userJid, 1, makeIqId(id));

        XmlElement q = i.addChild("query", null);
        q.setNamespace(ns);
        q.setAttribute("node", userJid);
        connection.addHandler(this);
        connection.send(i);
    }

    public void disconnect() {
        connection.removeHandler(this);
    }

    private void startRegistration(String userJid) {
        this.userJid = userJid;
        sendIq("jabber:iq:register", "discoreg");
    }

    /**
     * Appends the jid's hash, which may be negative, giving for example "unreg-42". The startsWith
     * tests in onPacket still match.
     */
    private String makeIqId(String id) {
        return id + userJid.hashCode();
    }

    /**
     * Returns 1 when the packet was taken and 0 to pass it on. Id prefixes are tested before the
     * sender, so a reply from userJid with a known id takes that id's branch.
     */
    public int process(XmlElement s) {
        if (s instanceof IqPacket) {
            String id = s.getAttribute("id");
            String type = s.getAttribute("type");
            if (id.startsWith("unreg")) {  // unregister disconnect
                connection.removeHandler(this);
                listener.onEvent(55, null);
                return 1;
            } else if (id.startsWith("discoreg")) {   // reg 2nd stage register
                if (type.equals("error")) {
                    connection.removeHandler(this);
                    listener.onEvent(52, "Lỗi kết nối tới máy chủ, mời bạn thử  lại sau!");
                    return 1;
                }
                sendRegistration(s, "discoResult", username, password);
                ConnectingScreen.getInstance().setCaption("Đăng ký tài khoản mới...");
                return 1;
            } else if (id.startsWith("discoResult")) { // reg 2nd stage result
                connection.removeHandler(this);
                if (type.equals("error")) {
                    // The handler was already removed just above, so this repeats the removal.
                    disconnect();
                    InfoAlert.show("Username or password is not valid", (View) listener);
                } else {
                    listener.onEvent(51, null);
                }
                return 1;
            } else if (userJid.equals(s.getAttribute("from"))) {
                connection.removeHandler(this);
                if (!type.equals("error")) {
                	//---Nếu đã đăng ký thành công sẽ vào đây
                    listener.onEvent(51, null);
                } else {
                	//Nếu bị lỗi
                    listener.onEvent(52, "Lỗi kết nối tới máy chủ, mời bạn thử  lại sau!");
                }
                return 1;
            }
        }

        return 0;

    }
}
