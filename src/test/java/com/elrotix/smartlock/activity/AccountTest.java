/*
 * Drives the account screens (Register, ForgetPassword, ModifyPassword and PersonalCenter) against
 * the server that ServerTestBase starts. Each test checks the server's state after a submit.
 * fillAuthForm clicks the code button, waits for the reply, reads the code back through
 * server.lastAuthCode, and only then fills and submits the form. Each step waits with
 * waitForReplies before the next one, so a request is answered before the following click.
 */
package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.ServerTestBase;
import com.elrotix.smartlock.core.CacheManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ServerTestBase {
    /**
     * Shared by every test here. loginToMain adds this phone to the server only if it is missing.
     */
    static final String PHONE = "13800000002";

    private void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills the form of Register / ForgetPassword, with the auth code the server sent by SMS. */
    private void fillAuthForm(Activity a, String password, boolean rightCode) {
        fill(a, R.id.mobile, PHONE);
        a.findViewById(R.id.getAuthCode).performClick();
        waitForReplies();
        String code = server.lastAuthCode(PHONE);
        // For a wrong code it picks "1234", or "4321" if the server happened to send "1234". The
        // value is four digits and always differs from the real code, so it reaches the server
        // instead of failing a local check.
        fill(a, R.id.authCode, rightCode ? code : code.equals("1234") ? "4321" : "1234");
        fill(a, R.id.password, password);
        fill(a, R.id.confirmPassword, password);
        a.findViewById(R.id.submit).performClick();
        waitForReplies();
    }

    @Test
    public void registerWithAuthCodeThenLogsIn() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.register).performClick();
        Intent request = nextStarted();
        Register register = show(request);
        fillAuthForm(register, "secret2", false);
        // A rejected code shows auth_code_error as a toast and creates no account on the server.
        assertEquals(register.getString(R.string.auth_code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(server.hasUser(PHONE));

        fillAuthForm(register, "secret2", true);
        // Robolectric does not deliver activity results by itself. So Register's result intent is
        // handed to Login by hand, and Login then starts MainActivity.
        assertTrue(register.isFinishing());
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After registering, the cached user info holds the new mobile number.
        assertEquals(PHONE, CacheManager.getInstance().getUserInfo().getMobile());
    }

    @Test
    public void authCodeButtonCountsDownAndIgnoresClicksMeanwhile() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        TextView button = register.findViewById(R.id.getAuthCode);
        fill(register, R.id.mobile, PHONE);
        button.performClick();
        waitForReplies();
        assertNotNull(server.lastAuthCode(PHONE));
        // After the request the button shows 60. One second later a click leaves it at 59, so
        // clicks during the countdown neither restart it nor send a request.
        assertTrue(button.getText().toString().contains("60"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.performClick();
        assertTrue(button.getText().toString().contains("59"));
        // Sixty more seconds end the countdown, so this click sends a new request and the label
        // starts again at 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        button.performClick();
        waitForReplies();
        assertTrue(button.getText().toString().contains("60"));
    }

    @Test
    public void forgetPasswordSetsNewOne() {
        // The account exists with the old password. Logging in with the new one at the end proves
        // the server stored it.
        server.addUser(PHONE, "oldpass", null);
        ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        fillAuthForm(forget, "newpass", true);
        assertTrue(forget.isFinishing());
        loginToMain(PHONE, "newpass");
    }

    @Test
    public void modifyPasswordNeedsOldOne() {
        loginToMain(PHONE, "oldpass");
        ModifyPassword modify = Robolectric.buildActivity(ModifyPassword.class).setup().get();
        fill(modify, R.id.password, "wrongpw");
        fill(modify, R.id.newPassword, "newpass");
        fill(modify, R.id.confirmPassword, "newpass");
        modify.findViewById(R.id.save).performClick();
        waitForReplies();
        // A wrong old password is rejected by the server and shown as the error_login_pwd toast.
        assertEquals(modify.getString(R.string.error_login_pwd), ShadowToast.getTextOfLatestToast());

        // Only the old password is corrected; the new and confirm fields still hold "newpass".
        fill(modify, R.id.password, "oldpass");
        modify.findViewById(R.id.save).performClick();
        waitForReplies();
        loginToMain(PHONE, "newpass");
    }

    @Test
    public void personalCenterNickname() {
        MainActivity main = loginToMain(PHONE, "secret2");
        main.findViewById(R.id.peopleIcon).performClick();
        // The people icon starts PersonalCenter for a result, and show() builds that screen from
        // the recorded intent.
        PersonalCenter center = show(shadowOf(main).getNextStartedActivityForResult().intent);
        center.findViewById(R.id.editBtn).performClick();
        fill(center, R.id.editNickName, "Carl");
        center.findViewById(R.id.nextBtn).performClick();
        waitForReplies();
        assertEquals("Carl", server.nickName(PHONE));
    }
}
