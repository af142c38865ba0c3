/*
 * Shows an image left of, right of, above or below the Item2 text. layoutIcon lets Item2 lay out
 * the text in the space the icon leaves, then sizes the whole item. It records the icon position
 * (iconX, iconY) and how far the text shifts down (iconOffsetY), and paint uses these to draw
 * both. A new icon invalidates layout only when the size may change.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconItem extends Item2 {
    protected Image icon;
    /**
     * Any value other than Graphics.LEFT or RIGHT is laid out stacked, and Graphics.BOTTOM puts
     * the icon under the text.
     */
    protected int iconAlign = Graphics.LEFT;                    
    protected int iconHeight;
    protected int iconWidth;
    protected int iconOffsetY;
    protected boolean showText = true;
    protected int iconX;
    protected int iconY;
    
    public IconItem(String label, Image icon) {
        this(null, label, icon, null);
    }
    
    public IconItem(String label, Image icon, Style style) {
        this(null, label, icon, style);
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
    
    protected void layoutIcon(int availWidth, int maxWidth, int maxHeight) {
        int hGap, vGap, h, w;
        // Without an icon, the text alone sets the size, or the item collapses to 0 by 0 when text
        // is hidden.
        if (icon == null) {
            if (showText) {
                super.layoutIcon(availWidth, maxWidth, maxHeight);
                iconOffsetY = 0;
            } else {
                layoutHeight = layoutWidth = 0;
            }
            return;
        }
        w = icon.getWidth();
        h = icon.getHeight();
        iconHeight = h;
        iconWidth = w;
        vGap = 0;
        if (iconAlign == Graphics.LEFT || iconAlign == Graphics.RIGHT) {
            w += horizontalGap;
            iconWidth = w;
            availWidth -= w;
            maxWidth -= w;
            if (showText) {
                // If the icon takes all the width, maxWidth is restored so the text still gets
                // room.
                if (maxWidth <= 0) {
                    maxWidth += w;
                }
                super.layoutIcon(availWidth, maxWidth, maxHeight);
            } else {
                layoutWidth = 0;
                layoutHeight = h;
            }
            // A taller icon pushes the text down by a share of the difference, chosen by the
            // vertical flags. With a 32-pixel icon, 20-pixel text and either no flag or both
            // flags, the text shifts 6 and the item is 32 high. Taller text moves the icon down by
            // vGap in the same way.
            if (h > layoutHeight) {
                int valign = layoutFlags & (Graphics.TOP | Graphics.BOTTOM);
                if (valign == (Graphics.TOP | Graphics.BOTTOM) || valign == 0) {
                    iconOffsetY = (h - layoutHeight) / 2;
                } else if (valign == Graphics.BOTTOM) {
                    iconOffsetY = h - layoutHeight;
                } else {
                    iconOffsetY = 0;
                }
                layoutHeight = h;
            } else if (layoutHeight > h) {
                iconOffsetY = 0;
                int valign = layoutFlags & (Graphics.TOP | Graphics.BOTTOM);
                if (valign == (Graphics.TOP | Graphics.BOTTOM) || valign == 0) {
                    vGap = (layoutHeight - h) / 2;
                } else if (valign == Graphics.BOTTOM) {
                    vGap = (layoutHeight - h);
                } else {
                    vGap = 0;
                }
            } else {
                iconOffsetY = 0;
                vGap = 0;
            }
            
            if (mirrored && iconAlign == Graphics.RIGHT) {
                layoutWidth = availWidth;
            }
            layoutWidth += w;
        } else {
            h += verticalGap;
            iconHeight = h;
            if (showText) {
                super.layoutIcon(availWidth, maxWidth, maxHeight);
            } else {
                layoutHeight = layoutWidth = 0;
            }
            layoutHeight += h;
            if (w > layoutWidth) {
                layoutWidth = w;   
            }
            vGap = 0;
        }
        hGap = 0;
        if (iconAlign == Graphics.LEFT) {
            hGap = 0;
        } else if (iconAlign == Graphics.RIGHT) {
            hGap = availWidth;
        } else {
            // Stacked icons are centred: with a layout width of 100 and a 20-pixel icon, hGap is
            // 40. Mirrored items centre on maxWidth instead.
            if (mirrored) {
                hGap = (maxWidth - w) >> 1;
            } else {
                hGap = (layoutWidth - w) >> 1;
            }
            // layoutHeight - h equals the text height here, so a bottom icon starts right after
            // the text.
            if (iconAlign == Graphics.BOTTOM) {
                vGap += layoutHeight - h;
            }
        }
        iconX = hGap;
        iconY = vGap;
    }
    
    public void paint(int x, int y, int maxWidth, int actualWidth, Graphics g) {
        if (icon != null) {
            g.drawImage(icon, iconX + x, iconY + y, Graphics.LEFT | Graphics.TOP);
            // The text is moved past the icon: right of a left icon, narrowed for a right icon, or
            // below a top icon. A bottom icon needs no shift.
            if (iconAlign == Graphics.LEFT) {
                x += iconWidth;
                maxWidth += iconWidth;
                y += iconOffsetY;
            } else if (iconAlign == Graphics.RIGHT) {
                actualWidth -= iconWidth;
                y += iconOffsetY;
            } else if (iconAlign == Graphics.TOP) {
                y += iconHeight;
            }     
        }
        if (showText) {
            super.paint(x, y, maxWidth, actualWidth, g);
        }
    }

    public Image getIcon() {
        return icon;
    }
    
    public void loadIconAttr(Style style) {
        String path = style.getString(6);
        if (path != null) {
            Item item = this;
            Item parentItem = parent;
            // Walks up to the nearest ContainerPanel ancestor, remembering the child directly
            // under it. The panel resolves the style's image path relative to that child, and a
            // failed load keeps the current icon.
            while (parentItem != null && !(parentItem instanceof ContainerPanel)
                    && parentItem.parent != null) {
                item = parentItem;
                parentItem = parentItem.parent;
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
        super.loadIconAttr(style);
    }

    public void applyAttributes(Style attr, boolean recursive) {
        super.applyAttributes(attr, recursive);
    }

    public void setIcon(Image icon) {
        setIconWithAttrs(icon, null);
    }

    public void setIconWithAttrs(Image icon, Style attr) {
        // The same icon with no new style is a no-op. Otherwise layout is invalidated only if it
        // was valid and either a style was given or the icon size differs; in other cases a shown
        // item is just repainted.
        if (icon == this.icon && (attr == null || attr == itemStyle)) {
            return;
        }
        if (attr != null) {
            loadIconAttr(attr);
        }
        this.icon = icon;
        if (sizeValid && icon != null
                && (attr != null || iconWidth != icon.getWidth() || iconHeight != icon.getHeight())) {
            invalidateSize();
        } else if (shown) {
            repaint();
        }
    }

    public void setIconAlign(int iconAlign) {
        this.iconAlign = iconAlign;
        sizeValid = false;
    }
}
