/*
 * Holds the application's settings in static fields, seeded by initDefaults when the class loads,
 * and stores them as one record. save writes a fixed sequence of fields and load reads them back
 * in the same order, so the two must change together. Two sections are written only when an
 * earlier flag allows it, and the reader checks that same flag before reading them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class AppSettings
{
    static boolean keepAliveDone = false;

    static boolean statisticSent = false;

    public static boolean firstRun = true;

    public static final String[] supportAddresses = { "dichvu@chat.example", 
            "tudien@chat.example", 
            "truyencuoi@chat.example" };

    public static final String[] serverHosts = { "chat.example", 
            "msn.chat.example", 
            "yahoo.chat.example" };

    public static Settings account = new Settings();

    public static String latestVersion;

    public static boolean askUpdate;

    public static boolean rememberPassword;

    public static boolean showOffline;

    public static boolean soundEnabled;

    public static boolean vibrateEnabled;

    public static boolean noFriendProfile;

    public static boolean makeFriends;

    public static ObjectList blockList;

    static
    {
        initDefaults();
    }

    /**
     * Maps the three known host strings to their position in serverHosts; for example, the second
     * host gives 1 and any other string gives 99.
     */
    public static int hostId(String host)
    {
        if (host.equals("chat.example")) return 0;
        else if (host.equals("msn.chat.example")) return 1;
        else if (host.equals("yahoo.chat.example")) return 2;
        
        return 99;
    }

    /**
     * Not every field is reset here: firstRun, keepAliveDone, soundEnabled, vibrateEnabled and account
     * keep their current values.
     */
    public static void initDefaults()
    {
        rememberPassword = true;
        showOffline = true;
        noFriendProfile = true;
        makeFriends = true;
        blockList = new ObjectList();
        latestVersion = "-1";
        askUpdate = true;
    }

    static boolean save()
    {
        // beginWrite returns null while another write is pending; the first write then throws, and
        // the catch turns that into a false result.
        DataOutputStream sink = RecordStoreUtil.beginWrite();
        try
        {
            // The version written first is read and discarded by load without being checked.
            sink.writeUTF("2.0.2");
            sink.writeUTF(latestVersion);
            sink.writeBoolean(askUpdate);
            sink.writeBoolean(keepAliveDone);
            sink.writeBoolean(noFriendProfile);
            sink.writeBoolean(makeFriends);

            // The friend-search form's state is written only when a friend profile exists, and load
            // uses the stored noFriendProfile value to decide whether to read it.
            if (!noFriendProfile)
            {
                OptionsScreen.getInstance().makeFriendForm.writeState(sink);
            }
            sink.writeBoolean(rememberPassword);
            sink.writeBoolean(showOffline);
            sink.writeBoolean(soundEnabled);
            sink.writeBoolean(vibrateEnabled);

            // Stored as a count followed by that many strings, so an empty list takes four bytes.
            int ignoreCount = blockList.size();
            sink.writeInt(ignoreCount);
            for (int i = 0; i < ignoreCount; i++)
            {
                sink.writeUTF((String) blockList.get(i));
            }

            if (rememberPassword) account.save(sink);

            // Passing true replaces the whole store, so this record becomes its only one.
            return RecordStoreUtil.commitRecord(sink, "tchat_db", 0, true);
        }
        catch (Exception e) {}
        return false;
    }

    public static void load()
    {
        DataInputStream input = RecordStoreUtil.readRecord("tchat_db", 0);
        // A missing or empty record leaves the current values; a read error partway through keeps
        // the fields already read.
        if (input != null) try
        {
            input.readUTF();
            latestVersion = input.readUTF();
            askUpdate = input.readBoolean();
            keepAliveDone = input.readBoolean();
            noFriendProfile = input.readBoolean();
            makeFriends = input.readBoolean();

            if (!noFriendProfile) OptionsScreen.getInstance().makeFriendForm.readState(input);

            rememberPassword = input.readBoolean();
            showOffline = input.readBoolean();
            soundEnabled = input.readBoolean();
            vibrateEnabled = input.readBoolean();

            int ignoreCount = input.readInt();
            for (int i = 0; i < ignoreCount; i++)
                blockList.add(input.readUTF());

            if (rememberPassword) account.load(input);
        }
        catch (Exception e) {}
    }

    /**
     * Returns false for null or empty input or one without a local part or domain; it returns
     * true for one fixed address, and otherwise only when the list holds the local part joined by
     * "@" to the hostId of the domain without the resource.
     */
    public static boolean isIgnored(String address)
    {
        if ((address == null) || (address.length() == 0)) return false;

        String name = Jid.localPartOf(address);
        if (name.length() == 0) return false;

        boolean alwaysIgnored = (address.equals("yahoo!admin@yahoo.com"));
        if (alwaysIgnored) return true;

        String domain = Jid.bareOf(address).substring(address.indexOf('@') + 1);
        if (domain.length() == 0) return false;

        return blockList.contains(name + "@" + hostId(domain));
    }
}
