/*
 * Form for moving contacts into a group. A name field starts with the current group name and
 * offers the existing groups, and a multiple-choice list shows the given members. On apply, each
 * checked member is regrouped in the local roster and sent to the server under the typed name, and
 * then the listener is told. Close only sends an event.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import mim.MIMMidlet;

public class GroupEditForm extends BaseForm implements ActionListener {

    private CommandItem applyCommand = new CommandItem("Chuyển", CommandItem.ITEM, 0);
    private ChatListener listener;
    private final MultiTapTextField groupNameField;
    private OptionChoiceGroup memberList;
    private ObjectList members;

    public GroupEditForm(GroupHeaderItem group, ObjectList members, String[] existingGroups, ChatListener listener) {
        super("Sửa nhóm", StyleRegistry.logoForm);
        this.listener = listener;

        groupNameField = new MultiTapTextField("Nhóm mới: ", null, 255, TextField.ANY, existingGroups, true, StyleRegistry.textFieldCombo);
        groupNameField.setText(group.getName());
        addItem(groupNameField);
        addItem(new TextItem("Nhóm cũ: ", group.getName(), StyleRegistry.settingLabel));
        memberList = new OptionChoiceGroup("Thành viên: ", ChoiceGroup.MULTIPLE, StyleRegistry.settingListBuddy);

        this.members = members;
        for (int i = 0; i < members.size(); i++) {
            addMember(i);
        }
        addItem(memberList);


        addCommand(applyCommand);
        addCommand(MainChatScreen.closeCommand);

        setCommandListener(this);
    }

    /**
     * Takes a position in members. Choices are appended in list order, so choice i always matches
     * members.get(i), which onCommand relies on.
     */
    private void addMember(int index) {
        ContactItem c = (ContactItem) members.get(index);
        memberList.append(c.displayName, c.getIcon(), StyleRegistry.settingItemListBuddy);
    }

    public void onCommand(CommandItem command, View screen) {
        if (command == applyCommand) {
            for (int i = 0; i < members.size(); i++) {
                if (memberList.getItem(i).selected) {
                    ContactItem contact = (ContactItem) members.get(i);
                    // Both calls read the field again for each member, so every checked member
                    // gets the same group name.
                    MIMMidlet.navigator.roster.updateContact(contact, groupNameField.getText(), null);
                    MIMMidlet.navigator.sendRosterItem(contact.getJid(), contact.displayName, groupNameField.getText(), false);
                }
            }
            // Event 123 is sent before the 121 status text.
            listener.onEvent(123, listener);
            listener.onEvent(121, "Đã chuyển xong!");
        }else if (command == MainChatScreen.closeCommand) {
            listener.onEvent(120, null);
        }

    }
}
