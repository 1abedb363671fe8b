package com.elrotix.smartlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import com.elrotix.smartlock.activity.Login;
import com.elrotix.smartlock.activity.MainActivity;
import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.core.Constants;
import com.elrotix.smartlock.network.mina.NetWorkLayer;
import com.elrotix.smartlock.service.CmdService;
import com.fenmeria.anychat.AnyChatService;
import com.fenmeria.pushlibrary.push.PushFactory;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.LockServer;

/**
 * Runs the lock server stand-in for each test and points the app at it. The ports are chosen once
 * per JVM (Constants.Net reads them once), so every test's server listens on the same ones.
 * CmdService and AnyChatService are created here and handed to every bindService of the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected LockServer server;
    protected Application app;
    protected CmdService cmdService;
    protected AnyChatService anyChatService;

    @Before
    public void startServer() {
        String port = System.getProperty("smartlock.server.port");
        if (port == null) {
            server = LockServer.start(0, 0);
            System.setProperty("smartlock.server.ip", "127.0.0.1");
            System.setProperty("smartlock.server.port", String.valueOf(server.port()));
            System.setProperty("smartlock.web.base", server.webBase());
        } else {
            String web = System.getProperty("smartlock.web.base");
            server = LockServer.start(Integer.parseInt(port), Integer.parseInt(web.substring(web.lastIndexOf(':') + 1)));
        }
        // Constants.Net reads the settings once: a run that read them before they were set would go elsewhere
        assertEquals("127.0.0.1:" + server.port() + " " + server.webBase() + "/userIcon/",
                Constants.Net.IP + ":" + Constants.Net.port + " " + Constants.Net.HEAD_IMAGE_URL);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cmdService = Robolectric.setupService(CmdService.class);
        anyChatService = Robolectric.setupService(AnyChatService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CmdService.class),
                new ComponentName(app, CmdService.class), cmdService.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AnyChatService.class),
                new ComponentName(app, AnyChatService.class), anyChatService.onBind(null));
    }

    @After
    public void stopServer() {
        // this test's connection must not reconnect into the next test's server
        NetWorkLayer layer = ReflectionHelpers.getField(cmdService, "netWorkLayer");
        ((HandlerThread) ReflectionHelpers.getField(layer, "socketThread")).quit();
        if (layer.isConnected()) layer.close();
        server.stop();
        CacheManager.getInstance().clearUserInfo();
    }

    /** Idles the main looper while the network threads work, until cond holds (10 s at most). */
    protected void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the server has answered every request shown with a progress dialog. */
    protected void waitForReplies() {
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.progressText) != null) return false;
            }
            return true;
        });
    }

    /** Waits for the next activity started and returns its intent. */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts and shows the activity of a started intent. */
    protected <T extends Activity> T show(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> c = (Class<T>) ReflectionHelpers.loadClass(getClass().getClassLoader(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    protected MainActivity loginToMain(String phone, String pwd) {
        if (!server.hasUser(phone)) server.addUser(phone, pwd, null);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        waitFor(() -> !TextUtils.isEmpty(PushFactory.getPush(app).getToken()));
        ((EditText) login.findViewById(R.id.account)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(pwd);
        login.findViewById(R.id.submit).performClick();
        Intent intent = nextStarted();
        if (!MainActivity.class.getName().equals(intent.getComponent().getClassName())) fail("login reached " + intent);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitForReplies();
        return main;
    }
}
