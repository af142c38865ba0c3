/*
 * A text field typed with the phone keypad. Each digit key, '*' and '#' carries a string of
 * characters; pressing the same key again within KEY_TIMEOUT replaces the pending character with
 * the key's next one, and any other key, or the timeout, commits it. In input mode 3 the digit
 * keys insert digits; mode 2 types upper case, 0 lower case, and '#' steps through these modes
 * when the constraints allow text. The constructor's constraints are MIDP TextField constraints:
 * the numeric kinds start in mode 3, DECIMAL allows one comma, PASSWORD paints '*' for every
 * committed character and UNEDITABLE makes the field read-only. The clear key deletes the
 * character before the caret, LEFT and RIGHT move the caret. Every edit is reported to the
 * item's callback, a multi-tap character once it is committed; setText is not.
 * MultiTapTextField and VnTextField add the Vietnamese mode.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class TextEditor extends TextItem implements ItemCommandListener {

    /**
     * The command a screen shows while an embedded field holds text. handleCommand takes it:
     * the pending character is committed and the callback told.
     */
    static final CommandItem sendCommand = new CommandItem("Gửi", CommandItem.OK, 1);

    /**
     * lastChar holds this while no multi-tap character is pending.
     */
    static final char noChar = '\0';

    /**
     * Characters per digit key, indexed by the digit.
     */
    static final String[] defaultKeyMap = {
        " 0", ".,?!1@'-_()/:", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
    };

    /**
     * Characters of the '#' key. It is empty, so '#' is left to switch the input mode.
     */
    static final String HASH_CHARS = "";

    /**
     * Characters of the '*' key.
     */
    static final String STAR_CHARS = "*+=\"&%$;<>#";

    /**
     * A pending character is committed once its key has rested this many milliseconds.
     */
    private static final long KEY_TIMEOUT = 1000;

    protected int maxLength;
    protected int constraints;
    /**
     * 0 types lower case, 2 upper case and 3 digits.
     */
    protected int inputMode;
    protected boolean readOnly;
    /**
     * In input mode 3, '*' or '#' inserts a single comma.
     */
    protected boolean decimal;
    /**
     * Refuses multi-tap typing while set.
     */
    protected boolean locked;
    /**
     * Upper-cases the typed characters in any input mode.
     */
    protected boolean shiftOn;
    /**
     * Wraps the text over several lines instead of scrolling one line sideways.
     */
    protected boolean wrapText;
    protected String[] keyMap = defaultKeyMap;

    /**
     * The pending character, or noChar.
     */
    protected char lastChar = noChar;
    /**
     * The key code of the pending character.
     */
    protected int lastKey;
    /**
     * The pending character's place in its key's characters.
     */
    protected int cycleIndex;
    protected long lastKeyTime;
    /**
     * The pending character's place in its key's characters, as indexOfChar gives it.
     */
    protected int pendingIndex;

    /**
     * Set when the field lives inside a screen's own painting instead of a form's item list.
     */
    public boolean embedded;
    public InfoAlert alert;

    /**
     * Values offered besides free text: FIRE replaces the text with the next one.
     */
    private String[] options;
    private int caret;
    /**
     * Start offset in text of each laid-out line.
     */
    private int[] lineStarts = new int[1];
    private int lineCount = 1;

    public TextEditor(String label, String text, int maxLength, int constraints) {
        this(label, text, maxLength, constraints, null);
    }

    public TextEditor(String label, String text, int maxLength, int constraints, Style style) {
        super(label, null, 3, style);
        this.maxLength = maxLength;
        this.constraints = constraints;
        if (isNumeric()) {
            inputMode = 3;
        }
        decimal = (constraints & TextField.CONSTRAINT_MASK) == TextField.DECIMAL;
        readOnly = (constraints & TextField.UNEDITABLE) != 0;
        setListener(this);
        setText(text);
    }

    /**
     * A field offering the given values. With allowFreeText false only the offered values can be
     * chosen, and typing is refused.
     */
    public TextEditor(String label, String text, int maxLength, int constraints, String[] options,
                      boolean allowFreeText, Style style) {
        this(label, text, maxLength, constraints, style);
        this.options = options;
        readOnly |= !allowFreeText;
    }

    /**
     * True for the NUMERIC, DECIMAL and PHONENUMBER constraints, which keep input mode 3.
     */
    private boolean isNumeric() {
        int kind = constraints & TextField.CONSTRAINT_MASK;
        return kind == TextField.NUMERIC || kind == TextField.DECIMAL
                || kind == TextField.PHONENUMBER;
    }

    public String getText() {
        return text;
    }

    /**
     * Replaces the text and drops any pending character without telling the callback. The caret
     * stays where it was if that was before the end; otherwise it moves to the new end.
     */
    public void setText(String newText) {
        int oldLength = text == null ? 0 : text.length();
        text = newText == null ? "" : newText;
        lastChar = noChar;
        lastKey = 0;
        cycleIndex = 0;
        if (caret >= oldLength || caret > text.length()) {
            caret = text.length();
        }
        invalidateSize();
    }

    public int getInputMode() {
        return inputMode;
    }

    public void setInputMode(int mode) {
        commitPending();
        inputMode = mode;
        repaint();
    }

    public int getCursor() {
        return caret;
    }

    public void setCaretPosition(int position) {
        commitPending();
        caret = Math.max(0, Math.min(position, text.length()));
        repaint();
    }

    /**
     * Inserts the given text at position, cut to the room maxLength leaves, and tells the
     * callback. A caret at or after position moves along with the text behind it.
     */
    public void insertText(String inserted, int position) {
        commitPending();
        int room = maxLength - text.length();
        if (inserted == null || room <= 0) {
            return;
        }
        if (inserted.length() > room) {
            inserted = inserted.substring(0, room);
        }
        position = Math.max(0, Math.min(position, text.length()));
        text = text.substring(0, position) + inserted + text.substring(position);
        if (caret >= position) {
            caret += inserted.length();
        }
        textChanged();
    }

    /**
     * With isNew the character is inserted at the caret; otherwise it replaces the pending
     * character just before the caret. With commit nothing is left pending.
     */
    protected void insertChar(char c, boolean isNew, boolean commit) {
        if (isNew) {
            text = text.substring(0, caret) + c + text.substring(caret);
            caret++;
        } else {
            text = text.substring(0, caret - 1) + c + text.substring(caret);
        }
        if (commit) {
            commitPending();
        }
        textChanged();
    }

    /**
     * Ends the pending character: it stays in the text, and the next press of its key starts a
     * new character.
     */
    protected void commitPending() {
        if (lastChar != noChar) {
            lastChar = noChar;
            repaint();
            notifyChanged();
        }
        lastKey = 0;
        cycleIndex = 0;
    }

    /**
     * The place of c, in either case, among the characters of the pending key.
     */
    protected int indexOfChar(char c) {
        String chars = charsOf(lastKey);
        return chars == null ? -1 : chars.indexOf(Character.toLowerCase(c));
    }

    private String charsOf(int keyCode) {
        if (keyCode == '#') {
            return HASH_CHARS;
        }
        if (keyCode == '*') {
            return STAR_CHARS;
        }
        if (keyCode >= '0' && keyCode <= '9') {
            return keyMap[keyCode - '0'];
        }
        return null;
    }

    /**
     * Commits a pending character whose key has rested longer than KEY_TIMEOUT. Returns true
     * when the field needs repainting.
     */
    public boolean advance() {
        if (lastChar != noChar && System.currentTimeMillis() - lastKeyTime > KEY_TIMEOUT) {
            commitPending();
            return true;
        }
        return false;
    }

    /**
     * Animation step: also commits a pending character whose key rested too long.
     */
    public void update(long time, BoundsTracker region) {
        super.update(time, region);
        advance();
    }

    /**
     * The multi-tap step: returns true when the key typed, cycled or was swallowed by a full
     * field, false when it is not a typing key here.
     */
    protected boolean handleKey(int keyCode, int gameAction) {
        int length = text.length();
        if (inputMode == 3 && !readOnly) {
            if (keyCode >= '0' && keyCode <= '9') {
                if (length < maxLength) {
                    insertChar((char) keyCode, true, true);
                }
                return true;
            }
            if (decimal && length < maxLength && (keyCode == '#' || keyCode == '*')
                    && text.indexOf(',') == -1) {
                insertChar(',', true, true);
                return true;
            }
        }
        String chars = charsOf(keyCode);
        boolean repeat = keyCode == lastKey && lastChar != noChar;
        if (locked || readOnly || chars == null || chars.length() == 0
                || (length >= maxLength && !(length == maxLength && repeat))) {
            return false;
        }
        lastKeyTime = System.currentTimeMillis();
        boolean isNew = !repeat;
        if (repeat) {
            cycleIndex = (cycleIndex + 1) % chars.length();
        } else {
            if (lastChar != noChar) {
                commitPending();
                if (length + 1 > maxLength) {
                    return true;
                }
            }
            cycleIndex = 0;
            lastKey = keyCode;
        }
        char c = chars.charAt(cycleIndex);
        if (inputMode == 2 || shiftOn) {
            c = Character.toUpperCase(c);
        }
        pendingIndex = indexOfChar(c);
        lastChar = c;
        insertChar(c, isNew, chars.length() == 1);
        return true;
    }

    /**
     * Offers the key to handleKey first. A pending character whose key rested too long is
     * committed before, so a repeat after the pause starts a new character.
     */
    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        advance();
        if (handleKey(keyCode, gameAction)) {
            return true;
        }
        boolean digit = keyCode >= '0' && keyCode <= '9';
        if ((keyCode == -8 || keyCode == 8) && !readOnly && caret > 0) {
            // -8 is the phone's clear key, 8 the emulator's backspace.
            text = text.substring(0, caret - 1) + text.substring(caret);
            caret--;
            commitPending();
            textChanged();
            return true;
        }
        if (keyCode == '#' && !readOnly && !isNumeric()) {
            setInputMode(inputMode == 0 ? 2 : inputMode == 2 ? 3 : 0);
            return true;
        }
        if (!digit && gameAction == Canvas.LEFT && caret > 0) {
            setCaretPosition(caret - 1);
            return true;
        }
        if (!digit && gameAction == Canvas.RIGHT && (lastChar != noChar || caret < text.length())) {
            setCaretPosition(lastChar != noChar ? caret : caret + 1);
            return true;
        }
        if (!digit && gameAction == Canvas.FIRE && options != null && options.length > 0) {
            int next = 0;
            for (int i = 0; i < options.length; i++) {
                if (options[i].equals(text)) {
                    next = (i + 1) % options.length;
                }
            }
            setText(options[next]);
            textChanged();
            return true;
        }
        return super.handleKeyPressed(keyCode, gameAction);
    }

    public boolean handleCommand(CommandItem command) {
        if (command == sendCommand) {
            commitPending();
            notifyChanged();
            return true;
        }
        return super.handleCommand(command);
    }

    /**
     * The field's own commands: none here; MultiTapTextField and VnTextField handle their mode
     * command and pass the rest on.
     */
    public void onCommand(CommandItem command, Item item) {
    }

    private void textChanged() {
        invalidateSize();
        if (lastChar == noChar) {
            notifyChanged();
        }
    }

    /**
     * The text as painted: with PASSWORD every character but a pending one shows as '*'.
     */
    private String shownText() {
        if ((constraints & TextField.PASSWORD) == 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            sb.append(lastChar != noChar && i == caret - 1 ? text.charAt(i) : '*');
        }
        return sb.toString();
    }

    /**
     * Takes the whole available width. With wrapText the text is broken into lines, after the
     * last space that fits where there is one; otherwise it is one line.
     */
    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        Font font = getFont();
        String shown = shownText();
        lineCount = 1;
        lineStarts[0] = 0;
        if (wrapText) {
            int start = 0;
            int lineWidth = 0;
            for (int i = 0; i < shown.length(); i++) {
                lineWidth += font.charWidth(shown.charAt(i));
                if (lineWidth > availWidth && i > start) {
                    int space = shown.lastIndexOf(' ', i - 1);
                    start = space >= start ? space + 1 : i;
                    if (lineCount == lineStarts.length) {
                        int[] grown = new int[lineCount * 2];
                        System.arraycopy(lineStarts, 0, grown, 0, lineCount);
                        lineStarts = grown;
                    }
                    lineStarts[lineCount++] = start;
                    lineWidth = font.substringWidth(shown, start, i + 1 - start);
                }
            }
        }
        contentWidth = availWidth;
        contentHeight = lineCount * font.getHeight();
    }

    /**
     * Paints the lines and, while focused (or embedded) and editable, a caret after the character
     * before it. A single line is shifted left when the caret would leave the field.
     */
    protected void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        Font font = getFont();
        String shown = shownText();
        g.setFont(font);
        g.setColor(textColor);
        int lineHeight = font.getHeight();
        int caretLine = 0;
        for (int i = 1; i < lineCount; i++) {
            if (lineStarts[i] <= caret) {
                caretLine = i;
            }
        }
        int caretX = font.substringWidth(shown, lineStarts[caretLine], caret - lineStarts[caretLine]);
        int shift = 0;
        if (!wrapText && caretX >= contentWidth) {
            shift = caretX - contentWidth + 1;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, contentWidth, contentHeight);
        for (int i = 0; i < lineCount; i++) {
            int end = i + 1 < lineCount ? lineStarts[i + 1] : shown.length();
            g.drawSubstring(shown, lineStarts[i], end - lineStarts[i], x - shift, y + i * lineHeight,
                    Graphics.TOP | Graphics.LEFT);
        }
        if ((focused || embedded) && !readOnly) {
            int cx = x - shift + caretX;
            int cy = y + caretLine * lineHeight;
            g.drawLine(cx, cy, cx, cy + lineHeight - 1);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    protected String getTypeName() {
        return "textfield";
    }
}
