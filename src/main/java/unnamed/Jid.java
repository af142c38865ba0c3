/*
 * Splits an address at the first '/' into a lowercased part before it and the resource after it,
 * with static helpers that cut strings at '@' and '.'.
 */
package unnamed;

public class Jid
{
    private String host;
    private String resource;

    public Jid(String jid)
    {
        parse(jid);
    }

    private void parse(String jid)
    {
        int p = jid.indexOf('/');
        if (p < 0) p = jid.length();

        this.resource = jid.substring(p);

        this.host = TextCodec.toLowerCase(jid.substring(0, p));
    }

    public boolean isServerOnly()
    {
        return this.host.indexOf('@') == -1;
    }

    public String getNode()
    {
        return localPartOf(this.host);
    }

    public String getDomain()
    {
        return domainOf(this.host);
    }

    public String getHost()
    {
        return this.host;
    }

    public String getFullJid()
    {
        if (this.resource.length() == 0) return this.host;

        return this.host + this.resource;
    }

    public static String bareOf(String jidImpl)
    {
        return new Jid(jidImpl).getHost();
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

        int p = jid.indexOf('.', domainStart);
        if (p == -1) return jid.substring(domainStart);
        return jid.substring(domainStart, p);
    }
}
