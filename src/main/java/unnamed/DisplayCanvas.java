/*
 * Provides one full-screen Canvas that hosts the current BaseScreen, painting it and
 * forwarding key, size and command events to it. create builds the single instance with its
 * controller and registers it in StyleRegistry. setCurrentScreen then switches screens, calling
 * onShow on the incoming form and onHide on the outgoing one and keeping each form's shown flag in
 * step, or hands other views to the controller. showNotify and hideNotify repeat
 * those calls when the canvas itself appears or disappears, and canvasWidth and canvasHeight cache
 * the size, with 0 meaning not yet known. showLater shows a screen later, on the UI thread.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class DisplayCanvas extends Canvas implements CommandListener {

    private static DisplayCanvas instance;
    protected BaseScreen currentForm;
    protected View currentScreen;
    protected final MIDlet midlet;
    private DisplayHost displayController;
    private int canvasWidth;
    private int canvasHeight;

    private boolean fullScreen = true;

    private DisplayCanvas(MIDlet midlet, DisplayHost displayController) {
        this.midlet = midlet;
        this.displayController = displayController;
        setFullScreenMode(true);
        setCommandListener(this);
    }

    /**
     * Only the first call creates the instance and sets StyleRegistry.midlet and canvas; later
     * calls return the same canvas and ignore their midlet argument.
     */
    public static DisplayCanvas create(MIDlet midlet) {
        if (instance == null) {
            DisplayAdapter displayController = DisplayAdapter.create(midlet);
            instance = new DisplayCanvas(midlet, displayController);
            StyleRegistry.midlet = midlet;
            StyleRegistry.canvas = instance;
        }
        return instance;
    }

    public int getColor(int colorSpecifier) {
        return displayController.getColor(colorSpecifier);
    }

    public View getCurrentScreen() {
        return currentScreen;
    }

    public void setCurrentScreen(View screen) {
        // Leaving or entering a screen.
        if (screen == this.currentScreen) {
            return;
        }

        // A null or non-BaseScreen view leaves the canvas: the current form is hidden and
        // dropped, and display goes through the controller, which the cast assumes is the
        // DisplayAdapter made by create.
        if (screen == null || !(screen instanceof BaseScreen)) {
            if (this.currentForm != null) {
                this.currentForm.onHide();
                this.currentForm.shown = false;
                this.currentForm = null;
            }

            this.currentScreen = screen;
            ((DisplayAdapter) displayController).setDisplayable(screen);
        } else {
            if (this.currentScreen == screen) {
                repaint();
                return;
            }

            // An alert without a follow-up screen gets the screen being replaced as its
            // nextDisplayable.
            if (screen instanceof AlertScreen && this.currentScreen != screen) {
                AlertScreen alertScreen = (AlertScreen) screen;
                if (alertScreen.nextDisplayable == null) {
                    alertScreen.nextDisplayable = instance.currentScreen;
                }
            }

            BaseScreen nextForm = (BaseScreen) screen;
            // onShow and sizeChanged run only while the canvas is visible; otherwise showNotify
            // performs them once setCurrent below displays the canvas. The new form is shown
            // before the previous one is hidden, and a cached size of 0 skips sizeChanged.
            if (isShown()) {
                if (nextForm != null) {
                    nextForm.onShow();
                    nextForm.shown = true;
                }
                if (canvasWidth != 0) {
                    screen.sizeChanged(canvasWidth, canvasHeight);
                }
            }

            BaseScreen previousForm = currentForm;
            currentForm = nextForm;
            currentScreen = screen;

            if (previousForm != null) {
                previousForm.onHide();
                previousForm.shown = false;
            }

            // The global focus is kept only when it is the new screen itself or the new screen is
            // a CommandScreen; otherwise it is cleared.
            if (StyleRegistry.focusedScreen != screen && !(screen instanceof CommandScreen)) {
                StyleRegistry.focusedScreen = null;
            }

            if (!isShown()) {
                this.displayController.setCurrent(this);
            } else {
                repaint();
            }
        }
    }

    public boolean vibrate(int duration) {
        return this.displayController.vibrate(duration);
    }

    /**
     * Determines if the key code is the "SoftKey1".
     *
     * @param keyCode the key code.
     * @return true if the key code is the "SoftKey1".
     */
    public final boolean isLeftSoftKey(int keyCode, int gameAction) {
        // Directional game actions take precedence, so a key mapped to LEFT, RIGHT, UP or DOWN is
        // never treated as a soft key even if its code matches; the same rule holds in the two
        // checks below.
        if (gameAction == LEFT || gameAction == RIGHT || gameAction == UP || gameAction == DOWN) {
            return false;
        }
        return keyCode == -6;
    }

    /**
     * Determines if the keys code is the "SoftKey2".
     *
     * @param keyCode the key code.
     * @return true if the key code is the "SoftKey2".
     */
    public final boolean isRightSoftKey(int keyCode, int gameAction) {
        if (gameAction == LEFT || gameAction == RIGHT || gameAction == UP || gameAction == DOWN) {
            return false;
        }
        return keyCode == -7;
    }

    /**
     * Determines if the key code is the "SELECT" or "FIRE" key.
     *
     * @param keyCode the key code.
     * @return true if the key code is the "SELECT" or "FIRE" key.
     */
    public final boolean isSelectKey(int keyCode, int gameAction) {
        if (gameAction == LEFT || gameAction == RIGHT || gameAction == UP || gameAction == DOWN) {
            return false;
        }
        return keyCode == -5;
    }

    /**
     * Determines if the key code is any of the possible action keys ("SoftKey1",
     * "SoftKey2" or "SELECT" keys).
     *
     * @param keyCode the key code.
     * @return true if the key code is any of the possible action keys.
     */
    public boolean isActionKey(int keyCode, int gameAction) {
        return isLeftSoftKey(keyCode, gameAction) || isRightSoftKey(keyCode, gameAction) || isSelectKey(keyCode, gameAction);
    }

    protected void paint(Graphics g) {
        if (currentForm != null) {
            currentForm.paintContent(g);
        }
    }

    public static DisplayCanvas getInstance() {
        return instance;
    }

    protected void hideNotify() {
        if (currentForm != null) {
            currentForm.onHide();
            this.currentForm.shown = false;
        }
    }

    protected void showNotify() {
        setFullScreenMode(true);
        boolean startThread = false;
        // The AnimationThread is created on the first show only and started at the end, after the
        // current form has received onShow and its size.
        if (StyleRegistry.animationThread == null) {
            StyleRegistry.animationThread = new AnimationThread();
            startThread = true;
        }
        // Called for their side effect of caching the canvas size before it is passed to the form.
        getCanvasWidth();
        getCanvasHeight();
        if (currentForm != null) {
            currentForm.onShow();
            this.currentForm.shown = true;
            if (canvasWidth != 0) {
                currentForm.sizeChanged(canvasWidth, canvasHeight);
            }
        }
        if (startThread) {
            StyleRegistry.animationThread.start();
        }
    }

    protected void keyPressed(int keyCode) {
        if (this.currentForm != null) {
            this.currentForm.onKeyPressed(keyCode);  
        }
    }

    protected void keyRepeated(int keyCode) {
        if (this.currentForm != null) {
            this.currentForm.onKeyRepeated(keyCode);  
        }
    }

    protected void keyReleased(int keyCode) {
        if (this.currentForm != null) {
            this.currentForm.onKeyReleased(keyCode);  
        }
    }

    protected void pointerReleased(int x, int y) {
        if (currentForm instanceof BaseForm && ((BaseForm) currentForm).pointerReleased(x, y)) {
            repaint();
        }
    }

    protected void pointerDragged(int x, int y) {
        if (currentForm instanceof BaseForm && ((BaseForm) currentForm).pointerDragged(x, y)) {
            repaint();
        }
    }

    public void sizeChanged(int width, int height) {
        setSize(width, height, false);
    }

    /**
     * Caches the size so later setCurrentScreen and showNotify calls can pass it to newly shown
     * forms, then forwards it and repaints.
     */
    public void setSize(int width, int height, boolean notifyListeners) {
        this.canvasWidth = width;
        this.canvasHeight = height;
        if (currentForm != null) {
            currentForm.sizeChanged(width, height);
        }
        this.repaint();
    }

    public static int getCanvasHeight() {
        // Returns 0 when no instance exists; otherwise getHeight() is read once and cached, and
        // only a cached 0 causes another query.
        int value = 0;
        if (instance != null) {
            value = instance.canvasHeight;
            if (value == 0) {
                value = instance.getHeight();
                instance.canvasHeight = value;
            }
        }
        return value;
    }

    public static int getCanvasWidth() {
        int value = 0;
        if (instance != null) {
            value = instance.canvasWidth;
            if (value == 0) {
                value = instance.getWidth();
                instance.canvasWidth = value;
            }
        } else {
            // Without an instance, the width is measured on a temporary MeasureCanvas and is not
            // cached.
            value = new MeasureCanvas().getWidth();
        }
        return value;
    }

    public void repaintRegion(int x, int y, int width, int height) {
        repaint(x, y, width, height);
    }

    public void requestRepaint() {
        repaint();
    }

    /**
     * Shows the about screen later, on the UI thread, after the events already queued.
     */
    public void showLater(final AboutScreen screen) {
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                setCurrentScreen(screen);
            }
        });
    }

    public void commandAction(Command command, Displayable d) {
        // Commands reach the form only when they are CommandItems and the form is also a CommandScreen;
        // all others are ignored.
        if (command instanceof CommandItem && currentForm instanceof CommandScreen) {
            ((CommandScreen) currentForm).handleCommand((CommandItem) command);
        }
    }

}
