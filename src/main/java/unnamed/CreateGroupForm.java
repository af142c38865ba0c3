/*
 * Form for creating (or joining) a group chat: a room name, an optional password and a checkbox
 * list of the roster contacts to invite. On OK the room is joined on the conference server under
 * the user's id as nick, after the listener got 120; Navigator invites the checked contacts
 * once the room exists. An empty name reports 123 and 121 with an error text; close
 * sends 120.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import mim.MIMMidlet;

public class CreateGroupForm extends BaseForm implements ActionListener {

    private CommandItem okCommand = new CommandItem("Tạo nhóm", CommandItem.ITEM, 0);
    private ChatListener listener;
    private TextEditor nameField;
    private TextEditor passwordField;
    private OptionChoiceGroup inviteeList;
    private ObjectList contacts;

    /**
     * contacts holds the ContactItems that may be invited; it may be null when there are none.
     */
    public CreateGroupForm(ObjectList contacts, ChatListener listener) {
        super("Tạo nhóm chat", StyleRegistry.logoForm);
        this.listener = listener;
        this.contacts = contacts;

        nameField = new TextEditor("Tên nhóm: ", null, 40, TextField.ANY, StyleRegistry.registerTextInput);
        addItem(nameField);
        passwordField = new TextEditor("Mật khẩu: ", null, 40, TextField.PASSWORD, StyleRegistry.registerTextInput);
        addItem(passwordField);

        inviteeList = new OptionChoiceGroup("Mời: ", ChoiceGroup.MULTIPLE, StyleRegistry.settingListBuddy);
        // Choice i is contacts.get(i), which onCommand relies on.
        for (int i = 0; contacts != null && i < contacts.size(); i++) {
            ContactItem c = (ContactItem) contacts.get(i);
            inviteeList.append(c.displayName, c.getIcon(), StyleRegistry.settingItemListBuddy);
        }
        addItem(inviteeList);

        addCommand(okCommand);
        addCommand(MainChatScreen.closeCommand);
        setCommandListener(this);
    }

    public void onCommand(CommandItem command, View screen) {
        if (command == okCommand) {
            String name = nameField.getText().trim();
            if (name.length() == 0) {
                listener.onEvent(123, this);
                listener.onEvent(121, "Có lỗi, bạn nhập thiếu dữ liệu!");
                return;
            }
            ObjectList invitees = new ObjectList();
            for (int i = 0; contacts != null && i < contacts.size(); i++) {
                if (inviteeList.getItem(i).selected)
                    invitees.add(((ContactItem) contacts.get(i)).getJid());
            }
            String password = passwordField.getText();
            // The main screen comes first; joinRoom then opens the room's chat (122) or reports
            // too many rooms (121), and does nothing for a room already joined.
            listener.onEvent(120, null);
            MIMMidlet.navigator.joinRoom(name + "@conference." + AppSettings.serverHosts[0] + "/"
                    + AppSettings.account.getUserId(), password.length() == 0 ? null : password, invitees);
        } else if (command == MainChatScreen.closeCommand) {
            listener.onEvent(120, null);
        }
    }
}
