/*
 * Shows an image left of, right of, above or below the TextItem text. layout lets TextItem lay out
 * the text in the space the icon leaves, then sizes the whole item. It records the icon position
 * (iconX, iconY) and how far the text shifts down (textOffsetY), and paint uses these to draw
 * both. A new icon invalidates layout only when the size may change.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconItem extends TextItem {
    protected Image icon;
    /**
     * Any value other than Graphics.LEFT or RIGHT is laid out stacked, and Graphics.BOTTOM puts
     * the icon under the text.
     */
    protected int iconAlign = Graphics.LEFT;                    
    protected int iconHeight;
    protected int iconWidth;
    protected int textOffsetY;
    protected boolean showText = true;
    protected int iconX;
    protected int iconY;
    
    public IconItem(String text, Image icon) {
        this(null, text, icon, null);
    }
    
    public IconItem(String text, Image icon, Style style) {
        this(null, text, icon, style);
    }
    public IconItem(String label, String text, Image icon, Style style) {
        super(label, text, 3, style);
        if (icon != null) {
            setIcon(icon);
        }
    }

    protected String getTypeName() {
        return "icon";
    }
    
    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        int iconLeft, iconTop, h, w;
        // Without an icon, the text alone sets the size, or the item collapses to 0 by 0 when text
        // is hidden.
        if (icon == null) {
            if (showText) {
                super.layout(firstLineWidth, availWidth, availHeight);
                textOffsetY = 0;
            } else {
                contentHeight = contentWidth = 0;
            }
            return;
        }
        w = icon.getWidth();
        h = icon.getHeight();
        iconHeight = h;
        iconWidth = w;
        iconTop = 0;
        if (iconAlign == Graphics.LEFT || iconAlign == Graphics.RIGHT) {
            w += horizontalGap;
            iconWidth = w;
            firstLineWidth -= w;
            availWidth -= w;
            if (showText) {
                // If the icon takes all the width, availWidth is restored so the text still gets
                // room.
                if (availWidth <= 0) {
                    availWidth += w;
                }
                super.layout(firstLineWidth, availWidth, availHeight);
            } else {
                contentWidth = 0;
                contentHeight = h;
            }
            // A taller icon pushes the text down by a share of the difference, chosen by the
            // vertical flags. With a 32-pixel icon, 20-pixel text and either no flag or both
            // flags, the text shifts 6 and the item is 32 high. Taller text moves the icon down by
            // iconTop in the same way.
            if (h > contentHeight) {
                int valign = layoutFlags & (Graphics.TOP | Graphics.BOTTOM);
                if (valign == (Graphics.TOP | Graphics.BOTTOM) || valign == 0) {
                    textOffsetY = (h - contentHeight) / 2;
                } else if (valign == Graphics.BOTTOM) {
                    textOffsetY = h - contentHeight;
                } else {
                    textOffsetY = 0;
                }
                contentHeight = h;
            } else if (contentHeight > h) {
                textOffsetY = 0;
                int valign = layoutFlags & (Graphics.TOP | Graphics.BOTTOM);
                if (valign == (Graphics.TOP | Graphics.BOTTOM) || valign == 0) {
                    iconTop = (contentHeight - h) / 2;
                } else if (valign == Graphics.BOTTOM) {
                    iconTop = (contentHeight - h);
                } else {
                    iconTop = 0;
                }
            } else {
                textOffsetY = 0;
                iconTop = 0;
            }
            
            if (expands && iconAlign == Graphics.RIGHT) {
                contentWidth = firstLineWidth;
            }
            contentWidth += w;
        } else {
            h += verticalGap;
            iconHeight = h;
            if (showText) {
                super.layout(firstLineWidth, availWidth, availHeight);
            } else {
                contentHeight = contentWidth = 0;
            }
            contentHeight += h;
            if (w > contentWidth) {
                contentWidth = w;   
            }
            iconTop = 0;
        }
        iconLeft = 0;
        if (iconAlign == Graphics.LEFT) {
            iconLeft = 0;
        } else if (iconAlign == Graphics.RIGHT) {
            iconLeft = firstLineWidth;
        } else {
            // Stacked icons are centred: with a layout width of 100 and a 20-pixel icon, iconLeft
            // is 40. Items that expand centre on availWidth instead.
            if (expands) {
                iconLeft = (availWidth - w) >> 1;
            } else {
                iconLeft = (contentWidth - w) >> 1;
            }
            // contentHeight - h equals the text height here, so a bottom icon starts right after
            // the text.
            if (iconAlign == Graphics.BOTTOM) {
                iconTop += contentHeight - h;
            }
        }
        iconX = iconLeft;
        iconY = iconTop;
    }
    
    public void paint(int x, int y, int left, int right, Graphics g) {
        if (icon != null) {
            g.drawImage(icon, iconX + x, iconY + y, Graphics.LEFT | Graphics.TOP);
            // The text is moved past the icon: right of a left icon, narrowed for a right icon, or
            // below a top icon. A bottom icon needs no shift.
            if (iconAlign == Graphics.LEFT) {
                x += iconWidth;
                left += iconWidth;
                y += textOffsetY;
            } else if (iconAlign == Graphics.RIGHT) {
                right -= iconWidth;
                y += textOffsetY;
            } else if (iconAlign == Graphics.TOP) {
                y += iconHeight;
            }     
        }
        if (showText) {
            super.paint(x, y, left, right, g);
        }
    }

    public Image getIcon() {
        return icon;
    }
    
    public void setStyle(Style style) {
        String path = style == null ? null : style.getString(6);
        if (path != null) {
            Item item = this;
            Item parentItem = container;
            // Walks up to the nearest ContainerPanel ancestor, remembering the child directly
            // under it. The panel resolves the style's image path relative to that child, and a
            // failed load keeps the current icon.
            while (parentItem != null && !(parentItem instanceof ContainerPanel)
                    && parentItem.container != null) {
                item = parentItem;
                parentItem = parentItem.container;
            }
            if (parentItem instanceof ContainerPanel) {
                path = ((ContainerPanel) parentItem).resolveImagePath(path, item);
            }
            try {
                Image img = StyleRegistry.loadImage(path, this, true);
                if (img != null) {
                    icon = img;
                }
            } catch (IOException e) {}
        }
        super.setStyle(style);
    }

    public void applyAttributes(Style style, boolean reset) {
        super.applyAttributes(style, reset);
    }

    public void setIcon(Image icon) {
        setIconWithStyle(icon, null);
    }

    public void setIconWithStyle(Image icon, Style newStyle) {
        // The same icon with no new style is a no-op. Otherwise layout is invalidated only if it
        // was valid and either a style was given or the icon size differs; in other cases a shown
        // item is just repainted.
        if (icon == this.icon && (newStyle == null || newStyle == style)) {
            return;
        }
        if (newStyle != null) {
            setStyle(newStyle);
        }
        this.icon = icon;
        if (layoutValid && icon != null
                && (newStyle != null || iconWidth != icon.getWidth() || iconHeight != icon.getHeight())) {
            invalidateSize();
        } else if (shown) {
            repaint();
        }
    }

    public void setIconAlign(int iconAlign) {
        this.iconAlign = iconAlign;
        layoutValid = false;
    }
}
