/*
 * Shared back and select soft-key commands, plus a flag that starts false.
 */
package unnamed;

abstract class PopupPanel
{
    static final CommandItem backCommand = new CommandItem(
            "Trở lại", 3, 1);
    static final CommandItem selectCommand = new CommandItem(
            "Chọn", 4, 1);

    boolean open = false;
}
