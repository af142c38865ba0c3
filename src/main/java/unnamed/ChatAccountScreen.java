/*
 * Builds a paged account screen with one page per entry in serviceNames, each holding a logo, an
 * ID editor and a password editor. The user can log in, register or remove an account for the
 * selected page. Stored credentials fill the pages in advance. When the third service has no
 * stored username, an IQ query is sent and RegisteredAccountListener fills that page when the
 * reply arrives. Commands arrive in onCommand, and AccountRegistrar reports its outcome through
 * onEvent, which first sends event 123 to the outer listener and clears the shared
 * ConnectingScreen instance before acting on the code.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import mim.MIMMidlet;

public class ChatAccountScreen extends TabbedForm implements ActionListener,
        Navigable, ChatListener {
    /**
     * Page titles; their count must match the three-element editor arrays, because the
     * constructor, selectedIndex and AppSettings.serverHosts all use the same page position.
     */
    private final static String[] serviceNames = { "Homechat", "MSN", "Yahoo" };

    /**
     * One ID editor per page, indexed like serviceNames.
     */
    private TextEditor[] idFields = new TextEditor[3];

    /**
     * One password editor per page, indexed like serviceNames.
     */
    private TextEditor[] passwordFields = new TextEditor[3];

    private final CommandItem loginButton = new CommandItem("Đăng nhập",
            CommandItem.OK, 0);

    private final CommandItem removeButton = new CommandItem("Gỡ bỏ t.khoản",
            CommandItem.ITEM, 1);

    /**
     * This class never assigns it; the close command and event 200 both check it for null before
     * closing and clearing it.
     */
    private Connection connection;

    /**
     * Replaced by a new registrar on every login or remove command for pages 1 and 2, and
     * disconnected and cleared when onEvent handles codes 51, 52, 55 or 200.
     */
    private AccountRegistrar registerTask;

    private ChatListener listener;

    public ChatAccountScreen(ChatListener listener) {
        super(null, serviceNames, null, StyleRegistry.defaultStyle);
        this.listener = listener;

        final Image logo = UiUtil.getImage("/logo1.png");
        final ImageItem logoItem = new ImageItem(null, logo,
                Item.LAYOUT_CENTER, null);

        // Each page i receives, in insertion order, the logo, the ID label, the ID editor, the
        // password label and the password editor; the same logo item is shared by all pages.
        for (int i = 0; i < 3; ++i) {
            idFields[i] = new TextEditor(null, null, 80, TextField.ANY);
            passwordFields[i] = new TextEditor(null, null, 80,
                    TextField.PASSWORD);

            insertStyled(i, logoItem, StyleRegistry.logoOne);
            insertStyled(i, new TextItem(null, serviceNames[i] + " ID"),
                    StyleRegistry.registerLabel);
            insertStyled(i, idFields[i], StyleRegistry.registerTextInput);

            insertStyled(i, new TextItem(null, "Password"),
                    StyleRegistry.registerLabel);
            insertStyled(i, passwordFields[i], StyleRegistry.registerTextInput);
        }

        idFields[0].setText(AppSettings.account.getUserId());
        passwordFields[0].setText(AppSettings.account.getRawPassword());

        idFields[1].setText(AppSettings.account.msnId);
        passwordFields[1].setText(AppSettings.account.msnPassword);

        // An empty stored username triggers a server query. The handler is registered under the
        // request id before sending, so the reply can be routed to it.
        if ("".equals(AppSettings.account.yahooId)) {

            // ask the server for an already registered account
            IqRouter.handlers.put("getExtRegisteredAcc",
                    new RegisteredAccountListener(this));

            MIMMidlet.navigator.getConnection().send(
                    "<iq type='get' from='"
                            + AppSettings.account.getAccountUrl() + "' to='"
                            + "yahoo.chat.example"
                            + "' id='getExtRegisteredAcc'>"
                            + "<query xmlns='jabber:iq:register'/>" + "</iq>");

        } else {
            idFields[2].setText(AppSettings.account.yahooId);
            passwordFields[2].setText(AppSettings.account.yahooPassword);
        }

        // The screen is its own Navigable, so page changes come back through move and canMove.
        setNavigable(this);

        addCommand(MainChatScreen.closeCommand);
        addCommand(loginButton);

        setCommandListener(this);

    }

    /**
     * True only when both editors of the selected page hold non-empty text; text made of spaces
     * still counts as input.
     */
    private boolean canRegister() {
        return (!idFields[selectedIndex].getText().equals("")) && (!passwordFields[selectedIndex].getText().equals(""));
    }

    public void onCommand(CommandItem command, View screen) {
        if (command == loginButton) {
            // Missing input sends 123 and then 121 with an error text, and returns before any
            // connecting screen is shown.
            if (!canRegister()) {
                listener.onEvent(123, this);
                listener.onEvent(121,
                        "Có lỗi, bạn nhập thiếu dữ liệu!");
                return;
            }

            final ConnectingScreen connecting = ConnectingScreen.getInstance();
            AlertScreen.showOn(DisplayCanvas.getInstance(), connecting, this);
            connecting.setCaption("Đăng ký...");

            // Page 0 does not use a registrar: its credentials are saved and the whole session is
            // disconnected and started again.
            if (selectedIndex == 0) {
                connecting.setCaption("Đang truy cập");

                AppSettings.account.setUserId(idFields[0].getText());
                AppSettings.account.setRawPassword(passwordFields[0].getText());

                listener.onEvent(123, this);

                MIMMidlet.navigator.disconnect();
                MIMMidlet.navigator.startSession();

            } else {
                // Credentials are saved before the connection attempt, so they stay stored even if
                // registration later ends with code 52.
                if (selectedIndex == 1) {
                    AppSettings.account.setMsnAccount(
                            idFields[selectedIndex].getText(),
                            passwordFields[selectedIndex].getText());

                } else {
                    AppSettings.account.setYahooAccount(
                            idFields[selectedIndex].getText(),
                            passwordFields[selectedIndex].getText());
                }

                registerTask = new AccountRegistrar(
                        MIMMidlet.navigator.getConnection(), this);
                // The page index also selects the host in AppSettings.serverHosts, so that array
                // needs an entry for every page.
                registerTask.connect(idFields[selectedIndex].getText(),
                        passwordFields[selectedIndex].getText(),
                        AppSettings.serverHosts[selectedIndex]);
            }

        } else if (command == removeButton) {
            registerTask = new AccountRegistrar(
                    MIMMidlet.navigator.getConnection(), this);
            registerTask.unregister(idFields[0].getText(),
                    AppSettings.serverHosts[selectedIndex]);

        } else if (command == MainChatScreen.closeCommand) {
            // Errors while closing are swallowed so that event 120 is always sent.
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                    System.gc();
                } catch (Exception e) {
                }
            }

            listener.onEvent(120, null);
        }
    }

    /**
     * Every call sends 123 and drops the ConnectingScreen instance first, whatever the code;
     * unknown codes do nothing else.
     */
    public void onEvent(int eventCode, Object object) {
        listener.onEvent(123, listener);
        ConnectingScreen.instance = null;

        switch (eventCode) {
        // Code 51 releases the registrar, requests the roster and sends a success text naming the
        // service; any index other than 1 is named as the third service.
        case 51: {
            registerTask.disconnect();
            registerTask = null;

            // Hien thi danh sach xa hoi
            MIMMidlet.navigator.requestRoster();

            listener.onEvent(
                    121,
                    "Bạn đã đăng ký sử dụng thành công dịch vụ"
                            + (selectedIndex == 1 ? " MSN. " : " Yahoo. "));

            break;
        }

        case 52: {
            registerTask.disconnect();
            registerTask = null;

            listener.onEvent(
                    121,
                    "Lỗi không thể đăng ký dịch vụ, "
                            + "mời bạn thử lại sau!");
            break;
        }

        case 55: {
            registerTask.disconnect();
            registerTask = null;

            // Only page 1 clears its own credentials; every other page, page 0 included, clears
            // the third service's credentials.
            if (selectedIndex == 1) {
                AppSettings.account.setMsnAccount("", "");
            } else {
                AppSettings.account.setYahooAccount("", "");
            }

            listener.onEvent(121, "Dịch vụ đã được gỡ bỏ thành công!");
            break;
        }

        // Code 200 tears down both the connection and the registrar, each only if present, and then
        // shows this screen again.
        case 200: {
            if (connection != null) {
                connection.setListener(null);
                connection.close();
                connection = null;
            }

            if (registerTask != null) {
                registerTask.disconnect();
                registerTask = null;
            }

            MIMMidlet.show(this);
            break;
        }

        default:
            break;
        }
    }

    public void move(int from, int to) {
        // Page 0 and pages with an empty ID never offer the remove command. Focus always moves to
        // the new page's ID editor.
        if (to == 0 || idFields[to].getText().length() == 0) {
            removeCommand(removeButton);
        } else {
            if (idFields[to].getText() != "") {
                addCommand(removeButton);
            }
        }
        focusChild(idFields[to]);
    }

    public boolean canMove(int from, int to) {
        // Page changes are never vetoed.
        return true;
    }

    /**
     * Package-level accessors that let RegisteredAccountListener reach the private editors and the
     * remove command.
     */
    static TextEditor[] getIdFields(ChatAccountScreen screen) {
        return screen.idFields;
    }

    static TextEditor[] getPasswordFields(ChatAccountScreen screen) {
        return screen.passwordFields;
    }

    static CommandItem getRemoveButton(ChatAccountScreen screen) {
        return screen.removeButton;
    }
}
