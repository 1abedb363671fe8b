/*
 * Main smart-lock screen: it lists the user's devices in a DeviceView, enables the per-device
 * buttons according to the user's role on the selected device, and hosts a sliding side menu for
 * account actions. onCreate binds the link service through ToLinkActivityIml, whose onLinkService
 * callback loads the device list and checks for an app update, and it also binds AnyChatService,
 * which logs in with the cached user once connected. Server pushes arrive in onPush and update the
 * cached UserInfo, the "DOOR-LOCK" preferences and the DeviceView on the UI thread. Adding a
 * device runs SelectDeviceType, then the config-item dialog, then a Wi-Fi password prompt, then
 * AddDevice or QRCode. CacheManager's UserInfo and the "DOOR-LOCK" preferences are the state
 * shared across all of these steps.
 */
package com.elrotix.smartlock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotix.smartlock.DeviceView;
import com.elrotix.smartlock.R;
import com.elrotix.smartlock.activity.proxy.ToLinkActivityIml;
import com.elrotix.smartlock.bean.BeanFatory;
import com.elrotix.smartlock.bean.Device;
import com.elrotix.smartlock.bean.UserInfo;
import com.elrotix.smartlock.bean.VersionInfo;
import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.core.Constants;
import com.elrotix.smartlock.core.GsonUtil;
import com.elrotix.smartlock.core.UserRole;
import com.elrotix.smartlock.dialog.DialogUtils;
import com.elrotix.smartlock.dialog.IInputCallback;
import com.elrotix.smartlock.service.UpdateApkService;
import com.elrotix.smartlock.task.CmdTask;
import com.elrotix.smartlock.task.CommandCodes;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;
import com.elrotix.smartlock.wifi.WifiUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenmeria.anychat.AnyChatService;
import com.fenmeria.zhengxi.inf.IPushMessage;

import java.util.Iterator;
import java.util.List;

/**
 * Acts as the link-service listener, the push receiver and the DeviceView selection listener, so
 * most updates reach it through callbacks rather than direct calls.
 */
