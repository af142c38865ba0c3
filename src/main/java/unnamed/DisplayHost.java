/*
 * Display services a screen host needs: theme colours, showing a canvas, and vibration.
 */
package unnamed;

public interface DisplayHost {
    int getColor(int typeCode);
    
    void setCurrent(DisplayCanvas canvas);

    boolean vibrate(int duration);
}
