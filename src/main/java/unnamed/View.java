/*
 * Anything DisplayCanvas can show: its own screens (BaseScreen) and, handed through DisplayAdapter,
 * native LCDUI displayables. The canvas passes its size on through sizeChanged.
 */
package unnamed;

public interface View {
    void sizeChanged(int width, int height);
}
