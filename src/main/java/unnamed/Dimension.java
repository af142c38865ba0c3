/*
 * A size in a style: either a fixed number of pixels or a percentage of a base size, such as the
 * width of the box it is measured in.
 */
package unnamed;

public class Dimension {

    private final int value;
    private final boolean percent;

    public Dimension(int value) {
        this(value, false);
    }

    /**
     * @param value pixels, or a percentage when percent is true
     * @param percent whether value is a percentage of the base passed to resolve
     */
    public Dimension(int value, boolean percent) {
        this.value = value;
        this.percent = percent;
    }

    /**
     * Returns the size in pixels; a percentage of 50 against a base of 120 gives 60.
     */
    public int resolve(int base) {
        return percent ? value * base / 100 : value;
    }
}
