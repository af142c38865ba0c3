/*
 * Holds account, server and connection settings. resetDefaults fills every field, while load and
 * save persist only six account strings in a fixed order. setRawPassword keeps a hash
 * alongside the plain password, and createConnection assembles the server and optional proxy
 * addresses into a Connection. The server address is the MIDlet attribute TChat-Server when it is
 * set. Switching to a different user after one was set deletes the stored record store and
 * resets both these settings and the application-wide ones.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import mim.MIMMidlet;

public class Settings {

    public int mainStatus;
    public int msnStatus;
    public int yahooStatus;
    private boolean invisible;
    private int serverPort;
    private int proxyPort;
    public int pingSeconds;
    public int pingRetries;

    public String yahooId;
    public String yahooPassword;
    public String msnId;
    public String msnPassword;

    /**
     * Local user id
     */
    private String userId;

    private String passwordHash;
    private String rawPassword;

    private String serverHost;

    private String serverIp;

    private boolean plainAuth;

    private String displayId;
    private String appId;

    private String proxyHost;

    //Thiết đặt cơ bản
    private boolean useSsl;
    private boolean proxied;
    private boolean secure;

    /**
     * Indicates whether the user goes online invisible after logging in
     */
    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public Settings() {
        resetDefaults();
    }

    /**
     * Set all fields to default values
     */
    public void resetDefaults() {
        // These defaults also apply after a failed load and after switching to another user.
        msnStatus = 5;
        mainStatus = 5;
        yahooStatus = 5;
        yahooId = "";
        msnId = "";
        userId = "";
        msnPassword = "";
        yahooPassword = "";
        rawPassword = "";
        passwordHash = "";
        serverHost = "chat.example";
        serverIp = defaultServerIp();
        proxyHost = "";
        serverPort = 5222;
        proxyPort = 0;
        plainAuth = false;
        displayId = "";
        appId = "mobileclient";
        useSsl = false;
        proxied = false;
        secure = false;
        pingSeconds = 120;
        pingRetries = 4;
    }

    /**
     * Answers the MIDlet attribute TChat-Server, or a fixed address when it is not set
     */
    private static String defaultServerIp() {
        MIMMidlet midlet = MIMMidlet.getInstance();
        String address = midlet == null ? null : midlet.getAppProperty("TChat-Server");
        return address == null || address.length() == 0 ? "203.0.113.10" : address;
    }

    /**
     * Fields are read in exactly the order save writes them. The password goes through
     * setRawPassword so its hash is rebuilt, and any read failure restores all defaults rather
     * than keeping a partial load.
     */
    public void load(DataInputStream in) {
        try {
            userId = in.readUTF();
            setRawPassword(in.readUTF());
            msnId = in.readUTF();
            msnPassword = in.readUTF();
            yahooId = in.readUTF();
            yahooPassword = in.readUTF();
        } catch (IOException e) {
            resetDefaults();
        }
    }

    public void save(DataOutputStream out) throws IOException {
        out.writeUTF(userId);
        out.writeUTF(rawPassword);
        out.writeUTF(msnId);
        out.writeUTF(msnPassword);
        out.writeUTF(yahooId);
        out.writeUTF(yahooPassword);
    }

    /**
     * Produces the full account string for current local user
     * @return User id, server host and app id concatenated
     */
    public String getAccountUrl() {
        return userId + '@' + serverHost + '/' + appId;
    }

    public String getAccountAddress() {
        return userId + '@' + serverHost;
    }

    public void setYahooAccount(String yahooId, String yahooPassword) {
        this.yahooId = yahooId;
        this.yahooPassword = yahooPassword;
    }

    public void setMsnAccount(String msnId, String msnPassword) {
        this.msnId = msnId;
        this.msnPassword = msnPassword;
    }

    /**
     * Produces user id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the user id; switching to another user wipes the stored data
     * and resets the settings.
     */
    public void setUserId(String value) {
        // The wipe runs only when an id was already set and the new one differs; setting the first
        // id, or the same id again, keeps the stored data. A failure to delete the store is
        // ignored, and the reset still happens.
        if (!("".equals(userId)) &&
                !userId.equals(value)) {
            try {
                RecordStore.deleteRecordStore("tchat_db");
            } catch (RecordStoreException ex) {
            }
            resetDefaults();
            AppSettings.initDefaults();
            OptionsScreen.getInstance().refresh();
        }
        userId = value;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public String getRawPassword() {
        return rawPassword;
    }

    public void setRawPassword(String pswd) {
        rawPassword = pswd;
        // The hash is recomputed on every password change, so passwordHash follows each newly set
        // password.
        Hashing pwdHash = new Hashing();
        pwdHash.reset();
        pwdHash.update(pswd);
        pwdHash.finish();
        passwordHash = pwdHash.getHash();
    }

    /**
     * Answers host name of the server
     */
    public String getServerHost() {
        return serverHost;
    }

    public boolean isPlainAuth() {
        return plainAuth;
    }

    /**
     * Produces the part appended after the account address
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Produces the display id, or the user id when no display id is set
     */
    public String getDisplayId() {
        return displayId.length() == 0 ? getUserId() : displayId;
    }

    /**
     * Creates new connection instance
     * @param listener A listener that serves for events dispatching of the connection
     */
    public Connection createConnection(StanzaListener listener) throws IOException {
        StringBuffer serverUrl = new StringBuffer();
        if (serverIp != null) {
            serverUrl.append(serverIp);
        } else {
            serverUrl.append(serverHost);
        }
        serverUrl.append(':');
        serverUrl.append(serverPort);
        String proxyAddress = null;
        if (!isProxied()) {
            serverUrl.insert(0, useSsl ? "ssl://" : "socket://");
        } else {
            proxyAddress = "socket://" + getProxyHost() + ':' + getProxyPort();
        }
        return new Connection(getServerHost(), serverUrl.toString(), secure,
                proxyAddress, listener);
    }

    /**
     * Indicates whether proxy should be used
     */
    public boolean isProxied() {
        return proxied;
    }

    /**
     * Produces host of the proxy server to use
     */
    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * Produces port of the proxy server to use
     */
    public int getProxyPort() {
        return proxyPort;
    }

    /**
     * Secure flag handed to new connections
     */
    public boolean isSecure() {
        return secure;
    }
}
