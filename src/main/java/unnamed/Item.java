/*
 * Base of every on-screen element. An item sits at x, y inside its container's content area and
 * has an outer size (width, height) made of the content size that the subclass's layout sets, an
 * optional label item (labelItem) above the rest, and the paddings, border and margins of its Style.
 * bounded lays the item out again when its layout is invalid or the available width changed;
 * paintAt draws the label, background and border and then the content through paint. Focus
 * swaps in the focused variant of the style (style key 1). An item may carry commands, which
 * its screen offers while the item has the focus; its default command is fired by the select
 * key, to the ItemCommandListener if one is set, otherwise to the screen. notifyChanged reports a change of the item's value to its Callback. The style given
 * to the constructor is read on the first layout, once the subclass is fully built.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Item {

    /** MIDP layout bits read by bounded. */
    static final int LAYOUT_CENTER = 3;
    static final int LAYOUT_RIGHT = 2;
    static final int LAYOUT_EXPAND = 0x800;

    /** Position relative to the container's content area, or to the screen for a top item. */
    protected int x, y;
    /** Outer size: content, label, paddings, border and margins. */
    protected int width, height;
    /** Size of the content, set by layout. */
    protected int contentWidth, contentHeight;
    /** Position of the content inside the item, set by bounded. */
    protected int contentX, contentY;
    /** Size the item asks for; bounded grows the content to it when there is room. */
    protected int preferredWidth, preferredHeight;
    /** Visible part of the content that a CustomItem reports through setBounds. */
    protected int boundX, boundY, boundWidth, boundHeight;
    /** Shift of the painted item from its laid-out position, for items drawn elsewhere. */
    protected int offsetX, offsetY;
    /** Height available at the last layout. */
    protected int availableHeight;
    /** Limits of the item's width and content height; 0 means none. */
    protected int maxWidth, maxHeight;
    /** MIDP layout bits given to the constructor; the style's bits are added to them. */
    protected int layoutFlags;
    /** How the item reacts to the select key; 0 (plain) means not at all. */
    protected int actionMode;
    /** Gaps between the parts of the item (icon and text, label and content). */
    protected int horizontalGap, verticalGap;
    protected int marginLeft, marginRight, marginTop, marginBottom;
    protected int padLeft, padRight, padTop, padBottom;
    /** Height of the label item, 0 without a label. */
    protected int labelHeight;
    /** True when the layout bits ask to fill the available width. */
    protected boolean expands;
    protected boolean layoutValid;
    protected boolean shown;
    protected boolean focused;
    /** True between a select key press and its release. */
    protected boolean pressed;
    /**
     * When set, a choice whose selection the select key changed also fires its default command;
     * nothing in Item sets it.
     */
    protected boolean hasAction;
    /** False makes a CustomItem consume every key it is given. */
    protected boolean forwardEvents = true;

    /** The item this one is placed in, or null. */
    protected Item container;
    /** The screen the item is on; items without one use their container's. */
    protected CommandScreen owner;
    protected Style style;
    /** The style to take on focus: style key 1 of the last style that had one. */
    protected Style focusedStyle;
    /** The style the item had before it took the focus. */
    protected Style previousStyle;
    protected Font font;
    /** The label, drawn above the content; null without one. */
    protected Item labelItem;
    /** Style name used by StyleRegistry.styleFor. */
    protected String name;
    /** The default command, fired by the select key. */
    protected CommandItem command;
    protected ItemCommandListener commandListener;
    protected Callback callback;
    /** The item's commands, offered on the screen while it has the focus; null while none. */
    protected ObjectList commands;

    /** The available width of the last layout. */
    private int lastWidth = -1;
    /** False until setStyle has read the style; bounded reads it then. */
    private boolean styleLoaded;

    protected Item(String label, int layout, int actionMode, Style style) {
        this.layoutFlags = layout;
        this.actionMode = actionMode;
        if (label != null) {
            labelItem = new TextItem(null, label, StyleRegistry.label);
            labelItem.container = this;
        }
        this.style = style;
    }

    /**
     * Sets contentWidth and contentHeight for the given widths of the first line and of the
     * other lines and the available height.
     */
    protected abstract void layout(int firstLineWidth, int availWidth, int availHeight);

    /**
     * Draws the content with its top left corner at x, y; left and right are the edges of the
     * row the content may use.
     */
    protected abstract void paint(int x, int y, int left, int right, Graphics g);

    protected String getTypeName() {
        return "item";
    }

    /** The layout bits of the item and of its style together. */
    int getLayout() {
        return layoutFlags | (style == null ? 0 : style.layout);
    }

    /**
     * Lays the item out if needed and sets width and height: the content plus the label,
     * paddings, border and margins. An item that expands takes the whole available width.
     */
    public void bounded(int firstLineWidth, int availWidth, int availHeight) {
        if (maxWidth > 0 && availWidth > maxWidth) {
            availWidth = maxWidth;
            firstLineWidth = Math.min(firstLineWidth, maxWidth);
        }
        if (!styleLoaded && style != null) {
            setStyle(style);
        }
        if (layoutValid && availWidth == lastWidth) {
            return;
        }
        lastWidth = availWidth;
        availableHeight = availHeight;
        int layout = getLayout();
        expands = (layout & LAYOUT_EXPAND) != 0;

        int left = marginLeft + padLeft + borderLeft();
        int right = marginRight + padRight + borderRight();
        int top = marginTop + padTop + borderTop();
        int bottom = marginBottom + padBottom + borderBottomWidth();
        labelHeight = 0;
        if (labelItem != null) {
            labelItem.bounded(availWidth, availWidth, availHeight);
            labelHeight = labelItem.height;
        }
        int labelSpace = labelHeight > 0 ? labelHeight + verticalGap : 0;
        int space = left + right;
        layout(firstLineWidth - space, availWidth - space, availHeight - top - bottom - labelSpace);
        if (preferredWidth > contentWidth && preferredWidth <= availWidth - space) {
            contentWidth = preferredWidth;
        }
        if (preferredHeight > contentHeight) {
            contentHeight = preferredHeight;
        }
        if (maxHeight > 0 && contentHeight > maxHeight) {
            contentHeight = maxHeight;
        }

        width = contentWidth + space;
        contentX = left;
        if (expands && width < availWidth) {
            // The extra width goes before the content for right or centred items.
            int extra = availWidth - width;
            if ((layout & 3) == LAYOUT_CENTER) {
                contentX += extra / 2;
            } else if ((layout & 3) == LAYOUT_RIGHT) {
                contentX += extra;
            }
            width = availWidth;
        }
        if (labelItem != null && labelItem.width > width) {
            width = labelItem.width;
        }
        contentY = top + labelSpace;
        height = contentY + contentHeight + bottom;
        layoutValid = true;
    }

    /** Lays the item out and returns its height. */
    public int measure(int firstLineWidth, int availWidth, int availHeight) {
        bounded(firstLineWidth, availWidth, availHeight);
        return height;
    }

    /** Lays the item out and returns its width. */
    public int measureWidth(int firstLineWidth, int availWidth, int availHeight) {
        bounded(firstLineWidth, availWidth, availHeight);
        return width;
    }

    /** Lays the item out in the given width and height and returns its height. */
    public int getPreferredHeight(int availWidth, int availHeight) {
        return measure(availWidth, availWidth, availHeight);
    }

    /**
     * Draws the whole item at x, y: the label, the background and border inside the margins, and
     * the content. left and right are the edges of the row the item may use.
     */
    public void paintAt(int x, int y, int left, int right, Graphics g) {
        if (!layoutValid) {
            bounded(right - left, right - left, availableHeight);
        }
        if (labelItem != null) {
            labelItem.paintAt(x, y + marginTop, left, right, g);
        }
        int boxX = x + marginLeft;
        int boxY = y + marginTop;
        int boxWidth = width - marginLeft - marginRight;
        int boxHeight = height - marginTop - marginBottom;
        if (labelItem != null) {
            boxY += labelHeight + verticalGap;
            boxHeight -= labelHeight + verticalGap;
        }
        if (style != null && style.background != null) {
            style.background.drawContent(boxX, boxY, boxWidth, boxHeight, g);
        }
        if (style != null && style.border != null) {
            style.border.paintBorder(boxX, boxY, boxWidth, boxHeight, g);
        }
        int contentLeft = x + contentX;
        paint(contentLeft, y + contentY, contentLeft, x + width - marginRight - padRight - borderRight(), g);
    }

    /** Adds a rectangle, relative to the item, to the area to repaint. */
    public void markDirty(BoundsTracker region, int x, int y, int width, int height) {
        region.include(getX() + x, getY() + y, width, height);
    }

    /**
     * Takes over the style: the paddings, margins, layout bits and focus style, then the
     * attributes of the subclasses. The layout becomes invalid. A null style changes nothing.
     */
    protected void setStyle(Style style) {
        if (style == null) {
            return;
        }
        this.style = style;
        styleLoaded = true;
        applyBox(style, false);
        invalidateSize();
    }

    /** Reads the box of the item from the style: margins, paddings, gaps and focus style. */
    public void applyBox(Style style, boolean liveUpdate) {
        int padding = style.getDimension(Style.PADDING, 0, 0);
        marginLeft = style.getDimension(Style.MARGIN_LEFT, 0, 0);
        marginRight = style.getDimension(Style.MARGIN_RIGHT, 0, 0);
        marginTop = style.getDimension(Style.MARGIN_TOP, 0, 0);
        marginBottom = style.getDimension(Style.MARGIN_BOTTOM, 0, 0);
        padLeft = style.getDimension(Style.PADDING_LEFT, 0, padding);
        padRight = style.getDimension(Style.PADDING_RIGHT, 0, padding);
        padTop = style.getDimension(Style.PADDING_TOP, 0, padding);
        padBottom = style.getDimension(Style.PADDING_BOTTOM, 0, padding);
        horizontalGap = style.getDimension(Style.PADDING_HORIZONTAL, 0, padding);
        verticalGap = style.getDimension(Style.PADDING_VERTICAL, 0, padding);
        Object focusStyle = style.getObject(1);
        if (focusStyle != null) {
            focusedStyle = (Style) focusStyle;
        }
        applyAttributes(style, true);
    }

    /**
     * Reads the attributes the item draws with; reset also resets those the style lacks. Here
     * only the font and the label's style.
     */
    public void applyAttributes(Style style, boolean reset) {
        if (reset) {
            font = style.getFont();
        }
        if (labelItem != null) {
            Style labelStyle = (Style) style.getObject(3);
            if (labelStyle != null || reset) {
                labelItem.setStyle(labelStyle != null ? labelStyle : StyleRegistry.label);
            }
        }
    }

    /**
     * Gives the item the focus with focusStyle (its own focus style when null) and returns the
     * style it had before. direction is the game action that moved the focus, 0 if none.
     */
    protected Style takeFocus(Style focusStyle, int direction) {
        // An item without a style gets the default style back when it loses the focus.
        Style oldStyle = style != null ? style : StyleRegistry.defaultStyle;
        previousStyle = oldStyle;
        if (focusStyle == null) {
            focusStyle = focusedStyle != null ? focusedStyle : StyleRegistry.focusedForm;
        }
        if (focusStyle != style) {
            setStyle(focusStyle);
        }
        focused = true;
        showCommands(true);
        onFocusGained();
        repaint();
        return oldStyle;
    }

    /** Takes the focus away and restores the style the item had before it. */
    protected void removeFocus(Style original) {
        if (focused) {
            showCommands(false);
        }
        focused = false;
        pressed = false;
        if (original == null) {
            original = previousStyle;
        }
        if (original != null && original != style) {
            setStyle(original);
        }
        repaint();
    }

    /** Called when the item has taken the focus. */
    protected void onFocusGained() {
    }

    /** Press of a key; true if the item used it. The select key presses an item with a command. */
    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        if (actionMode != 0 && command != null && isSelectKey(keyCode, gameAction)) {
            return press();
        }
        return false;
    }

    /** Release of a key; releasing the select key on a pressed item fires its default command. */
    protected boolean handleKeyReleased(int keyCode, int gameAction) {
        if (pressed) {
            endPress();
            if (command != null && isSelectKey(keyCode, gameAction)) {
                fireAction();
                return true;
            }
        }
        return false;
    }

    protected boolean handleKeyRepeated(int keyCode, int gameAction) {
        return false;
    }

    /**
     * A pointer release at x, y relative to the item's top left corner: inside an item with a
     * default command, it fires the command.
     */
    protected boolean handlePointer(int x, int y) {
        if (x >= 0 && y >= 0 && x < width && y < height && actionMode != 0 && command != null) {
            fireAction();
            return true;
        }
        return false;
    }

    /** A pointer drag to x, y relative to the item; true if the item used it. */
    protected boolean handleDrag(int x, int y) {
        return false;
    }

    private boolean isSelectKey(int keyCode, int gameAction) {
        CommandScreen screen = getScreen();
        if (screen != null) {
            return screen.isSelectKey(keyCode, gameAction);
        }
        return gameAction == Canvas.FIRE;
    }

    /** Marks the item pressed and repaints it; returns true. */
    public boolean press() {
        pressed = true;
        repaint();
        return true;
    }

    /** Ends a press. */
    public void endPress() {
        if (pressed) {
            pressed = false;
            repaint();
        }
    }

    /** Called when the item becomes visible. */
    protected void onShow() {
        shown = true;
        if (style != null && style.background != null) {
            style.background.onShow();
        }
    }

    /** Called when the item stops being visible. */
    protected void onHide() {
        shown = false;
        if (style != null && style.background != null) {
            style.background.onHide();
        }
    }

    /** Sets the visible part of the content and repaints. */
    protected void setBounds(int x, int y, int width, int height) {
        boundX = x;
        boundY = y;
        boundWidth = width;
        boundHeight = height;
        repaint();
    }

    /** Animation step: lets the background add what it changed to region. */
    public void update(long time, BoundsTracker region) {
        if (style != null && style.background != null) {
            style.background.paint(getScreen(), this, time, region);
        }
    }

    /** Runs command if it is one of the item's commands; false otherwise. */
    public boolean handleCommand(CommandItem command) {
        if (commands == null || !commands.contains(command)) {
            return false;
        }
        if (commandListener != null) {
            commandListener.onCommand(command, this);
            return true;
        }
        return false;
    }

    public void addCommand(CommandItem command) {
        if (commands == null) {
            commands = new ObjectList();
        }
        if (!commands.contains(command)) {
            commands.add(command);
            CommandScreen screen = getScreen();
            if (focused && screen != null) {
                screen.addCommand(command);
            }
        }
    }

    public void removeCommand(CommandItem command) {
        if (commands != null && commands.remove(command)) {
            if (command == this.command) {
                this.command = null;
            }
            CommandScreen screen = getScreen();
            if (focused && screen != null) {
                screen.removeCommand(command);
            }
        }
    }

    /** Adds the command and makes it the one the select key fires. */
    public void setDefaultCommand(CommandItem command) {
        addCommand(command);
        this.command = command;
    }

    /**
     * Puts the item's commands on its screen, or takes them off. A command of the screen runs
     * through the screen's handleCommand, which offers it to the focused items first.
     */
    private void showCommands(boolean show) {
        CommandScreen screen = getScreen();
        if (screen == null || commands == null) {
            return;
        }
        for (int i = 0; i < commands.size(); i++) {
            CommandItem command = (CommandItem) commands.get(i);
            if (show) {
                screen.addCommand(command);
            } else {
                screen.removeCommand(command);
            }
        }
    }

    public void setListener(ItemCommandListener listener) {
        commandListener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Reports a change of the item's value to its Callback. */
    public void notifyChanged() {
        if (callback != null) {
            callback.itemChanged(this);
        }
    }

    /** Fires the default command: to the ItemCommandListener if set, otherwise to the screen. */
    public void fireAction() {
        if (command == null) {
            return;
        }
        if (commandListener != null) {
            commandListener.onCommand(command, this);
        } else {
            CommandScreen screen = getScreen();
            if (screen != null) {
                screen.handleCommand(command);
            }
        }
    }

    /** Absolute x position of the item on the screen. */
    public int getX() {
        if (container == null) {
            return x + offsetX;
        }
        return container.getX() + container.contentX + x + offsetX;
    }

    /** Absolute y position of the item on the screen. */
    public int getY() {
        if (container == null) {
            return y + offsetY;
        }
        int scroll = container instanceof ContainerPanel ? ((ContainerPanel) container).getScrollPosition() : 0;
        return container.getY() + container.contentY + scroll + y + offsetY;
    }

    /** The screen the item is on, found through its containers; null while not on one. */
    public CommandScreen getScreen() {
        if (owner != null) {
            return owner;
        }
        return container == null ? null : container.getScreen();
    }

    public void repaint() {
        DisplayCanvas canvas = DisplayCanvas.getInstance();
        if (canvas != null) {
            canvas.requestRepaint();
        }
    }

    /** Marks the layout of the item and of its containers invalid and repaints. */
    public void invalidateSize() {
        layoutValid = false;
        for (Item item = container; item != null; item = item.container) {
            item.layoutValid = false;
        }
        repaint();
    }

    /** The same as invalidateSize. */
    public void invalidate() {
        invalidateSize();
    }

    /** The same as invalidateSize. */
    public void refreshLayout() {
        invalidateSize();
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Sets how the item reacts to the select key; 0 makes it plain. */
    public void setActionMode(int actionMode) {
        this.actionMode = actionMode;
    }

    /** Sets the size the item asks for. */
    public void setSize(int width, int height) {
        preferredWidth = width;
        preferredHeight = height;
        invalidateSize();
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        invalidateSize();
    }

    public void setLayoutMode(int layout) {
        layoutFlags = layout;
        invalidateSize();
    }

    /** Width of the border's left side. */
    public int borderLeftWidth() {
        return borderLeft();
    }

    /** Width of the border's bottom side. */
    public int borderBottomWidth() {
        return style == null || style.border == null ? 0 : style.border.bottom;
    }

    private int borderLeft() {
        return style == null || style.border == null ? 0 : style.border.left;
    }

    private int borderRight() {
        return style == null || style.border == null ? 0 : style.border.right;
    }

    private int borderTop() {
        return style == null || style.border == null ? 0 : style.border.top;
    }
}
