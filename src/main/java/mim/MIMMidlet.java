/*
 * Starts and controls the MIDlet. The first startApp launches a background thread that loads
 * settings, creates the display canvas, builds the main chat screen and its navigator, shows the
 * login screen and may start an update check. Later startApp calls, made when the platform resumes
 * the MIDlet, go through setActive(false) and ask the navigator to check the connection. Other
 * code reaches the display, navigator and chat screen through the static fields, which stay null
 * until run has finished.
 */
package mim;

import javax.microedition.midlet.MIDlet;

import unnamed.AppSettings;
import unnamed.LoginScreen;
import unnamed.DisplayCanvas;
import unnamed.View;
import unnamed.Navigator;
import unnamed.MainChatScreen;
import unnamed.StyleRegistry;
import unnamed.UpdateChecker;
import unnamed.UpdateNotifier;

public class MIMMidlet extends MIDlet implements Runnable {

    /**
     * Display on which the current screen is shown
     */
    public static DisplayCanvas canvas;
    /**
     * Current controller of the program
     */
    public static Navigator navigator;

    public static MainChatScreen mainScreen;
    private static MIMMidlet instance;

    private boolean started;

    private boolean cleared;

    public MIMMidlet() {
        instance = this;
        started = false;
    }

    public static MIMMidlet getInstance() {
        return instance;
    }

    protected void startApp() {
        // started separates the first launch from a resume, so the setup thread is created only
        // once per instance.
        if (started) {
            setActive(false);
            navigator.checkConnection();
        } else {
            started = true;
            new Thread(this).start();
        }
    }

    public void run() {
        AppSettings.load();
        canvas = DisplayCanvas.create(this);

        String[] tabNames = {"Bạn"};
        mainScreen = new MainChatScreen(null, tabNames, null,
                StyleRegistry.tabbedForm);
        navigator = new Navigator(mainScreen);

        LoginScreen loginScreen = LoginScreen.getInstance();
        canvas.setCurrentScreen(loginScreen);

        if (AppSettings.askUpdate) {
            new Thread(new UpdateChecker(new UpdateNotifier(this))).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        navigator.disconnect();
    }

    public static void quit() {
        try {
            instance.destroyApp(true);
        } catch (Exception e) {
        }
        instance.notifyDestroyed();
    }

    /**
     * true clears the display's screen; false puts the chat screen back only if an earlier call
     * cleared it. The flag then records the new state.
     */
    public void setActive(boolean active) {
        if (active) {
            canvas.setCurrentScreen(null);
        } else if (cleared) {
            canvas.setCurrentScreen(mainScreen);
        }
        this.cleared = active;
    }

    public static void show(View screen) {
        canvas.setCurrentScreen(screen);
    }
}
