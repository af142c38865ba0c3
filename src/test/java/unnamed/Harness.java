/*
 * Test harness: starts mim.MIMMidlet once per JVM in MicroEmulator's headless launcher, against the
 * server and stand-ins that stubs/start-services.sh runs, and drives it as a user would: keys go to
 * the DisplayCanvas, menu commands are picked by label from the current screen's soft-key bar and
 * menus and run through the screen, on the UI thread.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import mim.MIMMidlet;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

final class Harness {

    static final String RUN = System.getenv("TCHAT_RUN") != null ? System.getenv("TCHAT_RUN") : "/tmp/tchat-services";
    static final String SMS_LOG = RUN + "/sms-test.log";
    private static boolean started;
    private static int counter;

    private Harness() {
    }

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8080");
        System.setProperty("tchat.sms.log", SMS_LOG);
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--impl", "tchat.stubs.SmsStandIn",
                "--propertiesjad", "stubs/tchat.jad", "--appclassloader", "system", "mim.MIMMidlet"});
        waitFor("the login screen", () -> screen() instanceof LoginScreen);
    }

    /** A new account on the server, named prefix + a number unique to this run. */
    static String newUser(String prefix) throws Exception {
        String user = prefix + (System.currentTimeMillis() % 100000000L) + "x" + (counter++);
        ctl("register", user, "chat.example", user + "-pw");
        return user;
    }

    /** Two new accounts, prefix... and bob..., on each other's roster in group "Ban" (both ways). */
    static String[] friends(String prefix) throws Exception {
        String user = newUser(prefix);
        String bob = newUser("bob");
        ctl("add_rosteritem", user, "chat.example", bob, "chat.example", "Bob", "Ban", "both");
        ctl("add_rosteritem", bob, "chat.example", user, "chat.example", "U", "Ban", "both");
        return new String[] {user, bob};
    }

    static void ctl(String... args) throws Exception {
        ctlOutput(args);
    }

    /** Logs in from the login screen, as a user does, and waits for the session's first screen. */
    static void login(String user) throws Exception {
        start();
        ui(() -> MIMMidlet.show(LoginScreen.getInstance()));
        LoginScreen s = LoginScreen.getInstance();
        ui(() -> {
            s.setUsername(user);
            s.setPassword(user + "-pw");
        });
        run("Đăng nhập");
        waitFor("the logged-in screen", () -> screen() instanceof OptionsScreen || screen() == MIMMidlet.mainScreen);
        Thread.sleep(1500);
    }

    static View screen() {
        DisplayCanvas c = DisplayCanvas.getInstance();
        return c == null ? null : c.getCurrentScreen();
    }

    static String alertText() {
        View s = screen();
        return s instanceof AlertScreen ? ((AlertScreen) s).getText() : null;
    }

    static void waitForAlert(String part) throws Exception {
        waitFor("an alert with '" + part + "'", () -> alertText() != null && alertText().indexOf(part) >= 0);
    }

    /** Paints the current screen as the canvas does and returns its pixels, row by row. */
    static int[] paint() throws Exception {
        DisplayCanvas c = DisplayCanvas.getInstance();
        Image image = Image.createImage(c.getWidth(), c.getHeight());
        ui(() -> c.paint(image.getGraphics()));
        int[] rgb = new int[c.getWidth() * c.getHeight()];
        image.getRGB(rgb, 0, c.getWidth(), 0, 0, c.getWidth(), c.getHeight());
        return rgb;
    }

    /** Paints the chat's screen and checks that each bubble is laid out tall enough for all its lines. */
    static void assertLinesShown(ChatScreen chat) throws Exception {
        paint();
        ScrollPanel list = (ScrollPanel) field(chat, "messageList");
        for (int i = 0; i < list.getItemCount(); i++) {
            ChatBubble b = (ChatBubble) list.getItem(i);
            int lines = ((ObjectList) field(b, "lines")).size();
            assertTrue("bubble " + i + " shows all its " + lines + " lines",
                    b.contentHeight >= lines * (Integer) field(b, "lineHeight"));
        }
    }

    /** Presses and releases a key on the canvas. */
    static void key(int keyCode) throws Exception {
        ui(() -> {
            DisplayCanvas.getInstance().keyPressed(keyCode);
            DisplayCanvas.getInstance().keyReleased(keyCode);
        });
    }

    /** Types text with the phone keys into the focused field (digit keys, one press each; see TextEditor). */
    static void keys(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            key(digits.charAt(i));
        }
    }

    /** Runs the command labelled label from the current screen's soft keys or menus. */
    static void run(String label) throws Exception {
        CommandScreen s = (CommandScreen) screen();
        CommandItem c = find(s, label);
        assertTrue("no command '" + label + "' on " + s, c != null);
        ui(() -> s.handleCommand(c));
    }

    static boolean has(String label) throws Exception {
        return screen() instanceof CommandScreen && find((CommandScreen) screen(), label) != null;
    }

    private static CommandItem find(CommandScreen s, String label) throws Exception {
        CommandScreen.CommandBar bar = s.getCommandBar();
        Vector all = new Vector();
        all.addAll((Vector) field(bar, "commands"));
        Vector overlay = (Vector) field(bar, "overlay");
        if (overlay != null) {
            all.addAll(overlay);
        }
        Item source = (Item) field(bar, "source");
        if (source != null && source.focused && source.commands != null) {
            for (int i = 0; i < source.commands.size(); i++) {
                all.add(source.commands.get(i));
            }
        }
        for (Enumeration e = ((Hashtable) field(bar, "children")).elements(); e.hasMoreElements();) {
            all.addAll((Vector) e.nextElement());
        }
        for (int i = 0; i < all.size(); i++) {
            CommandItem c = (CommandItem) all.get(i);
            if (label.equals(c.getLabel())) {
                return c;
            }
        }
        return null;
    }

    static Object field(Object o, String name) throws Exception {
        Class c = o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs the step on the UI thread and waits for it, rethrowing what it throws. */
    static void ui(Step step) throws Exception {
        final Exception[] failure = new Exception[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(MIMMidlet.getInstance()).callSerially(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failure[0] = e;
            } finally {
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && System.currentTimeMillis() < end) {
                done.wait(200);
            }
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what + "; screen " + screen() + ", alert " + alertText());
    }

    /** Runs ejabberdctl on the stand-in server's state dir and returns its output. */
    static String ctlOutput(String... args) throws Exception {
        String[] cmd = new String[7 + args.length];
        String[] head = {"ejabberdctl", "-d", RUN + "/conf", "--spool", RUN + "/spool", "--logs", RUN + "/logs"};
        System.arraycopy(head, 0, cmd, 0, 7);
        System.arraycopy(args, 0, cmd, 7, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        p.waitFor();
        return out;
    }
}
