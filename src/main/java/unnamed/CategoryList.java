/*
 * Gives CommandScreen the list type "list" and a shared select command. Removing the command held in
 * selected clears that reference before the base removal.
 */
package unnamed;

/**
 * A list that provides the "Chọn" command.
 */
public class CategoryList extends CommandScreen {

    public static final CommandItem selectCommand = new CommandItem("Chọn", CommandItem.ITEM, 3);

    private CommandItem selected;

    @Override
    public void removeCommand(CommandItem command) {
        // Compared by reference, so only the exact instance held clears the field.
        if (command == selected) {
            selected = null;
        }
        super.removeCommand(command);
    }

    @Override
    protected String getFormType() {
        return "list";
    }
}
