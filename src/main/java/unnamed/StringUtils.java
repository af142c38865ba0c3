package unnamed;

import javax.microedition.lcdui.Font;

public final class StringUtils {

    public static String[] split(final String text, final char separator) {
        final char[] charArray = text.toCharArray();
        int start = 0;
        ObjectList list = null;
        for (int i = 0; i < charArray.length; ++i) {
            if (charArray[i] == separator) {
                if (list == null) {
                    list = new ObjectList();
                }
                list.add(new String(charArray, start, i - start));
                start = i + 1;
            }
        }
        if (list == null) {
            return new String[] { text };
        }
        list.add(new String(charArray, start, charArray.length - start));
        return (String[]) list.toArray(new String[list.size()]);
    }

    public static String[] wrapText(final String text, final Font font, final int width, final int nextWidth) {
        return wrapTextLimited(text, font, width, nextWidth, Integer.MAX_VALUE);
    }

    public static String[] wrapTextLimited(final String text, final Font font, int width, final int nextWidth, final int maxLines) {
        if (width > 0 && nextWidth > 0) {
            final boolean hasNewline = text.indexOf('\n') != -1;
            final int textWidth = font.stringWidth(text);
            if (textWidth <= width && !hasNewline) {
                return new String[] { text };
            }
            final ObjectList list = new ObjectList();
            int i;
            if (hasNewline) {
                int lineCount = 0;
                char c = ' ';
                final char[] charArray = text.toCharArray();
                int lineStart = 0;
                for (i = 0; i < charArray.length; ++i) {
                    c = charArray[i];
                    final boolean crlf = c == '\r' && i < charArray.length - 1 && charArray[i + 1] == '\n';
                    if (c == '\n' || i == charArray.length - 1 || crlf) {
                        ++lineCount;
                        String line = null;
                        if (i == charArray.length - 1) {
                            line = new String(charArray, lineStart, i + 1 - lineStart);
                        }
                        else {
                            line = new String(charArray, lineStart, i - lineStart);
                        }
                        final int lineWidth = font.stringWidth(line);
                        if (lineWidth <= width) {
                            list.add(line);
                            if (list.size() == maxLines) {
                                break;
                            }
                        }
                        else {
                            wrapSegment(line, font, lineWidth, width, nextWidth, list, maxLines);
                        }
                        if (crlf) {
                            ++i;
                        }
                        lineStart = i + 1;
                        width = nextWidth;
                    }
                }
                if (lineCount > 1 && (c == '\n' || c == '\r') && list.size() != maxLines) {
                    list.add("");
                }
            }
            else {
                wrapSegment(text, font, textWidth, width, nextWidth, list, maxLines);
            }
            if (list.size() == maxLines) {
                list.set(maxLines - 1, truncateWithEllipsis((String)list.get(maxLines - 1), font, width));
            }
            return (String[]) list.toArray(new String[list.size()]);
        }
        return new String[] { text };
    }

    // Breaks a segment into lines, at spaces or tabs where possible; width is the width of the
    // first line and nextWidth the width of every following line.
    public static void wrapSegment(final String text, final Font font, int textWidth, int width, final int nextWidth, final ObjectList list, final int maxLines) {
        int i = 0;
        final int lastLine = maxLines - 1;
        final char[] charArray = text.toCharArray();
        int lineStart = 0;
        int breakAt = -1;
        int widthAtBreak = 0;
        int lineWidth = 0;
        while (i < charArray.length) {
            final char c = charArray[i];
            lineWidth += font.charWidth(c);
            if (c == '\n') {
                list.add(new String(charArray, lineStart, i - lineStart));
                breakAt = -1;
                lineStart = (i = lineStart + (i - lineStart) + 1);
                lineWidth = 0;
                width = nextWidth;
            }
            else if (lineWidth >= width && i > 0) {
                if (list.size() == lastLine) {
                    list.add(new String(charArray, lineStart, i - lineStart));
                    break;
                }
                if (charArray[i] == ' ' || charArray[i] == '\t') {
                    final String line = new String(charArray, lineStart, i - lineStart);
                    if (breakAt == -1 || font.stringWidth(line) <= lineWidth) {
                        list.add(line);
                        lineWidth = 0;
                        ++i;
                        breakAt = -1;
                        lineStart = i;
                    }
                    else {
                        if (i > lineStart + 1) {
                            --i;
                        }
                        list.add(new String(charArray, lineStart, breakAt - lineStart));
                        lineStart = breakAt;
                        lineWidth -= widthAtBreak;
                        widthAtBreak = lineWidth;
                        breakAt = i;
                    }
                }
                else if (breakAt == -1) {
                    list.add(new String(charArray, lineStart, i - lineStart));
                    lineStart = i;
                    lineWidth = font.charWidth(charArray[i]);
                }
                else {
                    lineWidth -= widthAtBreak;
                    list.add(new String(charArray, lineStart, breakAt - lineStart));
                    lineStart = breakAt + 1;
                    breakAt = -1;
                }
                width = nextWidth;
            }
            else if (charArray[i] == ' ' || charArray[i] == '\t') {
                breakAt = i;
                widthAtBreak = lineWidth;
            }
            ++i;
        }
        if (list.size() != maxLines) {
            list.add(new String(charArray, lineStart, charArray.length - lineStart));
        }
    }

    private static String truncateWithEllipsis(String text, final Font font, final int maxWidth) {
        try {
            final int dotsWidth = font.stringWidth("...");
            int width = font.stringWidth(text) + dotsWidth;
            if (maxWidth < dotsWidth) {
                String dots = "...";
                for (int shownWidth = dotsWidth; shownWidth > maxWidth; shownWidth = font.stringWidth(dots)) {
                    dots = dots.substring(0, dots.length() - 1);
                }
                return dots;
            }
            while (width > maxWidth) {
                text = text.substring(0, text.length() - 1);
                width = font.stringWidth(text) + dotsWidth;
            }
            return text + "...";
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            return "";
        }
    }

    private static char toHexDigit(final int value) {
        if (value < 10) {
            return (char)(48 + value);
        }
        return (char)(65 + (value - 10));
    }

    public static String urlEncode(final String text) {
        final StringBuffer sb = new StringBuffer();
        for (int length = text.length(), i = 0; i < length; ++i) {
            final char c = text.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                sb.append(c);
            }
            else if ("-_.!~*'()\"".indexOf(c) >= 0) {
                sb.append(c);
            }
            else {
                // one escape for each UTF-8 byte of the character
                final String utf8 = TextCodec.toUtf8(String.valueOf(c));
                for (int j = 0; j < utf8.length(); ++j) {
                    sb.append('%');
                    sb.append(toHexDigit((utf8.charAt(j) & 0xF0) >> 4));
                    sb.append(toHexDigit(utf8.charAt(j) & '\u000f'));
                }
            }
        }
        return sb.toString();
    }

    public static String replaceAll(String text, final String target, final String replacement) {
        int index = text.indexOf(target);
        if (index != -1) {
            final StringBuffer sb = new StringBuffer();
            int from = 0;
            do {
                sb.append(text.substring(from, index)).append(replacement);
                from = index + target.length();
                index = text.indexOf(target, from);
            } while (index != -1);
            sb.append(text.substring(from));
            text = sb.toString();
        }
        return text;
    }

    public static int lastIndexOf(final String text, final String part) {
        int last = -1;
        for (int index = text.indexOf(part); index != -1; index = text.indexOf(part, last + 1)) {
            last = index;
        }
        return last;
    }
}
