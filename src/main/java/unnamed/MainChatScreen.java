/*
 * Runs the main chat screen: a tabbed list whose item 0 is the contact list and whose later items
 * are an optional friend-search panel at index 1 and open chat windows. Key, pointer and command
 * input goes first to the inline filter box when it is shown, then to the status overlay, then to
 * the base list. Menu commands are added and dropped as the selection moves between tabs and
 * between categories of contact entries. onEvent turns numbered network and UI events into alerts,
 * tickers, screen changes and chat opens or closes. setRoster must run before most paths, because
 * they call into roster without a null check.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

import mim.MIMMidlet;

public class MainChatScreen extends TabbedForm
                              implements ActionListener, ChatListener, Callback {

  /**
   * Contact list shown at item 0; set once by setRoster and dereferenced by most command, event
   * and filter paths.
   */
  public ContactStore roster;
  /**
   * Contact whose chat window is the current tab; null while item 0 is selected or after its chat
   * is closed.
   */
  private Buddy selectedContact;
  /**
   * Sender of the most recent incoming message; event 104 opens its chat, and selecting its window
   * clears it and the ticker.
   */
  private Buddy lastSender;
  /**
   * Static, so each construction replaces the one status panel shared by all instances.
   */
  private static StatusPanel overlay;
  private TextEditor inputBox;
  /**
   * True while the filter box is shown over the contact list; gates key, pointer, drag, command,
   * paint and tick forwarding to inputBox.
   */
  private boolean inputShown;
  private TickerItem notice;
  private InfoAlert alert;
  /**
   * Time of the last incoming message in milliseconds; tick compares it with the clock to hide the
   * ticker.
   */
  private long lastMessageTime;
  /**
   * Screen to return to after an alert is answered; showAlert fills it only when empty, event 123
   * overrides it, and every yes/no or OK answer resets it to null.
   */
  private View returnScreen;

  // COMMANDS
  private CommandItem yesCommand = new CommandItem("Có", 4, 0);
  /**
   * yesCommand, noCommand and okCommand are swapped on the shared alert by showAlert, so a dialog
   * shows either the yes/no pair or a single OK.
   */
  private CommandItem noCommand = new CommandItem("Không", 3, 1);
  private CommandItem okCommand = new CommandItem("OK", 4, 0);

  /**
   * manageCommand, executeCommand and ttChatCommand are the top-level menu heads; most commands
   * below are attached under one of them.
   */
  private CommandItem manageCommand = new CommandItem("Quản lý",
  8, 10);
  private CommandItem executeCommand = new CommandItem("Thực hiện",
  8, 11);
  private CommandItem ttChatCommand = new CommandItem("TTChat",
  8, 12);
  private CommandItem friendsCommand = new CommandItem("Kết bạn", 8, 2);
  /**
   * Reassigned by makeBackCommand and makeItemCommand, which may replace this instance with a new
   * one of the same label and priority.
   */
  private CommandItem customizeFriendCommand = new CommandItem("Tùy chọn k.bạn",
  8, 2);
  private CommandItem addFriendCommand = new CommandItem("Thêm bạn",
  8, 2);

  private CommandItem settingsCommand = new CommandItem("Cài đặt",
  8, 3);
  private CommandItem yahooMsnCommand = new CommandItem("Yahoo, MSN",
  8, 4);

  private CommandItem createGroupCommand = new CommandItem("Tạo nhóm chat",
  8, 5);

  /**
   * Static and not final because makeBackCommand and makeItemCommand replace it; its label also
   * serves as the toggle state that handleCommand reads.
   */
  static CommandItem hideOfflineCommand = new CommandItem("Ẩn offline",
  3, 16);
  public static final CommandItem closeCommand = new CommandItem("Đóng",
  3, 15);

  /**
   * Last entry passed to setSelectedItem; edit, profile, invite, role and delete commands act on
   * it, casting it to ContactItem or Buddy.
   */
  private Item selectedItem = null;
  /**
   * Search panel inserted at index 1 by toggleFriends; null while closed.
   */
  public FriendPanel friendsPanel;
  /** Runs friendsPanel's task; cancelled with it when the panel closes. */
  private Timer friendsTimer;

  public MainChatScreen(String title, String[] items, Image[] icons, Style state) {
    super(title, items, icons, state);
    initialize();
  }

  /**
   * Registers the three menu heads and their fixed submenu entries.
   */
  private void addCommands() {
    addCommand(manageCommand);
    addMenuCommand(addFriendCommand, manageCommand);
    addCommand(executeCommand);
    addMenuCommand(createGroupCommand, executeCommand);
    addMenuCommand(StatusPanel.changeStatusCommand, executeCommand);

    addCommand(ttChatCommand);
    addMenuCommand(settingsCommand, ttChatCommand);
    addMenuCommand(yahooMsnCommand, ttChatCommand);

    addMenuCommand(MenuActions.INTRO, ttChatCommand);
    addMenuCommand(MenuActions.EXIT, ttChatCommand);

  }

  private void initialize() {
    // roster stays null until setRoster; setInputVisible checks for that, most other paths do
    // not.
    roster = null;

    alert = new InfoAlert(null, StyleRegistry.notificationAlert);
    // This screen receives the alert's yes, no and OK commands in handleCommand.
    alert.setCommandListener(this);

    notice = new TickerItem("", StyleRegistry.newMessageTicker);

    addCommands();

    // friendsCommand is later re-added by notifySelectionChanged when leaving the search panel and
    // dropped when moving to a non-chat tab.
    addMenuCommand(friendsCommand, executeCommand);
    addMenuCommand(customizeFriendCommand, ttChatCommand);

    this.setCommandListener(this);
    overlay = new StatusPanel(this);
    // Filter box capped at 40 characters, embedded in this screen rather than shown as its own
    // screen; its edits come back through itemChanged.
    inputBox = new TextEditor(null, null, 40, 0);
    inputBox.setInputMode(inputBox.getInputMode());
    inputBox.embedded = true;
    inputBox.alert = alert;
    inputBox.setCallback(this);
  }

  /**
   * Opens a chat tab for the contact, or selects the tab it already has.
   */
  void openChat(Buddy contact) {

    // Refuses once there are more than 15 tabs: the contact list plus 15 chats makes 16, so a 16th
    // chat is turned away, and one fewer fits while the search panel is open.
    if (getItemCount() > 15) {
      showAlert("Xin lỗi, bạn cần phải đóng bớt cửa sổ chat", false);
      return;
    }

    // For a ContactItem, clears the focus in its parent panel; for origin 1 it swaps in the contact
    // list's own entry with the same key, so the window belongs to that shared instance.
    if (contact instanceof ContactItem) {

      ((ContainerPanel) contact.container).setFocusIndex( -1);

      if (((ContactItem) contact).origin == 1) {
        Buddy listContact = roster.findContactByJid(contact.jid.getBareJid());
        if (listContact != null)
          contact = listContact;
      }
    }

    // A contact owns at most one window: a new one is sized to this screen less 3 pixels of width
    // and appended as a tab named by the contact's display name. Either way its tab is selected.
    if (contact.window == null) {

      contact.openChatScreen( (width - 3), height, this);
      appendItem(contact.displayName, null, contact.window);
      if (contact instanceof ContactItem)
        roster.setChatting( (ContactItem) contact, true);
      selectItem(getItemCount() - 1);
    }
    else {

      selectItem(items.indexOf(contact.window));
    }
  }

  /**
   * Offers the key in priority order, the shown filter box, the open status overlay, then the base
   * list; the first that consumes it wins.
   */
  public boolean handleKey(int keyCode, int gameAction) {

    if (inputShown) {
      if (inputBox.handleKeyPressed(keyCode, gameAction))
        return true;
    }
    if (overlay.open) {
      if (overlay.handleKey(keyCode, gameAction))
        return true;
    }
    if (super.handleKey(keyCode, gameAction))
      return true;

    // typing on the contact list opens the input box
    if (getSelectedIndex() == 0 && inputBox.handleKeyPressed(keyCode, gameAction)
        && inputBox.getText().length() > 0) {
      // A key that puts text into the hidden box while the contact list is selected reveals the
      // box, so the first typed character both filters and shows it.
      setInputVisible(true);
      itemChanged(inputBox);
      return true;
    }
    return false;
  }

  /**
   * Same order as handleKey without the overlay; on the contact list tab the hidden box still gets
   * a release after the base list declines it.
   */
  public boolean pointerReleased(int x, int y) {

    if (inputShown) {
      if (inputBox.handlePointer(x, y))
        return true;
    }
    if (super.pointerReleased(x, y)) {
      return true;
    }
    if (getSelectedIndex() == 0) {
      if (inputBox.handlePointer(x, y))
        return true;
    }

    return false;
  }

  public boolean pointerDragged(int x, int y) {

    if (inputShown) {
      if (inputBox.handleDrag(x, y))
        return true;
    }
    return super.pointerDragged(x, y);
  }

  /**
   * The shown filter box has first claim on a command, then the focused entry of the contact list
   * or the search panel, and only then the base dispatcher.
   */
  public boolean handleCommand(CommandItem cmd) {
    if (inputShown) {
      if (inputBox.handleCommand(cmd))
        return true;
    }
    if (getSelectedIndex() == 0) {
      Item item = roster.getSelectedItem();
      if (item != null && item.handleCommand(cmd))
        return true;
    }
    else {
      if (getCurrentItem() == friendsPanel && friendsPanel.handleCommand(cmd))
        return true;
    }

    return super.handleCommand(cmd);
  }

  /**
   * Draws the list, then the status strip at the top, then the overlay over everything when open,
   * and the filter box last.
   */
  protected void paint(Graphics g) {
    super.paint(g);
    overlay.paintAt(g, top);

    if (overlay.open) {
      overlay.paintList(g, 0, 0);
    }
    if (inputShown) {
      inputBox.paintAt(left,
                             getHeight() - getCommandBar().getHeight() - inputBox.height,
                             left, left + width, g);
    }
  }

  /**
   * Routes each command by identity to one action; entry commands act on selectedItem, chat
   * commands on selectedContact's window.
   */
  public void onCommand(CommandItem cmd, View screen) {

    if (cmd == StatusPanel.changeStatusCommand) {
      overlay.setOpen(true);
    }
    else if (cmd == SmileyPicker.smileyCommand) {
      SmileyPicker.getInstance(selectedContact.window).setOpen(true);
    }
    else if (cmd == PopupPanel.selectCommand) {
      // Select and back softkeys serve whichever popup is up: the status overlay when open, else
      // the smiley picker of the current chat.
      if (overlay.open)
        overlay.applySelection();
      else
        SmileyPicker.getInstance(selectedContact.window).insertSmiley();
    }
    else if (cmd == PopupPanel.backCommand) {
      if (overlay.open)
        overlay.setOpen(false);
      else
        SmileyPicker.getInstance(selectedContact.window).setOpen(false);
    }
    else if (cmd == yahooMsnCommand) {
      ChatAccountScreen accountScreen = new ChatAccountScreen(this);
      MIMMidlet.show(accountScreen);
      accountScreen.selectItem(2);

    }
    else if (cmd == addFriendCommand) {
      MIMMidlet.show(new AddContactScreen(null, roster.getGroupNames(), this));

    }

    else if (cmd == MenuActions.EXIT || cmd == MenuActions.INTRO) {
      MenuActions.INSTANCE.onCommand(cmd, screen);
    }
    else if (cmd == yesCommand || cmd == noCommand) {
      // The question is recognised by searching the alert text for the fixed phrases passed to
      // showAlert elsewhere, so those phrases must stay identical in both places.
      AlertScreen alertScreen = (AlertScreen) screen;
      String question = alertScreen.getText();

      if (alertScreen.getText().indexOf("mời bạn tham gia nhóm chat") != -1) {

        if (cmd == yesCommand) {
          MIMMidlet.navigator.rejoinRoom();
        }
      }
      else if (alertScreen.getText().indexOf("Bạn có muốn xóa bỏ ng.bạn này?") !=
               -1) {

        if (cmd == yesCommand)
          MIMMidlet.navigator.removeContact( (ContactItem) this.selectedItem);
      }
      else if (alertScreen.getText().indexOf(
          " muốn kết bạn với bạn. Có đồng ý ko?") != -1) {
        // The friend-request answer is sent for both yes and no, while the group invite and delete
        // questions act only on yes.
        MIMMidlet.navigator.respondToSubscription(cmd == yesCommand);
      }

      // An answer that put up the next alert leaves it shown.
      if (!question.equals(alertScreen.getText()))
        return;
      // Clears the yes/no pair, then returns to returnScreen, or to the contact list when none was
      // saved.
      alert.removeCommand(noCommand);
      alert.removeCommand(yesCommand);
      if (returnScreen != null) {
        MIMMidlet.show(returnScreen);
      }
      else
        showMainScreen();
      returnScreen = null;
    }

    else if (cmd == okCommand) {

      // With no saved screen, or the connecting screen saved, OK leads to the login screen, so an
      // error during connection ends at login.
      alert.removeCommand(okCommand);

      if (returnScreen == null || returnScreen instanceof ConnectingScreen)
        MIMMidlet.show(LoginScreen.getInstance());
      else
        MIMMidlet.show(returnScreen);

      returnScreen = null;

    }
    else if (cmd == settingsCommand) {
      MIMMidlet.show(OptionsScreen.getInstance());
      OptionsScreen.getInstance().selectItem(0);
    }
    else if (cmd == createGroupCommand) {
      MIMMidlet.show(new CreateGroupForm(roster.getOnlineContacts(), this));
    }

    else if (cmd == hideOfflineCommand) {
      // Toggle: setOfflineMode(false) sets the label Hiện offline, so choosing the command with
      // that label passes true and shows offline contacts; the other label passes false.
      setOfflineMode(hideOfflineCommand.getLabel().equals("Hiện offline"));
    }
    else if (cmd == closeCommand) {
      // Close first dismisses the filter box; otherwise it runs menu command 8 (close) of the
      // current chat window.
      if (inputShown)
        setInputVisible(false);
      else
        selectedContact.window.onMenuCommand(8);

    }
    else if (cmd == ChatScreen.BUZZ_COMMAND) {

      selectedContact.window.sendBuzz();

    }
    else if (Buddy.CHAT_COMMAND == cmd) {
      openChat((Buddy) this.selectedItem);
    }

    else if (Buddy.ADD_FRIEND_COMMAND == cmd) {
      MIMMidlet.show(new AddContactScreen( (Buddy) this.selectedItem,
          roster.getGroupNames(), this));

    }
    else if (ContactItem.editInfoCommand == cmd) {
      MIMMidlet.show(new ContactEditForm( (ContactItem) selectedItem,
                                         roster.getGroupNames(), this));
    }
    else if (ContactItem.inviteCommand == cmd) {

      ContactItem contact = ( (ContactItem) this.selectedItem);
      // Invites are offered only for origin 0 accounts and only while a room of ours is open;
      // otherwise the command does nothing.
      if (contact.origin == 0) {
        if (MIMMidlet.navigator.hasRooms())
          MIMMidlet.show(new GroupInviteForm(this, contact,
                                             MIMMidlet.navigator.getRoomNames()));
      }
    }
    else if (ContactItem.kickCommand == cmd) {
      MIMMidlet.navigator.setRoomAffiliation( (ContactItem) this.selectedItem, 1);
    }
    else if (ContactItem.deleteCommand == cmd) {
      showAlert("Bạn có muốn xóa bỏ ng.bạn này?", true);
    }
    else if (GroupHeaderItem.editCommand == cmd) {
      GroupHeaderItem group = ( (GroupHeaderItem) this.selectedItem);
      MIMMidlet.show(new GroupEditForm(group, roster.getOnlineContacts(group.name),
                                       roster.getGroupNames(), this));
    }
    else if (cmd == friendsCommand) {
      // With the search panel open this just switches to its tab at index 1; otherwise users
      // without a friend profile go to the options tab and others open the friend list.
      if (friendsPanel != null) {
        selectItem(1);

      }
      else {
        OptionsScreen options = OptionsScreen.getInstance();

        if (AppSettings.noFriendProfile) {
          MIMMidlet.show(options);
          options.selectItem(2);
        }
        else
          options.makeFriendForm.activate();

      }
    }
    else if (cmd == customizeFriendCommand) {
      OptionsScreen options = OptionsScreen.getInstance();

      MIMMidlet.show(options);
      options.selectItem(2);
      options.reselectFriend();
    }

  }

  /**
   * Does nothing until the roster is set; keeps the contact list, the options screen
   * and the command label in step, then removes and re-adds the command so the bar shows the new
   * label.
   */
  public void setOfflineMode(boolean showOffline) {

    if (MIMMidlet.mainScreen.roster != null) {
      MIMMidlet.mainScreen.roster.refreshVisibility(showOffline);

      OptionsScreen.getInstance().setShowOffline(showOffline);

      hideOfflineCommand.setLabel(showOffline ? "Ẩn offline" : "Hiện offline");
      this.removeCommand(hideOfflineCommand, manageCommand);
      this.ensureCommand(hideOfflineCommand, manageCommand);
    }
  }

  /**
   * Closes chat tabs at the end of the tab list, walking back from the last tab until one is not a
   * chat window; event 3 calls it while reconnecting.
   */
  private void closeTrailingChats() {

    // close chats
    for (int i = getItemCount() - 1; items.get(i) instanceof ChatScreen;
         i--) {
      ( (ChatScreen) items.get(i)).contact.detachChat();
      removeItem(i);
    }
  }

  /**
   * Reuses the single alert, so one question is pending at a time; canCancel picks the yes/no pair
   * over a lone OK, and the other set is removed first so they never mix.
   */
  void showAlert(String message, boolean canCancel) {

    alert.setText(message);

    // Remembers the screen in front before the first alert; later alerts keep that value until an
    // answer resets it.
    if (returnScreen == null)
      returnScreen = MIMMidlet.canvas.getCurrentScreen();

    if (canCancel) {
      alert.removeCommand(okCommand);
      alert.addCommand(yesCommand);
      alert.addCommand(noCommand);
    }
    else {

      alert.removeCommand(yesCommand);
      alert.removeCommand(noCommand);
      alert.addCommand(okCommand);
    }
    MIMMidlet.show(alert);
  }

  /**
   * Accepts only the first roster and ignores later calls, so the contact list tab is bound once;
   * item 0 is reset and refilled, then the offline toggle is added with a label chosen by
   * AppSettings.showOffline.
   */
  public void setRoster(ContactStore roster) {

    if (this.roster != null)
      return;
    this.roster = roster;
    resetItem(0);
    setItem(0, this.roster);

    hideOfflineCommand.setLabel(AppSettings.showOffline ? "Ẩn offline" :
                                "Hiện offline");
    this.ensureCommand(hideOfflineCommand, manageCommand);
  }

  /**
   * Codes -1 and 10 report errors with an OK alert, 0 completes login, 3 and 4 update the
   * connecting screen, 6 is an incoming message, 9 a connection failure, 11 and 12 yes/no
   * questions, and codes from 101 up drive tab and screen changes.
   */
  public void onEvent(int type, Object obj) {

    switch (type) {

      case -1:

        // Falls back to a default network-error text when obj is null.
        showAlert(obj != null ? (String) obj : "Lỗi mạng internet",
                  false);
        ConnectingScreen.instance = null;
        break;

      case 0: {
        // obj may be absent, in which case the roster already set is kept.
        if (obj != null && obj instanceof ContactStore) {

          setRoster( (ContactStore) obj);
        }

        View current = MIMMidlet.canvas.getCurrentScreen();
        // Screens change only when nothing or the connecting screen is in front; with makeFriends
        // the user goes to options or the friend list as friendsCommand does, else to the contact
        // list.
        if (current == null || current instanceof ConnectingScreen) {
          if (AppSettings.makeFriends) {

            OptionsScreen options = OptionsScreen.getInstance();

            if (AppSettings.noFriendProfile) {
              MIMMidlet.show(options);
              options.selectItem(2);
            }
            else
              options.makeFriendForm.activate();

          }
          else
            showMainScreen();

        }

        ConnectingScreen.instance = null;
        break;
      }

      case 3:

        ConnectingScreen.getInstance().setCaption("Đang kết nối");
        closeTrailingChats();
        break;

      case 4:
        ConnectingScreen.getInstance().setCaption( (String) obj);
        break;

      case 6:

        // The ticker is set only when the current tab is not a chat or is another contact's chat;
        // a 45-character message shows as its first 30 characters plus an ellipsis.
        if (obj instanceof Buddy) {
          // Restarts the 10000 ms window after which tick hides the ticker.
          lastMessageTime = System.currentTimeMillis();

          Buddy contact = (Buddy) obj;
          String message = contact.getLastMessageText();
          String senderName = contact.displayName;
          if (!UiUtil.isBlank(senderName)) {

            if (!(items.get(getSelectedIndex()) instanceof ChatScreen) ||
                selectedContact != null &&
                !senderName.equals(selectedContact.displayName)) {
              if (message.length() > 30)
                message = message.substring(0, 30) + "...";

              notice.setText("Tin mới từ " + senderName + ": " +
                             message);
              setTicker(notice);
            }
            // Kept even when no ticker was shown, so event 104 can still open this chat.
            lastSender = contact;
          }

          if (AppSettings.soundEnabled) {
            Policy.ADMIN.accepts(MIMMidlet.canvas);

            try {
              // Plays note 20 for 500 ms at volume 100; any exception is ignored so a tone failure
              // never interrupts message handling.
              Manager.playTone(20, 500, 100);
            }
            catch (Exception e) {}

          }

          if (AppSettings.vibrateEnabled)
            MIMMidlet.canvas.vibrate(200);
        }
        break;

      case 9: {

        View current = MIMMidlet.canvas.getCurrentScreen();
        // With the connecting screen or nothing in front and only the contact list tab present,
        // the failure sends the user toward login; otherwise the contact list is shown with an
        // error alert.
        if ( (current == null || current instanceof ConnectingScreen) &&
            getItemCount() == 1) {
          InfoAlert.show("Không thể kết nối vào Internet hoặc mạng quá chậm. Hãy thử lại, hoặc liên hệ với nhà cung cấp dịch vụ của bạn để được hướng dẫn cài đặt Internet. Chú ý: Có thể kết nối mặc định được thiết đặt sai.",
                         LoginScreen.getInstance());
        }
        else {
          showMainScreen();
          showAlert("Có lỗi, ứng dụng tạm thời không thể kết nối tới máy chủ.",
                    false);
        }

        break;
      }

      case 10:
        showAlert(obj != null ? (String) obj :
                  "Lỗi đăng nhập(hãy k.tra lại mật khẩu/tài khoản)", false);

        ConnectingScreen.instance = null;
        break;

      case 11:

        // The text ends with the phrase handleCommand searches for to send the friend-request
        // answer.
        showAlert(( (ContactItem) obj).displayName +
                  " muốn kết bạn với bạn. Có đồng ý ko?", true);
        break;

      case 12:

        showAlert( (String) obj, true);
        break;

      case 101:
        selectItem(0);
        break;

      case 102:

        if (obj != null) {

          ContactItem contact = null;

          if (obj instanceof ContactItem) {
            contact = (ContactItem) obj;
            // Only accounts in the Người lạ group open the add screen; other accounts get an alert
            // instead, and a non-ContactItem obj opens nothing.
            if (!contact.groupName.equals("Người lạ")) {
              showAlert(contact.displayName + "đã có sẵn trong ds bạn!", false);
              break;
            }
          }
          if (contact != null)
            MIMMidlet.show(new AddContactScreen(contact,
                roster.getGroupNames(), this));
        }

        break;

      case 104:
        // Skipped when that sender's chat is already the current one.
        if (lastSender != null && lastSender != selectedContact) {
          openChat(lastSender);
        }
        break;

      case 105:

        closeChat( (Buddy) obj);
        break;

      case 120:
        showMainScreen();
        break;

      case 121:
        showMainScreen();
        showAlert((String) obj, false);
        break;

      case 122:
        showMainScreen();
        openChat( (ContactItem) obj);
        break;

      case 123:
        // Lets other screens choose where the next alert answer returns.
        returnScreen = (View) obj;
        break;

      default:
        break;
    }
  }

  /**
   * Ignores contacts without a window; origin 2 accounts also leave their room, then the tab is
   * removed, the contact detached, selectedContact cleared when its jid matches, and the
   * list refreshed.
   */
  private void closeChat(Buddy contact) {

    // check if valid contact
    if (contact.window == null) {

      return;
    }

    if (contact instanceof ContactItem) {
      if ( ( (ContactItem) contact).origin == 2)
        MIMMidlet.navigator.leaveRoom(contact.displayName);

      roster.setChatting( (ContactItem) contact, false);
    }
    removeItem(items.indexOf(contact.window));
    contact.detachChat();

    if (selectedContact != null &&
        selectedContact.jid.getFullJid().equals(contact.jid.getFullJid()))
      selectedContact = null;
    roster.updateSelection();
  }

  /**
   * Keeps the command bar in step with the tab: commands of the tab being left are removed first,
   * then those of the new tab added.
   */
  public void notifySelectionChanged(int oldSelection, int newSelection) {
    super.notifySelectionChanged(oldSelection, newSelection);

    if (oldSelection == newSelection)
      return;

    // Both tabs are cast to ContainerPanel, so every tab, the contact list included, must be one.
    ContainerPanel oldTab = (ContainerPanel) items.get(oldSelection);
    ContainerPanel newTab = (ContainerPanel) items.get(newSelection);

    // first clear old menus, if necessary.
    if (oldSelection == 0) {

      dropMenuCommand(GroupHeaderItem.editCommand,
        manageCommand);
      dropMenuCommand(ContactItem.editInfoCommand,
        manageCommand);
      dropMenuCommand(ContactItem.inviteCommand, executeCommand);
      dropMenuCommand(ContactItem.kickCommand, executeCommand);
      dropMenuCommand(ContactItem.deleteCommand, manageCommand);

      removeCommand(hideOfflineCommand,
        manageCommand);
    }
    else if (oldTab instanceof FriendPanel) {

      addMenuCommand(friendsCommand, executeCommand);
      // Leaving the search panel turns the customize command back into a menu entry, since
      // setSelectedItem may have made it a back command there.
      customizeFriendCommand = makeItemCommand(customizeFriendCommand, ttChatCommand);
      dropMenuCommand(Buddy.ADD_FRIEND_COMMAND, manageCommand);

    }
    else if (oldTab instanceof ChatScreen && !(newTab instanceof ChatScreen)) {
      dropCommand(SmileyPicker.smileyCommand);
      dropCommand(closeCommand);
      dropCommand(ChatScreen.BUZZ_COMMAND);
      oldTab.setFocusIndex( -1);
    }
    // Back on the contact list no chat is current; with no open chats a placeholder group is
    // passed to setSelectedItem so the entry commands match a group.
    if (newSelection == 0) {

      ensureCommand(hideOfflineCommand,
        manageCommand);

      selectedContact = null;

      if (roster.getCount() == 0) {
        this.setSelectedItem(new GroupHeaderItem("Đang chat", null));
      }

    }
    else {

      // Any other tab hides the filter box.
      setInputVisible(false);

      if (newTab instanceof ChatScreen) {
        ChatScreen window = (ChatScreen) newTab;

        selectedContact = window.contact;

        if (selectedContact != null) {
          // Opening the chat of the ticker's sender clears the ticker.
          if (selectedContact == lastSender) {
            setTicker(null); // clears last message ticker
            lastSender = null;
          }

          // focus the input field of the chat window
          int index = window.items.indexOf(window.inputField);
          window.setFocusIndex(index);
        }

        // Chat commands are added only on entry from a non-chat tab, so moving between chats does
        // not add them twice.
        if (! (oldTab instanceof ChatScreen)) {
          addCommand(SmileyPicker.smileyCommand);
          addCommand(closeCommand);
          addCommand(ChatScreen.BUZZ_COMMAND);
          dropCommand(Buddy.CHAT_COMMAND);
          dropMenuCommand(Buddy.ADD_FRIEND_COMMAND,
                           manageCommand);
        }
      }
      else
        dropMenuCommand(friendsCommand, executeCommand);

    }

  }

  /**
   * Swallows IllegalStateException so a failed drop, which the selection code may try for entries
   * already gone, does not reach the caller.
   */
  public void dropMenuCommand(CommandItem cmd, CommandItem parentCmd) {
    try {
      super.dropMenuCommand(cmd, parentCmd);
    }
    catch (IllegalStateException e) {}
  }

  /**
   * Sorts an entry into a category for setSelectedItem: -1 none, 0 fixed-name or built-in groups,
   * 1 other groups, 2 the search panel root, 3 rooms or the user's own id, 4 Người lạ accounts, 5
   * origin 1, 6 or 7 other accounts, 8 any other item. Example: an origin 0 account in a normal
   * group with flags 0 is 6 while connected and 7 otherwise.
   */
  private byte chatCategory(Item item) {
    if (item == null)
      return -1;

    if (item instanceof GroupHeaderItem) {
      if (friendsPanel != null && friendsPanel.friendsGroup == item)
        return 2;

      GroupHeaderItem group = (GroupHeaderItem) item;
      if (group.name.equals("Đang chat") || group.name.equals("Tổng hợp") ||
          group.name.equals("Chat nhóm") || group.groupChatMember)
        return 0;
      else
        return 1;
    }
    else if (item instanceof ContactItem) {
      ContactItem contact = (ContactItem) item;
      if (contact.origin == 2 ||
          contact.getJid().startsWith(AppSettings.account.getUserId())) {
        return 3;
      }
      else if (contact.groupName.equals("Người lạ"))
        return 4;

      else if (contact.origin == 1)
        return 5;
      else {
        if (MIMMidlet.navigator.hasRooms() && contact.presence == 0) {
          return 6;
        }
        else
          return 7;
      }
    }
    else
      return 8;

  }

  /**
   * Compares old and new categories: chat is offered from 3 up, edit for 4 and 8, group edit for
   * 1, delete and profile for 5 to 7, role for 5, invite for 6. Example: moving from a user group
   * (1) to an invitable account (6) adds chat, drops group edit and role, and adds delete, profile
   * and invite.
   */
  public void setSelectedItem(Item item) {
    byte oldCategory = chatCategory(selectedItem);
    byte newCategory = chatCategory(item);

    // Same category means the bar already fits, so only the reference moves and the back/item
    // conversion below is skipped.
    if (oldCategory == newCategory) {
      selectedItem = item;
      return;
    }

    if (oldCategory < 3 && newCategory >= 3)
      addCommand(Buddy.CHAT_COMMAND);
    else if (oldCategory >= 3 && newCategory < 3)
      dropCommand(Buddy.CHAT_COMMAND);

    // On the contact list a group selection makes the offline toggle a back command and an entry
    // puts it back under manage; the search panel does the same with the customize command.
    if (getSelectedIndex() == 0) {
      if (item instanceof GroupHeaderItem) {
        hideOfflineCommand = makeBackCommand(hideOfflineCommand, manageCommand);
      }
      else {
        hideOfflineCommand = makeItemCommand(hideOfflineCommand, manageCommand);
      }
    }
    else if (getCurrentItem() == friendsPanel) {
      if (item instanceof GroupHeaderItem)
        customizeFriendCommand = makeBackCommand(customizeFriendCommand, ttChatCommand);
      else
        customizeFriendCommand = makeItemCommand(customizeFriendCommand, ttChatCommand);
    }

    if ( (newCategory == 4 || newCategory == 8) &&
        (oldCategory != 4 && oldCategory != 8))
      addMenuCommand(Buddy.ADD_FRIEND_COMMAND,
        manageCommand);

    else if ( (oldCategory == 4 || oldCategory == 8) &&
             (newCategory != 4 && newCategory != 8))

      dropMenuCommand(Buddy.ADD_FRIEND_COMMAND,
        manageCommand);

    if (newCategory == 1)
      addMenuCommand(GroupHeaderItem.editCommand,
        manageCommand);

    else
      dropMenuCommand(GroupHeaderItem.editCommand,
        manageCommand);

    if (newCategory >= 5 && newCategory <= 7) {

      if (oldCategory < 5 || oldCategory > 7) {
        addMenuCommand(ContactItem.deleteCommand,
          manageCommand);
        addMenuCommand(ContactItem.editInfoCommand,
          manageCommand);
      }
    }
    else if (oldCategory >= 5 && oldCategory <= 7) {

      if (newCategory < 5 || newCategory > 7) {
        dropMenuCommand(ContactItem.deleteCommand,
          manageCommand);
        dropMenuCommand(ContactItem.editInfoCommand,
          manageCommand);
      }
    }
    if (newCategory == 5)
      addMenuCommand(ContactItem.kickCommand, executeCommand);
    else
      dropMenuCommand(ContactItem.kickCommand, executeCommand);

    if (newCategory == 6) {

      addMenuCommand(ContactItem.inviteCommand, executeCommand);
    }
    else {
      dropMenuCommand(ContactItem.inviteCommand, executeCommand);
    }

    selectedItem = item;
  }

  /**
   * Hides the ticker 10000 ms after the last message, then advances the filter box and ticker
   * before the base tick.
   */
  public boolean tick() {

    if (System.currentTimeMillis() - lastMessageTime > 10000)
      setTicker(null); // hide ticker

    if (inputShown)
      inputBox.advance();

    if (this.isTickerActive()) {
      refreshTicker();
    }

    return super.tick();
  }

  /**
   * On the contact list a character that leaves no match is removed again, so typing x after ab
   * with nothing matching abx leaves ab; otherwise the list is filtered and the bar shows send for
   * text or close for an empty box.
   */
  public void itemChanged(Item item) {

    if (item == inputBox && getSelectedIndex() == 0) {

      String text = inputBox.getText();

      if (text.length() > 0 && !roster.hasContactWith(text)) {
        inputBox.setText(text.substring(0, text.length() - 1));
      }
      else {
        if (text.length() == 0) {

          this.addCommand(closeCommand);

          this.dropCommand(TextEditor.sendCommand);
        }
        else {
          this.addCommand(TextEditor.sendCommand);
          this.dropCommand(closeCommand);
        }

        roster.applyFilter(text);
        roster.selectFirstEntry(roster);
      }
    }
  }

  /**
   * Brings this screen forward on the contact list tab and refreshes the list.
   */
  private void showMainScreen() {
    MIMMidlet.show(this);
    selectItem(0);
    roster.updateSelection();
  }

  /**
   * Adds cmd only if the bar lacks it; type 3 commands go on the bar directly, others under
   * parentCmd.
   */
  private void ensureCommand(CommandItem cmd, CommandItem parentCmd) {

    if (this.getCommandBar().hasCommand(cmd))
      return;

    if (cmd.getCommandType() == 3)
      addCommand(cmd);
    else
      addMenuCommand(cmd,
            parentCmd);

  }

  private void removeCommand(CommandItem cmd, CommandItem parentCmd) {

    if (cmd.getCommandType() == 3)
      dropCommand(cmd);
    else
      dropMenuCommand(cmd,
            parentCmd);
  }

  /**
   * Returns a type 3 copy placed on the bar, replacing a command of another type, removed from its
   * menu, with a new one of the same label and priority; callers must store the result.
   */
  private CommandItem makeBackCommand(CommandItem cmd, CommandItem parentCmd) {

    CommandItem result = cmd;

    if (cmd.getCommandType() != 3) {

      this.dropMenuCommand(cmd,
              parentCmd);
      result = new CommandItem(cmd.getLabel(), 3, cmd.getPriority());
    }

    addCommand(result);
    return result;
  }

  /**
   * Inverse of makeBackCommand: a type 3 command is removed from the bar and a type 8 copy put
   * under parentCmd; other commands are returned unchanged.
   */
  private CommandItem makeItemCommand(CommandItem cmd, CommandItem parentCmd) {

    CommandItem result = cmd;
    if (cmd.getCommandType() == 3) {
      dropCommand(cmd);
      result = new CommandItem(cmd.getLabel(), 8, cmd.getPriority());
      addMenuCommand(result, parentCmd);
    }

    return result;
  }

  /**
   * Does nothing before a roster exists; showing shows offline contacts on first show and swaps
   * the offline toggle for close, hiding clears any filter, refreshes the list, removes close and
   * send, and restores the toggle on the contact list tab.
   */
  private void setInputVisible(boolean visible) {

    if (roster == null)
      return;

    if (visible) {

      if (!inputShown) {
        setOfflineMode(true);
      }
      inputShown = true;
      this.removeCommand(hideOfflineCommand, manageCommand);
      addCommand(closeCommand);
    }
    else {

      if (inputShown) {

        if (!inputBox.getText().equals("")) {
          inputBox.setText("");
          roster.applyFilter("");
        }
        roster.updateSelection();
        inputShown = false;
        this.dropCommand(closeCommand);
        this.dropCommand(TextEditor.sendCommand);

      }
      if (getSelectedIndex() == 0) {

        this.ensureCommand(hideOfflineCommand, manageCommand);
      }
    }
  }

  /**
   * Opening creates the panel once at index 1 and runs its task after 500 ms, then every 420000 ms
   * (7 minutes); closing cancels the task and its timer and removes the tab, and needs the panel to
   * be open. Returns the panel, or null after closing.
   */
  public FriendPanel toggleFriends(boolean open) {
    if (open) {
      if (friendsPanel == null) {
        friendsPanel = new FriendPanel();
        insertItem(1, "Kết bạn", null, friendsPanel);
        friendsTimer = new Timer();
        friendsTimer.scheduleAtFixedRate(friendsPanel.pingTask, 500, 420000);
      }

      selectItem(1);
      MIMMidlet.show(MIMMidlet.mainScreen);
      friendsPanel.setExpanded(false);
    }
    else {
      friendsPanel.pingTask.cancel();
      friendsTimer.cancel();
      deleteItem(1);
      friendsPanel = null;
    }
    return friendsPanel;
  }

  /**
   * Casts the selected tab, so every tab must be a ContainerPanel.
   */
  public ContainerPanel getCurrentItem() {
    return (ContainerPanel) items.get(getSelectedIndex());
  }
}
