/*
 * Callbacks for the outcome of a login, plus warning and error messages.
 */
package unnamed;

public interface LoginListener {

    public void onLoginFailure(String msg);

    public void onLoginSuccess();

    public void onWarning(String msg);

    public void onError(String msg);
}
