/*
 * Wraps the MIDlet's Display behind DisplayHost, so screens can show canvases or other
 * displayables, read theme colours and vibrate; create is its factory method.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class DisplayAdapter implements DisplayHost {

    Display display;

    protected DisplayAdapter(MIDlet midlet) {
        display = Display.getDisplay(midlet);
    }

    public int getColor(int typeCode) {
        return display.getColor(typeCode);
    }

    public void setCurrent(DisplayCanvas canvas) {
        display.setCurrent(canvas);
    }

    public void setDisplayable(View view) {
        // The cast requires view to be a real Displayable; any other View throws
        // ClassCastException here.
        display.setCurrent((Displayable) view);
    }

    public boolean vibrate(int durationInMs) {
        return display.vibrate(durationInMs);
    }

    public static DisplayAdapter create(MIDlet midlet) {
        return new DisplayAdapter(midlet);
    }
}
