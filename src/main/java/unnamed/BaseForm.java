/*
 * A form screen: a title bar, an optional ticker and header items (such as a tab bar) at the top,
 * the items of the content panel `current` below them, and the command bar of CommandScreen at the
 * bottom. The content panel gets the height left over, and scrolls its items within it. Keys the
 * command bar does not use go to the content panel. A command goes first to the content panel,
 * which offers it to the focused item, and then to the form's ActionListener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class BaseForm extends CommandScreen {

    private static final Font TITLE_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /** The content panel whose items are shown and receive keys and commands. */
    protected ContainerPanel current;
    /** Height of the content area, given to new content panels; -1 until the first paint. */
    protected int panelHeight = -1;
    /** Height and width of the content area, which TabbedForm carries onto a newly selected tab. */
    protected int tabHeight, tabWidth;
    /** The size last passed to sizeChanged. */
    protected int width, height;
    /** Origin of the content area, below the title, ticker and header items. */
    protected int top, left;

    /** Items drawn above the content panel, outside it. */
    private final Vector headers = new Vector();
    private TickerItem ticker;

    public BaseForm(String title) {
        this(title, null);
    }

    public BaseForm(String title, Style style) {
        setTitle(title);
        current = new ContainerPanel(null, true, style, panelHeight);
        current.owner = this;
    }

    protected String getFormType() {
        return "form";
    }

    /** Adds an item above the content panel, for example a tab bar. */
    public void append(Item item) {
        item.owner = this;
        headers.addElement(item);
        relayout();
    }

    public void addItem(Item item) {
        current.addItem(item);
        relayout();
    }

    /** Gives the item the style, when not null, and adds it to the content panel. */
    public void addItem(Item item, Style style) {
        if (style != null) {
            item.setStyle(style);
        }
        addItem(item);
    }

    public void addLabel(String text, Style style) {
        addItem(new TextItem(null, text), style);
    }

    /** Shows another content panel. */
    public void setCurrent(ContainerPanel panel) {
        current = panel;
        panel.owner = this;
        relayout();
    }

    public boolean isDisplayed() {
        return isShown();
    }

    public void relayout() {
        current.layoutValid = false;
        for (int i = 0; i < headers.size(); i++) {
            ((Item) headers.elementAt(i)).layoutValid = false;
        }
        flushScreen();
    }

    /** Moves the focus to child, an item of the content panel. */
    public void focusChild(Item child) {
        current.focusItem(child, 0);
        flushScreen();
    }

    /** The item that holds the focus in the content panel, or null. */
    public Item getDefaultFocus() {
        return current.focusedItem;
    }

    /** The same as removeCommand. */
    public void dropCommand(CommandItem command) {
        removeCommand(command);
    }

    /** Shows the ticker below the title; null hides it. */
    public void setTicker(TickerItem ticker) {
        if (ticker == this.ticker) {
            return;
        }
        if (this.ticker != null && isShown()) {
            this.ticker.onHide();
        }
        if (ticker != null) {
            ticker.owner = this;
            if (isShown()) {
                ticker.onShow();
            }
        }
        this.ticker = ticker;
        relayout();
    }

    public boolean isTickerActive() {
        return ticker != null;
    }

    /** Repaints the ticker, which the AnimationThread moves on while it is shown. */
    public void refreshTicker() {
        flushScreen();
    }

    /** Offers the command to the content panel, then to the ActionListener. */
    public boolean handleCommand(CommandItem command) {
        if (current.handleCommand(command)) {
            flushScreen();
            return true;
        }
        return super.handleCommand(command);
    }

    /** Gives the key to a focused header item, then to the content panel. */
    protected boolean handleKey(int keyCode, int gameAction) {
        for (int i = 0; i < headers.size(); i++) {
            Item header = (Item) headers.elementAt(i);
            if (header.focused && header.handleKeyPressed(keyCode, gameAction)) {
                return true;
            }
        }
        return current.handleKeyPressed(keyCode, gameAction);
    }

    protected boolean handleKeyReleased(int keyCode, int gameAction) {
        return current.handleKeyReleased(keyCode, gameAction);
    }

    protected boolean handleKeyRepeated(int keyCode, int gameAction) {
        return current.handleKeyRepeated(keyCode, gameAction);
    }

    /** A pointer release at screen coordinates; true if the content panel used it. */
    public boolean pointerReleased(int x, int y) {
        if (y < top || y >= top + panelHeight) {
            return false;
        }
        return current.handlePointer(x - left, y - top);
    }

    public boolean pointerDragged(int x, int y) {
        return false;
    }

    protected void onShow() {
        current.onShow();
        if (ticker != null) {
            ticker.onShow();
        }
    }

    protected void onHide() {
        super.onHide();
        current.onHide();
        if (ticker != null) {
            ticker.onHide();
        }
    }

    public void sizeChanged(int w, int h) {
        width = w;
        height = h;
        relayout();
    }

    /** Animates the content panel; any change repaints the whole form. */
    public void update(long time, BoundsTracker dirty) {
        current.update(time, dirty);
        if (dirty.hasPoints()) {
            dirty.include(0, 0, getWidth(), getHeight());
        }
        super.update(time, dirty);
    }

    /** Draws the title, ticker, header items and the visible part of the content panel. */
    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        int y = 0;
        if (title != null) {
            int titleHeight = TITLE_FONT.getHeight() + 4;
            g.setColor(0x3060A0);
            g.fillRect(0, 0, w, titleHeight);
            g.setColor(0xFFFFFF);
            g.setFont(TITLE_FONT);
            g.drawString(title, w / 2, 2, Graphics.TOP | Graphics.HCENTER);
            y = titleHeight;
        }
        TickerItem shownTicker = ticker;
        if (shownTicker != null) {
            shownTicker.bounded(w, w, h);
            shownTicker.paintAt(0, y, 0, w, g);
            y += shownTicker.height;
        }
        for (int i = 0; i < headers.size(); i++) {
            Item header = (Item) headers.elementAt(i);
            header.bounded(w, w, h);
            header.paintAt(0, y, 0, w, g);
            y += header.height;
        }
        top = y;
        left = 0;
        panelHeight = h - getCommandBar().getHeight() - top;
        tabHeight = panelHeight;
        tabWidth = w;

        current.setClipHeight(panelHeight - (current.height - current.contentHeight));
        current.bounded(w, w, panelHeight);
        g.setClip(left, top, w, panelHeight);
        current.paintAt(left, top, left, left + w, g);
        g.setClip(0, 0, w, h);
    }
}
