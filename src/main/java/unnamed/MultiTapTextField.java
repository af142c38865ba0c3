/*
 * Multi-tap keypad entry on top of TextEditor, with a command that toggles between VnTextField's
 * VI_MODE and EN_MODE and swaps keyMap. In input mode 3 digit keys insert digits directly, and *
 * or # adds a single comma when decimal is set. Otherwise digit, * and # cycle through their
 * character sets. Pressing the same key again advances cycleIndex, and a different key commits the
 * pending character first. In EN_MODE, * instead cycles the character before the cursor through
 * toneCycleTable.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class MultiTapTextField extends TextEditor {

    /**
     * The mode command currently on the field; onCommand replaces it with the other mode.
     */
    private CommandItem activeMode;

    public MultiTapTextField(String label, String text, int maxLength,
                             int constraints, String[] options, boolean allowFreeText, Style style) {
        super(label, text, maxLength, constraints, options, allowFreeText, style);
        activeMode = VnTextField.VI_MODE;
        addCommand(activeMode);
    }

    protected boolean handleKey(int keyCode, int gameAction) {
        int length = text == null ? 0 : text.length();
        char keyChar = (char) (32 + (keyCode - 32));
        if (inputMode == 3 && !readOnly) {
            if (keyCode  >= Canvas.KEY_NUM0 && keyCode  <= Canvas.KEY_NUM9) {
                // At maxLength a digit is swallowed: the key counts as handled but nothing is
                // inserted.
                if (length >= maxLength) {
                    return true;
                }
                insertChar(Integer.toString(keyCode  - Canvas.KEY_NUM0).charAt(0), true, true);
                return true;
            }
            // Character 44 is ',', so at most one comma is inserted.
            if (decimal && length < maxLength &&
                    (keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR) &&
                    text.indexOf(44) == -1) {
                insertChar(',', true, true);
                return true;
            }
        }
        // Taken when the field is not locked and not read-only, and there is room. A full field
        // still accepts a repeat of lastKey while a character is pending, so that character can
        // keep cycling.
        if (!locked && !readOnly &&
                (length < maxLength ||
                        (length == maxLength && lastChar != noChar && keyCode == lastKey)) &&
                (keyCode  >= Canvas.KEY_NUM0 && keyCode  <= Canvas.KEY_NUM9 ||
                        keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR)) {
            if (activeMode == VnTextField.EN_MODE && keyCode == Canvas.KEY_STAR) {
                cycleChar();
                return true;
            }
            String chars = null;
            if (keyCode == Canvas.KEY_POUND) chars = HASH_CHARS;
            else if (keyCode == Canvas.KEY_STAR) chars = STAR_CHARS;
            else chars = keyMap[keyCode-Canvas.KEY_NUM0];
            // A key with no characters returns false, leaving the key unhandled.
            if (chars == null || chars.length() == 0) return false;

            lastKeyTime = System.currentTimeMillis();
            int numChars = chars.length();
            boolean isNew = false;
            // Repeats advance and wrap: on a three-character key, four presses give indices 0, 1,
            // 2, 0.
            if (keyCode == lastKey && lastChar != noChar) {
                ++cycleIndex;
                if (cycleIndex >= numChars) {
                    cycleIndex = 0;
                }
            } else {
                // A new key commits the pending character first; if that leaves no room, the key
                // is swallowed.
                if (lastChar != noChar) {
                    commitPending();
                    if (length + 1 > maxLength) {
                        return true;
                    }
                }
                isNew = true;
                cycleIndex = 0;
                lastKey = keyCode;
            }
            char c = chars.charAt(cycleIndex);
            // Input mode 2 or shift gives upper case.
            if (inputMode == 2 || shiftOn) {
                c = Character.toUpperCase(c);
            }
            pendingIndex = indexOfChar(c);
            lastChar = c;
            // A one-character key is inserted and committed at once; otherwise isNew is true on a
            // key's first press and false on repeats.
            if (numChars == 1) {
                insertChar(c, true, true);
            } else {
                insertChar(c, isNew, false);
            }
            return true;
        }
        return false;
    }

    private void cycleChar() {
        if (lastChar != noChar) {
            commitPending();
        }
        int cursor = getCursor();
        if (cursor > 0) {
            char prevChar = text.charAt(cursor - 1);
            // The first tone group holding the character before the cursor wins; that character
            // becomes the group's next one, wrapping, so index 2 of a three-character group
            // becomes index 0.
            for (int i = 0; i < VnTextField.toneCycleTable.length; ++i) {
                final int index = VnTextField.toneCycleTable[i].indexOf(prevChar);
                if (index != -1) {
                    int next = index + 1;
                    if (next >= VnTextField.toneCycleTable[i].length()) {
                        next = 0;
                    }
                    StringBuffer sb = new StringBuffer(text.substring(0, cursor - 1));
                    sb.append(VnTextField.toneCycleTable[i].charAt(next));
                    if (cursor < text.length()) sb.append(text.substring(cursor));
                    setText(sb.toString());
                    break;
                }
            }
        }
    }

    public void onCommand(CommandItem command, Item item) {
        if (command == activeMode) {
            if (activeMode == VnTextField.VI_MODE) {
                removeCommand(activeMode);
                activeMode = VnTextField.EN_MODE;
                addCommand(activeMode);
                // Switching to EN_MODE sets keyMap to accentedKeyMap, and switching back
                // restores defaultKeyMap.
                this.keyMap = VnTextField.accentedKeyMap;
            } else {
                removeCommand(activeMode);
                activeMode = VnTextField.VI_MODE;
                addCommand(activeMode);
                this.keyMap = defaultKeyMap;
            }
        } else {
            super.onCommand(command, item);
        }
    }
}
