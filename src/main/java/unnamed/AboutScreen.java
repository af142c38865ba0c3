/*
 * The about screen ("Giới thiệu"). It shows the application text and the result of the last update
 * check, and offers close and "K.tra cập nhật"; MenuActions handles both, returning to the previous
 * screen or starting an UpdateChecker. When that check reports back, AboutUpdateCallback queues a
 * new AboutScreen with the same text, which then shows the fresh result and, for a newer version, the
 * update command.
 */
package unnamed;

public class AboutScreen extends BaseForm {

    /** The version this build reports; UpdateChecker and UpdateNotifier compare with the same. */
    private static final String VERSION = "2.0.2";

    private static final String ABOUT_TEXT = "TTChat " + VERSION
            + ": ứng dụng chat, kết bạn và chat nhóm trên điện thoại di động.";

    /** The body text, without the update line. */
    final String text;

    /** The screen that close returns to. */
    View previous;

    /**
     * The about screen opened from the given screen.
     */
    public AboutScreen(View previous) {
        this(ABOUT_TEXT, previous);
    }

    /**
     * A copy showing the given text; it takes the place of the about screen in front, so close
     * leads to where that one would.
     */
    public AboutScreen(String text) {
        this(text, previousOf(DisplayCanvas.getInstance().getCurrentScreen()));
    }

    private AboutScreen(String text, View previous) {
        super("Giới thiệu", StyleRegistry.logoForm);
        this.text = text;
        this.previous = previous;
        addLabel(text, StyleRegistry.registerLabel);

        // latestVersion is "-1" before any check and "" after a failed one.
        String latest = AppSettings.latestVersion;
        if (UpdateChecker.isNewer(latest)) {
            addLabel("Đang có phiên bản mới hơn: " + latest, StyleRegistry.registerLabel);
            addCommand(MenuActions.UPDATE);
        } else if (latest.length() > 0 && !latest.equals("-1")) {
            addLabel("Bạn đang dùng phiên bản mới nhất.", StyleRegistry.registerLabel);
        }

        addCommand(MainChatScreen.closeCommand);
        addCommand(MenuActions.CHECK_UPDATE);
        setCommandListener(MenuActions.INSTANCE);
    }

    private static View previousOf(View current) {
        return (current instanceof AboutScreen) ? ((AboutScreen) current).previous : current;
    }
}
