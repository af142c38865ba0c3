/*
 * One named look for a screen or item: the MIDP layout bits, a background widget, a border painter
 * and a set of attributes kept as two parallel arrays, a short key and its Object value.
 * StyleRegistry builds every Style once. Negative keys are shared by all items: the font colour
 * (ColorFill), the font face, size and style (Integer) and the margins and paddings (Dimension).
 * Positive keys are read by single item classes, for example 1 for the focused variant (Style),
 * 6 for an icon path (String) or 35 for the ticker step (Integer). A missing key reads as null.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class Style {

    /** Shared Boolean values for the attribute tables. */
    public static final Boolean TRUE = Boolean.TRUE;
    public static final Boolean FALSE = Boolean.FALSE;

    /** Font colour, a ColorFill. */
    public static final short FONT_COLOR = -17;
    /** Font face, style and size, each an Integer holding the Font constant. */
    public static final short FONT_FACE = -16;
    public static final short FONT_SIZE = -15;
    public static final short FONT_STYLE = -14;
    /** Margins and paddings, each a Dimension; PADDING applies to every side without its own key. */
    public static final short MARGIN_LEFT = -2;
    public static final short MARGIN_RIGHT = -3;
    public static final short MARGIN_TOP = -4;
    public static final short MARGIN_BOTTOM = -5;
    public static final short PADDING = -6;
    public static final short PADDING_LEFT = -7;
    public static final short PADDING_RIGHT = -8;
    public static final short PADDING_TOP = -9;
    public static final short PADDING_BOTTOM = -10;
    /** Gaps between the parts of an item, such as an icon and its text. */
    public static final short PADDING_HORIZONTAL = -11;
    public static final short PADDING_VERTICAL = -12;

    /** The key under which StyleRegistry registers this style. */
    public final String name;
    /**
     * MIDP Item layout bits: LEFT 1, RIGHT 2, CENTER 3, TOP 0x10, BOTTOM 0x20, VCENTER 0x30,
     * SHRINK 0x400, EXPAND 0x800 and so on.
     */
    public final int layout;
    /** Painted behind the item, or null. */
    public final Background background;
    /** Painted around the item, or null. */
    public final BorderPainter border;

    private final short[] keys;
    private final Object[] values;
    private Font font;

    public Style(String name, int layout, Background background, BorderPainter border, short[] keys, Object[] values) {
        this.name = name;
        this.layout = layout;
        this.background = background;
        this.border = border;
        this.keys = keys;
        this.values = values;
    }

    /**
     * Returns the value stored under key, or null when this style has no such attribute.
     */
    public Object getObject(int key) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return values[i];
            }
        }
        return null;
    }

    public String getString(int key) {
        return (String) getObject(key);
    }

    public Integer getInteger(int key) {
        return (Integer) getObject(key);
    }

    public Boolean getBoolean(int key) {
        return (Boolean) getObject(key);
    }

    /**
     * Returns the colour stored under key, or defaultColor when it is absent.
     */
    public int getColor(int key, int defaultColor) {
        ColorFill fill = (ColorFill) getObject(key);
        return fill == null ? defaultColor : fill.getColor();
    }

    /**
     * Returns the size stored under key, resolved against base, or defaultValue when it is absent.
     */
    public int getDimension(int key, int base, int defaultValue) {
        Dimension dimension = (Dimension) getObject(key);
        return dimension == null ? defaultValue : dimension.resolve(base);
    }

    /**
     * Builds the font from the face, style and size attributes, each defaulting to the system
     * font's SYSTEM, PLAIN and MEDIUM, and keeps it until fireChange.
     */
    public Font getFont() {
        if (font == null) {
            Integer face = getInteger(FONT_FACE);
            Integer style = getInteger(FONT_STYLE);
            Integer fontSize = getInteger(FONT_SIZE);
            font = Font.getFont(face == null ? Font.FACE_SYSTEM : face.intValue(),
                    style == null ? Font.STYLE_PLAIN : style.intValue(),
                    fontSize == null ? Font.SIZE_MEDIUM : fontSize.intValue());
        }
        return font;
    }

    /**
     * Returns the horizontal layout bits: 1 left, 2 right, 3 centre, 0 when unset.
     */
    public int getAlign() {
        return layout & 3;
    }

    /**
     * Lets the background and border release what they hold, such as a loaded image, and drops the
     * cached font, so that everything is built again on the next use.
     */
    public void fireChange() {
        if (background != null) {
            background.onRelease();
        }
        if (border != null) {
            border.release();
        }
        font = null;
    }
}
