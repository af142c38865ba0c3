/*
 * Form for adding a friend: an id field (filled from the given contact, if any), a nick field and
 * a group field that offers the existing groups. On OK the item is written to the roster with a
 * subscription request, and the listener gets 123 and then 121 with a status text; close sends
 * 120. An id without a domain gets the home server's.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

import mim.MIMMidlet;

public class AddContactScreen extends BaseForm implements ActionListener {
    private CommandItem okCommand = new CommandItem("OK", CommandItem.ITEM, 0);
    private TextEditor idField;
    private TextEditor nickField;
    private final MultiTapTextField groupChoice;
    private ChatListener listener;

    /**
     * contact may be null, which leaves the id and nick empty.
     */
    public AddContactScreen(Buddy contact, String[] groups, ChatListener listener) {
        super("Thêm bạn", StyleRegistry.logoForm);
        this.listener = listener;

        idField = new TextEditor("Id: ", null, 80, TextField.ANY, StyleRegistry.registerTextInput);
        nickField = new TextEditor("Nick: ", null, 80, TextField.ANY, StyleRegistry.registerTextInput);
        if (contact != null) {
            idField.setText(contact.jid.getBareJid());
            nickField.setText(contact.displayName);
        }
        addItem(idField);
        addItem(nickField);

        groupChoice = new MultiTapTextField("Nhóm: ", null, 255, TextField.ANY, groups, true, StyleRegistry.textFieldCombo);
        addItem(groupChoice);

        addCommand(okCommand);
        addCommand(MainChatScreen.closeCommand);
        setCommandListener(this);
    }

    public void onCommand(CommandItem command, View screen) {
        if (command == okCommand) {
            String jid = idField.getText().trim();
            // Event 123 picks where the alert of event 121 returns: this form on an error, else
            // the listener.
            if (jid.length() == 0) {
                listener.onEvent(123, this);
                listener.onEvent(121, "Có lỗi, bạn nhập thiếu dữ liệu!");
                return;
            }
            if (jid.indexOf('@') < 0)
                jid = jid + "@" + AppSettings.serverHosts[0];
            String nick = nickField.getText();
            if (nick.length() == 0)
                nick = Jid.localPartOf(jid);
            MIMMidlet.navigator.sendRosterItem(jid, nick, groupChoice.getText(), true);
            listener.onEvent(123, listener);
            listener.onEvent(121, "Đã gửi lời mời kết bạn tới " + jid);
        } else if (command == MainChatScreen.closeCommand) {
            listener.onEvent(120, null);
        }
    }
}
