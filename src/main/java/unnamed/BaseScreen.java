/*
 * Holds a screen's title, command list and shown flag, and passes title and command changes to the
 * DisplayCanvas singleton while shown is true. Key, show and hide hooks and sizeChanged do nothing
 * here and are meant to be overridden. Width, height and key mapping come from the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Base for screens drawn on the shared {@link DisplayCanvas}. */
public abstract class BaseScreen implements View {

    /**
     * Controls whether title and command changes are sent to the canvas at once.
     */
    boolean shown;
    private ActionListener commandHandler;
    /**
     * Created on the first addToCommands; removeFromCommands does nothing while it is still null.
     */
    public ObjectList commands;
    String title;

    protected BaseScreen() {
    }

    public int getGameAction(int keyCode) {
        DisplayCanvas canvas = DisplayCanvas.getInstance();
        return canvas.getGameAction(keyCode);
    }

    protected void onKeyPressed(int keyCode) {
    }

    protected void onKeyReleased(int keyCode) {
    }

    protected void onKeyRepeated(int keyCode) {
    }

    public final void flushScreen() {
        DisplayCanvas canvas = DisplayCanvas.getInstance();
        // Does nothing when no canvas instance exists; repaintNow makes no such check.
        if (canvas != null) {
            canvas.requestRepaint();
        }
    }

    public final void repaintNow() {
        DisplayCanvas.getInstance().serviceRepaints();
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    protected abstract void paintContent(Graphics g);

    public void sizeChanged(int width, int height) {
    }

    /**
     * Called by the AnimationThread on every animation step while the screen is shown; adds the whole
     * screen to dirty when tick asks for a repaint.
     */
    public void update(long time, BoundsTracker dirty) {
        if (tick()) {
            dirty.include(0, 0, getWidth(), getHeight());
        }
    }

    /** Animation step hook; true if the screen must be repainted. */
    public boolean tick() {
        return false;
    }

    public boolean isShown() {
        return shown;
    }

    public int getWidth() {
        return DisplayCanvas.getCanvasWidth();
    }

    public int getHeight() {
        return DisplayCanvas.getCanvasHeight();
    }

    public void setCommandListener(ActionListener handler) {
        commandHandler = handler;
    }

    public ActionListener getCommandHandler() {
        return commandHandler;
    }

    public void addToCommands(CommandItem command) {
        if (commands == null) {
            commands = new ObjectList();
        }
        // Checked before adding, so the canvas is sent the command only if the list didn't already
        // contain it.
        boolean newlyAdded = !commands.contains(command);
        commands.add(command);
        if (newlyAdded && shown) {
            DisplayCanvas.getInstance().addCommand(command);
        }
    }

    public void removeFromCommands(CommandItem command) {
        if (commands == null) {
            return;
        }
        commands.remove(command);
        // The canvas drops the command only if the list no longer contains it after this removal.
        if (shown && !commands.contains(command)) {
            DisplayCanvas.getInstance().removeCommand(command);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        // The title is always stored, so it can be read back while the screen is hidden.
        if (shown) {
            DisplayCanvas.getInstance().setTitle(title);
        }
    }

    public String getTitle() {
        return title;
    }
}
