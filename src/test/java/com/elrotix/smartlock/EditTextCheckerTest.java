/*
 * Checks that EditTextChecker runs its tasks in the order they were added and stops at the first
 * one that fails. On a failure it sets that task's field error to the task's message and moves
 * focus to that field. setUp gives each test a resumed activity whose content view is a
 * LinearLayout, so the fields made by field() sit in a window and can take focus. assertFails
 * checks one failure and then clears the error, so the next check starts clean. The three tests
 * copy the task lists of the register, modify-password and login forms.
 */
package com.elrotix.smartlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTextCheckerTest {
    private Activity activity;
    private LinearLayout form;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        form = new LinearLayout(activity);
        activity.setContentView(form);
    }

    /**
     * Fields are added to the form in call order. Their order on screen does not decide which one
     * fails first; the order of the addCheckTask calls does.
     */
    private EditText field(String text) {
        EditText e = new EditText(activity);
        e.setText(text);
        form.addView(e);
        return e;
    }

    /**
     * A failure is pinned down by all three asserts together: check() returns false, the error
     * text equals the resource string, and the field holds focus. The error is then reset to null
     * so a later assertion does not see a stale message.
     */
    private void assertFails(EditTextChecker checker, EditText field, int messageId) {
        assertFalse(checker.check());
        assertEquals(activity.getString(messageId), String.valueOf(field.getError()));
        assertTrue(field.isFocused());
        field.setError(null);
    }

    /** The tasks Register (and ForgetPassword) set up. */
    @Test
    public void registerFormShowsTheFirstFailingField() {
        // "1380000000" has ten digits, so PHONE rejects it. Because the mobile task was added
        // first, its failure hides the other wrong fields: a five-character password, a confirm
        // that differs, and a three-character auth code.
        EditText mobile = field("1380000000"), password = field("12345"), confirm = field("123457"),
                auth = field("123");
        EditTextChecker checker = new EditTextChecker(activity);
        checker.addCheckTask(mobile, EditTextStyle.PHONE, R.string.hint_mobile);
        checker.addCheckTask(password, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
        checker.addCheckTask(confirm, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
        // This EQUAL task is attached to password, so a mismatch puts the error on password rather
        // than on confirm. It runs after confirm's BOUND task, so confirm's length is judged
        // before the match.
        checker.addCheckTask(password, EditTextStyle.EQUAL.getEntity(confirm), R.string.hint_password_not_equal);
        checker.addCheckTask(auth, EditTextStyle.LENGTH.getEntity(4), R.string.hint_auth_code_length);

        assertFails(checker, mobile, R.string.hint_mobile); // 10 digits
        mobile.setText("13800000000");
        assertFails(checker, password, R.string.hint_password_length); // 5 characters
        // Sixteen characters is one more than the upper bound of 15, so the length task fails
        // again. At the next step "123456" passes with exactly 6, and the checker moves on to the
        // match.
        password.setText("1234567890123456");
        assertFails(checker, password, R.string.hint_password_length); // 16 characters
        password.setText("123456");
        assertFails(checker, password, R.string.hint_password_not_equal);
        // EQUAL reads the other field when checking, not when the task was added
        confirm.setText("123456");
        // With both passwords equal, the next failure is the auth code: "123" has 3 characters,
        // not 4.
        assertFails(checker, auth, R.string.hint_auth_code_length);
        auth.setText("12345");
        // LENGTH asks for exactly 4 characters, so 5 digits fail just like 3 did.
        assertFails(checker, auth, R.string.hint_auth_code_length);
        auth.setText("1234");
        assertTrue(checker.check());
        // A check that passes sets no error, even on the field that failed first.
        assertNull(mobile.getError());
    }

    /** The tasks ModifyPassword sets up: the match is judged only once all lengths pass. */
    @Test
    public void modifyPasswordFormChecksLengthsBeforeTheMatch() {
        // "abc" has 3 characters, while old (6) and newPassword (7) pass BOUND. So confirm's
        // length task fails first, even though newPassword and confirm also differ.
        EditText old = field("123456"), newPassword = field("abcdefg"), confirm = field("abc");
        EditTextChecker checker = new EditTextChecker(activity);
        checker.addCheckTask(old, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
        checker.addCheckTask(newPassword, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
        checker.addCheckTask(confirm, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
        checker.addCheckTask(newPassword, EditTextStyle.EQUAL.getEntity(confirm), R.string.hint_password_not_equal);

        assertFails(checker, confirm, R.string.hint_password_length);
        // "abcdefh" has 7 characters, so every length task passes. Only the match fails now, and
        // its message lands on newPassword.
        confirm.setText("abcdefh");
        assertFails(checker, newPassword, R.string.hint_password_not_equal);
        confirm.setText("abcdefg");
        assertTrue(checker.check());
    }

    /** Login: an empty field gets the empty hint, a wrong one its task's message. */
    @Test
    public void emptyHintComesBeforeTheRule() {
        EditText account = field("");
        EditTextChecker checker = new EditTextChecker(activity);
        checker.addCheckTask(account, EditTextStyle.PHONE, R.string.hint_mobile);
        // The empty hint is set after the task was added and still applies, so it is read when the
        // check runs.
        checker.setEmptyHintResId(R.string.hint_not_empty);

        assertFails(checker, account, R.string.hint_not_empty);
        // "2380000000a" is not empty, so the PHONE rule runs and the task's own message is shown.
        account.setText("2380000000a");
        assertFails(checker, account, R.string.hint_mobile);
    }
}
