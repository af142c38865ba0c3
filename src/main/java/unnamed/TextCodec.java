/*
 * Converts strings into Base64 and into a one-char-per-byte UTF-8 form, and lowercases text. Each
 * method is static and independent; toUtf8 wraps utf8Encode for String input.
 */
package unnamed;

public class TextCodec
{
    public static String base64Encode(String text)
    {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
        int length = text.length();
        // Each group of up to three input chars becomes four output chars, e.g. length 4 gives
        // ((4+2)/3)*4 = 8.
        int encodedLength = ((length + 2) / 3) * 4; //43 muon =44 luc chia 3 con du 2
        char[] out = new char[encodedLength];

        for (int i = 0, j = 0; i < length;)
        {
            int c0, c1, c2, c3, c4;
            boolean isC1 = false;
            boolean isC2 = false;

            // Only the low byte of each char is used, so chars above 0xFF lose their high bits;
            // the three bytes are packed into a 24-bit value, first byte highest.
            c0 = ((0xFF & text.charAt(i)) << 8);
            if (i + 1 < length)
            {
                isC1 = true;
                c1 = (0xFF & text.charAt(i + 1));
                c1 = c1 | c0;
            }
            else
                c1 = c0;

            c2 = c1 << 8;
            if (i + 2 < length)
            {
                isC2 = true;
                c2 = c2 | (0xFF & text.charAt(i + 2));
            }

            // Index 64 in chars is '=', so a missing third byte pads the last position.
            c4 = isC2 ? c2 & 0x3F : 64;
            out[j + 3] = chars.charAt(c4);

            c3 = c2 >> 6;
            // A missing second byte pads the third position as well, giving "==" for a one-byte
            // tail.
            c4 = isC1 ? c3 & 0x3F : 64;
            out[j + 2] = chars.charAt(c4);

            c2 = c3 >> 6;
            c4 = c2 & 0x3F;
            out[j + 1] = chars.charAt(c4);

            c3 = c2 >> 6;
            c4 = c3 & 0x3F;
            out[j + 0] = chars.charAt(c4);

            i += 3;
            j += 4;
        }

        return new String(out);
    }

    /**
     * Each output char holds one UTF-8 byte value. A surrogate char falls in the three-byte range
     * and is encoded on its own rather than combined with its pair.
     */
    public static StringBuffer utf8Encode(StringBuffer text)
    {
        int length = text.length();
        StringBuffer encoded = new StringBuffer(length);

        for (int i = 0; i < length; ++i)
        {
            char c = text.charAt(i);

            if (c >= 0x0001 && c <= 0x007F)
                encoded.append(c);

            // NUL becomes 0xC0 0x80 instead of a single zero byte, so the output never contains a
            // zero char.
            if ((c >= 0x0080 && c <= 0x07FF) || (c == 0x0000)) // NUL is encoded as two bytes
            {
                encoded.append((char) (0xc0 | ((c >> 6) & 0x1f)));
                encoded.append((char) (0x80 | (c & 0x3f)));
            }

            if (c >= 0x0800 && c <= 0xFFFF)
            {
                encoded.append((char) (0xe0 | ((c >> 12) & 0x0f)));
                encoded.append((char) (0x80 | ((c >> 6) & 0x3f)));
                encoded.append((char) (0x80 | (c & 0x3f)));
            }
        }

        return encoded;
    }

    public static String toUtf8(String text)
    {
        StringBuffer buffer = new StringBuffer(text);
        StringBuffer utf8 = utf8Encode(buffer);
        return utf8.toString();
    }

    public static String toLowerCase(String text)
    {
        StringBuffer buf = new StringBuffer(text);
        int length = buf.length();
        char c;

        for (int i = 0; i < length; i++)
        {
            c = buf.charAt(i);

            // Only ASCII 'A'..'Z' (65..90) and 1040..1071 are shifted by 32; every other char is
            // copied unchanged.
            if (c > 64 && c < 91)
            {
               c += 32; 
            }
            if (c > 1039 && c < 1072) // Cyrillic capitals
               c += 32;
            
            buf.setCharAt(i, c);
        }

        return buf.toString();
    }
}
