/*
 * Shared back and select soft-key commands, plus a flag that starts false.
 */
package unnamed;

abstract class PopupPanel
{
    static final CommandItem backLabel = new CommandItem(
            "Trở lại", 3, 1);
    static final CommandItem selectLabel = new CommandItem(
            "Chọn", 4, 1);

    boolean open = false;
}
