/*
 * Shared back and select soft-key commands, plus a flag that starts false.
 */
package unnamed;

abstract class PopupPanel
{
    static final CommandItem backCommand = new CommandItem(
            "Trở lại", CommandItem.CANCEL, 1);
    static final CommandItem selectCommand = new CommandItem(
            "Chọn", CommandItem.OK, 1);

    boolean open = false;
}
