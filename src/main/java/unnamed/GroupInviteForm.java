/*
 * Form for inviting a contact into one of the open group chats: it names the contact and lists
 * the rooms as a single choice. On OK the invite is sent to the chosen room, and the listener gets
 * 123 and then 121 with a status text; close sends 120.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;

import mim.MIMMidlet;

public class GroupInviteForm extends BaseForm implements ActionListener {

    private CommandItem okCommand = new CommandItem("Mời", CommandItem.ITEM, 0);
    private ChatListener listener;
    private ContactItem contact;
    private String[] rooms;
    private OptionChoiceGroup roomList;

    /**
     * rooms are the open rooms as Navigator.getRoomNames gives them: room names, or room
     * addresses.
     */
    public GroupInviteForm(ChatListener listener, ContactItem contact, String[] rooms) {
        super("Mời chat nhóm", StyleRegistry.logoForm);
        this.listener = listener;
        this.contact = contact;
        this.rooms = rooms;

        addItem(new TextItem("Mời: ", contact.displayName, StyleRegistry.settingLabel));
        roomList = new OptionChoiceGroup("Nhóm chat: ", ChoiceGroup.EXCLUSIVE, StyleRegistry.settingsChoice);
        for (int i = 0; i < rooms.length; i++) {
            roomList.append(rooms[i], null, StyleRegistry.settingsItem);
        }
        roomList.setSelectedIndex(0, true);
        addItem(roomList);

        addCommand(okCommand);
        addCommand(MainChatScreen.closeCommand);
        setCommandListener(this);
    }

    public void onCommand(CommandItem command, View screen) {
        if (command == okCommand) {
            String room = rooms[roomList.getSelectedIndex()];
            // The invite goes to the room's address, so a bare room name gets the conference host.
            if (room.indexOf('@') < 0)
                room = room + "@conference." + AppSettings.serverHosts[0];
            Navigator.sendInvite(MIMMidlet.navigator, contact.getJid(), " gia nhập nhóm chat", room);
            listener.onEvent(123, listener);
            listener.onEvent(121, "Đã gửi lời mời tới " + contact.displayName);
        } else if (command == MainChatScreen.closeCommand) {
            listener.onEvent(120, null);
        }
    }
}
