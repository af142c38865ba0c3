/*
 * Hashes text to a lowercase hexadecimal SHA-1 string through Sha1Digest: update feeds the UTF-8
 * bytes of a string, finish completes the digest and getHash returns it as 40 hex digits. The
 * static hash does all of this for one string.
 */
package unnamed;

public class Hashing {

    private static final String HEX_DIGITS = "0123456789abcdef";

    private final Sha1Digest digest = new Sha1Digest();
    private String hash;

    /** Starts a new hash; must run before the first update. */
    public void reset() {
        digest.reset();
        hash = null;
    }

    /** Adds the UTF-8 bytes of text. */
    public void update(String text) {
        String utf8 = TextCodec.toUtf8(text);
        byte[] bytes = new byte[utf8.length()];
        for (int i = 0; i < bytes.length; i++) {
            // toUtf8 holds one byte value per char.
            bytes[i] = (byte) utf8.charAt(i);
        }
        digest.write(bytes);
    }

    public void finish() {
        digest.digest();
        hash = toHex(digest.buffer);
    }

    /** Returns the hex digest made by finish, or null before it. */
    public String getHash() {
        return hash;
    }

    /** Returns the lowercase hex SHA-1 of the UTF-8 bytes of text. */
    public static String hash(String text) {
        Hashing hashing = new Hashing();
        hashing.reset();
        hashing.update(text);
        hashing.finish();
        return hashing.getHash();
    }

    static String toHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            hex.append(HEX_DIGITS.charAt((bytes[i] >> 4) & 0xF));
            hex.append(HEX_DIGITS.charAt(bytes[i] & 0xF));
        }
        return hex.toString();
    }
}
