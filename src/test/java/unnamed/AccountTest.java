/*
 * Register, update check, about, exit and resume, through the login screen, the
 * session screen, MenuActions and Navigator against ejabberd and the web-service stand-in.
 */
package unnamed;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import mim.MIMMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Drives account-level flows end to end against a live XMPP server: registration through the form
 * reached from the login screen, the update check both at start-up and from the about screen, the
 * MIDlet's shutdown path and Navigator's resume path. Each test starts or reuses the shared
 * Harness, acts on the UI through it, and polls with waitFor, because replies from the network
 * arrive on other threads. The update tests share a version file under Harness.RUN and static
 * AppSettings fields with every later test. Each therefore puts back what it changed in a finally
 * block.
 */
public class AccountTest {

    /**
     * Reaches the registration form the way a user does, from the login screen. The assertion
     * fails the test when the command opened something else, so the cast on the next line cannot
     * throw.
     */
    private static RegisterForm openRegisterForm() throws Exception {
        Harness.start();
        Harness.ui(() -> MIMMidlet.show(LoginScreen.getInstance()));
        Harness.run("Đăng ký");
        assertTrue(Harness.screen() instanceof RegisterForm);
        return (RegisterForm) Harness.screen();
    }

    /**
     * Reads the form's private editor by field name through Harness, so renaming a field breaks
     * these tests when they run rather than when they compile.
     */
    private static TextEditor field(RegisterForm form, String name) throws Exception {
        return (TextEditor) Harness.field(form, name);
    }

    /** Fills the form, sends it and waits for the alert with reply; then dismisses it. */
    private static void register(RegisterForm form, String user, String pass, String mail, String reply)
            throws Exception {
        // The three texts are set inside Harness.ui, like every other UI change in these tests,
        // before the register command reads them.
        Harness.ui(() -> {
            field(form, "userField").setText(user);
            field(form, "passwordField").setText(pass);
            field(form, "emailField").setText(mail);
        });
        Harness.run("Đăng ký");
        // The reply comes back asynchronously, so the alert text is the only sign that it has
        // arrived. OK then closes the alert, leaving whatever screen the form moved on to.
        Harness.waitForAlert(reply);
        Harness.run("OK");
    }

    @Test
    public void registerCreatesAnAccountThatLogsIn() throws Exception {
        RegisterForm form = openRegisterForm();
        // The clock suffix keeps the name new on a server that holds accounts from earlier runs;
        // the modulo limits it to at most eight digits, 0 to 99999999.
        String user = "reg" + (System.currentTimeMillis() % 100000000L);
        // a Vietnamese password reaches the service intact, so the new account logs in with it
        register(form, user, user + "-mật", user + "@mail.example", "Đăng ký thành công");
        // A successful registration goes back to the login screen with the new name already in the
        // user field.
        assertSame(LoginScreen.getInstance(), Harness.screen());
        assertEquals(user, LoginScreen.getInstance().userField.getText());
        Harness.run("Đăng nhập");
        // After login either the options screen or the main screen can come up, so the wait
        // accepts either one.
        Harness.waitFor("the logged-in screen",
                () -> Harness.screen() instanceof OptionsScreen || Harness.screen() == MIMMidlet.mainScreen);
        assertEquals(user, AppSettings.account.getUserId());
    }

