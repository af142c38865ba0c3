/*
 * An LCDUI Command whose label can be changed after it is built, so a toggle command can show its
 * state. Screens drawn on the DisplayCanvas list these on their soft keys and in their menus.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class CommandItem extends Command {

    private String label;

    public CommandItem(String label, int commandType, int priority) {
        super(label, commandType, priority);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
