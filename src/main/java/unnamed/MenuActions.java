/*
 * Handles every menu command in one listener. Commands are matched by reference against shared
 * CommandItem constants, with the general ones checked first so they act on any screen. The
 * remaining commands are handled by the type of the current screen: the update prompt, the login
 * and registration screen, and the about screen.
 */
package unnamed;

import mim.MIMMidlet;

public class MenuActions implements ActionListener
{
    public static final CommandItem INTRO = new CommandItem("Giới thiệu", 8, 999);
    public static final CommandItem EXIT = new CommandItem("Thoát", 7, 1000);
    public static final CommandItem UPDATE = new CommandItem("Cập nhật", 4, 0);
    public static final CommandItem CHECK_UPDATE = new CommandItem("K.tra cập nhật", 4, 0);
    public static final CommandItem DECLINE = new CommandItem("Không", 3, 1);
    public static final CommandItem DECLINE_FOREVER = new CommandItem("Không, k hỏi nữa", 3, 2);
    public static final MenuActions INSTANCE = new MenuActions();

    public void onCommand(CommandItem cmd, View screen)
    {
        if (cmd == EXIT) MIMMidlet.quit();
        else if (cmd == INTRO)
        {
            AboutScreen about = new AboutScreen(screen);
            DisplayCanvas.getInstance().setCurrentScreen(about);

        }
        else if (cmd == UPDATE)
        {
            UpdateChecker.openDownloadPage();
        }
        else if ((screen instanceof AlertScreen))
        {
            AlertScreen alert = (AlertScreen) screen;
            if (cmd == DECLINE)
            {
                // Declining once just returns to the screen saved in the alert.
                MIMMidlet.show(alert.nextDisplayable);
            }
            else if (cmd == DECLINE_FOREVER)
            {
                // Only the in-memory flag changes here; it is kept across runs only when the
                // settings are saved.
                AppSettings.askUpdate = false;
                InfoAlert.show("Để kiểm tra phiên bản mới, sau này bạn có thể vào menu 'Giới thiệu'", alert.nextDisplayable);
            }
        }
        else if ((screen instanceof LoginScreen))
        {
            LoginScreen loginScreen = (LoginScreen) screen;
            if (cmd == loginScreen.openRegisterCommand)
            {
                MIMMidlet.show(new RegisterForm());
            }
            else if (cmd == loginScreen.loginCommand)
            {
                // An incomplete form shows an error over the login screen and returns before any
                // setting changes.
                if (loginScreen.isIncomplete())
                {
                    InfoAlert.show("Có lỗi, bạn nhập thiếu dữ liệu!", loginScreen);
                    return;
                }

                ConnectingScreen connectingScreen = ConnectingScreen.getInstance();

                connectingScreen.setCaption("Đăng ký...");
                AlertScreen.showOn(DisplayCanvas.getInstance(), connectingScreen, loginScreen);
                connectingScreen.setCaption("Đang truy cập");

                AppSettings.account.setUserId(loginScreen.userField.getText());
                AppSettings.account.setRawPassword(loginScreen.passwordField.getText());

                // The old connection is dropped before a new session starts, after the values
                // above are stored.
                MIMMidlet.navigator.disconnect();
                MIMMidlet.navigator.startSession();
            }
        }
        else if ((screen instanceof AboutScreen))
        {
            AboutScreen about = (AboutScreen) screen;
            // Close returns to the screen the about screen was opened from; an update check runs on a
            // new thread, so onCommand returns without waiting for it.
            if (cmd == MainChatScreen.closeCommand) DisplayCanvas.getInstance().setCurrentScreen(about.previous);
            else if (cmd == CHECK_UPDATE) new Thread(new UpdateChecker(new AboutUpdateCallback(this, about))).start();
        }
    }
}
