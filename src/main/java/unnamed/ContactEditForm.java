/*
 * Builds a form that shows a contact's id and network and lets the user edit its nick and group.
 * The constructor fills the fields from the ContactItem and registers the form as its own command
 * handler. On OK, onCommand writes the new nick and group to the roster and to storage, then
 * reports to the ChatListener with numeric event codes.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import mim.MIMMidlet;

public class ContactEditForm extends BaseForm implements ActionListener {
    private CommandItem okCommand = new CommandItem("OK", CommandItem.ITEM, 0);
    private final MultiTapTextField groupChoice;
    private TextEditor nickField;
    private ChatListener listener;
    private ContactItem contact;

    public ContactEditForm(ContactItem contact, String[] groups, ChatListener listener) {
        super("S\u1eeda th\u00f4ng tin", StyleRegistry.logoForm);
        this.listener = listener;
        this.contact = contact;
        String[] names = {"TamTay", "MSN", "Yahoo"};
        String[] icons = {"/t.png", "/msn.png", "/y.png"};
        addItem(new TextItem("Id", contact.jid.getNode(), StyleRegistry.settingLabel));

        nickField = new TextEditor("Nick: ", null, 80, TextField.ANY, StyleRegistry.registerTextInput);
        nickField.setText(contact.displayName);
        addItem(nickField);

        OptionChoiceGroup networkChoice = new OptionChoiceGroup("M\u1ea1ng:",
                ChoiceGroup.EXCLUSIVE, StyleRegistry.settingsChoice);
        // networkIndex indexes the three-entry tables, so it must be 0 to 2. Only the contact's
        // own network is listed, and it is never read back.
        networkChoice.append(names[contact.networkIndex], UiUtil.getImage(icons[contact.networkIndex]), StyleRegistry.settingsItem);
        networkChoice.setSelectedIndex(0, true);
        addItem(networkChoice);

        groupChoice = new MultiTapTextField("Nh\u00f3m: ", null, 255, TextField.ANY, groups, true, StyleRegistry.textFieldCombo);
        groupChoice.setText(contact.groupName);
        addItem(groupChoice);

        addCommand(okCommand);
        addCommand(MainChatScreen.closeCommand);
        setCommandListener(this);
    }

    public void onCommand(CommandItem command, View screen) {
        if (command == okCommand) {
            // The roster is updated before saving, and both calls read the fields' current text.
            MIMMidlet.navigator.roster.updateContact(contact, groupChoice.getText(), nickField.getText());
            MIMMidlet.navigator.sendRosterItem(contact.getJid(), nickField.getText(), groupChoice.getText(), false);
            // The listener is passed itself as the payload for event 123.
            listener.onEvent(123, listener);
            listener.onEvent(121, "Thay \u0111\u1ed5i \u0111\u00e3 \u0111\u01b0\u1ee3c c\u1eadp nh\u1eadt");
        } else if (command == MainChatScreen.closeCommand) {
            listener.onEvent(120, null);
        }
    }
}
