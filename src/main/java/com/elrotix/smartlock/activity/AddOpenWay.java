/*
 * Lets the user add or edit a password or fingerprint entry, for open use or another use type.
 * Three intent extras choose the mode, the way and the use type, and from these onCreate sets the
 * title and which input rows are visible. The save button sends the matching command through
 * p2PCmdFunction, with this activity registered as the listener. Replies arrive in onSuccess and
 * onFailed. A reply to the fingerprint-add command opens a progress dialog, any other successful
 * reply returns RESULT_OK and closes the screen, and failures show an error dialog.
 */
package com.elrotix.smartlock.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elrotix.smartlock.EditTextChecker;
import com.elrotix.smartlock.EditTextStyle;
import com.elrotix.smartlock.R;
import com.elrotix.smartlock.Utils.ErrorToasts;
import com.elrotix.smartlock.bean.OpenWayEntity;
import com.elrotix.smartlock.core.ErrorCodes;
import com.elrotix.smartlock.core.OpenWay;
import com.elrotix.smartlock.core.OpenWayUseType;
import com.elrotix.smartlock.dialog.DialogUtils;
import com.fenmeria.anychat.core.CommandSet;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOpenWay extends AnyChatBaseActivity {
    public static final int ACTIVITY_TYPE_ADD = 1;
    public static final int ACTIVITY_TYPE_EDIT = 2;
    /**
     * ACTIVITY_TYPE_ADD or ACTIVITY_TYPE_EDIT, read once in onCreate and checked again when
     * saving.
     */
    private int activityType;
    /**
     * Set only from the "data" extra in edit mode. The modify command takes its id, role and type
     * from it.
     */
    private OpenWayEntity entity;
    private OpenWay openWay;
    private OpenWayUseType openWayUseType;
    private EditText name;
    private EditText alarmPhone;
    private EditText password;
    private EditText confirmPassword;
    /**
     * Holds one rule: the password must equal its confirmation. It runs only when adding a
     * password.
     */
    private EditTextChecker checker;
    /**
     * Progress dialog shown while a fingerprint is being entered. It is closed by the next
     * non-fingerprint success or by a cancel failure.
     */
    private Dialog addFingerprintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_open_way);
        name = (EditText) findViewById(R.id.name);
        password = (EditText) findViewById(R.id.password);
        confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        alarmPhone = (EditText) findViewById(R.id.alarmMobile);
        checker = new EditTextChecker(this);
        checker.addCheckTask(password, EditTextStyle.EQUAL.getEntity(confirmPassword), R.string.hint_password_not_equal);
        // With no extras, the screen falls back to adding an open-use password.
        activityType = getIntent().getIntExtra("activity_type", ACTIVITY_TYPE_ADD);
        int typeValue = getIntent().getIntExtra("type", OpenWay.PASSWORD.typeValue());
        openWay = OpenWay.getType(typeValue);
        int useValue = getIntent().getIntExtra("use_type", OpenWayUseType.OPEN.getValue());
        openWayUseType = OpenWayUseType.getOpenWayUserType(useValue);
        // The alarm phone row is shown only when the use type is not OPEN, in both add and edit
        // mode.
        View alarmLayout = findViewById(R.id.alarmLayout);
        if (activityType == ACTIVITY_TYPE_ADD) {//---------------判断是添加还是编辑
            //-------------------判断是密码还是指纹
            if (openWay == OpenWay.PASSWORD) {
                //--------------判断是开锁密码还是劫持密码——开锁不需要填写报警号码
                if (openWayUseType == OpenWayUseType.OPEN) {
                    setActionBarTitle(getString(R.string.add_open_password));
                    alarmLayout.setVisibility(View.GONE);
                } else {
                    setActionBarTitle(getString(R.string.add_holding_password));
                    alarmLayout.setVisibility(View.VISIBLE);
                    if (entity != null) {
                        alarmPhone.setText(entity.getRelationPhone());
                    }
                }
            } else {
                // A fingerprint needs no password, so the password and confirmation rows are
                // hidden.
                findViewById(R.id.passwordLayout).setVisibility(View.GONE);
                //-------------判断是开锁还是劫持指纹——开锁不需要填写报警号码
                if (openWayUseType == OpenWayUseType.OPEN) {
                    setActionBarTitle(getString(R.string.add_open_fingerprint));
                    alarmLayout.setVisibility(View.GONE);
                } else {
                    setActionBarTitle(getString(R.string.add_holding_fingerprint));
                    alarmLayout.setVisibility(View.VISIBLE);
                    if (entity != null) {
                        alarmPhone.setText(entity.getRelationPhone());
                    }
                }
            }
        } else {
            // Edit mode requires a serializable OpenWayEntity under "data". Its name, and for
            // non-open use its alarm phone, prefill the form.
            entity = (OpenWayEntity) getIntent().getSerializableExtra("data");
            name.setText(entity.getName());
            // Editing never changes the secret, so the password rows are hidden for both ways.
            findViewById(R.id.passwordLayout).setVisibility(View.GONE);
            if (openWay == OpenWay.PASSWORD) {
                if (openWayUseType == OpenWayUseType.OPEN) {
                    setActionBarTitle(getString(R.string.edit_open_password));
                    alarmLayout.setVisibility(View.GONE);
                } else {
                    setActionBarTitle(getString(R.string.edit_holding_password));
                    alarmLayout.setVisibility(View.VISIBLE);
                    alarmPhone.setText(entity.getRelationPhone());
                }
            } else {
                if (openWayUseType == OpenWayUseType.OPEN) {
                    setActionBarTitle(getString(R.string.edit_open_fingerprint));
                    alarmLayout.setVisibility(View.GONE);
                } else {
                    setActionBarTitle(getString(R.string.edit_holding_fingerprint));
                    alarmLayout.setVisibility(View.VISIBLE);
                    alarmPhone.setText(entity.getRelationPhone());
                }
            }
        }

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = AddOpenWay.this.name.getText().toString().trim();
                String relationPhone = alarmPhone.getText().toString().trim();
                // Both the name and the alarm phone are trimmed before sending. An empty phone is
                // sent as an empty string.
                if (activityType == ACTIVITY_TYPE_ADD) {
                    if (openWay == OpenWay.PASSWORD) {
                        try {
                            // When the two password fields differ, the checker reports its hint
                            // and nothing is sent.
                            if (checker.check()) {
                                String _password = password.getText().toString().trim();
                                // The trimmed password's UTF-8 bytes are encrypted with mAes, and
                                // only the encrypted string is passed on. The name and phone go as
                                // typed.
                                String encryptingCode = mAes.encrypt(_password.getBytes("UTF8"));
                                p2PCmdFunction.addNativePassword(openWayUseType.getValue(), encryptingCode, nickName, relationPhone).setListener(AddOpenWay.this);
                            }
                        } catch (UnsupportedEncodingException e) {
                            // Reached only if the charset name is not supported; then no command
                            // is sent.
                            e.printStackTrace();
                        }
                    } else {
                        // The fingerprint add sends only the way's type value, the use value, the
                        // name and the phone. The progress dialog follows when the reply arrives.
                        p2PCmdFunction.addNativeFingerPrint(openWay.typeValue(), openWayUseType.getValue(), nickName, relationPhone).setListener(AddOpenWay.this);
                    }
                } else {
                    // Edit sends the stored entity's id, role and type with the new name and
                    // phone. The way and use type from the intent are not used here.
                    p2PCmdFunction.modifyNativePasswordInfo(entity.getId(), entity.getRole(), entity.getType().typeValue(), nickName, relationPhone).setListener(AddOpenWay.this);
                }
            }
        });
    }

    @Override
    public void onSuccess(JSONObject result) {
        try {
            // A result without "command" throws JSONException, which is only printed, so the
            // screen stays open.
            int command = result.getInt("command");
            // For example, the reply to a fingerprint add keeps the screen open behind the
            // entering-fingerprint dialog. A reply to a password add or a modify dismisses any
            // dialog and returns RESULT_OK.
            if (command != CommandSet.ADD_NATIVE_FINGERPRINT.getCommandValue()) {
                if (addFingerprintDialog != null) {
                    addFingerprintDialog.dismiss();
                }
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } else if (command == CommandSet.ADD_NATIVE_FINGERPRINT.getCommandValue()) {
                addFingerprintDialog = DialogUtils.showProgress(this, getString(R.string.entering_fingerprint));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int error, JSONObject result) {
        switch (error) {
            // Only a cancelled operation closes the fingerprint dialog; for other codes it stays
            // up.
            case ErrorCodes.P2P_OPERATION_CANCEL:
                if (addFingerprintDialog != null && addFingerprintDialog.isShowing()) {
                    addFingerprintDialog.dismiss();
                }
                break;
        }
        // Runs for every error code, cancel included.
        ErrorToasts.showErrorDialog(this, error);
    }
}