public class MainActivity extends SlidingFragmentActivity implements ToLinkActivityIml.LinkServiceListener,
        IPushMessage<ResponseTask>, DeviceView.ChangDeviceListener {
    private static String TAG = MainActivity.class.getSimpleName();
    private View meBtn;//菜单点击图标
    private View deviceSettingBtn;
    private View userManagerBtn;
    private View logsBtn;

    private TextView nameView;
    private ImageView headIcon;
    private SlidingMenu menu;

    /**
     * Owns the link-service binding; every CmdTask this screen runs goes through it via
     * executorTask.
     */
    private ToLinkActivityIml toLinkActivityIml = new ToLinkActivityIml();

    private DeviceView deviceView;

    /**
     * Request codes that onActivityResult uses to tell the three result-returning screens apart.
     */
    private int REQUEST_CODE_SELECT_DEVICE = 1, REQUEST_CODE_PERSONAL_CENTER = 2, REQUEST_CODE_LOOK_SETTING = 3;

    /**
     * Stays null until onServiceConnected runs, and is reset to null by unbindAnyChat.
     */
    private AnyChatService anyChatService;

    /**
     * Opens the given screen for the currently selected device, passing its serial; it does
     * nothing when no device is selected.
     */
    private void goActivityBySerial(Class<?> _class) {
        Device device = deviceView.getCurrentDevice();
        if (device != null)
            startActivityByAnim(new Intent(MainActivity.this, _class).putExtra("serial", device.getSerial()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 18 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
    }

    /**
     * The order matters. The binding and listeners are set before any push can arrive, and the
     * receiver registered here is the one unregistered in onDestroy. initMenu reads the nickname
     * from the cached user without a null check, so a cached UserInfo is expected at this point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The device list is not fetched here; that happens in onLinkService once this binding
        // connects.
        toLinkActivityIml.bindService(this);
        toLinkActivityIml.setListener(this);
        toLinkActivityIml.setPushMessage(this);
        initAnyChat() ;
        initMenu();
        initView();
        // deviceView is assigned only after initMenu and initView, so code run by those two
        // methods must not touch it.
        deviceView = (DeviceView) findViewById(R.id.deviceView);
        deviceView.setChangDeviceListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.manya.smart.config.error");
        registerReceiver(broadcastReceiver, intentFilter);

    }

    /**
     * 初始化AnyChat并连接
     */
    public void initAnyChat() {
        // BIND_AUTO_CREATE starts the service if it is not already running; the result is
        // delivered to connect.
        Intent intent = new Intent(this, AnyChatService.class);
        bindService(intent, connect, Context.BIND_AUTO_CREATE);
    }

    public void unbindAnyChat() {
        // anyChatService is set only in onServiceConnected, so unbinding is skipped until the
        // service has actually connected, and again once it has been unbound.
        if (anyChatService != null) {
            unbindService(connect);
            anyChatService = null;
        }
    }

    /**
     * Receives the AnyChatService instance. The SDK login happens only here, after the binding
     * succeeds.
     */
    ServiceConnection connect = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            anyChatService = ((AnyChatService.AnyChatBinder) service).getService();
            UserInfo user = CacheManager.getInstance().getUserInfo();
            // With no cached user the service stays bound but never connects or logs in.
            if (user != null) {
                anyChatService.initSdk();
                anyChatService.connect(Constants.Net.ANYCHART_IP, Constants.Net.ANYCHART_PORT);
                // The login id is the signature id unless that is zero, in which case the user id
                // is used: for sigId 0 and userId 57 the id sent is 57, while for sigId 9 it is 9.
                anyChatService.loginEx(user.getMobile(), user.getSigId() == 0 ? user.getUserId() : user.getSigId(),
                        user.getSig(), user.getSigTiime());

                // Hands RingCall.class to the service as its video activity class.
                anyChatService.setVideoActivityClass(RingCall.class);
            }
        }
    };

    /**
     * Shows the "error" extra of the config-error broadcast in a hint dialog over this screen.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action added to the filter in onCreate is handled.
            if ("com.manya.smart.config.error".equals(intent.getAction()))
                DialogUtils.showHintDialog(MainActivity.this, intent.getStringExtra("error"), false, null);

        }
    };

    /**
     * Every button on the main screen shares clickListener, which dispatches on view id.
     */
    private void initView() {
        findViewById(R.id.addDeviceBtn).setOnClickListener(clickListener);
        findViewById(R.id.refresh).setOnClickListener(clickListener);
        deviceSettingBtn = findViewById(R.id.lockSetting);
        deviceSettingBtn.setOnClickListener(clickListener);
        userManagerBtn = findViewById(R.id.userManager);
        userManagerBtn.setOnClickListener(clickListener);
        logsBtn = findViewById(R.id.logs);
        logsBtn.setOnClickListener(clickListener);
        findViewById(R.id.productCenter).setOnClickListener(clickListener);
        findViewById(R.id.serviceCenter).setOnClickListener(clickListener);
        findViewById(R.id.shop).setOnClickListener(clickListener);
        meBtn = findViewById(R.id.meBtn);
        meBtn.setOnClickListener(clickListener);
    }

    // 当前选择的配网方式对应的 view id
    private int currentConfigType;
    /**
     * Device type chosen in SelectDeviceType. It is sent along with the Wi-Fi credentials to
     * AddDevice or placed in the QR payload.
     */
    private int selectDeviceType;

    /**
     * Shared by the main screen, the side menu, the config-item dialog and the password input
     * dialog, so a single switch over view ids covers all of them.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.meBtn:
                    showMenu();
                    break;
                case R.id.addDeviceBtn:
                    // "type" 1 asks SelectDeviceType for the add-device flow; its result comes
                    // back in onActivityResult under REQUEST_CODE_SELECT_DEVICE.
                    startActivityByAnimForResult(new Intent(MainActivity.this, SelectDeviceType.class).putExtra("type", 1), REQUEST_CODE_SELECT_DEVICE);
                    break;
                case R.id.refresh: {
                    UserInfo user = CacheManager.getInstance().getUserInfo();
                    // Re-fetches the device list from the server for the cached user; this does
                    // nothing when no user is cached.
                    if (user != null)
                        refreshDevice(user);
                    break;
                }
                case R.id.userManager: {
                    Device device = deviceView.getCurrentDevice();
                    if (device != null) {
                        startActivityByAnim(new Intent(MainActivity.this, UserManager.class).putExtra("serial", device.getSerial()));

                    }
                    break;
                }
                case R.id.lockSetting: {
                    Device device = deviceView.getCurrentDevice();
                    if (device != null) {
                        // Started for a result so that the device list is reloaded from the cache
                        // when LockSetting returns.
                        startActivityByAnimForResult(new Intent(MainActivity.this, LockSetting.class).putExtra("serial", device.getSerial()), //
                                REQUEST_CODE_LOOK_SETTING);
                    }
                    break;
                }
                case R.id.logs:
                    goActivityBySerial(Logs.class);
                    break;
                case R.id.productCenter:
                    startActivityByAnim(new Intent(MainActivity.this, WebActivity.class).putExtra("activity_type", WebActivity.TYPE_PRODUCT));
                    break;
                case R.id.serviceCenter:
                    startActivityByAnim(new Intent(MainActivity.this, WebActivity.class).putExtra("activity_type", WebActivity.TYPE_SERVICE));
                    break;
                case R.id.shop:
                    startActivityByAnim(new Intent(MainActivity.this, WebActivity.class).putExtra("activity_type", WebActivity.TYPE_SHOP));
                    break;
                // These two ids belong to the config-item dialog that onActivityResult opens after
                // a device type has been chosen.
                case R.id.configSmart:
                case R.id.configQRCode: {
                    // Stored in a field because the password callback runs later and must know
                    // which method was picked.
                    currentConfigType = v.getId();
                    final String wifiSSID = WifiUtil.getCurrentWifiSSID(MainActivity.this);
                    final SharedPreferences sp = getSharedPreferences("DOOR-LOCK", Activity.MODE_PRIVATE);
                    // The last password typed for each network is stored under the SSID itself and
                    // offered as the prefill; it is empty the first time.
                    String pwd = sp.getString(wifiSSID, "");
                    // Provisioning needs the phone to be on a connected Wi-Fi network; on mobile
                    // data or offline only a hint dialog is shown.
                    if (WifiUtil.isNetConnected(MainActivity.this) && WifiUtil.getNetType(MainActivity.this) == ConnectivityManager.TYPE_WIFI) {
                        DialogUtils.showInput(MainActivity.this, pwd, getString(R.string.hint_input_wifi_password), new IInputCallback() {
                            @Override
                            public void onInputString(String text) {
                                UserInfo userInfo = CacheManager.getInstance().getUserInfo();
                                // Smart config hands the encoded SSID and password to AddDevice
                                // directly, while the QR method packs them into a string for
                                // QRCode.
                                if (currentConfigType == R.id.configSmart) {
                                    Intent intent = new Intent(MainActivity.this, AddDevice.class);
                                    intent.putExtra("ssid", WifiUtil.encodePassword(wifiSSID));
                                    intent.putExtra("password", WifiUtil.encodePassword(text));
                                    intent.putExtra("type", selectDeviceType);
                                    startActivity(intent);
                                } else if (currentConfigType == R.id.configQRCode) {
                                    // The payload is five '&'-joined fields: encoded SSID, encoded
                                    // password, user id, device type and current time in
                                    // milliseconds, for example "<ssid>&<pwd>&57&3&<millis>".
                                    StringBuffer data = new StringBuffer();

                                    data.append(WifiUtil.encodePassword(wifiSSID));
                                    data.append('&').append(WifiUtil.encodePassword(text));
                                    data.append('&').append(userInfo.getUserId());
                                    data.append('&').append(selectDeviceType);
                                    data.append('&').append(System.currentTimeMillis());
                                    Intent intent = new Intent(MainActivity.this, QRCode.class);
                                    intent.putExtra("data", data.toString());
                                    startActivity(intent);

                                }
                                // The typed password is remembered for this SSID after either
                                // branch, so it becomes the next prefill.
                                sp.edit().putString(wifiSSID, text).commit();

                            }
                        }, true, clickListener);
                    } else {
                        DialogUtils.showDialog(MainActivity.this, getResources().getString(R.string.mobile_connect_wifi), null);
                    }
                    // A one-time guide is shown for each method, tracked by a flag in the same
                    // preferences. It appears even when the Wi-Fi check above failed.
                    if (currentConfigType == R.id.configSmart) {
                        boolean b = sp.getBoolean("first_config_smart", true);
                        if (b) {
                            showConfigDetail(MainActivity.this, R.mipmap.config_smart_detail);
                            sp.edit().putBoolean("first_config_smart", false).commit();
                        }
                    } else {
                        boolean b = sp.getBoolean("first_config_bluetooth", true);
                        if (b) {
                            showConfigDetail(MainActivity.this, R.mipmap.config_bluetooeh_detail);
                            sp.edit().putBoolean("first_config_bluetooth", false).commit();
                        }
                    }
                    break;
                }
                case R.id.configBtn:
                    // Shows the guide again for the method last picked. Before any pick
                    // currentConfigType is 0, which selects the bluetooth image.
                    showConfigDetail(MainActivity.this, currentConfigType == R.id.configSmart ? R.mipmap.config_smart_detail
                            : R.mipmap.config_bluetooeh_detail);
                    break;
                case R.id.peopleIcon:
                    // Returns under REQUEST_CODE_PERSONAL_CENTER so the avatar and name can be
                    // refreshed afterwards.
                    startActivityForResult(new Intent(MainActivity.this, PersonalCenter.class), REQUEST_CODE_PERSONAL_CENTER);
                    break;
                case R.id.helpCenter:
                    startActivity(new Intent(MainActivity.this, HelpCenter.class));
                    break;
                case R.id.aboutUs:
                    startActivity(new Intent(MainActivity.this, AboutUs.class));
                    break;
                case R.id.softUpdate:
                    startActivity(new Intent(MainActivity.this, SoftUpdate.class));
                    break;
                case R.id.logout:
                    // Only the dialog's OK button logs out; any other click just closes the
                    // dialog.
                    DialogUtils.showDialog(MainActivity.this, getString(R.string.confirm_logout), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.dialogOk)
                                logOut();
                        }

                    });
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Builds the side menu from the sliding_menu layout. Its buttons route into clickListener and
     * it fills in the name and avatar of the cached user.
     */
    private void initMenu() {
        UserInfo user = CacheManager.getInstance().getUserInfo();
        View view = LayoutInflater.from(this).inflate(R.layout.sliding_menu, null);
        view.findViewById(R.id.logout).setOnClickListener(clickListener);
        view.findViewById(R.id.helpCenter).setOnClickListener(clickListener);
        view.findViewById(R.id.softUpdate).setOnClickListener(clickListener);
        view.findViewById(R.id.aboutUs).setOnClickListener(clickListener);
        nameView = (TextView) view.findViewById(R.id.name);
        // The nickname is preferred and the user name is used when the nickname is empty;
        // onActivityResult repeats this rule after a profile edit.
        nameView.setText(TextUtils.isEmpty(user.getNickName()) ? user.getUserName() : user.getNickName());
        headIcon = (ImageView) view.findViewById(R.id.peopleIcon);
        headIcon.setOnClickListener(clickListener);
        setHeadImage();
        setBehindContentView(view);
        menu = getSlidingMenu();
        // TOUCHMODE_MARGIN means the menu can only be swiped open from the screen edge.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setShadowWidth(50);
        menu.setBehindOffset(getResources().getDimensionPixelSize(R.dimen.main_behind_offset));
        menu.setFadeDegree(0.35f);

        // Fades the menu button out as the menu opens: at percentOpen 0.35 its alpha is 0.65, and
        // when fully open it is 0.
        menu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {

            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                meBtn.setAlpha(1 - percentOpen);

            }
        });

    }

    /**
     * Releases the two bindings and the receiver registered in onCreate. unbindAnyChat does
     * nothing if the chat service never connected.
     */
    @Override
    protected void onDestroy() {
        toLinkActivityIml.unbindService();
        unbindAnyChat();
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Sends a command task through the link-service binding; the task's response callback carries
     * the result.
     */
    public void executorTask(CmdTask task) {
        toLinkActivityIml.executorTask(task);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (REQUEST_CODE_SELECT_DEVICE == requestCode) {
                // A missing "type" extra counts as 1 (the add-device flow). Any other value means
                // SelectDeviceType was opened by onDeviceChanged to change the current device's
                // type.
                if (data.getIntExtra("type", 1) == 1) {
                    DialogUtils.showConfigItem(this, clickListener);
                    // selectDeviceType is read after the dialog is shown, which is fine because it
                    // is only used once a config item is clicked.
                    selectDeviceType = data.getIntExtra("device_type", 0);
                } else {
                    final Device device = deviceView.getCurrentDevice();
                    UserInfo userInfo = CacheManager.getInstance().getUserInfo();
                    final int newType = data.getIntExtra("device_type", 0);
                    // The server is asked to change the type only for devices of type UNABLE_101.
                    // The local device object is updated only when the server reports success.
                    if (device.getType() == Constants.DEVICE_TYPE.UNABLE_101) {
                        executorTask(OperationSet.Users.changDeviceType(device.getSerial(), userInfo.getUserId(),
                                newType, new ResponseTask.ResponseCallbackIml() {
                                    @Override
                                    public boolean onSuccessed(String result) {
                                        device.setType(newType);
                                        return true;
                                    }
                                }));
                    }
                }
            } else if (REQUEST_CODE_LOOK_SETTING == requestCode) {
                // LockSetting may have changed devices in the cache, so the list and the button
                // state are rebuilt from CacheManager.
                if (CacheManager.getInstance().getUserInfo() != null) {
                    List<Device> devices = CacheManager.getInstance().getUserInfo().getDevices();
                    deviceView.setDataList(devices);
                    deviceView.notifyView();
                    onDeviceChanged(deviceView.getCurrentDevice());
                }

            } else if (REQUEST_CODE_PERSONAL_CENTER == requestCode) {
                setHeadImage();
                UserInfo user = CacheManager.getInstance().getUserInfo();
                nameView.setText(TextUtils.isEmpty(user.getNickName()) ? user.getUserName() : user.getNickName());
            }

        }
    }

    /**
     * Called once the link service is connected. With a cached user it loads devices; without one
     * it replaces this screen with Login. The update check runs in both cases.
     */
    @Override
    public void onLinkService() {
        UserInfo user = CacheManager.getInstance().getUserInfo();
        if (user != null) {
            refreshDevice(user);

        } else {
            finish();
            startActivity(new Intent(this, Login.class));
        }
        checkUpdate();

    }

    /**
     * Asks the server for the user's devices. Its callback touches views, so every change is
     * posted with runOnUiThread.
     */
    private void refreshDevice(final UserInfo user) {
        executorTask(OperationSet.Device.getDevices(user.getUserId(), new ResponseTask.ResponseCallbackIml() {
            @Override
            public boolean onSuccessed(final String result) {
                // A null result means no device list: the cached list and the view are cleared,
                // the per-device buttons are disabled, and false is returned.
                if (result == null) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CacheManager.getInstance().getUserInfo().setDevices(null);
                            deviceView.setDataList(null);
                            deviceView.notifyView();
                            setFunction(false);
                        }
                    });
                    return false;
                }
                if (user != null) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences sp = getSharedPreferences("DOOR-LOCK", Activity.MODE_PRIVATE);
                            // The raw response is kept under "User_<userId>", and the parsed list
                            // is kept as JSON under "data_device", which onPush later appends to.
                            sp.edit().putString("User_" + user.getUserId(), result).commit();
                            List<Device> devices = BeanFatory.devices(result);
                            sp.edit().putString("data_device", GsonUtil.getGson().toJson(devices)).commit();
                            user.setDevices(devices);
                            deviceView.setDataList(user.getDevices());
                            if (user.getDevices().size() >= 0)
                                onDeviceChanged(deviceView.getCurrentDevice());
                        }
                    });
                }

                return true;
            }
        }));

    }

    /**
     * Each of the three launch helpers replaces the default transition with a slide animation;
     * overridePendingTransition must come right after the start call to apply to it.
     */
    public void startActivityByAnim(Class<?> _class) {
        Intent intent = new Intent(this, _class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_animation_entr_in, R.anim.slide_animation_entr_out);
    }

    public void startActivityByAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_animation_entr_in, R.anim.slide_animation_entr_out);
    }

    public void startActivityByAnimForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_animation_entr_in, R.anim.slide_animation_entr_out);
    }

    /**
     * Shows a guide image in a borderless dialog that closes through its close button or a touch
     * outside it, and returns the dialog already showing.
     */
    public static Dialog showConfigDetail(Context context, int imageId) {
        final Dialog dialog = new Dialog(context, R.style.NobackDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_config_detail, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.configDetail);
        imageView.setImageResource(imageId);
        view.findViewById(R.id.config_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // With a non-Activity context the width falls back to MATCH_PARENT, because the screen
        // width is only read through an Activity's window manager.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Display display = activity.getWindowManager().getDefaultDisplay();  //为获取屏幕宽
            width = display.getWidth();
        }
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true); // 点击弹窗外可关闭

        dialog.show();
        return dialog;
    }

    /**
     * Loads the cached user's avatar asynchronously and puts it on the menu icon when it finishes.
     * A failed or cancelled load leaves the current image in place.
     */
    public void setHeadImage() {
        UserInfo user = CacheManager.getInstance().getUserInfo();
        if (user != null) {
            ImageLoader.getInstance().loadImage(user.getHeadUrl(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    headIcon.setImageBitmap(loadedImage);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        }
    }

    /**
     * With a user, the stored password is cleared and the app returns to Login only after the
     * server confirms logout. Without a user, the same local steps run at once.
     */
    private void logOut() {
        UserInfo user = CacheManager.getInstance().getUserInfo();
        Log.d(TAG, "logOut user");
        if (user != null) {
            executorTask(OperationSet.Users.logout(user.getUserId(), new ResponseTask.ResponseCallbackIml() {
                @Override
                public boolean onSuccessed(String result) {
                    SharedPreferences sp = getSharedPreferences("DOOR-LOCK", Activity.MODE_PRIVATE);
                    // Removes only the saved login password; other "DOOR-LOCK" entries such as
                    // Wi-Fi passwords and cached devices remain.
                    sp.edit().remove("login_user_password").commit();
                    unbindAnyChat();
                    startActivity(new Intent(MainActivity.this, Login.class));
                    finish();
                    return true;
                }
            }));
        } else {
            Log.d(TAG, "logOut user is empty");
            SharedPreferences sp = getSharedPreferences("DOOR-LOCK", Activity.MODE_PRIVATE);
            sp.edit().remove("login_user_password").commit();
            unbindAnyChat();
            startActivity(new Intent(MainActivity.this, Login.class));
            finish();

        }
    }


    /**
     * Pushes with an empty response are ignored. All others are handled on the UI thread because
     * they update views.
     */
    @Override
    public void onPush(final ResponseTask message) {
        if (!TextUtils.isEmpty(message.getResponse())) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserInfo user = CacheManager.getInstance().getUserInfo();
                    switch (message.getCmdCode()) {
                        // This case has no break, so the toast is followed by the full add-device
                        // handling below.
                        case CommandCodes.Push.APP_PUSH_ADD_SUB_USER:
                            Toast.makeText(MainActivity.this, R.string.push_add_sub_user, Toast.LENGTH_SHORT).show();
                        case CommandCodes.Push.APP_ADD_DEVICE: {
                            Device device = BeanFatory.device(message.getResponse());
                            deviceView.addDevice(device);
                            device.setUserId(user.getUserId());
                            Gson gson = GsonUtil.getGson();
                            SharedPreferences sp = MainActivity.this.getSharedPreferences("DOOR-LOCK", Activity.MODE_PRIVATE);
                            // Starts from "[]" when nothing is stored yet, so the first pushed
                            // device produces a one-element list.
                            String devicesStr = sp.getString("data_device", "[]");
                            List<Device> deviceLists = gson.fromJson(devicesStr, new TypeToken<List<Device>>() {
                            }.getType());
                            deviceLists.add(device);
                            sp.edit().putString("data_device", gson.toJson(deviceLists)).commit();

                            // The device is added to the cache, the view and the stored list.
                            // onDeviceChanged then sets the buttons for it and may prompt for a
                            // device type.
                            user.addNewDevice(device);
                            onDeviceChanged(device);
                            Intent intent = new Intent();
                            // Announces the new device to any other component listening for this
                            // action.
                            intent.setAction("com.manya.add.device.success");
                            sendBroadcast(intent);
                            break;
                        }
                        case CommandCodes.Push.RESTORE_FACTORY_SETTINGS:
                            Toast.makeText(MainActivity.this, R.string.restory_succ, Toast.LENGTH_SHORT).show();
                            break;
                        case CommandCodes.Push.APP_DEVICE_ONLINE_STATE:
                            // The response is split into a serial and a status. For "ABC , 1" the
                            // serial is "ABC", and a status of 1 marks the device online. The
                            // update needs both fields and a device the user owns.
                            Iterator<String> items = BeanFatory.splitFeild(message.getResponse()
                            ).iterator();
                            if (items.hasNext()) {
                                String serial = items.next().trim();
                                Device device = user.getDeviceBySerial(serial);
                                if (items.hasNext() && device != null) {
                                    String status = items.next().trim();
                                    device.setOnline(Integer.valueOf(status) == 1);
                                    deviceView.notifyView();
                                }
                            }
                            break;
                        case CommandCodes.Push.APP_DEVICE_SYNCHRONOUS_BATTERY:
                            // Same layout as the online-state push, but the second field is the
                            // battery level, stored as an integer.
                            items = BeanFatory.splitFeild(message.getResponse()).iterator();
                            if (items.hasNext()) {
                                String serial = items.next().trim();
                                Device device = user.getDeviceBySerial(serial);
                                if (items.hasNext() && device != null) {
                                    device.setPower(Integer.valueOf(items.next().trim()));
                                    deviceView.notifyView();
                                }
                            }
                            break;

                        case CommandCodes.Push.APP_REPEAT_LOGIN:
                            // Another login replaced this session: the chat service is logged out
                            // and stopped, the cached user is cleared, and the app returns to
                            // Login.
                            anyChatService.logout();
                            anyChatService.stopSelf();
                            CacheManager.getInstance().clearUserInfo();
                            unbindAnyChat();
                            startActivity(new Intent(MainActivity.this, Login.class));
                            finish();
                            break;
                        case CommandCodes.Push.APP_PUSH_DELETE_SUB_USER:
                            // The whole response is the serial of the removed device. The list is
                            // refreshed either way, and the toast names the device only if it was
                            // found.
                            Device delDevice = user.removeDeviceBySerial(message.getResponse().trim());
                            deviceView.setDataList(user.getDevices());
                            onDeviceChanged(deviceView.getCurrentDevice());
                            if (delDevice != null)
                                Toast.makeText(MainActivity.this, //
                                        String.format(getString(R.string.push_delete_sub_user), delDevice.getName()),
                                        Toast.LENGTH_SHORT).show();
                            break;

                        default:

                            break;
                    }
                }

            });
        }

    }

    /**
     * Called when the selected device changes. A null device disables the per-device buttons.
     * Roles whose ordinal is not after ADMIN enable them, and any later role disables them.
     */
    @Override
    public void onDeviceChanged(Device device) {
        if (device == null) {
            setFunction(false);
            return;
        }
        if (device.getRole().ordinal() <= UserRole.ADMIN.ordinal()) {
            setFunction(true);
        } else {
            setFunction(false);
        }
        // A SUPER_ADMIN on a device of type UNABLE_101 is sent to pick a type with "type" 2; the
        // result goes to the change-type branch of onActivityResult.
        if (device.getType() == Constants.DEVICE_TYPE.UNABLE_101 && device.getRole() == UserRole.SUPER_ADMIN) {
            startActivityByAnimForResult(new Intent(this, SelectDeviceType.class).putExtra("type", 2), REQUEST_CODE_SELECT_DEVICE);
        }

    }

    /**
     * Toggles the three buttons that need a selected device with sufficient role: user manager,
     * lock setting and logs.
     */
    private final void setFunction(boolean enabled) {
        userManagerBtn.setEnabled(enabled);
        deviceSettingBtn.setEnabled(enabled);
        logsBtn.setEnabled(enabled);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key sends the task to the background before the default key handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The task moves to the background on every back press, whether or not the menu is
        // showing.
        moveTaskToBack(true);
        // the sliding menu's back only closes the menu; otherwise the activity would be finished
        if (getSlidingMenu().isMenuShowing())
            super.onBackPressed();
    }

    /**
     * Sends the installed versionCode to the server. An empty reply means nothing to do. Level 0
     * shows a dialog where OK starts the download and any other button finishes this screen. Level
     * 1 only offers the download. Other levels show nothing.
     */
    public void checkUpdate() {
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            executorTask(OperationSet.Users.checkVersion(versionCode, new ResponseTask.ResponseCallbackIml() {

                @Override
                public boolean onSuccessed(final String result) {

                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!TextUtils.isEmpty(result)) {
                                final VersionInfo versionInfo = BeanFatory.getVersion(result);

                                switch (versionInfo.getLevel()) {
                                    case 0:
                                        DialogUtils.showDialog(MainActivity.this, getString(R.string.update),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (v.getId() == R.id.dialogOk) {
                                                            // UpdateApkService receives the download address
                                                            // from the version reply in its "DownloadUrl" extra.
                                                            MainActivity.this.startService(new Intent(
                                                                    MainActivity.this, UpdateApkService.class).putExtra(
                                                                    "DownloadUrl", versionInfo.getUrl()));
                                                        } else {
                                                            MainActivity.this.finish();
                                                        }
                                                    }
                                                });
                                        break;
                                    case 1:
                                        DialogUtils.showDialog(MainActivity.this, getString(R.string.update),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (v.getId() == R.id.dialogOk) {
                                                            MainActivity.this.startService(new Intent(
                                                                    MainActivity.this, UpdateApkService.class).putExtra(
                                                                    "DownloadUrl", versionInfo.getUrl()));
                                                        }
                                                    }
                                                });
                                        break;
                                    default:
                                        break;

                                }
                            }
                        }
                    });
                    return true;
                }
            }));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
