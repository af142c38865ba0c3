/*
 * A contact row in the chat roster. It derives its display label and network index from the JID,
 * keeps every received ChatLine, and mirrors new lines into an open ChatScreen. The icon switches
 * between a presence icon and a new-message icon, and the alerted flag links addMessage with
 * setPresence: once alerted, presence changes no longer replace the new-message icon. When the row
 * is selected, an optional status sub-item is laid out and painted below it, adding its height.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mim.MIMMidlet;

public class Buddy extends IconItem {
    String displayName;
    public int presence;
    public TextItem subItem;
    String groupName;
    public Jid jid;
    ChatScreen window = null;
    byte networkIndex;
    boolean active;
    protected ObjectList messages;
    boolean alerted;
    public static final CommandItem ADD_FRIEND_COMMAND;
    public static final CommandItem CHAT_COMMAND;
    // Icons per network (row) for online, busy and offline state (column)
    protected static final String[][] ICON_PATHS;

    static {
        String[][] paths = new String[3][];
        paths[0] = new String[]{"/t.png", "/t_busy.png", "/t_invis.png"};
        paths[1] = new String[]{"/msn.png", "/msn_busy.png", "/msn_invis.png"};
        paths[2] = new String[]{"/y.png", "/y_busy.png", "/y_invis.png"};
        ICON_PATHS = paths;
        ADD_FRIEND_COMMAND = new CommandItem("Thêm vào d.s bạn", 8, 0);
        CHAT_COMMAND = new CommandItem("Chat", 3, 16);
    }

    public Buddy(String name, String jidText, String groupName) {
        super(name, null, StyleRegistry.smallFont);
        this.jid = new Jid(jidText);
        // With a blank name the label falls back to the JID node. Any literal \40 sequence is then
        // turned into @, so a node bob\40host shows as bob@host.
        if (UiUtil.isBlank(name)) {
            this.displayName = this.jid.getNode();
        } else {
            this.displayName = name;
        }
        this.displayName = StringUtils.replaceAll(this.displayName, "\\40", "@");
        setLabel(this.displayName);
        this.active = true;
        this.messages = new ObjectList();
        this.groupName = groupName;
        this.alerted = false;
        String domain = this.jid.getDomain();
        // Domains are compared whole, so only exact matches pick rows 2 and 1; any other domain
        // uses row 0.
        if (domain.equals("yahoo")) {
            this.networkIndex = 2;
        } else if (domain.equals("msn")) {
            this.networkIndex = 1;
        } else {
            this.networkIndex = 0;
        }
        // presence starts at 0, so passing 5 always differs and triggers the first updateIcon.
        setPresence(5);
    }

    public Buddy(String jidText, String status) {
        this(null, jidText, "");
        // A null status leaves subItem null, so layout and paint add nothing below the row.
        if (status != null && status.length() > 0) {
            this.subItem = new TextItem(null, status, StyleRegistry.statusMsg);
        }
    }

    public void addMessage(ChatLine line) {
        this.messages.add(line);
        if (this.window != null) {
            this.window.addMessage(line);
        }
        // The icon switches only on the first unread line, and only if this buddy's chat is not
        // the one currently shown; the line is stored and forwarded either way.
        if (!this.alerted && (this.window == null || MIMMidlet.mainScreen.getCurrentItem() != this.window)) {
            this.alerted = true;
            setIcon(UiUtil.getImage("/newmsg.png"));
        }
    }

    public void openChatScreen(int width, int height, ChatListener listener) {
        // Replays the whole stored history into the new screen in arrival order, so it opens with
        // every earlier line.
        this.window = new ChatScreen(width, height, this, listener);
        int i = 0;
        while (i < this.messages.size()) {
            this.window.addMessage((ChatLine) this.messages.get(i));
            i++;
        }
        // For buddies in that one group, a "?" message is sent as soon as the screen opens.
        if (this.groupName.equals("Dịch vụ Zentalk")) {
            MIMMidlet.navigator.sendMessageWithState(this, "?", "", 0);
        }
    }

    public void detachChat() {
        this.window = null;
    }

    String getLastMessageText() {
        // Returns null when no message has been stored, otherwise the text of the newest line.
        return this.messages.size() == 0 ? null : ((ChatLine) this.messages.get(this.messages.size() - 1)).getBody();
    }

    boolean isConference() {
        return this.jid.getDomain().indexOf("conference") >= 0;
    }

    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        // FIRE opens this buddy's chat and consumes the key; other keys go to IconItem.
        if (gameAction == Canvas.FIRE) {
            MIMMidlet.mainScreen.openChat(this);
            return true;
        }
        return super.handleKeyPressed(keyCode, gameAction);
    }

    public void setPresence(int status) {
        // Equal values return early and skip the icon reload; while alerted the status is stored
        // but the icon is left so the new-message icon stays visible.
        if (this.presence == status)
            return;
        this.presence = status;
        if (!this.alerted)
            updateIcon();
    }

    public void updateIcon() {
        Image image;
        // Offline picks column 2, presence 0 or 1 picks column 0, and every other online value
        // picks column 1, so presence 5 on row 0 loads ICON_PATHS[0][1] unless
        // Presence.isOffline(5) is true.
        if (Presence.isOffline(this.presence)) {
            image = UiUtil.getImage(ICON_PATHS[this.networkIndex][2]);
        } else if (this.presence == 0 || this.presence == 1) {
            image = UiUtil.getImage(ICON_PATHS[this.networkIndex][0]);
        } else {
            image = UiUtil.getImage(ICON_PATHS[this.networkIndex][1]);
        }
        setIcon(image);
    }

    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        super.layout(firstLineWidth, availWidth, availHeight);
        // Only the selected row grows: its height becomes the base row height plus subItem.height.
        // This is part of the layout, which focus changes redo, so bounded adds it only once.
        if (this.focused && this.subItem != null) {
            this.subItem.bounded(availWidth, availWidth, availHeight);
            this.contentHeight += this.subItem.height;
        }
    }

    public void paint(int x, int y, int clipWidth, int clipHeight, Graphics g) {
        super.paint(x, y, clipWidth, clipHeight, g);
        if (this.focused && this.subItem != null) {
            // Draws the sub-item at the bottom of the enlarged row, because contentHeight already
            // includes subItem.height from layout.
            this.subItem.paintAt(x, y + this.contentHeight - this.subItem.height, clipWidth, clipHeight, g);
        }
    }

    protected Style takeFocus(Style style, int direction) {
        // Every focus gain first tells the main screen that this buddy is selected.
        MIMMidlet.mainScreen.setSelectedItem(this);
        return super.takeFocus(style, direction);
    }
}