    @Test
    public void registerRefusesBadInputAndTakenNamesOrMails() throws Exception {
        RegisterForm form = openRegisterForm();
        // An account created directly on the server makes this name taken; the mail built from it
        // is first used by the successful registration further down.
        String taken = Harness.newUser("taken");
        String mail = "m" + taken + "@mail.example";
        // Each refusal clears only the field at fault, and a bad name also puts the focus back on
        // the name field.
        register(form, "a b", "pw", mail, "Tên tài khoản không hợp lệ");
        assertEquals("", field(form, "userField").getText());
        assertTrue(field(form, "userField").focused);
        register(form, "ab", "p w", mail, "Mật khẩu không hợp lệ");
        assertEquals("", field(form, "passwordField").getText());
        register(form, "ab", "pw", "nomail", "Email không hợp lệ");
        assertEquals("", field(form, "emailField").getText());
        // A refused entry leaves the form open, so the next register call fills the same form
        // again.
        assertSame(form, Harness.screen());
        register(form, taken, "pw", mail, "Tài khoản đã có người đăng ký");
        assertEquals("", field(form, "userField").getText());
        // This registration succeeds and closes the form, which is why the form is opened again
        // before the next attempt.
        register(form, "free" + taken, "pw", mail, "Đăng ký thành công");
        form = openRegisterForm();
        // The mail now belongs to the account just registered, so a second account that uses it is
        // refused and only the email field is cleared.
        register(form, "other" + taken, "pw", mail, "Email đã có người đăng ký");
        assertEquals("", field(form, "emailField").getText());
        Harness.run("Đóng");
        assertSame(LoginScreen.getInstance(), Harness.screen());
    }

