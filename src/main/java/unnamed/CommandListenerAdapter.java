/*
 * Turns LCDUI command callbacks into ActionListener.onCommand calls. CommandItem commands are
 * passed on with the stored screen instead of the LCDUI Displayable that fired. Any other Command
 * is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class CommandListenerAdapter implements CommandListener {

    ActionListener listener;
    View screen;

    public CommandListenerAdapter(ActionListener listener, View screen) {
        this.listener = listener;
        this.screen = screen;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command instanceof CommandItem) {
            listener.onCommand((CommandItem)command, screen);
        }
    }

}
