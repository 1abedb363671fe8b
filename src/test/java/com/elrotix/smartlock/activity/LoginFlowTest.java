/*
 * Covers starting the app and logging in against the test server: the launcher goes to login
 * without a saved account and straight to the main screen with one, a wrong password is refused,
 * and error code 106 sends the user to login even from the application context. It also checks the
 * command service and its network layer below the screens: the service connection is released when
 * a login screen is destroyed before connecting, a request is answered only once its writes are
 * flushed, and the connection closes when the service is destroyed.
 */
package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.elrotix.smartlock.network.mina.NetWorkLayer;
import com.elrotix.smartlock.task.CmdTask;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;
import com.google.common.eventbus.EventBus;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LoginFlowTest extends ServerTestBase {
    static final String PHONE = "13800000001", SERIAL = "LK20160001";

    @Test
    public void startWithoutAccountReachesLogin() {
        Robolectric.buildActivity(Launcher.class).setup();
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void notLoggedInOpensLoginAlsoFromTheApplication() {
        // The application context is passed, not an activity, and Login must still be started from
        // it.
        ErrorToasts.showErrorDialog(app, 106);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void startWithSavedAccountLogsInToHisLocks() {
        server.addUser(PHONE, "secret1", "Ann");
        server.bindDevice(PHONE, SERIAL, "Front door");
        // The account and password saved under these DOOR-LOCK keys are what the launcher logs in
        // with.
        app.getSharedPreferences("DOOR-LOCK", 0).edit().putString("login_user_name", PHONE)
                .putString("login_user_password", "secret1").commit();
        Robolectric.buildActivity(Launcher.class).setup();
        Intent intent = nextStarted();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = show(intent);
        waitForReplies();
        assertEquals("Front door", ((DeviceView) main.findViewById(R.id.deviceView)).getCurrentDevice().getName());
        // The push token saved after login has the form 1_ followed by word characters.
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
        // The count taken before the screen exists must match after create and destroy, so any
        // bind made in create has to be undone.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        Robolectric.buildActivity(Login.class).create().destroy();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void aRequestIsDoneWhenItsWriteIsDoneAndNotFailedBefore() {
        server.addUser(PHONE, "secret1", "Ann");
        // The layer and its MINA session are private fields, read by reflection.
        NetWorkLayer layer = ReflectionHelpers.getField(cmdService, "netWorkLayer");
        waitFor(layer::isConnected);
        IoSession session = ReflectionHelpers.getField(layer, "session");
        int[] result = { -1 };
        // writes still under way are neither done nor failed; the reply comes once they are written
        session.suspendWrite();
        cmdService.send(OperationSet.Users.login(PHONE, "secret1", "1_tok", new ResponseTask.ResponseCallbackIml() {
            @Override
            public boolean onSuccessed(String response) {
                result[0] = 0;
                return true;
            }

            @Override
            public boolean onFailed(int errorId) {
                result[0] = errorId;
                return true;
            }
        }), null);
        // A command of type -1 with empty params, written straight through the layer, gives a
        // write future to watch while writing is suspended.
        CmdTask keepAlive = new CmdTask((short) -1);
        keepAlive.setParams("");
        WriteFuture write = layer.sendMsg(keepAlive);
        assertFalse(write.isDone());
        // No callback has run yet, so result still holds its starting -1.
        assertEquals(-1, result[0]);
        session.resumeWrite();
        // Once writing resumes, both the login reply (result 0) and the extra write have to
        // complete.
        waitFor(() -> result[0] == 0 && write.isWritten());
        // a failure with neither callback nor context has no one to tell
        ResponseTask bare = new ResponseTask((short) 4097);
        bare.setErrorId(20000);
        bare.notifyCallback();
    }

    @Test
    public void aDestroyedServiceClosesItsConnection() {
        NetWorkLayer layer = ReflectionHelpers.getField(cmdService, "netWorkLayer");
        waitFor(layer::isConnected);
        // onDestroy is called directly on the service; the layer's connection must then close.
        cmdService.onDestroy();
        waitFor(() -> !layer.isConnected());
        // one that never connected closes too
        new NetWorkLayer(new EventBus()).close();
    }
}
