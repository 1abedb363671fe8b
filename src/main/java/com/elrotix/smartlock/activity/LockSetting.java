/*
 * Shows and edits the settings of one lock, chosen by the "serial" extra, for the cached signed-in
 * user. onCreate fills the labels and toggles from the cached Device and wires one shared click
 * listener and one shared toggle listener. Each branch does one of three things: sends a server
 * request through executorTask, writes to RemotePassword, or stores a flag in the "DOOR-LOCK"
 * preferences. The password dialog's fields are shared with the click listener, so
 * showModifyPwdDialog must run before a submit click is handled. A rename or an unbind sets
 * RESULT_OK and closes the screen so the caller can see the change.
 */
package com.elrotix.smartlock.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elrotix.smartlock.EditTextChecker;
import com.elrotix.smartlock.EditTextStyle;
import com.elrotix.smartlock.R;
import com.elrotix.smartlock.bean.Device;
import com.elrotix.smartlock.bean.UserInfo;
import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.core.RemotePassword;
import com.elrotix.smartlock.dialog.DialogUtils;
import com.elrotix.smartlock.dialog.IInputCallback;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;
import com.google.common.base.Joiner;

public class LockSetting extends BaseActivity {
    /**
     * Taken from the cached user's device list in onCreate; it stays null when no user is cached,
     * and then no listener is wired.
     */
    private Device device;
    /**
     * Rebuilt together with its input fields on each showModifyPwdDialog call; submit handling
     * reads whichever set was built last, so these stay null until that dialog has been shown
     * once.
     */
    private Dialog passwordDialog;
    private EditText oldPassword, newPassword, confirmNewPassword;
    /**
     * Holds a single task, that newPassword equals confirmNewPassword; it is recreated with each
     * password dialog.
     */
    private EditTextChecker editTextChecker;
    /**
     * Keeps the local remote-open password and its on/off state for this serial; the password
     * dialog, the open-door branch and the remoteOpenSwitch toggle all read or change it.
     */
    private RemotePassword remotePassword;
    private TextView deviceName;
    /**
     * Dispatches clicks from the settings rows and the delete button, and also the password
     * dialog's buttons, which reach it through that dialog's forwarding listener.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit:
                    // Submit acts only when newPassword matches confirmNewPassword; otherwise the
                    // checker's hint shows and the dialog stays open.
                    if (editTextChecker.check()) {

                        // The old password is demanded only once a password exists, which matches
                        // the dialog hiding the old-password row when there is none.
                        if (remotePassword.hasPassword() && !remotePassword.checkPassword(oldPassword.getText().toString())) {
                            oldPassword.setError(getString(R.string.hint_error_password));
                            oldPassword.requestFocus();
                            return;
                        }
                        // Saving happens only after both checks pass, and the dialog is dismissed
                        // after saving, so a wrong old password leaves it open for another try.
                        remotePassword.savePassword(newPassword.getText().toString());
                        showToastSuccessOperation();
                        passwordDialog.dismiss();
                    }
                    break;
                case R.id.remotePasswordLayout://修改远端密码
                    showModifyPwdDialog();
                    break;
                case R.id.tempPasswordLayout://临时密码
                    // Passes the serial on so TempPassword works on the same lock.
                    startActivityByAnim(new Intent(LockSetting.this, TempPassword.class).putExtra("serial", device.getSerial()));
                    break;
                case R.id.openDoorLayout://打开门锁调用方法
                    // As on the door call: with the remote password switched on, the door opens only
                    // with that password, and the password given is what is sent.
                    IInputCallback openDoor = new IInputCallback() {
                        @Override
                        public void onInputString(String text) {
                            if (remotePassword.isRemoteOpen() && !remotePassword.checkPassword(text)) {
                                Toast.makeText(LockSetting.this, R.string.error_check_remote_open_password, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The request carries the serial, the cached user's id and the text
                            // given to the callback.
                            executorTask(OperationSet.Device.openDoor(device.getSerial(), CacheManager.getInstance().getUserInfo().getUserId(), text, new ResponseTask.ResponseCallbackIml() {
                                @Override
                                public boolean onSuccessed(String data) {
                                    return super.onSuccessed(data);
                                }
                            }));
                        }
                    };
                    // With the switch off no input dialog is shown; the callback runs at once with
                    // an empty string, so the open request goes out immediately.
                    if (remotePassword.isRemoteOpen())
                        DialogUtils.showInput(LockSetting.this, "", getString(R.string.remote_open_password_hint), openDoor, true);
                    else
                        openDoor.onInputString("");
                    break;
                case R.id.deviceNameLayout://修改设备名称
                    // The input dialog starts filled with the name currently shown.
                    DialogUtils.showInput(LockSetting.this, deviceName.getText().toString(), new IInputCallback() {
                        @Override
                        public void onInputString(final String str) {
                            // An unchanged name sends nothing; for example, confirming "Front
                            // door" unchanged makes no request.
                            if (!str.equals(device.getName())) {
                                final UserInfo userInfo = CacheManager.getInstance().getUserInfo();
                                executorTask(OperationSet.Device.ModifyDeviceName(device.getSerial(), userInfo.getUserId(), str,
                                        new ResponseTask.ResponseCallbackIml() {
                                            @Override
                                            public boolean onSuccessed(String data) {
                                                // The toast, label and result changes are posted to
                                                // the UI thread from the response callback.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showToastSuccessOperation();
                                                        // Renames the cached device so other screens reading
                                                        // the cache see the new name; if the user or device
                                                        // is no longer cached, only the toast shows and the
                                                        // screen stays open.
                                                        UserInfo userInfo = CacheManager.getInstance().getUserInfo();
                                                        if (userInfo != null) {
                                                            Device _device = userInfo.getDeviceBySerial(device.getSerial());
                                                            if (_device != null) {
                                                                _device.setName(str);
                                                                deviceName.setText(str);
                                                                // RESULT_OK tells the caller the name changed before
                                                                // this screen closes.
                                                                setResult(RESULT_OK);
                                                                finish();

                                                            }
                                                        }
                                                    }
                                                });
                                                return true;
                                            }
                                        }
                                ));

                            }
                        }
                    }, false);
                    break;

                case R.id.clearTraceLayout://清除痕迹
                    DialogUtils.showDialog(LockSetting.this, getString(R.string.hing_clear_logs), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the OK button starts clearing; any other button in the confirm
                            // dialog does nothing here.
                            if (v.getId() == R.id.dialogOk) {
                                // The progress dialog is created before the request so that both
                                // callbacks can update or close it.
                                final Dialog dialog = showClearDialog();
                                executorTask(OperationSet.Device.clearLogs(device.getSerial(), new ResponseTask.ResponseCallbackIml() {

                                    @Override
                                    public boolean onSuccessed(String data) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Switches the same dialog to its finished state,
                                                // which then closes itself after 900 ms.
                                                setClearDialogFinish(dialog);
                                            }
                                        });
                                        return true;
                                    }

                                    @Override
                                    public boolean onFailed(int errorId) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The progress dialog can be cancelled by touching
                                                // outside it, so it is dismissed only if it is still
                                                // showing.
                                                if(dialog != null && dialog.isShowing()){
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                        // The failure is also passed to the base callback for its
                                        // default handling.
                                        return super.onFailed(errorId);
                                    }
                                }));
                            }
                        }
                    });
                    break;
                case R.id.delect:
                    DialogUtils.showDialog(LockSetting.this, getString(R.string.confirm_delete_device), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.dialogOk) {
                                final UserInfo userInfo = CacheManager.getInstance().getUserInfo();
                                // Unbinding passes the user id before the serial, unlike the other
                                // device calls here.
                                executorTask(OperationSet.Device.unbindDevice(userInfo.getUserId(), device.getSerial(), new ResponseTask.ResponseCallbackIml() {

                                    @Override
                                    public boolean onSuccessed(String data) {
                                        showToastSuccessOperation();
                                        // Drops the device from the cached user so lists built
                                        // from the cache no longer show it; RESULT_OK lets the
                                        // caller refresh.
                                        userInfo.removeDeviceBySerial(device.getSerial());
                                        setResult(RESULT_OK);
                                        finish();
                                        return true;
                                    }
                                }));
                            }
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Handles the three toggles. It is attached only after each toggle's initial state is set in
     * onCreate, so loading the screen triggers no request, dialog or preference write.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.remoteOpen://修改远端开锁的开关
                    final UserInfo userInfo = CacheManager.getInstance().getUserInfo();
                    // Sends the new RemoteOpen attribute for this lock; the cached device flag
                    // changes only when the server reports success.
                    executorTask(OperationSet.Device.modifyDeviceAttribute(device.getSerial(), userInfo.getUserId(), "RemoteOpen", isChecked, new ResponseTask.ResponseCallbackIml() {
                        @Override
                        public boolean onSuccessed(String data) {
                            // Base handling runs first, then the local device flag is set to the
                            // new toggle state.
                            super.onSuccessed(data);
                            device.setRemoteOpen(isChecked);
                            return true;
                        }
                    }));
                    break;
                case R.id.remoteOpenSwitch://远端开锁密码的开关
                    // The local switch state is stored at once; turning it on also opens the
                    // password dialog so a password can be set or changed.
                    remotePassword.setRemoteOpen(isChecked);
                    if (isChecked) {
                        showModifyPwdDialog();//弹出修改密码对话框
                    }
                    break;

                case R.id.DNDSwitch:
                    //免打扰开关
                    SharedPreferences sp = getSharedPreferences("DOOR-LOCK",MODE_PRIVATE);
                    // Stored per lock under the key serial plus "_dnd", for example "A1_dnd" for
                    // serial "A1", which is the same key onCreate reads; commit writes
                    // synchronously.
                    sp.edit().putBoolean(device.getSerial()+"_dnd",isChecked).commit();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setting);
        setActionBarTitle(getString(R.string.look_setting));
        String serial = getIntent().getStringExtra("serial");
        // Created before the user check, so RemotePassword exists even when no user is cached.
        remotePassword = new RemotePassword(this, serial);

        UserInfo userInfo = CacheManager.getInstance().getUserInfo();
        // With no cached user nothing below runs: the labels stay empty and no listener is
        // attached.
        if (userInfo != null) {
            device = userInfo.getDeviceBySerial(serial);


            //用户权限
            TextView userRole = (TextView) findViewById(R.id.userRole);
            userRole.setText(device.getRole().nameResId);
            //网络名称
            TextView wifiName = (TextView) findViewById(R.id.wifiName);
            wifiName.setText(device.getWifiName());
            //软件版本
            String vString = Joiner.on(".").join(device.getSoft_version_name(), device.getFirmware_version_code(), device.getApp_version_code());
            //硬件版本
            if (device.getApp_version_code() > 409) {
                // The hardware rows appear only when the app version code is above 409: 410 shows
                // the row and its divider, while 409 or lower hides both.
                findViewById(R.id.hardwareLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.hardwareLine).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.hardwareLayout).setVisibility(View.GONE);
                findViewById(R.id.hardwareLine).setVisibility(View.GONE);
            }
            TextView version = (TextView) findViewById(R.id.version);
            // Shows the three version parts joined with dots; for example, parts "V2", 3 and 410
            // give "V2.3.410".
            version.setText(vString);

            TextView hardVersion = (TextView) findViewById(R.id.hardVersion);
            hardVersion.setText(device.getHard_version_name());

            //修改远端开锁的开关
            ToggleButton remoteOpenBtn = (ToggleButton) findViewById(R.id.remoteOpen);
            remoteOpenBtn.setChecked(device.isRemoteOpen());
            remoteOpenBtn.setOnCheckedChangeListener(onCheckedChangeListener);

            //远端开锁密码的开关
            ToggleButton remoteOpenSwitch = (ToggleButton) findViewById(R.id.remoteOpenSwitch);
            // Reflects the locally stored password switch, not a value from the server.
            remoteOpenSwitch.setChecked(remotePassword.isRemoteOpen());
            remoteOpenSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

            //免打扰开关
            SharedPreferences sp = getSharedPreferences("DOOR-LOCK",MODE_PRIVATE);
            ToggleButton DNDSwitch = (ToggleButton) findViewById(R.id.DNDSwitch);
            // Defaults to off when no flag has been saved for this serial.
            DNDSwitch.setChecked(sp.getBoolean(device.getSerial()+"_dnd",false));
            DNDSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

            findViewById(R.id.remotePasswordLayout).setOnClickListener(onClickListener);
            findViewById(R.id.tempPasswordLayout).setOnClickListener(onClickListener);
            findViewById(R.id.deviceNameLayout).setOnClickListener(onClickListener);
            findViewById(R.id.openDoorLayout).setOnClickListener(onClickListener);
            // Kept in a field so a successful rename can update this label.
            deviceName = (TextView) findViewById(R.id.deviceName);
            deviceName.setText(device.getName());

            findViewById(R.id.clearTraceLayout).setOnClickListener(onClickListener);
            findViewById(R.id.delect).setOnClickListener(onClickListener);
        }


    }

    /**
     * 修改远端开锁密码对话框
     */
    public void showModifyPwdDialog() {
        // A new dialog replaces the field on each call, and the close button dismisses whichever
        // dialog is current.
        passwordDialog = new Dialog(this, R.style.NobackDialog);
        // Forwards every click to onClickListener after handling close; that listener has no close
        // case, so only submit does work there.
        View.OnClickListener _clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.close) {
                    passwordDialog.dismiss();
                }
                onClickListener.onClick(v);
            }
        };
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_modify_password, null);
        oldPassword = (EditText) view.findViewById(R.id.oldPassword);
        // The old-password row shows only when a password already exists, matching the check made
        // on submit.
        view.findViewById(R.id.oldPasswordLayout).setVisibility(remotePassword.hasPassword() ? View.VISIBLE : View.GONE);
        editTextChecker = new EditTextChecker(this);
        newPassword = (EditText) view.findViewById(R.id.newPassword);
        confirmNewPassword = (EditText) view.findViewById(R.id.confirmPassword);

        // The only check: newPassword must equal confirmNewPassword, or hint_password_not_equal is
        // shown.
        editTextChecker.addCheckTask(newPassword, EditTextStyle.EQUAL.getEntity(confirmNewPassword), R.string.hint_password_not_equal);
        view.findViewById(R.id.submit).setOnClickListener(_clickListener);
        view.findViewById(R.id.close).setOnClickListener(_clickListener);
        Display display = getWindowManager().getDefaultDisplay();
        // The dialog spans the display's width, and its height follows its content.
        passwordDialog.setContentView(view, new ViewGroup.LayoutParams(display.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        passwordDialog.setCanceledOnTouchOutside(true);
        passwordDialog.show();
    }

    /**
     * Shows the clearing progress animation and returns the dialog so the request callbacks can
     * switch it to finished or close it.
     */
    private Dialog showClearDialog() {
        final Dialog dialog = new Dialog(this, R.style.NobackDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_clearing, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        final AnimationDrawable drawable = (AnimationDrawable) img.getDrawable();
        // Started from a post so the animation runs after the view is attached to the shown
        // window; an AnimationDrawable started earlier may not play.
        img.post(new Runnable() {
            @Override
            public void run() {
                drawable.start();
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        dialog.setContentView(view, new ViewGroup.LayoutParams(display.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * Expects the dialog built by showClearDialog, which holds the img and context views. It swaps
     * in the finish animation and text, then closes the dialog after 900 ms.
     */
    private void setClearDialogFinish(final Dialog dialog) {
        ImageView img = (ImageView) dialog.findViewById(R.id.img);
        img.setImageResource(R.drawable.anin_clear_logs_finish);
        final AnimationDrawable drawable = (AnimationDrawable) img.getDrawable();
        img.post(new Runnable() {
            @Override
            public void run() {
                drawable.start();
            }
        });
        TextView context = (TextView) dialog.findViewById(R.id.context);
        context.setText(R.string.clear_logs_finish);
        // A Handler created this way binds to the calling thread's looper; this method is called
        // from runOnUiThread, so the delayed dismiss runs on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        }, 900);

    }
}
