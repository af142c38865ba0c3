/*
 * Callback that receives a FormItem to handle through its single handle method.
 */
package unnamed;

public interface SelectionListener {

    void handle(FormItem item);
}
