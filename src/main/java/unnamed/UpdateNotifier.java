/*
 * Shows an update prompt when a check reports back; the callback's arguments are ignored, and the
 * dialog appears only if the stored latest version is newer than the running one and the current
 * screen is a LoginScreen.
 */
package unnamed;

import mim.MIMMidlet;

public final class UpdateNotifier
  implements ValueCallback
{
  private final MIMMidlet midlet;

  public UpdateNotifier(MIMMidlet midlet)
  {
    this.midlet = midlet;
  }

  public void accept(String key, Object from, Object value)
  {
    View current = MIMMidlet.canvas.getCurrentScreen();

    // Versions compare part by part as numbers; the default "-1" is older than "2.0.2", so no
    // prompt appears until a newer version string is stored.
    if (UpdateChecker.isNewer(AppSettings.latestVersion) && ((current instanceof LoginScreen))) {
      AlertScreen dialog = new AlertScreen("Thông báo cập nhật", "Đang có phiên bản mới hơn của ứng dụng trên server. Bạn có muốn cập nhật không?", null, null);

      dialog.setCommand(MenuActions.UPDATE);
      dialog.setCommand(MenuActions.DECLINE);
      dialog.setCommand(MenuActions.DECLINE_FOREVER);

      dialog.setCommandListener(MenuActions.INSTANCE);
      AlertScreen.showOn(MIMMidlet.canvas, dialog, current);
    }
  }
}
