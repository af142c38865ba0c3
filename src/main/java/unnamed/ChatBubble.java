package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ChatBubble extends Widget {

    private String senderId;
    private ObjectList lines = new ObjectList();
    private static final int emojiWidth = Emoticons.getInstance().getWidth();
    private static final int emojiHeight = Emoticons.getInstance().getHeight();
    private static int lineHeight = emojiWidth - 2;
    private boolean isOther;
    private static final Font textFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private String prefix;
    private String cachedLink = null;

    String getSenderId() {
        return senderId;
    }

    public ChatBubble(String fromId, Style style) {
        super(style);
        // senderId, produced by Jid.bareOf, is compared with the local account address below.
        // prefix is the text before '@', or the whole id when there is none, followed by ': '; for
        // example, u1@host/res gives "u1: ".
        senderId = Jid.bareOf(fromId);
        int at = fromId.indexOf('@');
        prefix = (at == -1 ? fromId.substring(0) : fromId.substring(0, at)) + ": ";
        isOther = !(senderId.equals(AppSettings.account.getAccountAddress()));
    }

    public ChatBubble(String fromId) {
        this(fromId, null);
    }

    protected int getPreferredHeight(int i) {
        // One lineHeight per laid-out line; the prefix shares the first line, so it adds no
        // height.
        return lines.size() * lineHeight;
    }

    protected int getPreferredWidth(int i) {
        return width;
    }

    public void paintContent(Graphics g, int iw, int ih) {
        int x = this.x;
        int y = this.y;
        g.setColor(isOther ? 0x3366dd : 0x454545);
        g.setFont(textFont);
        g.drawString(prefix, x, y, Graphics.LEFT + Graphics.TOP);
        // Only the first line starts after the prefix; x returns to the left edge for each later
        // line. Token widths are measured with textFont, which is also the font used for drawing.
        x += textFont.stringWidth(prefix);
        g.setColor(isOther ? 0x0000ff : 0x000000);
        for (int i = 0; i < lines.size(); i++) {
            ObjectList line = (ObjectList) lines.get(i);
            for (int j = 0; j < line.size(); j++) {
                if (line.get(j) instanceof String) {
                    String token = (String) line.get(j);
                    g.drawString(token, x, y, Graphics.LEFT + Graphics.TOP);
                    x += textFont.stringWidth(token);
                } else {
                    int code = ((Integer) line.get(j)).intValue();
                    Emoticons.getInstance().drawEmoticon(g, code, x, y);
                    x += Emoticons.getInstance().getWidth();
                }
            }
            x = this.x;
            y += lineHeight;
        }
    }

    /**
     * Repeatedly takes the earliest emoticon match, emits the plain text before it and the
     * emoticon's code, and continues after the match. Null or empty input returns null, which
     * layoutLines treats as nothing to add.
     */
    public static ObjectList parseEmoticons(String text) {
        if (text != null && text.length() != 0) {
            ObjectList content = new ObjectList();
            // A true flag marks an emoticon text already known to be absent. Text only loses
            // characters from its front, so an absent text stays absent and is skipped in later
            // searches.
            boolean[] absent = new boolean[Emoticons.codes.length];
            int[] next = findNextEmoticon(text, absent);
            while (next != null) {
                int index = next[0];
                int number = next[1];
                if (index > 0) {
                    content.add(text.substring(0, index));
                }
                content.add(new Integer(Emoticons.codes[number]));
                text = text.substring(index + Emoticons.texts[number].length());
                next = findNextEmoticon(text, absent);
            }
            if (!"".equals(text)) {
                content.add(text);
            }
            return content;
        } else {
            return null;
        }
    }

    public void setText(String text) {
        layoutLines(parseEmoticons(text));
    }

    /**
     * Lines are appended, so repeated setText calls add text rather than replace it. lineWidth is
     * the pixel width of the line being built. A string that wraps into several pieces ends the
     * current line, gives each middle piece its own line, and starts a new line with its last
     * piece.
     */
    private void layoutLines(ObjectList words) {
        if (words == null || words.size() == 0) {
            return;
        }
        int lineWidth = 0;
        if (lines.size() == 0) {
            lineWidth = textFont.stringWidth(prefix);
        }
        ObjectList lineOfWords = new ObjectList();
        for (int i = 0; i < words.size(); i++) {
            Object word = words.get(i);
            if (word instanceof String) {
                String[] pieces = StringUtils.wrapText((String) word, textFont,
                        width - lineWidth, width);
                if (pieces.length >= 2) {
                    if (textFont.stringWidth(pieces[0]) > width - lineWidth) {
                        lines.add(lineOfWords);
                        ObjectList line = new ObjectList();
                        line.add(pieces[0]);
                        lines.add(line);
                    } else {
                        lineOfWords.add(pieces[0]);
                        lines.add(lineOfWords);
                    }
                    for (int j = 1; j < pieces.length - 1; j++) {
                        ObjectList line = new ObjectList();
                        line.add(pieces[j]);
                        lines.add(line);
                    }
                    lineOfWords = new ObjectList();
                    lineOfWords.add(pieces[pieces.length - 1]);
                    lineWidth = textFont.stringWidth(pieces[pieces.length - 1]);
                } else {
                    if (lineWidth + textFont.stringWidth(pieces[0]) > width) {
                        lines.add(lineOfWords);
                        lineOfWords = new ObjectList();
                        lineOfWords.add(pieces[0]);
                        lineWidth = textFont.stringWidth(pieces[0]);
                    } else {
                        lineOfWords.add(pieces[0]);
                        lineWidth += textFont.stringWidth(pieces[0]);
                    }
                }
            } else {
                if (lineWidth + emojiHeight > width) {
                    lines.add(lineOfWords);
                    lineOfWords = new ObjectList();
                    lineOfWords.add(word);
                    lineWidth = emojiHeight;
                } else {
                    lineOfWords.add(word);
                    lineWidth += emojiHeight;
                }
            }
        }
        // The last, unfinished line is always kept, and container must be a ScrollPanel for the cast
        // to succeed.
        lines.add(lineOfWords);
        ((ScrollPanel) container).scrollToEnd();
    }

    /**
     * Returns {index, emoticon number} for the earliest match among unflagged emoticons, or null
     * when none remain. On equal indexes the lower number wins, because only a strictly smaller
     * index replaces the current match.
     */
    private static int[] findNextEmoticon(String text, boolean[] absent) {
        int number = 0;
        int index = Integer.MAX_VALUE;
        for (int i = 0; i < Emoticons.texts.length; i++) {
            if (!absent[i]) {
                int found = text.indexOf(Emoticons.texts[i]);
                if (found == -1) {
                    absent[i] = true;
                } else if (index > found) {
                    index = found;
                    number = i;
                }
            }
        }
        if (index != Integer.MAX_VALUE) {
            return new int[]{index, number};
        }
        return null;
    }

    /**
     * Returns the smallest of the characters' first-occurrence indexes, or -1 when none of them
     * occurs.
     */
    private static int firstIndexOfAny(String str, char[] chars) {
        int first = -1;
        for (int i = 0; i < chars.length; i++) {
            int next = str.indexOf(chars[i]);
            if (next != -1 && (first == -1 || next < first)) {
                first = next;
            }
        }
        return first;
    }

    protected void setFocused(boolean b) {
    }

    public String getFirstLink() {
        if (cachedLink != null) {
            return cachedLink;
        }

        char[] stops = {' ', '\t', '\r', '\n', '\u00A0', ')', '\0'};
        String link;
        for (int i = 0; i < lines.size(); i++) {
            ObjectList line = (ObjectList) lines.get(i);
            for (int j = 0; j < line.size(); j++) {
                if (!(line.get(j) instanceof String)) {
                    continue;
                }
                int start = ((String) line.get(j)).indexOf("http://");
                if (start != -1) {
                    // look for stop characters only after the link start
                    String tail = ((String) line.get(j)).substring(start);
                    int end = firstIndexOfAny(tail, stops);
                    if (end == -1) {
                        link = tail;
                    } else {
                        link = tail.substring(0, end);
                    }

                    return link;
                }
            }
        }
        return null;
    }
}
