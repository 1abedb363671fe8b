/*
 * Startup screen that signs in with saved credentials once two things are ready. On Android M and
 * later it first asks for phone-state and storage permissions. Once they are granted, or were
 * already held, `initPush` registers for the push-token broadcast. `state` collects two readiness
 * bits: one from the service bind (`onServiceBind`) and one from a push token. When both bits are
 * set, `login` sends the stored name and password with the token. Success caches the user and
 * opens the main screen; failure, or no saved account, opens the login screen.
 */
package com.elrotix.smartlock.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.bean.BeanFatory;
import com.elrotix.smartlock.bean.UserInfo;
import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;
import com.fenmeria.pushlibrary.push.PushFactory;

import java.util.Timer;

public class Launcher extends BaseActivity {


    private static final String TAG = Launcher.class.getSimpleName();
    private Timer checkTimer;
    private final static int READY_NET = 1;
    private final static int READY_PUSH = 2;
    /**
     * Equals 3 (2 | 1): both the network and push bits set.
     */
    private final static int READY_ALL = READY_PUSH | READY_NET;
    /**
     * Bitmask of READY_NET and READY_PUSH; login proceeds only when it equals READY_ALL.
     */
    private int state = 0x0;
    private static String[] PERMISSION = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 17 is 0x11, the code used in `onCreate`. Only the first result, READ_PHONE_STATE, is
            // checked; if it is denied, `initPush` is not run from here.
            case 17:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initPush();
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
            ActivityCompat.requestPermissions(Launcher.this, PERMISSION, 0x11);
        } else {
            initPush();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered only in `initPush`, so unregistering is guarded by
        // `pushStarted`.
        if (pushStarted) unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }

    private boolean pushStarted;

    // The push service hands the token over later as a broadcast; a saved account logs in once
    // both the service (READY_NET) and the token (READY_PUSH) are there.
    private BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The token is stored on every broadcast, but the ready bit and the login attempt
            // happen only on the first.
            PushFactory.getPush(Launcher.this).setToken(intent.getStringExtra("TOKEN"));
            if ((state & READY_PUSH) == 0) {
                state |= READY_PUSH;
                // Example: state 1 after the service bind, the token arrives, state becomes 3, and
                // login runs.
                if (state == READY_ALL && !isFinishing()) login();
            }
        }
    };

    private void initPush() {
        pushStarted = true;
        registerReceiver(tokenReceiver, new IntentFilter("com.fenmeria.token.broadcast"));
        // An already stored token counts as push-ready at once, without waiting for the broadcast.
        if (!TextUtils.isEmpty(PushFactory.getPush(this).getToken())) {
            state |= READY_PUSH;
            if (state == READY_ALL) login();
        }
    }

    @Override
    public void onServiceBind() {
        Log.i(TAG, "onServiceBind");
        state |= READY_NET;
        // `login` is called without checking the push bit: missing credentials go straight to the
        // login screen, otherwise it waits for READY_ALL.
        login();
    }

    private ResponseTask.ResponseCallback loginCallback = new ResponseTask.ResponseCallbackIml() {

        @Override
        public boolean onSuccessed(String response) {
            UserInfo user = BeanFatory.userBean(response);
            CacheManager.getInstance().setUserInfo(user);
            startActivityByAnim(MainActivity.class);
            finish();
            return true;
        }

        @Override
        public boolean onFailed(int errorId) {
            // The toast and screen change are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Launcher.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                    startActivityByAnim(Login.class);
                    finish();
                }
            });
            return true;
        }
    };

    /**
     * Synchronized because it is reached from the service bind, `initPush` and the token receiver.
     */
    private synchronized void login() {
        SharedPreferences sp = getSharedPreferences("DOOR-LOCK", MODE_PRIVATE);

        if (!sp.contains("login_user_name") || !sp.contains("login_user_password")) {
            startActivityByAnim(Login.class);
            finish();
        } else if (state == READY_ALL) {
            // The sent token is the push type, an underscore, then the raw token.
            String token = PushFactory.getPushType() + "_" + PushFactory.getPush(this).getToken();
            if (token != null) {
                executorLogin(sp.getString("login_user_name", ""),
                        sp.getString("login_user_password", ""), token);
                // The combined token is saved under "push_token" after the login request is
                // queued.
                sp.edit().putString("push_token", token).commit();
            }
        }
    }


    private void executorLogin(String userName, String userPassword, String pushToken) {
        executorTask(OperationSet.Users.login(userName, userPassword, pushToken, loginCallback));
    }

}
