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

    protected DisplayAdapter(MIDlet MIDlet) {
        display = Display.getDisplay(MIDlet);
    }

    public int getColor(int typeCode) {
        return display.getColor(typeCode);
    }

    public void setCurrent(DisplayCanvas customCanvas) {
        display.setCurrent(customCanvas);
    }

    public void setDisplayable(View item) {
        // The cast requires item to be a real Displayable; any other View throws
        // ClassCastException here.
        Displayable displayable = (Displayable) item;
        display.setCurrent(displayable);
    }

    public boolean vibrate(int durationInMs) {
        return display.vibrate(durationInMs);
    }

    public static DisplayAdapter create(MIDlet MIDlet) {
        return new DisplayAdapter(MIDlet);
    }
}
