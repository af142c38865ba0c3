/*
 * Chat view for one Buddy: a ScrollPanel of message bubbles above a VnTextField that takes about
 * one fifth of the height. Lines are grouped into bubbles per sender. Text is sent through
 * MIMMidlet.navigator from the menu or with Enter-like keys, and other actions reach the
 * ChatListener as numeric events. While the SmileyPicker is open, it is painted on top and
 * receives every key.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import mim.MIMMidlet;

public class ChatScreen extends ContainerPanel implements ChatListener {
    static final CommandItem BUZZ_COMMAND = new CommandItem("Cúc cu", 8, 3);
    // panel hiển thị tin nhắn
    private ScrollPanel messageList;
    // ô soạn tin nhắn
    VnTextField inputField;
    // listener hứng sự kiện chat
    private ChatListener listener;
    // đối tượng buddy ứng với tầng chat hiện tại
    Buddy contact;
    // kích thước tối đa
    private int maxWidth, maxHeight;
    
    /**
     * maxWidth and maxHeight must be stored before buildLayout, which sizes both children from them.
     */
    public ChatScreen(int width, int height, Buddy buddy, ChatListener listener) {
        super(null, true, null, height);
        this.listener = listener;
        contact = buddy;
        this.maxWidth = width;
        this.maxHeight = height;
        buildLayout();
    }
    
    // paints the smiley picker on top of the screen while it is open
    protected void paint(int x, int y, int width, int height, Graphics g) {
        super.paint(x, y, width, height, g);
        
        SmileyPicker picker = SmileyPicker.getInstance(this);
        if (picker.open) {
            picker.paint(g, x, y);
        }
    }

    private void buildLayout() {
        int inputHeight = maxHeight / 5;
        // khởi tạo và bố trí panel input
        inputField = new VnTextField("", null, 255, 0, StyleRegistry.registerTextInput);
        inputField.bounded(maxWidth, maxWidth, inputHeight);
        inputField.setText("");
        
        // khởi tạo và bố trí panel hiển thị tin nhắn
        int listHeight = maxHeight - inputField.getPreferredHeight(10000, 10000);
        messageList = new ScrollPanel(maxWidth, listHeight);
        
        appendChild(messageList);
        appendChild(inputField);
    }
     
    // đưa tin nhắn mới vào panel chat
    public void addMessage(ChatLine line) {
        ChatBubble lastBubble = null;
        // a message from the sender of the last bubble goes into that bubble
        if (messageList.getItemCount() > 0) {
            lastBubble = (ChatBubble) messageList.getItem(messageList.getItemCount() - 1);
            if (!lastBubble.getSenderId().equals(Jid.bareOf(line.from))) {
                lastBubble = new ChatBubble(line.from);
                messageList.addItem(lastBubble);
            }
        } else {
            lastBubble = new ChatBubble(line.from);
            messageList.addItem(lastBubble);
        }
            
        lastBubble.setText(line.getBody());
    }
    
    /**
     * Menu ids map to actions. 0 sends; 1, 2 and 8 raise events 101, 104 and 105; 3 and 4 do
     * nothing for group chats; 5 opens the focused bubble's first link; 6 opens the smiley
     * picker; 7 buzzes.
     */
    public void onMenuCommand(int menuId) {
        switch (menuId) {
        case 0:
            sendInput();
            break;
        case 1:
            listener.onEvent(101, null);
            break;
        case 2:
            listener.onEvent(104, null);
            break;
        case 3:
            if (contact.isConference()) {
                return;
            }
            listener.onEvent(102, contact);
            break;
        case 4:
            if (contact.isConference()) {
                return;
            }
            // Adds the contact's bare JID to the ignore list, then reports the
            // confirmation text as event 121.
            OptionsScreen.getInstance().addIgnoredEntry(contact.jid.getBareJid());
            listener.onEvent(121, new StringBuffer().append(contact.displayName).append("đã được nhớ vào d.s 'phớt lờ'").toString());
            break;
        case 5:
            Item item = messageList.getFocusedItem();
            if (item == null) {
                return;
            }
            // The focused item is cast to ChatBubble, and errors from the platform request are
            // dropped.
            String url = ((ChatBubble) item).getFirstLink();
            try {
                MIMMidlet.getInstance().platformRequest(url);
            } catch (Exception e) {}
            break;
        case 6:
            // mở cửa sổ chọn mặt cười
            SmileyPicker picker = SmileyPicker.getInstance(this);
            picker.setOpen(true);
            break;
        case 7:
            sendBuzz();
            break;
        case 8:
            listener.onEvent(105, contact);
            break;
        }
    }
    
    public void onEvent(int eventId, Object info) {
        switch (eventId) {
        case 107:
            messageList.addItem((ChatBubble) info);
            messageList.scrollToEnd();
            break;
        }
    }
    // send message then clear entry
    private void sendInput() {
        String message = inputField.getText();
        if (message.length() > 0) {
            // SMS contacts go through sendSms, and other contacts except group chats get a
            // local echo bubble. In every case the text is then passed to sendMessageWithState
            // and the field is cleared.
            if (contact.groupName.equals("SMS")) {
                MIMMidlet.navigator.sendSms(contact, message);
            } else if (!contact.isConference()) {
                addMessage(new ChatLine(1, AppSettings.account.getAccountAddress(), message));
            }
            inputField.setText((String) null);
            
            MIMMidlet.navigator.sendMessageWithState(contact, message, "", 1);
            setFocusIndex(1);
        }
    }
    
    // xử lý sự kiện bàn phím
    public boolean handleKeyPressed(int keyCode, int gameAction) {
        // Any exception below is swallowed and the key is reported as unhandled.
        try {
        if (SmileyPicker.getInstance(this).open) {
            SmileyPicker.getInstance(this).handleKey(keyCode, gameAction);
            return true;
        }
        if (inputField.focused) {
            // In the input field, FIRE with a non-digit key, or key code 13 or 10, sends the message
            // instead of editing.
            if (((keyCode < '0' || keyCode > '9') && gameAction == Canvas.FIRE)
                || keyCode == 13 || keyCode == 10) {
                sendInput();
                return true;
            }
        } else if (messageList.focused) {
            if (messageList.handleKeyPressed(keyCode, gameAction)) {
                return true;
            }
        }
        return super.handleKeyPressed(keyCode, gameAction);
        } catch (Exception e) {
        }
        return false;
    }
    
    /**
     * Writes a raw XMPP message stanza carrying a buzz element and an active chat state to the
     * connection. It then echoes a local line unless the contact is a group chat.
     */
    void sendBuzz() {
        MIMMidlet.navigator.getConnection().send(
                new StringBuffer().append("<message from='")
                .append(AppSettings.account.getAccountAddress())
                .append("' to='").append(contact.jid.getFullJid())
                .append("'>").toString() 
                + "<buzz xmlns='http://www.jivesoftware.com/spark'/>"
                + "<active xmlns='http://jabber.org/protocol/chatstates'/>"
                + "</message>");
        if (!contact.isConference()) {
            addMessage(new ChatLine(1, AppSettings.account.getAccountAddress(), "Cúc cu !"));
        }
    }
    
    // process click event
    protected boolean handlePointer(int x, int y) {
        if (!inputField.focused && messageList.focused && messageList.handlePointer(x, y)) {
            return true;
        }
        return super.handlePointer(x, y);
    }

    protected void onShow() {
        super.onShow();
        // alerted is cleared before updateIcon, so the presence icon replaces the new-message icon.
        if (contact.alerted) {
            contact.alerted = false;
            contact.updateIcon();
        }
    }
    
}
