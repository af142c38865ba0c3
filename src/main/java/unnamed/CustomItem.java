/*
 * Adapts Item into a base class in the manner of MIDP's CustomItem: subclasses report preferred
 * sizes, paint in item-local coordinates and receive key callbacks. layout asks for the width
 * first, limits it to the space available, then asks for the height at that width. Direction keys
 * may first move an internal view through adjustBounds. Every key callback runs with eventHandled
 * cleared, so keys a subclass leaves unmarked reach the superclass when forwardEvents is on.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class CustomItem extends Item {

    /**
     * Shared by all instances and set on the graphics before each paintContent call.
     */
    private static final Font defaultFont = Font.getDefaultFont();

    private int[] boundsBuffer = new int[4];

    private boolean adjustsBounds;

    private int clipWidth;

    protected boolean eventHandled;

    private int clipHeight;

    protected CustomItem(String label) {
        this(label, null);
    }

    protected CustomItem(String label, Style style) {
        super(label, 0, 3, style);
        boundsBuffer = new int[4];
    }

    protected abstract int getPreferredWidth(int height);

    protected abstract int getPreferredHeight(int width);

    protected void onSizeLimited(int width, int height) {
    }

    public abstract void paintContent(Graphics gr, int w, int h);

    protected boolean adjustBounds(int action, int clipW, int clipH, int[] bounds) {
        return false;
    }

    protected void onInit() {
    }

    protected void onKeyPressed(int keyCode) {
    }

    protected void onKeyReleased(int keyCode) {
    }

    protected void onKeyRepeated(int keyCode) {
    }

    protected String getTypeName() {
        return "customitem";
    }

    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        // -1 asks for a width with no height constraint. For example, a preferred width of 300
        // with 240 available gives 240, and onSizeLimited receives 240 and the height for that
        // width.
        int newWidth = getPreferredWidth(-1);
        preferredWidth = newWidth;
        boolean widthLimited = false;
        if (newWidth > firstLineWidth) {
            widthLimited = true;
            newWidth = firstLineWidth;
        }
        int newHeight = getPreferredHeight(newWidth);
        preferredHeight = newHeight;
        if (widthLimited) {
            onSizeLimited(newWidth, newHeight);
        }
        // When the old height exceeds the new one and the parent is a ContainerPanel, the parent's
        // layoutChild is called for the new size.
        int oldHeight = contentHeight;
        if (oldHeight > newHeight) {
            Item parentItem =  container;
            if (parentItem instanceof ContainerPanel) {
                ((ContainerPanel) parentItem).layoutChild(0, 0, offsetY, newWidth, newHeight);
            }
        }

        contentWidth = newWidth;
        contentHeight = newHeight;
    }

    protected void paint(int posX, int posY, int left, int right, Graphics gr) {
        // The clip is saved and narrowed to the content box, and the origin is moved, so
        // paintContent draws from 0,0 in black with solid strokes and the default font.
        // Translation and clip are undone afterwards.
        int savedClipX = gr.getClipX();
        int savedClipY = gr.getClipY();
        this.clipWidth = gr.getClipWidth();
        clipHeight = gr.getClipHeight();
        gr.clipRect(posX, posY, contentWidth, contentHeight);
        gr.translate(posX, posY);
        gr.setColor(0);
        gr.setStrokeStyle(0);
        gr.setFont(defaultFont);
        paintContent(gr, contentWidth, contentHeight);
        gr.translate(-posX, -posY);
        gr.setClip(savedClipX, savedClipY, this.clipWidth, clipHeight);
    }

    protected void setStyle(Style style) {
        super.setStyle(style);
        onInit();
    }

    protected Style takeFocus(Style style, int direction) {
        // adjustBounds is asked each time the item takes the focus whether the item uses an internal view; that
        // answer gates the direction-key path.
        adjustsBounds = adjustBounds(direction, clipWidth, clipHeight, boundsBuffer);
        return super.takeFocus(style, direction);
    }

    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        // Digits 2, 4, 8 and 6 are excluded even though they can share the direction game actions,
        // so only real direction keys move the view.
        if (adjustsBounds && (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2
                || gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4
                || gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8
                || gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)) {
            // The buffer is reset to the full content box before each call. The adjusted values
            // become the item's bounds, and the key is consumed, only when adjustBounds returns
            // true.
            boundsBuffer[0] = 0;
            boundsBuffer[1] = 0;
            boundsBuffer[2] = contentWidth;
            boundsBuffer[3] = contentHeight;

            if (adjustBounds(gameAction, clipWidth, clipHeight, boundsBuffer)) {
                boundX = boundsBuffer[0];
                boundY = boundsBuffer[1];
                boundWidth = boundsBuffer[2];
                boundHeight = boundsBuffer[3];
                return true;
            }
        }

        // A callback that marks the event, for example by calling setBounds or gaining focus,
        // keeps the key from reaching the superclass.
        eventHandled = false;
        onKeyPressed(keyCode);

        if (!eventHandled && forwardEvents) {
            return super.handleKeyPressed(keyCode, gameAction);
        }

        // With forwardEvents off, every key is reported as consumed.
        return true;
    }

    protected boolean handleKeyRepeated(int keyCode, int gameAction) {
        eventHandled = false;
        onKeyRepeated(keyCode);

        if (!eventHandled && forwardEvents) {
            return super.handleKeyRepeated(keyCode, gameAction);
        }

        return true;

    }

    protected boolean handleKeyReleased(int keyCode, int gameAction) {
        eventHandled = false;
        onKeyReleased(keyCode);

        if (!eventHandled && forwardEvents) {
            return super.handleKeyReleased(keyCode, gameAction);
        }

        return true;
    }

    protected void onFocusGained() {
        // Marks the current key event as handled, so a key that moves focus here is not forwarded
        // as well.
        eventHandled = true;
        super.onFocusGained();
    }

    protected void setBounds(int x, int y, int width, int height) {
        // Setting bounds also marks the current key event as handled.
        eventHandled = true;
        super.setBounds(x, y, width, height);
    }
}
