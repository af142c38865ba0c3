/*
 * The login screen, shown at start, after a failed login and when registration ends. It holds the
 * user id and password editors, prefilled from the stored settings, and offers the log-in and
 * register commands, which MenuActions handles: log-in checks isIncomplete, stores the credentials
 * and starts the session, and register opens RegisterForm. The screen is a lazily created
 * singleton.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public class LoginScreen extends BaseForm {

    private static LoginScreen instance;

    /** Starts the session with the typed credentials. */
    public final CommandItem loginCommand = new CommandItem("Đăng nhập", CommandItem.OK, 0);

    /** Opens the account registration form. */
    public final CommandItem openRegisterCommand = new CommandItem("Đăng ký", CommandItem.ITEM, 1);

    TextEditor userField;
    TextEditor passwordField;

    private LoginScreen() {
        super("Đăng nhập", StyleRegistry.logoForm);
        userField = new TextEditor("", AppSettings.account.getUserId(), 40, TextField.ANY);
        passwordField = new TextEditor("", AppSettings.account.getRawPassword(), 40, TextField.PASSWORD);
        addLabel("Chatnet ID:", StyleRegistry.registerLabel);
        addItem(userField, StyleRegistry.registerTextInput);
        addLabel("Password:", StyleRegistry.registerLabel);
        addItem(passwordField, StyleRegistry.registerTextInput);
        addCommand(loginCommand);
        addCommand(openRegisterCommand);
        addCommand(MenuActions.INTRO);
        addCommand(MenuActions.EXIT);
        setCommandListener(MenuActions.INSTANCE);
    }

    public static LoginScreen getInstance() {
        if (instance == null) instance = new LoginScreen();
        return instance;
    }

    /**
     * True when the user id or the password is empty.
     */
    public boolean isIncomplete() {
        return userField.getText().length() == 0 || passwordField.getText().length() == 0;
    }

    public void setUsername(String userId) {
        userField.setText(userId);
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }
}
