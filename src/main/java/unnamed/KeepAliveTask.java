/*
 * Runs once, ten minutes after a login: pings the server over the owner's connection while it is
 * logged in, and sets AppSettings.syncing, which is saved with the settings, so that later logins
 * do not schedule the task again.
 */
package unnamed;

import java.util.TimerTask;

final class KeepAliveTask extends TimerTask {

    private final GroupListForm owner;

    /** The second argument is not used. */
    KeepAliveTask(GroupListForm owner, Object unused) {
        this.owner = owner;
    }

    public void run() {
        Connection connection = GroupListForm.connectionOf(owner);
        if (connection != null && connection.ready) {
            connection.setState(3);
        }
        AppSettings.syncing = true;
    }
}
