/*
 * Runs once, ten minutes after a login: pings the server over the owner's connection while it is
 * logged in, and sets AppSettings.keepAliveDone, which is saved with the settings, so that later logins
 * do not schedule the task again.
 */
package unnamed;

import java.util.TimerTask;

final class KeepAliveTask extends TimerTask {

    private final Navigator owner;

    /** The second argument is not used. */
    KeepAliveTask(Navigator owner, Object unused) {
        this.owner = owner;
    }

    public void run() {
        Connection connection = Navigator.connectionOf(owner);
        if (connection != null && connection.ready) {
            connection.setState(3);
        }
        AppSettings.keepAliveDone = true;
    }
}
