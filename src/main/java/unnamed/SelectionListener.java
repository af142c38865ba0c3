/*
 * Callback that receives an Item to handle through its single handle method.
 */
package unnamed;

public interface SelectionListener {

    void handle(Item item);
}
