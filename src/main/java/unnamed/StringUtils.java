package unnamed;

import javax.microedition.lcdui.Font;

public final class StringUtils {

    public static String[] split(final String s, final char separator) {
        final char[] charArray = s.toCharArray();
        int n = 0;
        ObjectList list = null;
        for (int i = 0; i < charArray.length; ++i) {
            if (charArray[i] == separator) {
                if (list == null) {
                    list = new ObjectList();
                }
                list.add(new String(charArray, n, i - n));
                n = i + 1;
            }
        }
        if (list == null) {
            return new String[] { s };
        }
        list.add(new String(charArray, n, charArray.length - n));
        return (String[]) list.toArray(new String[list.size()]);
    }

    public static String[] wrapText(final String s, final Font font, final int n, final int n2) {
        return wrapTextLimited(s, font, n, n2, Integer.MAX_VALUE);
    }

    public static String[] wrapTextLimited(final String s, final Font font, int n, final int n2, final int n3) {
        if (n > 0 && n2 > 0) {
            final boolean b = s.indexOf('\n') != -1;
            final int stringWidth = font.stringWidth(s);
            if (stringWidth <= n && !b) {
                return new String[] { s };
            }
            final ObjectList list = new ObjectList();
            int i;
            if (b) {
                int n4 = 0;
                char c = ' ';
                final char[] charArray = s.toCharArray();
                int n5 = 0;
                for (i = 0; i < charArray.length; ++i) {
                    c = charArray[i];
                    final boolean b2 = c == '\r' && i < charArray.length - 1 && charArray[i + 1] == '\n';
                    if (c == '\n' || i == charArray.length - 1 || b2) {
                        ++n4;
                        String s2 = null;
                        if (i == charArray.length - 1) {
                            s2 = new String(charArray, n5, i + 1 - n5);
                        }
                        else {
                            s2 = new String(charArray, n5, i - n5);
                        }
                        final int stringWidth2 = font.stringWidth(s2);
                        if (stringWidth2 <= n) {
                            list.add(s2);
                            if (list.size() == n3) {
                                break;
                            }
                        }
                        else {
                            wrapSegment(s2, font, stringWidth2, n, n2, list, n3);
                        }
                        if (b2) {
                            ++i;
                        }
                        n5 = i + 1;
                        n = n2;
                    }
                }
                if (n4 > 1 && (c == '\n' || c == '\r') && list.size() != n3) {
                    list.add("");
                }
            }
            else {
                wrapSegment(s, font, stringWidth, n, n2, list, n3);
            }
            if (list.size() == n3) {
                list.set(n3 - 1, truncateWithEllipsis((String)list.get(n3 - 1), font, n));
            }
            return (String[]) list.toArray(new String[list.size()]);
        }
        return new String[] { s };
    }

    // Breaks a segment into lines, at spaces or tabs where possible; n2 is the width of the
    // first line and n3 the width of every following line.
    public static void wrapSegment(final String s, final Font font, int n, int n2, final int n3, final ObjectList list, final int n4) {
        int i = 0;
        final int n5 = n4 - 1;
        final char[] charArray = s.toCharArray();
        int n6 = 0;
        int n7 = -1;
        int n8 = 0;
        int n9 = 0;
        while (i < charArray.length) {
            final char c = charArray[i];
            n9 += font.charWidth(c);
            if (c == '\n') {
                list.add(new String(charArray, n6, i - n6));
                n7 = -1;
                n6 = (i = n6 + (i - n6) + 1);
                n9 = 0;
                n2 = n3;
            }
            else if (n9 >= n2 && i > 0) {
                if (list.size() == n5) {
                    list.add(new String(charArray, n6, i - n6));
                    break;
                }
                if (charArray[i] == ' ' || charArray[i] == '\t') {
                    final String s2 = new String(charArray, n6, i - n6);
                    if (n7 == -1 || font.stringWidth(s2) <= n9) {
                        list.add(s2);
                        n9 = 0;
                        ++i;
                        n7 = -1;
                        n6 = i;
                    }
                    else {
                        if (i > n6 + 1) {
                            --i;
                        }
                        list.add(new String(charArray, n6, n7 - n6));
                        n6 = n7;
                        n9 -= n8;
                        n8 = n9;
                        n7 = i;
                    }
                }
                else if (n7 == -1) {
                    list.add(new String(charArray, n6, i - n6));
                    n6 = i;
                    n9 = font.charWidth(charArray[i]);
                }
                else {
                    n9 -= n8;
                    list.add(new String(charArray, n6, n7 - n6));
                    n6 = n7 + 1;
                    n7 = -1;
                }
                n2 = n3;
            }
            else if (charArray[i] == ' ' || charArray[i] == '\t') {
                n7 = i;
                n8 = n9;
            }
            ++i;
        }
        if (list.size() != n4) {
            list.add(new String(charArray, n6, charArray.length - n6));
        }
    }

    private static String truncateWithEllipsis(String substring, final Font font, final int n) {
        try {
            final int stringWidth = font.stringWidth("...");
            int n2 = font.stringWidth(substring) + stringWidth;
            if (n < stringWidth) {
                String dots = "...";
                for (int stringWidth2 = stringWidth; stringWidth2 > n; stringWidth2 = font.stringWidth(dots)) {
                    dots = dots.substring(0, dots.length() - 1);
                }
                return dots;
            }
            while (n2 > n) {
                substring = substring.substring(0, substring.length() - 1);
                n2 = font.stringWidth(substring) + stringWidth;
            }
            return substring + "...";
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            return "";
        }
    }

    private static char toHexDigit(final int n) {
        if (n < 10) {
            return (char)(48 + n);
        }
        return (char)(65 + (n - 10));
    }

    public static String urlEncode(final String s) {
        final StringBuffer sb = new StringBuffer();
        for (int length = s.length(), i = 0; i < length; ++i) {
            final char char1 = s.charAt(i);
            if ((char1 >= '0' && char1 <= '9') || (char1 >= 'a' && char1 <= 'z') || (char1 >= 'A' && char1 <= 'Z')) {
                sb.append(char1);
            }
            else if ("-_.!~*'()\"".indexOf(char1) >= 0) {
                sb.append(char1);
            }
            else {
                // one escape for each UTF-8 byte of the character
                final String utf8 = TextCodec.toUtf8(String.valueOf(char1));
                for (int j = 0; j < utf8.length(); ++j) {
                    sb.append('%');
                    sb.append(toHexDigit((utf8.charAt(j) & 0xF0) >> 4));
                    sb.append(toHexDigit(utf8.charAt(j) & '\u000f'));
                }
            }
        }
        return sb.toString();
    }

    public static String replaceAll(String substring, final String str, final String s) {
        int index = substring.indexOf(str);
        if (index != -1) {
            final StringBuffer sb = new StringBuffer();
            int n = 0;
            do {
                sb.append(substring.substring(n, index)).append(s);
                n = index + str.length();
                index = substring.indexOf(str, n);
            } while (index != -1);
            sb.append(substring.substring(n));
            substring = sb.toString();
        }
        return substring;
    }

    public static int lastIndexOf(final String str, final String str2) {
        int indexOf = -1;
        for (int n = str.indexOf(str2); n != -1; n = str.indexOf(str2, indexOf + 1)) {
            indexOf = n;
        }
        return indexOf;
    }
}