    /** Waits until no update check runs, then forgets the fetched version as a new run would. */
    private static void allowUpdateCheck(String latest) throws Exception {
        // Polls until no thread's stack holds an UpdateChecker frame, so a check still running
        // from launch cannot overwrite latestVersion after the reset below.
        Harness.waitFor("the start-up update check", () -> {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement s : e.getValue()) {
                    if (s.getClassName().equals(UpdateChecker.class.getName())) {
                        return false;
                    }
                }
            }
            return true;
        });
        AppSettings.latestVersion = "-1";
        // The version the next check fetches comes from this file, as the fetched-version waits in
        // both update tests show.
        Files.write(Paths.get(Harness.RUN, "latest-version"), (latest + "\n").getBytes());
    }

    @Test
    public void updateCheckAtStartPromptsAndCanBeTurnedOff() throws Exception {
        Harness.start();
        Harness.ui(() -> MIMMidlet.show(LoginScreen.getInstance()));
        try {
            // the service sends its body a moment after its headers; 2.0.10 is newer than 2.0.2
            allowUpdateCheck("2.0.10");
            // Runs the check on a thread of its own, as at start-up, reporting through
            // UpdateNotifier to the MIDlet.
            new Thread(new UpdateChecker(new UpdateNotifier(MIMMidlet.getInstance()))).start();
            Harness.waitFor("the fetched version", () -> "2.0.10".equals(AppSettings.latestVersion));
            Harness.waitForAlert("Đang có phiên bản mới hơn");
            assertTrue(Harness.has("Cập nhật"));
            AlertScreen prompt = (AlertScreen) Harness.screen();
            String question = prompt.getText();
            // Painting with and without the question text must give different pixels, which proves
            // the text is drawn. The text is put back before the choice is made.
            int[] shown = Harness.paint();
            Harness.ui(() -> prompt.setText(""));
            assertFalse("the question is drawn in a colour of its own", Arrays.equals(shown, Harness.paint()));
            Harness.ui(() -> prompt.setText(question));
            // Declining for good clears askUpdate and then shows a note pointing to the about
            // menu.
            Harness.run("Không, k hỏi nữa");
            assertFalse(AppSettings.askUpdate);
            Harness.waitForAlert("sau này bạn có thể vào menu 'Giới thiệu'");
            Harness.run("OK");
            assertSame(LoginScreen.getInstance(), Harness.screen());
        } finally {
            // askUpdate and the version file are seen by every later test, so they are reset even
            // when an assertion fails.
            AppSettings.askUpdate = true;
            Files.write(Paths.get(Harness.RUN, "latest-version"), "2.0.2\n".getBytes());
        }
    }

    @Test
    public void aboutShowsTheVersionAndChecksForUpdates() throws Exception {
        Harness.login(Harness.newUser("about"));
        Harness.ui(() -> MIMMidlet.show(MIMMidlet.mainScreen));
        try {
            // 2.0.2 is the version the about text begins with, so the first check finds nothing
            // newer and offers no update.
            allowUpdateCheck("2.0.2");
            Harness.run("Giới thiệu");
            assertTrue(Harness.screen() instanceof AboutScreen);
            AboutScreen about = (AboutScreen) Harness.screen();
            assertTrue(about.text.startsWith("TTChat 2.0.2"));
            Harness.run("K.tra cập nhật");
            // The check puts up a new about screen with the same text, so the wait compares screen
            // identity, not type.
            Harness.waitFor("the about screen after the check", () -> Harness.screen() != about);
            assertTrue(Harness.screen() instanceof AboutScreen);
            assertEquals(about.text, ((AboutScreen) Harness.screen()).text);
            assertEquals("2.0.2", AppSettings.latestVersion);
            assertFalse(Harness.has("Cập nhật"));
            // a second check in the same run asks again
            Files.write(Paths.get(Harness.RUN, "latest-version"), "2.0.3\n".getBytes());
            View first = Harness.screen();
            Harness.run("K.tra cập nhật");
            Harness.waitFor("the about screen after the second check", () -> Harness.screen() != first);
            assertTrue("latest version '" + AppSettings.latestVersion + "'", Harness.has("Cập nhật"));
            Harness.run("Đóng");
            assertSame(MIMMidlet.mainScreen, Harness.screen());
        } finally {
            Files.write(Paths.get(Harness.RUN, "latest-version"), "2.0.2\n".getBytes());
        }
    }

    @Test
    public void exitSavesSettingsAndSendsUnavailablePresence() throws Exception {
        String user = Harness.newUser("exit");
        Harness.login(user);
        // Deleting the store first means the record read at the end can only come from the save in
        // destroyApp.
        Harness.ui(() -> RecordStore.deleteRecordStore("tchat_db"));
        // MIMMidlet.quit's destroyApp; its notifyDestroyed would end the emulator's MIDlet.
        Method destroy = MIMMidlet.class.getDeclaredMethod("destroyApp", boolean.class);
        destroy.setAccessible(true);
        destroy.invoke(MIMMidlet.getInstance(), true);
        // The server keeps the status of the last unavailable presence: empty for the client's
        // own, "Stream reset by peer" when the stream merely closed.
        Harness.waitFor("the session's end", () -> Harness.ctlOutput("get_last", user, "chat.example").indexOf("ONLINE") < 0);
        String last = Harness.ctlOutput("get_last", user, "chat.example");
        // last is the assertion message; the text after the first tab, the status of the last
        // unavailable presence, must be empty.
        assertEquals(last, "", last.substring(last.indexOf('\t') + 1).trim());
        // A one-element array lets the lambda hand the record out, because locals captured by a
        // lambda must be effectively final.
        final byte[][] record = new byte[1][];
        Harness.ui(() -> {
            RecordStore rs = RecordStore.openRecordStore("tchat_db", false);
            record[0] = rs.getRecord(1);
            rs.closeRecordStore();
        });
        // indexOf above 0 also requires some content in front of the user name in the saved
        // record.
        assertTrue(new String(record[0], "UTF-8").indexOf(user) > 0);
    }

    @Test
    public void resumeChecksTheConnection() throws Exception {
        Harness.login(Harness.newUser("resume"));
        // Kept so the end of the test can show that resuming reused this connection object instead
        // of opening a new one.
        Object connection = Harness.field(MIMMidlet.navigator, "connection");
        java.lang.reflect.Field retries = Navigator.class.getDeclaredField("retryCount");
        retries.setAccessible(true);
        // A retry count above zero lets the test see resume reset it to 0.
        retries.setInt(MIMMidlet.navigator, 2);
        MIDletBridge.getMIDletAccess(MIMMidlet.getInstance()).pauseApp();
        MIDletBridge.getMIDletAccess(MIMMidlet.getInstance()).startApp();
        assertEquals(0, retries.getInt(MIMMidlet.navigator));
        // Resuming sends a ping; pingPending going false means its answer came back on the same
        // connection.
        Harness.waitFor("the ping's answer", () -> !((Connection) connection).pingPending);
        assertSame(connection, Harness.field(MIMMidlet.navigator, "connection"));
        assertTrue(MIMMidlet.navigator.checkConnection());
    }
}
