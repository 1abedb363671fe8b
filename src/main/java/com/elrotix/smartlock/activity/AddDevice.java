/*
 * Drives the add-device flow. onCreate reads the network name, password and type from the
 * launching intent. When both strings are non-empty, it hands them to a ToLinkWifiConfig, which
 * reports progress back through the IWifiConfigListener callbacks. Each success step moves the
 * NodeProgress forward: 0 configured, 1 discovered, 2 binding info received, 3 bound. Each
 * failure, the 60-second timeout and each bind result goes out as a broadcast carrying an "error"
 * text, and then the activity finishes. The device's binding string is parsed here and sent as a
 * bind request for the cached user.
 */
package com.elrotix.smartlock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.bean.UserInfo;
import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.core.ErrorCodes;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;
import com.elrotix.smartlock.wifi.IWifiConfigListener;
import com.elrotix.smartlock.wifi.ToLinkWifiConfig;
import com.fenmeria.widgetlibrary.NodeProgress;

public class AddDevice extends BaseActivity implements IWifiConfigListener {
    private static final String TAG = AddDevice.class.getSimpleName();
    private NodeProgress nodeProgress;
    public static final String SSID = "ssid";
    public static final String PWD = "password";
    public static final String TYPE = "type";
    private ToLinkWifiConfig config;
    /**
     * Created on the main thread during field initialization, so the delayed message is delivered
     * on the main looper. handleMessage never looks at the message code, so any message that
     * reaches it reports the add as failed.
     */
    private Handler configHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sendErrorBroadcast(getString(R.string.add_device_failed));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        nodeProgress = (NodeProgress) findViewById(R.id.nodeProgress);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.manya.add.device.send.info");
        intentFilter.addAction("com.manya.add.device.success");
        // Registered whatever the intent holds, which is what lets onDestroy unregister without a
        // check.
        registerReceiver(broadcastReceiver, intentFilter);
        String ssid = getIntent().getStringExtra(SSID);
        String pwd = getIntent().getStringExtra(PWD);
        int type = getIntent().getIntExtra(TYPE, 0);
        // With a missing or empty name or password, no config is created and no timeout is
        // scheduled. The screen then only reacts to the success broadcast.
        if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(pwd)) {
            config = new ToLinkWifiConfig(this, type);
            config.addListeners(this);
            config.scanDevice(ssid, pwd);
            // Timeout guard: if the flow is still running after 60 000 ms, configHandler
            // broadcasts the failure. onDestroy removes message 1 so it cannot fire after the
            // activity is gone.
            configHandler.sendEmptyMessageDelayed(1, 60 * 1000);
            // Touches outside the window no longer close the activity while configuration runs.
            setFinishOnTouchOutside(false);
        }

    }

    @Override
    protected void onDestroy() {
        // config stays null when onCreate skipped the setup, hence the check.
        if (config != null) {
            config.exit();
        }
        unregisterReceiver(broadcastReceiver);
        configHandler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public void onConfigFailed() {
        sendErrorBroadcast(getString(R.string.config_wifi_failed));
    }

    @Override
    public void onConfigSuccess() {
        nodeProgress.setNode(0);
    }

    @Override
    public void onDiscoverFailed() {
        sendErrorBroadcast(getString(R.string.discover_device_failed));
    }

    @Override
    public void onDiscoverSuccess() {
        nodeProgress.setNode(1);
    }

    @Override
    public void onDeviceBinding(String msg) {
        // The binding message is split on '#'. Two or more parts move the progress to node 2. Only
        // a fourth part with at least eight '&'-separated fields leads to a bind request;
        // otherwise nothing more happens here and the 60-second timeout still applies.
        String[] cmd = msg.split("#");
        Log.e("config", "info length :" + cmd.length);
        if (cmd.length > 1) {
            nodeProgress.setNode(2);
            String[] info;
            if (cmd.length >= 4) {
                // For example, a fourth part "a&b&5&2&3&4&6&c" sends info[2] = 5, hardware version
                // 2 (also as "v2"), board version 4 as "v4", and chip "c" with version 6 as "v6".
                // Fields 2 to 6 must parse as integers for Integer.valueOf.
                info = cmd[3].split("&");
                if (info.length >= 8) {
                    // The user comes from the CacheManager cache, and only its user id goes into
                    // the request.
                    UserInfo user = CacheManager.getInstance().getUserInfo();
                    executorTaskNoDialog(
                            OperationSet.Device.bindDevice(info[1], info[0],
                                    user.getUserId(), Integer.valueOf(info[2]),//设备ID
                                    Integer.valueOf(info[4]), "v" + info[4],//ANYCHAT 版本号
                                    Integer.valueOf(info[3]), "v" + info[3],//硬件版本号
                                    Integer.valueOf(info[5]), "v" + info[5],//板子版本号
                                    info[7], Integer.valueOf(info[6]), "v" + info[6],//芯片及版本号
                                    new ResponseTask.ResponseCallbackIml() {

                                        @Override
                                        public boolean onSuccessed(
                                                String response) {
                                            // Routes the server's success to onDeviceBindSuccess,
                                            // which shows node 3 and broadcasts the success text.
                                            onDeviceBindSuccess();
                                            return true;
                                        }


                                        @Override
                                        public boolean onFailed(int code) {
                                            // A duplicate-bind code gets its own message, and
                                            // every other code gets the generic bind-failure text.
                                            // Either way the screen closes.
                                            if (code == ErrorCodes.DUPLICATE_BIND) {
                                                sendErrorBroadcast(getString(R.string.device_repeat_bind));
                                            } else {
                                                sendErrorBroadcast("绑定失败");
                                            }
                                            finish();
                                            return true;
                                        }
                                    }));
                }
            }

        }
    }

    @Override
    public void onDeviceBindSuccess() {
        nodeProgress.setNode(3);
        sendErrorBroadcast(getString(R.string.add_device_success));
    }

    @Override
    public void onDeviceBinded() {
        sendErrorBroadcast(getString(R.string.add_device_binded));
    }

    @Override
    public void onError() {
        sendErrorBroadcast(getString(R.string.add_device_failed));
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the success action is acted on. Broadcasts with the other registered action
            // reach this receiver but change nothing.
            if ("com.manya.add.device.success".equals(intent.getAction())) {
                nodeProgress.setNode(3);
                finish();
            }
        }
    };

    /**
     * The same action and "error" extra carry both failure texts and success texts such as
     * add_device_success.
     */
    private void sendErrorBroadcast(final String errorTxt) {

        // Wrapped in runOnUiThread so it can be called from any thread; the broadcast and finish
        // then run on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("com.manya.smart.config.error");
                intent.putExtra("error", errorTxt);
                sendBroadcast(intent);
                // Every report also finishes the activity, and onDestroy then cancels the timeout
                // and exits the config.
                finish();
            }
        });
    }
}
