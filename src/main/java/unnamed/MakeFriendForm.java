/*
 * Shows the single option of makeFriendChoice and, once it is selected, rows for the user's
 * gender, an introduction, the gender sought and a purpose, from which pubsub IQ stanzas are
 * built. buildFilters turns the three selected indexes into selectionKey and two node names.
 * republishEntry then retracts the user's item from selectionKey, and subscribeQueries subscribes to
 * both nodes. Every request registers its reply handler in IqRouter.handlers under the stanza id
 * before sending, and subscriptionIds caches one id per node until refreshSubscriptions clears it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import mim.MIMMidlet;

public class MakeFriendForm extends ContainerPanel implements Callback {

    private OptionChoiceGroup makeFriendChoice;
    private OptionChoiceGroup genderChoice;
    private VnTextField introField;
    private OptionChoiceGroup searchGenderChoice;
    private OptionChoiceGroup purposeChoice;

    public CommandItem searchCommand = new CommandItem("Tìm", CommandItem.OK, 11);

    private String selectionKey;

    private String[] subscribeNodes = new String[2];
    private String[] subscriptionIds = {null, null};

    public MakeFriendForm() {
        super(false, StyleRegistry.makeFriendConfigForm);

        // Only this option starts on the form; the other groups are built here with index 0
        // preselected and are added later by itemChanged.
        makeFriendChoice = new OptionChoiceGroup(null, ChoiceGroup.MULTIPLE, StyleRegistry.colSpan2);
        makeFriendChoice.append(" Tôi muốn kết bạn", null, StyleRegistry.smallFont);
        addItem(makeFriendChoice);
        makeFriendChoice.setCallback(this);

        genderChoice = new OptionChoiceGroup(null, ChoiceGroup.POPUP);
        addOptions(new String[]{"Nam", "Nữ"}, genderChoice);

        introField = new VnTextField("Giới thiệu:", null, 200, TextField.ANY, StyleRegistry.colSpan2);
        searchGenderChoice = new OptionChoiceGroup(null, ChoiceGroup.POPUP);
        addOptions(new String[]{"Nữ", "Nam", "Tất cả"}, searchGenderChoice);
        purposeChoice = new OptionChoiceGroup(null, ChoiceGroup.POPUP);
        addOptions(new String[]{"Chat chit", "Kết bạn", "Hẹn hò"}, purposeChoice);
    }

    private void addOptions(String[] labels, OptionChoiceGroup group) {
        for (int i = 0; i < labels.length; i++) {
            group.append(labels[i], null, StyleRegistry.smallFont);
        }
        group.setSelectedIndex(0, true);
    }

    public void itemChanged(Item item) {
        if (item == makeFriendChoice) {
            // The option's selection is stored in AppSettings.makeFriends. It decides whether the
            // extra rows may be shown or the form is cut back to the option and the search
            // command.
            AppSettings.makeFriends = makeFriendChoice.getItem(0).selected;
            if (AppSettings.makeFriends) {
                if (!containsItem(genderChoice)) {
                    addLabel("Tôi là:", StyleRegistry.smallFont);
                    addItem(genderChoice);
                    addItem(introField);

                    addLabel("Muốn tìm:", StyleRegistry.smallFont);
                    addItem(searchGenderChoice);
                    addLabel("Để:", StyleRegistry.smallFont);
                    addItem(purposeChoice);

                    addCommand(searchCommand);

                    setFocusIndex(-1);
                    setFocusIndex(0);
                }
            } else {
                clearItems();
                addItem(makeFriendChoice);
                addCommand(searchCommand);
            }
        }
    }

    public void setMakeFriendSelected(boolean value) {
        makeFriendChoice.setSelectedIndex(0, value);
        itemChanged(makeFriendChoice);
    }

    public void subscribeQueries() {
        // toggleFriends(false) is called first when a friend panel already exists; the
        // listener of the screen returned by toggleFriends(true) then receives the query1
        // replies for both nodes.
        if (MIMMidlet.mainScreen.friendsPanel != null) {
            MIMMidlet.mainScreen.toggleFriends(false);
        }
        FriendPanel friendPanel = MIMMidlet.mainScreen.toggleFriends(true);
        for (int i = 0; i < 2; i++) {
            IqRouter.handlers.put("makefriend.query1_" + i, friendPanel.listener);
            subscribeNode(i, new ItemsRequester(this, i));
        }
    }

    public void buildFilters() {
        final String[] genders = {"Nam", "Nữ"};
        final String[] searchGenders = {"Nữ", "Nam", "Tất cả"};
        final String[] purposes = {"Chat chit", "Kết bạn", "Hẹn hò"};
        // The local arrays must list labels in the same order they were appended to each group,
        // since the selected indexes are mapped back to label text here.
        String gender = genders[genderChoice.getSelectedIndex()];
        String searchGender = searchGenders[searchGenderChoice.getSelectedIndex()];
        String purpose = purposes[purposeChoice.getSelectedIndex()];

        // Example: gender "Nam", sought "Nữ" and purpose "Kết bạn" give selectionKey "NamNữKết
        // bạn", node 0 "NữNamKết bạn" (sought + own + purpose) and node 1 "NữTất cảKết bạn". When
        // "Tất cả" is sought, the nodes are "Nam" and "Nữ", each followed by own gender and
        // purpose.
        selectionKey = gender + searchGender + purpose;

        if (searchGender.equals("Tất cả")) {
            subscribeNodes[0] = "Nam" + gender + purpose;
            subscribeNodes[1] = "Nữ" + gender + purpose;
        } else {
            subscribeNodes[0] = searchGender + gender + purpose;
            subscribeNodes[1] = searchGender + "Tất cả" + purpose;
        }

    }

    private static void sendIq(String id, String type, String body) {
        MIMMidlet.navigator.getConnection().send("<iq type='" + type + "' from='" + AppSettings.account.getAccountAddress()
            + "' to='" + "pubsub.chat.example" + "' id='" + id + "'> <pubsub xmlns='http://jabber.org/protocol/pubsub'>"
            + body + "</pubsub> </iq> ");
    }

    public void republishEntry() {
        // The handler is registered before the retract is sent so the reply with id
        // makefriend.retract1 finds FriendPublisher; the retracted item id is the lower-cased own
        // JID on node selectionKey.
        IqRouter.handlers.put("makefriend.retract1", new FriendPublisher(this));
        sendRetract();
    }

    private void sendRetract() {
        sendIq("makefriend.retract1", "set",
            "<retract node='" + selectionKey + "'> <item id='" + AppSettings.account.getAccountAddress().toLowerCase() + "'/></retract>");
    }

    void subscribeNode(int i, IqHandler handler) {
        // With a cached subscription id no stanza is sent, and handler, if given, runs at once
        // with a null element.
        if (subscriptionIds[i] != null) {
            if (handler != null) {
                handler.handleResponse(null);
            }
            return;
        }
        IqRouter.handlers.put("makefriend.subscribe1_" + i, new SubscriptionIdSaver(this, i, handler));

        sendIq("makefriend.subscribe1_" + i, "set",
            "<subscribe node='" + subscribeNodes[i] + "' jid='" + AppSettings.account.getAccountAddress() + "'/>");
    }

    public void refreshSubscriptions() {
        for (int i = 0; i < 2; i++) {
            // A known id is unsubscribed directly; otherwise the node's subscriptions are fetched
            // and the reply goes to SubscriptionRemover. The cached id is cleared in both cases,
            // so the next subscribeNode sends a fresh subscribe.
            if (subscriptionIds[i] != null) {
                unsubscribe(subscribeNodes[i], subscriptionIds[i]);
            } else {
                IqRouter.handlers.put("makefriend.retrieve1" + i, new SubscriptionRemover(this, i));
                sendIq("makefriend.retrieve1" + i, "get",
                    "<subscriptions node='" + subscribeNodes[i] + "'/>");
            }
            subscriptionIds[i] = null;
        }
    }

    private void unsubscribe(String node, String subId) {
        sendIq("makefriend.unsubscribe1", "set",
            "<unsubscribe node='" + node + "' jid='" + AppSettings.account.getAccountAddress() + "' subid='" + subId + "'/>");
    }

    /**
     * Writes the three selected indexes as single bytes and the intro text as UTF; readState must
     * read the same four values in this order.
     */
    public void writeState(DataOutputStream out) throws IOException {
        out.writeByte(genderChoice.getSelectedIndex());
        out.writeUTF(introField.getText());
        out.writeByte(searchGenderChoice.getSelectedIndex());
        out.writeByte(purposeChoice.getSelectedIndex());
    }

    public void readState(DataInputStream in) throws IOException {
        genderChoice.setSelectedIndex(in.readByte(), true);
        introField.setText(in.readUTF());
        searchGenderChoice.setSelectedIndex(in.readByte(), true);
        purposeChoice.setSelectedIndex(in.readByte(), true);
    }

    public void activate() {
        // buildFilters must run first, because republishEntry uses selectionKey and subscribeQueries
        // uses subscribeNodes.
        buildFilters();
        republishEntry();
        subscribeQueries();
        AppSettings.noFriendProfile = false;
    }

    static String[] getSubscribeNodes(MakeFriendForm form) {
        return form.subscribeNodes;
    }

    static String[] getSubscriptionIds(MakeFriendForm form) {
        return form.subscriptionIds;
    }

    static void postIq(String id, String type, String body) {
        sendIq(id, type, body);
    }

    static String getSelectionKey(MakeFriendForm form) {
        return form.selectionKey;
    }

    static VnTextField getIntroField(MakeFriendForm form) {
        return form.introField;
    }

    static void unsubscribeFrom(MakeFriendForm form, String node, String subId) {
        form.unsubscribe(node, subId);
    }
}
