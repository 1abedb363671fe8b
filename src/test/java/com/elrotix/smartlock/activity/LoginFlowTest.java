package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elrotix.smartlock.DeviceView;
import com.elrotix.smartlock.R;
import com.elrotix.smartlock.ServerTestBase;
import com.elrotix.smartlock.Utils.ErrorToasts;
import com.elrotix.smartlock.core.CacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginFlowTest extends ServerTestBase {
    static final String PHONE = "13800000001", SERIAL = "LK20160001";

    @Test
    public void startWithoutAccountReachesLogin() {
        Robolectric.buildActivity(Launcher.class).setup();
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void notLoggedInOpensLoginAlsoFromTheApplication() {
        ErrorToasts.showErrorDialog(app, 106);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void startWithSavedAccountLogsInToHisLocks() {
        server.addUser(PHONE, "secret1", "Ann");
        server.bindDevice(PHONE, SERIAL, "Front door");
        app.getSharedPreferences("DOOR-LOCK", 0).edit().putString("login_user_name", PHONE)
                .putString("login_user_password", "secret1").commit();
        Robolectric.buildActivity(Launcher.class).setup();
        Intent intent = nextStarted();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = show(intent);
        waitForReplies();
        assertEquals("Front door", ((DeviceView) main.findViewById(R.id.deviceView)).getCurrentDevice().getName());
        assertTrue(app.getSharedPreferences("DOOR-LOCK", 0).getString("push_token", "").matches("1_\\w+"));
    }

    @Test
    public void loginShowsDevicesAndWrongPasswordIsRefused() {
        server.addUser(PHONE, "secret1", "Ann");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        waitFor(() -> true);
        ((EditText) login.findViewById(R.id.account)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password)).setText("wrong11");
        login.findViewById(R.id.submit).performClick();
        waitForReplies();
        assertEquals(login.getString(R.string.error_account_or_pwd), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        server.bindDevice(PHONE, SERIAL, "Front door");
        MainActivity main = loginToMain(PHONE, "secret1");
        assertEquals(SERIAL, ((DeviceView) main.findViewById(R.id.deviceView)).getCurrentDevice().getSerial());
        assertEquals("Ann", CacheManager.getInstance().getUserInfo().getNickName());
    }

    @Test
    public void screenClosedBeforeTheServiceConnectsReleasesIt() {
        int bound = shadowOf(app).getBoundServiceConnections().size();
        Robolectric.buildActivity(Login.class).create().destroy();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }
}
