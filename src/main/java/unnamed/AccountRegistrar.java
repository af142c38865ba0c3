/*
 * Runs the register and unregister exchanges with a gateway over an existing connection. connect
 * stores the credentials and sends a registration query. sendRegistration answers the gateway's
 * reply with the form filled in, and the reply to that ends the exchange. unregister instead sends a
 * remove request. The object adds itself as a packet handler before each send and removes itself
 * once a final reply arrives. process routes replies by the prefix of their id.
 */
package unnamed;

import java.util.Enumeration;

public class AccountRegistrar implements StanzaFilter {

    private String username, password;
    private ChatListener listener;
    private Connection connection;
    private String gatewayJid;

    public AccountRegistrar(Connection connection, ChatListener listener) {
        this.connection = connection;
        this.listener = listener;
    }

    public void connect(String username, String password, String gateway) {
        this.gatewayJid = gateway;
        this.username = username;
        this.password = password;

       
        // Only the status text depends on the prefix, and any other prefix gets the second
        // message.
        if(gateway.startsWith("msn"))
            ConnectingScreen.getInstance().setCaption("Đang nối tới máy chủ MSN");
        else
        	ConnectingScreen.getInstance().setCaption("Đang nối tới máy chủ Yahoo");
        startRegistration(gatewayJid);
    }

    /**
     * Answers the gateway's form. The reply goes to the form's sender with the given id, and the
     * query keeps the form's namespace. Username and password are filled in, instructions and x
     * children are dropped, and every other field is sent empty.
     */
    private void sendRegistration(XmlElement form, String id, String username, String password) {
        XmlElement iq = new IqPacket(form.getAttribute("from"), 0, id);
        XmlElement query = iq.addChild("query", null);
        XmlElement formQuery = form.getChild("query");
        query.setNamespace(formQuery.getAttribute("xmlns"));
        for (Enumeration en = formQuery.getChildren().elements(); en.hasMoreElements();) {
            XmlElement field = (XmlElement) en.nextElement();
            String name = field.getName();
            if (name.equals("instructions") || name.equals("x")) {
                continue;
            } else if (name.equals("username")) {
                query.addChild("username", username);
            } else if (name.equals("password")) {
                query.addChild("password", password);
            } else {
                query.addChild(name, "");
            }
        }
        connection.send(iq);
    }

    /**
     * Only the jid and username are stored, because the remove request does not use a password.
     */
    public void unregister(String username, String gatewayJid) {
        this.gatewayJid = gatewayJid;
        this.username = username;
        sendUnregister();
    }

    private void sendUnregister() {
        XmlElement iq = new IqPacket(gatewayJid, 0, makeIqId("unreg"));
        XmlElement query = iq.addChild("query", null);
        query.setNamespace("jabber:iq:register");
        query.addChild("remove", null);

        connection.addHandler(this);
        connection.send(iq);
        // Event 55 is raised once here and again when the reply arrives.
        listener.onEvent(55, null);
    }

    private void sendIq(String ns, String id) {
        XmlElement iq = new IqPacket(gatewayJid, 1, makeIqId(id));

        XmlElement query = iq.addChild("query", null);
        query.setNamespace(ns);
        query.setAttribute("node", gatewayJid);
        connection.addHandler(this);
        connection.send(iq);
    }

    public void disconnect() {
        connection.removeHandler(this);
    }

    private void startRegistration(String gatewayJid) {
        this.gatewayJid = gatewayJid;
        sendIq("jabber:iq:register", "discoreg");
    }

    /**
     * Appends the jid's hash, which may be negative, giving for example "unreg-42". The startsWith
     * tests in process still match.
     */
    private String makeIqId(String prefix) {
        return prefix + gatewayJid.hashCode();
    }

    /**
     * Returns 1 when the packet was taken and 0 to pass it on. Id prefixes are tested before the
     * sender, so a reply from gatewayJid with a known id takes that id's branch.
     */
    public int process(XmlElement stanza) {
        if (stanza instanceof IqPacket) {
            String id = stanza.getAttribute("id");
            String type = stanza.getAttribute("type");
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
                sendRegistration(stanza, "discoResult", username, password);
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
            } else if (gatewayJid.equals(stanza.getAttribute("from"))) {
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
