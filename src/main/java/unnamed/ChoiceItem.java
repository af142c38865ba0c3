/*
 * One entry of an OptionChoiceGroup: an icon item with a checked state. Entries of single (type 1)
 * and multiple (type 2) choice groups draw a box left of the icon and text: the style's images
 * for checked (key 11) and unchecked (key 12; "none" for no image) when given, otherwise a drawn
 * radio circle or check box. Drop-down (3) and inline (4) entries draw no box. A change of the
 * checked state counts as a change of the group's value.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceItem extends IconItem {

    /** The checked state. */
    protected boolean selected;
    /** The choice type of the group: 1 single, 2 multiple, 3 drop-down, 4 inline. */
    protected final int type;
    private Image checkedImage, uncheckedImage;
    private int boxWidth, boxHeight;

    public ChoiceItem(String text, Image image, int type, Style style) {
        super(null, text, image, style);
        this.type = type;
    }

    protected String getTypeName() {
        return "choiceitem";
    }

    /** Sets the checked state; a change is reported to the group's Callback. */
    public void setSelected(boolean selected) {
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;
        repaint();
        if (container != null) {
            container.notifyChanged();
        }
    }

    private boolean hasBox() {
        return type == 1 || type == 2;
    }

    public void applyAttributes(Style style, boolean reset) {
        super.applyAttributes(style, reset);
        checkedImage = loadBoxImage(style.getString(11), checkedImage, reset);
        uncheckedImage = loadBoxImage(style.getString(12), uncheckedImage, reset);
    }

    private Image loadBoxImage(String path, Image current, boolean reset) {
        if (path == null) {
            return reset ? null : current;
        }
        if ("none".equals(path)) {
            return null;
        }
        try {
            return StyleRegistry.loadImage(path, this, true);
        } catch (IOException e) {
            return current;
        }
    }

    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        if (!hasBox()) {
            super.layout(firstLineWidth, availWidth, availHeight);
            return;
        }
        // Without images the box is as high as a line of text, less a little.
        int side = getFont().getHeight() - 4;
        boxWidth = side;
        boxHeight = side;
        if (checkedImage != null) {
            boxWidth = checkedImage.getWidth();
            boxHeight = checkedImage.getHeight();
        }
        if (uncheckedImage != null) {
            boxWidth = Math.max(boxWidth, uncheckedImage.getWidth());
            boxHeight = Math.max(boxHeight, uncheckedImage.getHeight());
        }
        int space = boxWidth + Math.max(horizontalGap, 2);
        super.layout(firstLineWidth - space, availWidth - space, availHeight);
        contentWidth += space;
        if (boxHeight > contentHeight) {
            contentHeight = boxHeight;
        }
    }

    public void paint(int x, int y, int left, int right, Graphics g) {
        if (!hasBox()) {
            super.paint(x, y, left, right, g);
            return;
        }
        int boxY = y + (contentHeight - boxHeight) / 2;
        Image image = selected ? checkedImage : uncheckedImage;
        if (image != null) {
            g.drawImage(image, x, boxY, Graphics.TOP | Graphics.LEFT);
        } else if (checkedImage == null) {
            g.setColor(textColor);
            if (type == 1) {
                g.drawArc(x, boxY, boxWidth - 1, boxHeight - 1, 0, 360);
                if (selected) {
                    g.fillArc(x + 3, boxY + 3, boxWidth - 6, boxHeight - 6, 0, 360);
                }
            } else {
                g.drawRect(x, boxY, boxWidth - 1, boxHeight - 1);
                if (selected) {
                    // A check mark from the lower left to the upper right.
                    int midX = x + boxWidth / 3;
                    int bottom = boxY + boxHeight - 3;
                    g.drawLine(x + 2, boxY + boxHeight / 2, midX, bottom);
                    g.drawLine(midX, bottom, x + boxWidth - 3, boxY + 2);
                }
            }
        }
        int space = boxWidth + Math.max(horizontalGap, 2);
        super.paint(x + space, y, left + space, right, g);
    }
}
