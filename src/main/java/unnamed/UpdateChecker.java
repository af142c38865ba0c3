/*
 * Fetches the latest version text over HTTP as a Runnable, stores it in AppSettings.latestVersion
 * and reports completion to a ValueCallback. openDownloadPage hands the download descriptor to the
 * platform and quits when the platform needs the MIDlet to exit.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import mim.MIMMidlet;

public class UpdateChecker implements Runnable {
    /**
     * Set while a check runs, so a run started meanwhile returns at once without calling the
     * listener.
     */
    public static boolean checking = false;
    private ValueCallback listener;
    
    public UpdateChecker(ValueCallback listener) {
        this.listener = listener;
    }
    
    public void run() {
        if (checking) {
            return;
        }
        checking = true;
        
        // The fetch runs unless the stored version is already newer than "2.0.2".
        if (!isNewer(AppSettings.latestVersion)) {
            String updateUrl = "", updateUrlFull = "";
            updateUrlFull = "http://chat.example/update.php?branch=main&version=2.0.2&language=vi&device=chat-nokia-5310-vi";
            // The request URL is the fixed string with its last three characters removed. A failed
            // fetch stores an empty string.
            AppSettings.latestVersion = fetchText(updateUrlFull.substring(0, updateUrlFull.length() - 3));
        }
        checking = false;
        listener.accept("checkedVersionDone", null, null);
    }
    
    /**
     * Tells whether version is newer than the running "2.0.2", comparing the dot-separated parts
     * as numbers, so "2.0.10" is newer; a part that is not a number counts as -1, a missing one
     * as 0.
     */
    public static boolean isNewer(String version) {
        String[] parts = StringUtils.split(version, '.');
        int[] running = { 2, 0, 2 };
        for (int i = 0; i < parts.length || i < running.length; i++) {
            int part = 0, own = i < running.length ? running[i] : 0;
            if (i < parts.length) {
                try {
                    part = Integer.parseInt(parts[i]);
                } catch (NumberFormatException e) {
                    part = -1;
                }
            }
            if (part != own) {
                return part > own;
            }
        }
        return false;
    }

    private static String fetchText(String url) {
        HttpConnection httpConn = null;
        InputStream httpInputStream = null;
        String newVersion = "";
        int count = 0;
        try {
            httpConn = (HttpConnection) Connector.open(url);
            httpInputStream = httpConn.openInputStream();
            // The buffer is sized from the reply's length, or from available() when the reply
            // gives none. The loop ends when the buffer is full or read returns -1.
            int length = (int) httpConn.getLength();
            if (length < 0) {
                length = httpInputStream.available();
            }
            byte[] versionBytes = new byte[length];
            int bytesRead = 0;
            while (true) {
                if (bytesRead != versionBytes.length && count != -1) {
                    count = httpInputStream.read(versionBytes, bytesRead, versionBytes.length - bytesRead);
                    if (count > 0) {
                        bytesRead += count;
                    }
                } else {
                    newVersion = new String(versionBytes);
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            if (httpInputStream != null) {
                try {
                    httpInputStream.close();
                } catch (IOException e) {}
            }
            if (httpConn != null) {
                try {
                    httpConn.close();
                } catch (IOException e) {}
            }
        }
        return newVersion.trim();
    }
    
    public static void openDownloadPage() {
        boolean mustExit = false;
        String url = "";
        url = "http://chat.example/libs/chat-nokia-5310-vi.jad";
        try {
            mustExit = MIMMidlet.getInstance().platformRequest(url);
        } catch (ConnectionNotFoundException cnfe) {
            mustExit = false;
        }
        // platformRequest returns true when the MIDlet must exit before the request can be
        // handled.
        if (mustExit) {
            MIMMidlet.quit();
        }
    }
}
