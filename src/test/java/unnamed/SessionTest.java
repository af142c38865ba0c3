/*
 * Start and log in, through the login screen, Navigator and Connection against ejabberd.
 */
package unnamed;

import org.junit.Test;

import mim.MIMMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each test starts the app through Harness and drives LoginScreen by its command label. A fresh
 * user's login must land on OptionsScreen, with the account's user id set and Navigator's
 * connection check passing. A wrong password and an emptied password field must each raise their
 * own alert instead.
 */
public class SessionTest {

    @Test
    public void startShowsLoginAndLoginReachesTheFriendSearchTab() throws Exception {
        Harness.start();
        String user = Harness.newUser("login");
        Harness.login(user);
        // A successful login does not stay on LoginScreen; the screen shown afterwards is expected
        // to be OptionsScreen.
        assertTrue(Harness.screen() instanceof OptionsScreen);
        assertEquals(user, AppSettings.account.getUserId());
        assertTrue(MIMMidlet.navigator.checkConnection());
    }

    @Test
    public void wrongPasswordShowsTheLoginError() throws Exception {
        Harness.start();
        String user = Harness.newUser("wrongpw");
        Harness.ui(() -> MIMMidlet.show(LoginScreen.getInstance()));
        Harness.ui(() -> {
            LoginScreen.getInstance().setUsername(user);
            LoginScreen.getInstance().setPassword("not-the-password");
        });
        Harness.run("Đăng nhập");
        Harness.waitForAlert("Lỗi đăng nhập");
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        Harness.start();
        Harness.ui(() -> MIMMidlet.show(LoginScreen.getInstance()));
        // Only the password is emptied; the empty-field alert is expected without the username
        // being set here.
        Harness.ui(() -> LoginScreen.getInstance().setPassword(""));
        Harness.run("Đăng nhập");
        Harness.waitForAlert("Có lỗi, bạn nhập thiếu dữ liệu!");
    }
}
