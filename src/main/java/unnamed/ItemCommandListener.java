/*
 * Callback that receives a chosen command together with the item it was invoked on.
 */
package unnamed;

public interface ItemCommandListener {
	void onCommand(CommandItem command, Item item);
}
