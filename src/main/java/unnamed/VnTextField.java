/*
 * Multi-tap keypad entry with Vietnamese letters and tone cycling, built on TextEditor's editing
 * state. In numeric mode handleKey inserts digits directly. Otherwise it cycles through the
 * characters bound to a key while that key repeats, and commits the pending character when another
 * key arrives. onCommand toggles activeMode between the two command items and swaps keyMap. While
 * activeMode is EN_MODE, '*' retones the character before the cursor.
 */
package unnamed;

public class VnTextField extends TextEditor implements ItemCommandListener {
    static final CommandItem VI_MODE = new CommandItem("Bật Tiếng Việt", 8, 9);
    static final CommandItem EN_MODE = new CommandItem("Tắt Tiếng Việt", 8, 9);
    private CommandItem activeMode;
    /**
     * Filled by the static block below as a copy of defaultKeyMap. The entries for keys 2, 3, 6
     * and 8, indexed by digit value, also carry Vietnamese letters.
     */
    static String[] accentedKeyMap = new String[defaultKeyMap.length];
    static {
        System.arraycopy(defaultKeyMap, 0, accentedKeyMap, 0, accentedKeyMap.length);
        accentedKeyMap['2' - '0'] = "abc2ăâ";
        accentedKeyMap['3' - '0'] = "def3đê";
        accentedKeyMap['6' - '0'] = "mno6ôơ";
        accentedKeyMap['8' - '0'] = "tuv8ư";
    }
    static final int[][] telexTable = {
        {'a', 0, 4, 0}, {'a', 2, 4, 0}, {'e', 6, 8, 0}, {'o', 12, 16, 0}, {'o', 14, 16, 0},
        {'w', 0, 2, 0}, {'w', 4, 2, 0}, {'w', 12, 14, 0}, {'w', 16, 14, 0}, {'w', 18, 20, 0},
        {'a', 4, 0, 1}, {'e', 8, 6, 1}, {'o', 16, 12, 1}, {'w', 2, 0, 1}, {'w', 14, 12, 1},
        {'w', 20, 18, 1}
    };
    /**
     * Each row holds one vowel in six forms, with the bare letter first. cycleTone steps to the
     * next index modulo the row length, so á becomes ạ and ạ wraps back to a. Lower and upper case
     * sit in separate rows, so the case never changes.
     */
    static final String[] toneCycleTable = {
        "aàảãáạ",
        "AÀẢÃÁẠ",

        "ăằẳẵắặ",
        "ĂẰẲẴẮẶ",
        "âầẩẫấậ",
        "ÂẦẨẪẤẬ",

        "eèẻẽéẹ",
        "EÈẺẼÉẸ",
        "êềểễếệ",
        "ÊỀỂỄẾỆ",

        "iìỉĩíị",
        "IÌỈĨÍỊ",
        "oòỏõóọ",
        "OÒỎÕÓỌ",

        "ơờởỡớợ",
        "ƠỜỞỠỚỢ",
        "ôồổỗốộ",
        "ÔỒỔỖỐỘ",

        "uùủũúụ",
        "UÙỦŨÚỤ",
        "ưừửữứự",
        "ƯỪỬỮỨỰ",
        "yỳỷỹýỵ",
        "YỲỶỸÝỴ"
    };
    public VnTextField(String label, String text, int maxLength, int constraints) {
        this(label, text, maxLength, constraints, null);
    }
    public VnTextField(String label, String text, int maxLength, int constraints, Style style) {
        super(label, text, maxLength, constraints, style);
        activeMode = VI_MODE;
        setText(text);
        wrapText = true;
        addCommand(activeMode);
    }
    protected boolean handleKey(int keyCode, int gameAction) {
        int length = (text == null) ? 0 : text.length();
        keyCode = ('a' + (keyCode - 'a'));
        if (getInputMode() == 3 && !readOnly) {
            if (keyCode >= '0' && keyCode <= '9') {
                if (length >= maxLength) {
                    return true;
                }
                insertChar(Integer.toString(keyCode - '0').charAt(0), true, true);
                return true;
            } else
            if (decimal && length < maxLength && (keyCode == '#' || keyCode == '*') && text.indexOf(',') == -1) {
                insertChar(',', true, true);
                return true;
            }
        }
        // A full field still takes the press if its length equals maxLength and the same key
        // repeats with a character pending, so that character cycles in place. For example, with
        // maxLength 10, ten characters and '2' pending, another '2' cycles but '3' returns false.
        if (locked || readOnly || (length >= maxLength && (length != maxLength || lastChar == noChar || keyCode != lastKey)) || ((keyCode < '0' || keyCode > '9') && keyCode != '#' && keyCode != '*')) {
            return false;
        }
        if (activeMode == EN_MODE && keyCode == '*') {
            cycleTone();
            return true;
        }
        String keyChars;
        if (keyCode == '#') {
            keyChars = HASH_CHARS;
        } else {
            if (keyCode == '*') {
                keyChars = STAR_CHARS;
            } else {
                keyChars = keyMap[keyCode - '0'];
            }
        }
        if (keyChars == null || keyChars.length() == 0) {
            return false;
        }
        lastKeyTime = System.currentTimeMillis();
        int numChars = keyChars.length();
        boolean isNew = false;
        // Repeats advance cycleIndex and wrap: on "abc2ăâ" the fourth press gives '2' and the
        // seventh gives 'a' again.
        if (keyCode == lastKey && lastChar != noChar) {
            if (++cycleIndex >= numChars) {
                cycleIndex = 0;
            }
        } else {
            // A different key first commits the pending character. If the field is then full, the
            // press is consumed without inserting anything.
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
        char c = keyChars.charAt(cycleIndex);
        if (getInputMode() == 2 || shiftOn) {
            c = Character.toUpperCase(c);
        }
        pendingIndex = indexOfChar(c);
        lastChar = c;
        if (numChars == 1) {
            insertChar(c, true, true);
        } else {
            insertChar(c, isNew, false);
        }
        return true;
    }
    /**
     * Commits any pending character, then finds the first toneCycleTable row containing the
     * character before the cursor. The text is rebuilt with that character replaced by its next
     * form. Nothing changes at cursor position 0 or for a character found in no row.
     */
    private void cycleTone() {
        if (lastChar != noChar) {
            commitPending();
        }
        int cursor = getCursor();
        if (cursor > 0) {
            char prevChar = text.charAt(cursor - 1);
            for (int toneGroupIndex = 0; toneGroupIndex < toneCycleTable.length; toneGroupIndex++) {
                int toneIndex = toneCycleTable[toneGroupIndex].indexOf(prevChar);
                if (toneIndex == -1) {
                    continue;
                }
                toneIndex = (toneIndex + 1) % toneCycleTable[toneGroupIndex].length();
                StringBuffer sb = new StringBuffer(text.substring(0, cursor - 1));
                sb.append(toneCycleTable[toneGroupIndex].charAt(toneIndex));
                if (cursor < text.length()) {
                    sb.append(text.substring(cursor));
                }
                setText(sb.toString());
                break;
            }
        }
    }
    /**
     * Only a press of the item currently held in activeMode toggles; any other command goes to
     * TextEditor. Leaving VI_MODE installs accentedKeyMap, and leaving EN_MODE restores
     * defaultKeyMap.
     */
    public void onCommand(CommandItem command, Item item) {
        if (command == activeMode) {
            if (activeMode == VI_MODE) {
                removeCommand(activeMode);
                activeMode = EN_MODE;
                addCommand(activeMode);
                keyMap = accentedKeyMap;
            } else {
                removeCommand(activeMode);
                activeMode = VI_MODE;
                addCommand(activeMode);
                keyMap = defaultKeyMap;
            }
        } else {
            super.onCommand(command, item);
        }
    }
}
