/*
 * Builds a tabbed options screen with three tabs: a settings tab of four checkboxes, an
 * ignore-list tab (a nick field, a network picker and the ignored nicks), and a friend tab backed
 * by MakeFriendForm. The screen is a lazily created singleton. The ignore list lives both in
 * AppSettings.blockList and in ignoredGroup, in the same order, with each entry stored as
 * "nick@networkIndex". Closing the screen copies the checkbox states into AppSettings. Tab changes
 * (move) and input changes (itemChanged) add or remove the ignore and delete commands.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import mim.MIMMidlet;

public class OptionsScreen extends TabbedForm implements ActionListener, Navigable, Callback {
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static OptionsScreen instance;
	
	/** Đường dẫn icon các mạng */
	private static final String[] iconPaths = new String[] { "/t.png", "/msn.png", "/y.png" };
	
	/** Lệnh bỏ qua nickname đang nhập */
	private CommandItem ignoreCommand = new CommandItem("Phớt lờ", CommandItem.ITEM, 0);
	
	/** Lệnh xóa nickname đã chọn khỏi danh sách phớt lờ */
	private CommandItem deleteCommand = new CommandItem("Xóa nick đã chọn", CommandItem.ITEM, 3);
	
	// Các nhóm tùy chọn
	private TextEditor nickField;
	/**
	 * Multi-select checkboxes whose item order must match the flag order in buildNotificationGroup
	 * and the reads in onCommand.
	 */
	private OptionChoiceGroup notificationGroup;
	private OptionChoiceGroup ignoredGroup;
	/**
	 * Single-select group whose selected index is the network number written after '@' in
	 * blocklist entries and used to index iconPaths.
	 */
	private OptionChoiceGroup networkGroup;
    
	public MakeFriendForm makeFriendForm;
    
	private OptionsScreen() {
		// Tab 0 is the settings tab and tab 1 the ignore-list tab; initLayout appends a third tab
		// for the friend form.
		super("Options", new String[] { "Cấu hình", "D.s phớt lờ" }, null, StyleRegistry.tabbedForm);
		initLayout();
	}
	
	private void initLayout() {
        
		// Nhóm tùy chọn thông báo
		buildNotificationGroup();
		// The first argument of insert picks the tab the item goes into.
		insert(0, notificationGroup);
                
		// Trường nhập nickname cho danh sách phớt lờ
		nickField = new TextEditor("Nick: ", null, 80, TextField.ANY, StyleRegistry.registerTextInput);
		insert(1, nickField);
		
		// Nhóm tùy chọn phớt lờ
		buildNetworkGroup();
		insert(1, networkGroup);
		buildIgnoredGroup();
		insert(1, ignoredGroup);
		
		addCommand(MainChatScreen.closeCommand);
		setCommandListener(this);
		setNavigable(this);
		// These two callbacks make itemChanged run when the nick text or the ignore selection
		// changes.
		nickField.setCallback(this);
		ignoredGroup.setCallback(this);
		
		// A new form is built on every initLayout call, so refresh replaces the friend tab too.
		makeFriendForm = new MakeFriendForm();
		appendItem("Kết bạn", null, makeFriendForm);
		
	}

	public void refresh() {
		// Hides the friends panel before rebuilding, when one is open.
		if (MIMMidlet.mainScreen.friendsPanel!=null)
			MIMMidlet.mainScreen.toggleFriends(false);
		// Clears the friend tab and both option tabs so initLayout can rebuild them from the
		// current AppSettings.
		deleteItem(2);
		dropItem(1);
		dropItem(0);
		initLayout();
	}
	
	public static OptionsScreen getInstance() {
		if (instance == null) instance = new OptionsScreen();
		return instance;
	}
	
	/** Tạo nhóm tùy chọn thông báo */
	private void buildNotificationGroup() {
		notificationGroup = new OptionChoiceGroup("", ChoiceGroup.MULTIPLE, StyleRegistry.settingChoiceOption);
		notificationGroup.append(" Nhớ mật khẩu".trim(), null, StyleRegistry.settingItemOption);
		notificationGroup.append("Hiện offline", null, StyleRegistry.settingItemOption);
		notificationGroup.append("Báo âm thanh khi nhận được tin nhắn mới", null, StyleRegistry.settingItemOption);
		notificationGroup.append("Báo rung khi nhận được tin nhắn mới", null, StyleRegistry.settingItemOption);
		notificationGroup.setSelectedFlags(new boolean[] { AppSettings.rememberPassword,
									AppSettings.showOffline,
									AppSettings.soundEnabled,
									AppSettings.vibrateEnabled });
	}
	
	private void buildNetworkGroup() {
		networkGroup = new OptionChoiceGroup("Mạng:", ChoiceGroup.EXCLUSIVE, StyleRegistry.settingChoiceOption);
		networkGroup.append("Tamtay", UiUtil.getImage(iconPaths[0]), StyleRegistry.settingItemOption);
		networkGroup.append("MSN", UiUtil.getImage(iconPaths[1]), StyleRegistry.settingItemOption);
		networkGroup.append("Yahoo", UiUtil.getImage(iconPaths[2]), StyleRegistry.settingItemOption);
		networkGroup.setSelectedIndex(0, true);
	}
	
	/** Tạo nhóm tùy chọn phớt lờ */
	private void buildIgnoredGroup() {
		String entry;
		ignoredGroup = new OptionChoiceGroup("Phớt lờ những nick sau đây: ", ChoiceGroup.MULTIPLE, StyleRegistry.settingChoiceOption);
		// Each entry is "nick@index"; for example "bob@1" shows "bob" with the MSN icon, since
		// the text after the last '@' is parsed as an iconPaths index (a nick may hold an '@').
		for (int n = 0; n < AppSettings.blockList.size(); ++n) {
			entry = (String)AppSettings.blockList.get(n);
			int at = entry.lastIndexOf('@');
			ignoredGroup.append(entry.substring(0, at), UiUtil.getImage(iconPaths[Integer.parseInt(entry.substring(at + 1))]), StyleRegistry.settingItemOption);
		}
	}
	
	/**
	 * Thêm một nick vào danh sách phớt lờ. Trả về false nếu nick
	 * đã có trong danh sách.
	 */
	public boolean addIgnoredNick(String name, int network) {
		// The duplicate check uses the exact stored string, so "bob@1" and "bob@2" are two
		// separate entries.
		if (AppSettings.blockList.contains(name + "@" + network))
			return false;
		// Appending to both lists keeps blockList index n equal to ignoredGroup item n, which the
		// delete command depends on.
		AppSettings.blockList.add(name + "@" + network);
		ignoredGroup.append(name, UiUtil.getImage(iconPaths[network]), StyleRegistry.settingItemOption);
		return true;
	}
	
	public void addIgnoredEntry(String address) {
		// The network index comes from AppSettings.hostId for the address's domain without the
		// resource, and it must be a valid iconPaths index.
		addIgnoredNick(Jid.localPartOf(address), AppSettings.hostId(Jid.bareOf(address).substring(address.indexOf('@') + 1)));
	}
	
	/** Xử lý sự kiện do người dùng kích hoạt lệnh */
	public void onCommand(CommandItem command, View screen) {
		if (command == MainChatScreen.closeCommand) {
			// The checkbox states are read back in the same order in which setSelectedFlags set
			// them.
			AppSettings.rememberPassword = notificationGroup.getItem(0).selected;
			AppSettings.showOffline = notificationGroup.getItem(1).selected;
			AppSettings.soundEnabled = notificationGroup.getItem(2).selected;
			AppSettings.vibrateEnabled = notificationGroup.getItem(3).selected;
			// The new showOffline value is pushed to the roster only while one exists.
			if (MIMMidlet.mainScreen.roster!=null)
				MIMMidlet.mainScreen.roster.refreshVisibility(AppSettings.showOffline);
			if (!AppSettings.makeFriends && MIMMidlet.mainScreen.friendsPanel!=null)
				MIMMidlet.mainScreen.toggleFriends(false);
			// Keeps the main screen's command label in step with the saved flag.
			MainChatScreen.hideOfflineCommand.setLabel(AppSettings.showOffline?"Ẩn offline":"Hiện offline");
			// The shared alert then leads back to the main screen.
			InfoAlert.show(" Đã lưu thiết lập", MIMMidlet.mainScreen);
		} else if (command == ignoreCommand) {
			// Blank input is ignored without any message.
			if (UiUtil.isBlank(nickField.getText()))
				return;
			// For this single-select group, getSelectedIndex returns the chosen network (0, 1 or
			// 2).
			if (addIgnoredNick(nickField.getText(), networkGroup.getSelectedIndex())) {
				// The field is cleared only on a successful add, so a duplicate nick stays visible
				// for editing.
				nickField.setText(null);
				nickField.refreshLayout();
			}
		} else if (command == deleteCommand) {
			// Cho phép xóa nhiều nick đang được chọn
			for (int n = ignoredGroup.getItems().length - 1; n >= 0; --n) {
				if (ignoredGroup.getItem(n).selected) {
					ignoredGroup.removeItem(n);
					// The same index applies to blockList only because both lists are kept in the
					// same order.
					AppSettings.blockList.removeAt(n);
				}
			}
			ignoredGroup.refreshLayout();
			// Removing items changes the tab's height, so the screen lays out again.
			relayout();
		} else if (command==makeFriendForm.searchCommand){
			makeFriendForm.activate();
		}
	}
	
	/** Cập nhật lệnh khi chuyển qua lại giữa các tab */
	public void move(int from, int to) {
		// Reselecting the same tab changes nothing.
		if (to == from) return;
		if (to==1) {
			// Entering the ignore tab restores the ignore command only if text is pending, and the
			// delete command only if at least one nick is checked.
			if (!"".equals(nickField.getText()))
				addCommand(ignoreCommand);
			for (int n = 0; n < ignoredGroup.size(); ++n) {
				if (ignoredGroup.getItem(n).selected) {
					addCommand(deleteCommand);
					break;
				}
			}
		} else if (to == 2) {
			// Entering the friend tab refreshes its current selection and offers its search
			// command, which the tab itself cannot put on the screen.
			reselectFriend();
			addCommand(makeFriendForm.searchCommand);
		}
		// Leaving the ignore tab always removes both of its commands.
		if (from == 1) {
			removeCommand(ignoreCommand);
			removeCommand(deleteCommand);
		} else if (from == 2) {
			removeCommand(makeFriendForm.searchCommand);
		}
	}

    void reselectFriend() {
        // Clears and then restores the stored index, so the friend form goes through a full
        // deselect and reselect of the same entry.
        int index = makeFriendForm.focusIndex;
        makeFriendForm.setFocusIndex(-1);
        makeFriendForm.setFocusIndex(index);
	}
    
	public boolean canMove(int from, int to) {
		// Tab switches are never vetoed.
		return true;
	}
	
	/** Cập nhật lệnh mỗi khi trường nhập nick hoặc danh sách phớt lờ thay đổi */
	public void itemChanged(Item item) {
		// The ignore command is offered only while the nick field holds text.
		if (item==nickField) {
			if (nickField.getText().length()==0)
				removeCommand(ignoreCommand);
			else
				addCommand(ignoreCommand);
		} else if (item==ignoredGroup) {
			// The delete command is removed first, then added back if any nick is still checked.
			removeCommand(deleteCommand);
			for (int n = 0; n < ignoredGroup.size(); ++n) {
				if (ignoredGroup.getItem(n).selected) {
					addCommand(deleteCommand);
					break;
				}
			}
		}
	}
	
	/**
	 * Cập nhật trạng thái hiển thị của tùy chọn "Nhớ mật khẩu"
	 * mỗi khi nó được thay đổi từ bên ngoài.
	 */
	public void setRememberPassword(boolean remember) {
		// Updates both the setting and the visible checkbox, so a later close does not overwrite
		// the new value with a stale checkbox state.
		AppSettings.rememberPassword = remember;
		notificationGroup.setSelectedIndex(0, remember);
	}

    void setShowOffline(boolean show) {
        AppSettings.showOffline = show;
        notificationGroup.setSelectedIndex(1, show);
    }
	
}
