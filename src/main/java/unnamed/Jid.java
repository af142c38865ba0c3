/*
 * Splits an address at the first '/' into a lowercased part before it and the resource after it,
 * with static helpers that cut strings at '@' and '.'.
 */
package unnamed;

public class Jid
{
    private String bareJid;
    private String resource;

    public Jid(String jid)
    {
        parse(jid);
    }

    private void parse(String jid)
    {
        int slash = jid.indexOf('/');
        if (slash < 0) slash = jid.length();

        this.resource = jid.substring(slash);

        this.bareJid = TextCodec.toLowerCase(jid.substring(0, slash));
    }

    public boolean isServerOnly()
    {
        return this.bareJid.indexOf('@') == -1;
    }

    public String getNode()
    {
        return localPartOf(this.bareJid);
    }

    public String getDomain()
    {
        return domainOf(this.bareJid);
    }

    public String getBareJid()
    {
        return this.bareJid;
    }

    public String getFullJid()
    {
        if (this.resource.length() == 0) return this.bareJid;

        return this.bareJid + this.resource;
    }

    public static String bareOf(String jid)
    {
        return new Jid(jid).getBareJid();
    }

    public static boolean hasSingleAt(String jid)
    {
        int pos = jid.indexOf('@');
        // True only when exactly one '@' is present.
        return (pos >= 0) && (pos == jid.lastIndexOf('@'));
    }

    public static String localPartOf(String jid)
    {
        int domainSep = jid.indexOf('@');
        if (domainSep != -1)
        {
            return jid.substring(0, domainSep);
        }
        return "";
    }

    public static String domainOf(String jid)
    {
        int domainStart = jid.indexOf('@') + 1;

        int dot = jid.indexOf('.', domainStart);
        if (dot == -1) return jid.substring(domainStart);
        return jid.substring(domainStart, dot);
    }
}
