/*
 * Rules of the multi-tap TextEditor, typed with the phone keys into the login screen's fields.
 */
package unnamed;

import java.lang.reflect.Method;

import org.junit.Test;

import mim.MIMMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Tests type into the login screen's fields with phone keys, through Harness, and check the
 * multi-tap rules by reading TextEditor's text, caret and pending character. A key press cycles
 * the pending character, and it is committed by another key or by a timeout. The # key switches
 * case and digit modes, the password field masks all but the pending character, and input stops at
 * the field's length limit.
 */
public class TextInputTest {

    private static final int UP = -1, LEFT = -3, DOWN = -2, CLEAR = -8;

    private static LoginScreen login() throws Exception {
        Harness.start();
        LoginScreen s = LoginScreen.getInstance();
        Harness.ui(() -> MIMMidlet.show(s));
        Harness.ui(() -> {
            s.setUsername("");
            s.setPassword("");
        });
        // UP is pressed at most five times to reach the username field, so a layout change cannot
        // make this loop forever.
        for (int i = 0; i < 5 && !s.userField.focused; i++) {
            Harness.key(UP);
        }
        return s;
    }

    private static void committed(TextEditor field) throws Exception {
        // lastChar returns to noChar once the timeout commits the pending character.
        Harness.waitFor("the pending character committed", () -> field.lastChar == TextEditor.noChar);
    }

    @Test
    public void keysCycleCommitOnTimeoutOrOtherKeyAndStopAtMaxLength() throws Exception {
        LoginScreen s = login();
        TextEditor f = s.userField;
        assertTrue(f.focused);
        // Four presses of 2 cycle a, b, c, 2, leaving "2" pending; a fifth wraps back to "a".
        Harness.keys("2222");
        assertEquals("2", f.getText());
        Harness.keys("2");
        assertEquals("a", f.getText());
        committed(f);
        Harness.keys("23");
        // After the commit, 2 starts a new "a", and 3 commits it and starts "d".
        assertEquals("aad", f.getText());
        Harness.key(LEFT);
        Harness.key(CLEAR);
        assertEquals("ad", f.getText());
        // LEFT puts the caret between the two a's, so CLEAR removes the one before it, leaving the
        // caret at 1.
        assertEquals(1, f.getCursor());
        Harness.keys("7777");
        // Four presses of 7 cycle to s, inserted at the caret.
        assertEquals("asd", f.getText());

        // 39 characters; with the "b" typed next the field reaches its 40-character limit.
        String full = "abcdefghijabcdefghijabcdefghijabcdefghi";
        Harness.ui(() -> {
            f.setText(full);
            f.setCaretPosition(full.length());
        });
        Harness.keys("22");
        assertEquals(full + "b", f.getText());
        Harness.keys("34");
        // At the limit, further keys and insertText add nothing.
        assertEquals(full + "b", f.getText());
        Harness.ui(() -> f.insertText("xyz", 0));
        assertEquals(full + "b", f.getText());
    }

    @Test
    public void hashSwitchesModesAndPasswordIsMasked() throws Exception {
        LoginScreen s = login();
        TextEditor f = s.passwordField;
        Harness.key(DOWN);
        assertTrue(f.focused);
        Harness.keys("2#2#2#2");
        // Modes cycle lower, upper, digits, lower, each # moving to the next.
        assertEquals("aA2a", f.getText());
        Method shown = TextEditor.class.getDeclaredMethod("shownText");
        shown.setAccessible(true);
        // shownText masks committed characters and shows only the pending one, until the timeout
        // commits it too.
        assertEquals("***a", shown.invoke(f));
        committed(f);
        assertEquals("****", shown.invoke(f));
        assertEquals("aA2a", f.getText());
    }
}
