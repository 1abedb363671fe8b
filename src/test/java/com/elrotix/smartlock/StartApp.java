package com.elrotix.smartlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elrotix.smartlock.activity.MainActivity;
import com.elrotix.smartlock.bean.Device;
import com.elrotix.smartlock.core.CacheManager;

import org.junit.Test;

/**
 * The start: runs the lock server stand-in and the app from its launcher activity, and prints each
 * screen the app reaches. With -Dstart.account=PHONE -Dstart.password=PWD the account is saved
 * as by an earlier login (and known to the server with the stand-in's lock), so the app logs in.
 */
public class StartApp extends ServerTestBase {
    @Test
    public void start() {
        String account = System.getProperty("start.account"), password = System.getProperty("start.password");
        System.out.println("lock server on 127.0.0.1:" + server.port() + ", web " + server.webBase());
        if (account != null && password != null) {
            server.addUser(account, password, null);
            server.bindDevice(account, System.getProperty("smartlock.lock.serial", "LK20160001"), null);
            app.getSharedPreferences("DOOR-LOCK", 0).edit().putString("login_user_name", account)
                    .putString("login_user_password", password).commit();
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity screen = show(intent);
            System.out.println("screen: " + screen.getClass().getSimpleName());
            intent = null;
            for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(app).getNextStartedActivity();
                sleep();
            }
            if (screen instanceof MainActivity) {
                for (Device d : CacheManager.getInstance().getUserInfo().getDevices()) {
                    System.out.println("  lock: " + d.getName() + " (" + d.getSerial() + ", " + (d.getOnline() ? "online" : "offline") + ")");
                }
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
