/*
 * An alert drawn on the DisplayCanvas: a form showing a text, with its own commands or, when it has
 * none, an OK command. A command goes to the alert's ActionListener; without a listener the alert
 * is dismissed to nextDisplayable, the screen shown after it. A timeout in milliseconds, counted
 * while the alert is shown, fires the OK command the same way; Alert.FOREVER, the default, keeps
 * the alert up.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

public class AlertScreen extends BaseForm {

    /** The screen shown when the alert is dismissed. */
    public View nextDisplayable;

    private int timeout = Alert.FOREVER;
    /** Time of the first animation step since the alert was shown; 0 before it. */
    private long shownSince;
    private String text;
    private TextItem textItem;
    /** True while the OK command stands in for missing commands. */
    private boolean implicitOk;

    public AlertScreen(String title) {
        this(title, null, null, null, null);
    }

    public AlertScreen(String title, String text, Image image, AlertType type) {
        this(title, text, image, type, null);
    }

    /**
     * @param type not used; only null is passed
     */
    public AlertScreen(String title, String text, Image image, AlertType type, Style style) {
        super(title, style);
        if (image != null) {
            addItem(new ImageItem(null, image, 0, null));
        }
        textItem = new TextItem(null, text);
        addItem(textItem);
        this.text = text;
    }

    /** Shows alert on canvas, to be followed by next. */
    public static void showOn(DisplayCanvas canvas, AlertScreen alert, View next) {
        alert.nextDisplayable = next;
        canvas.setCurrentScreen(alert);
    }

    /** Milliseconds the alert stays up, or Alert.FOREVER. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setText(String text) {
        this.text = text;
        textItem.setLabel(text);
        relayout();
    }

    public String getText() {
        return text;
    }

    /** The same as setText. */
    public void setMessage(String text) {
        setText(text);
    }

    /** Adds a command; the alert keeps all it is given. */
    public void setCommand(CommandItem command) {
        addCommand(command);
    }

    /** Repaints after a subclass moved its animation on. */
    protected void advanceFrame() {
        flushScreen();
    }

    /** Passes the command to the listener; without one, shows nextDisplayable. */
    public boolean handleCommand(CommandItem command) {
        if (!super.handleCommand(command) && nextDisplayable != null) {
            DisplayCanvas.getInstance().setCurrentScreen(nextDisplayable);
        }
        return true;
    }

    protected void onShow() {
        super.onShow();
        shownSince = 0;
        if (commands == null || commands.size() == 0) {
            implicitOk = true;
            addCommand(StyleRegistry.okCommand);
        }
    }

    protected void onHide() {
        super.onHide();
        if (implicitOk) {
            implicitOk = false;
            removeCommand(StyleRegistry.okCommand);
        }
    }

    public void update(long time, BoundsTracker dirty) {
        super.update(time, dirty);
        if (timeout > 0 && isShown()) {
            if (shownSince == 0) {
                shownSince = time;
            } else if (time - shownSince >= timeout) {
                shownSince = 0;
                handleCommand(StyleRegistry.okCommand);
            }
        }
    }
}
