/*
 * Callbacks for info, warning and error messages, plus a close event.
 */
package unnamed;

public interface StatusListener {

    public void onInfo(String msg);

    public void onClose2();

    public void onWarning(String msg);

    public void onError(String msg);
}
