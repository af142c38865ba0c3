/*
 * Image item: shows an image, or when the image is missing its alternative text in its font.
 * TabBar builds its tabs from these, ChatAccountScreen its logo.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * layout and paint test the image first, then the alternative text, in the same order, so the size
 * measured always matches what is drawn; with neither, the item takes no content space and draws
 * nothing.
 */
public class ImageItem extends Item {

    protected Image image;
    /** Shown instead of a missing image; may be null. */
    protected String altText;
    protected int textColor;

    public ImageItem(String label, Image image, int layout, String altText) {
        this(label, image, layout, altText, null);
    }

    public ImageItem(String label, Image image, int layout, String altText, Style style) {
        super(label, layout, 0, style);
        this.image = image;
        this.altText = altText;
    }

    protected String getTypeName() {
        return "imageitem";
    }

    public void applyAttributes(Style style, boolean reset) {
        super.applyAttributes(style, reset);
        // textColor is read only for the alternative text; applyBox passes reset true, so a style
        // without a font colour gives 0 here.
        textColor = style.getColor(Style.FONT_COLOR, reset ? 0 : textColor);
    }

    private Font getFont() {
        // Until the style has set a font, or when it sets none, the device's default font is used
        // for both measuring and drawing.
        return font != null ? font : Font.getDefaultFont();
    }

    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        if (image != null) {
            // The image's own size is used as is; the available widths are ignored, so the image
            // is never scaled.
            contentWidth = image.getWidth();
            contentHeight = image.getHeight();
        } else if (altText != null) {
            // The alternative text is measured as one line, never wrapped: its string width by one
            // font height.
            contentWidth = getFont().stringWidth(altText);
            contentHeight = getFont().getHeight();
        } else {
            contentWidth = 0;
            contentHeight = 0;
        }
    }

    protected void paint(int x, int y, int left, int right, Graphics g) {
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        } else if (altText != null) {
            g.setFont(getFont());
            g.setColor(textColor);
            g.drawString(altText, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
