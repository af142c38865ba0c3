/*
 * Text item: shows text in its font, wrapped at spaces and line breaks to the available width,
 * each line aligned by align (MIDP layout bits: 1 left, 2 right, 3 centre). The font colour comes
 * from the style. textWidth is the width of the widest line.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextItem extends Item {

    /** The text shown; null shows nothing. */
    protected String text;
    /** Width of the widest line at the last layout. */
    protected int textWidth;
    /** Horizontal alignment of the lines: 1 left, 2 right, 3 centre. */
    protected int align;
    protected int textColor;
    /** The wrapped lines of the last layout. */
    private String[] lines = new String[0];

    public TextItem(String label, String text) {
        this(label, text, 0, null);
    }

    public TextItem(String label, String text, Style style) {
        this(label, text, 0, style);
    }

    public TextItem(String label, String text, int actionMode, Style style) {
        super(label, 0, actionMode, style);
        this.text = text;
    }

    protected String getTypeName() {
        return "stringitem";
    }

    /** Sets the text shown and lays the item out again. */
    public void setLabel(String text) {
        this.text = text;
        invalidateSize();
    }

    public void applyAttributes(Style style, boolean reset) {
        super.applyAttributes(style, reset);
        if (reset) {
            align = style.getAlign();
        }
        textColor = style.getColor(Style.FONT_COLOR, reset ? 0 : textColor);
    }

    protected Font getFont() {
        if (font == null) {
            font = Font.getDefaultFont();
        }
        return font;
    }

    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        Font font = getFont();
        lines = wrap(text, font, firstLineWidth, availWidth);
        textWidth = 0;
        for (int i = 0; i < lines.length; i++) {
            textWidth = Math.max(textWidth, font.stringWidth(lines[i]));
        }
        contentWidth = textWidth;
        contentHeight = lines.length * font.getHeight();
    }

    protected void paint(int x, int y, int left, int right, Graphics g) {
        Font font = getFont();
        g.setFont(font);
        g.setColor(textColor);
        int lineHeight = font.getHeight();
        for (int i = 0; i < lines.length; i++) {
            int lineX = x;
            if ((align & 3) == Item.LAYOUT_CENTER) {
                lineX = left + (right - left - font.stringWidth(lines[i])) / 2;
            } else if ((align & 3) == Item.LAYOUT_RIGHT) {
                lineX = right - font.stringWidth(lines[i]);
            }
            g.drawString(lines[i], lineX, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Breaks text into lines no wider than firstLineWidth for the first line and availWidth for
     * the others, at spaces where possible and at every line break. A word wider than a line is
     * cut where it no longer fits.
     */
    static String[] wrap(String text, Font font, int firstLineWidth, int availWidth) {
        Vector result = new Vector();
        if (text == null || text.length() == 0) {
            return new String[0];
        }
        int lineWidth = Math.max(1, firstLineWidth);
        int start = 0;
        int length = text.length();
        while (start <= length) {
            int newline = text.indexOf('\n', start);
            int end = newline < 0 ? length : newline;
            // Splits the paragraph start..end into lines.
            while (true) {
                int cut = end;
                if (font.substringWidth(text, start, end - start) > lineWidth) {
                    cut = start;
                    int space = -1;
                    while (cut < end && font.substringWidth(text, start, cut - start + 1) <= lineWidth) {
                        if (text.charAt(cut) == ' ') {
                            space = cut;
                        }
                        cut++;
                    }
                    if (space > start) {
                        cut = space;
                    } else if (cut == start) {
                        cut = start + 1;
                    }
                }
                result.addElement(text.substring(start, cut));
                lineWidth = Math.max(1, availWidth);
                start = cut;
                while (start < end && text.charAt(start) == ' ') {
                    start++;
                }
                if (start >= end) {
                    break;
                }
            }
            start = end + 1;
        }
        String[] lines = new String[result.size()];
        result.copyInto(lines);
        return lines;
    }
}
