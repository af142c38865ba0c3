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

    ActionListener owner;
    View screen;

    public CommandListenerAdapter(ActionListener owner, View screen) {
        this.owner = owner;
        this.screen = screen;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command instanceof CommandItem) {
            owner.onCommand((CommandItem)command, screen);
        }
    }

}
