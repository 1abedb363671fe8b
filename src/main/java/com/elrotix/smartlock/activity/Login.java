/*
 * Signs a user in with a phone-number account and a password, both prefilled from the "DOOR-LOCK"
 * preferences. A login request goes out only when the push library holds a token; the token
 * arrives through the registered broadcast receiver, which stores it in the push object. On
 * success the parsed user is cached, the credentials and the push token string are saved, and
 * MainActivity replaces this screen. Registration returns its account and password through
 * onActivityResult, which logs in with them directly.
 */
package com.elrotix.smartlock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elrotix.smartlock.EditTextChecker;
import com.elrotix.smartlock.EditTextStyle;
import com.elrotix.smartlock.R;
import com.elrotix.smartlock.bean.BeanFatory;
import com.elrotix.smartlock.bean.UserInfo;
import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.dialog.DialogUtils;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;
import com.fenmeria.pushlibrary.push.BasePush;
import com.fenmeria.pushlibrary.push.PushFactory;

public class Login extends BaseActivity {
    private EditTextChecker editTextChecker;
    private EditText account, password;

    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenmeria.token.broadcast");
        // Registered here and unregistered in onDestroy, so the token broadcast is received only
        // while this screen exists.
        registerReceiver(receiver, filter);

        // When the "repeat_login" extra is true a hint dialog is shown; its click listener does
        // nothing, so the dialog's own handling is all that happens.
        boolean repeatLogin = getIntent().getBooleanExtra("repeat_login",false);
        if(repeatLogin){//再次登录
            DialogUtils.showHintDialog(this, getString(R.string.repeat_login),false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        sp = getSharedPreferences("DOOR-LOCK", MODE_PRIVATE);
        account = (EditText) findViewById(R.id.account);
        account.setOnClickListener(clickListener);
        // Prefills the last saved account and password, or empty strings when none were saved.
        account.setText(sp.getString("login_user_name", ""));
        password = (EditText) findViewById(R.id.password);
        password.setOnClickListener(clickListener);
        password.setText(sp.getString("login_user_password", ""));

        findViewById(R.id.forgetPassword).setOnClickListener(clickListener);
        findViewById(R.id.submit).setOnClickListener(clickListener);
        findViewById(R.id.register).setOnClickListener(clickListener);

        editTextChecker = new EditTextChecker(this);
        // Only the account gets a format check; the empty hint supplies the checker's message for
        // empty fields.
        editTextChecker.addCheckTask(account, EditTextStyle.PHONE, R.string.hint_mobile);
        editTextChecker.setEmptyHintResId(R.string.hint_not_empty);

        BasePush push = PushFactory.getPush(this);
        // Only when no token is held is getToken called again; its return value is discarded, and
        // any token broadcast later reaches the receiver.
        if (TextUtils.isEmpty(push.getToken())) {
            push.getToken();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or unsuccessful results are ignored.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_CODE_REGISTER:
                // Logs in with the account and password returned by registration, without running
                // the field checks.
                login(data.getStringExtra("account"), data.getStringExtra("password"));
                break;
        }
    }

    public static final int REQUEST_CODE_REGISTER = 1;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the token from the "TOKEN" extra, so later login calls find it non-empty.
            if ("com.fenmeria.token.broadcast".equals(intent.getAction())) {
                BasePush push = PushFactory.getPush(Login.this);
                push.setToken(intent.getStringExtra("TOKEN"));
            }
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit:
                    // Login is sent only when the account passes the phone check.
                    if (editTextChecker.check()) {
                        login(account.getText().toString(), password.getText().toString());
                    }
                    break;
                case R.id.forgetPassword:
                    startActivityByAnim(ForgetPassword.class);
                    break;
                case R.id.register:
                    startActivityForResultByAnim(Register.class, REQUEST_CODE_REGISTER);
                    break;
            }
        }
    };

    private void login(final String accoutStr, final String passwordStr) {

        BasePush push = PushFactory.getPush(this);
        // Without a token no request is sent: connect is started and the user is told, so a later
        // tap can retry once a token arrives.
        if (TextUtils.isEmpty(push.getToken())) {
            push.connect();
            showToast(R.string.push_token_empty);
        } else {
            // The token is sent as push type, underscore, token; for example, type 1 with token t
            // gives "1_t".
            executorTask(OperationSet.Users.login(accoutStr, passwordStr, PushFactory.getPushType() +"_"+ PushFactory
                    .getPush(this).getToken(),new ResponseTask.ResponseCallbackIml() {
                @Override
                public boolean onSuccessed(String data) {
                    UserInfo user = BeanFatory.userBean(data);
                    // Caches the parsed user, which other screens such as LockSetting read from
                    // CacheManager.
                    CacheManager.getInstance().setUserInfo(user);

                    if (sp != null) {
                        // Saves the credentials that prefill this form next time, plus the same
                        // token string sent with this login.
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("login_user_name", accoutStr);
                        edit.putString("login_user_password", passwordStr);
                        edit.putString("push_token",PushFactory.getPushType() +"_"+ PushFactory
                                .getPush(Login.this).getToken());
                        edit.commit();
                    }
                    // finish removes this screen from the back stack, so pressing back from
                    // MainActivity does not return here.
                    startActivity(new Intent(Login.this, MainActivity.class));
                    finish();
                    return true;
                }
            }));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the whole app process at once; the super call below is reached only for other
        // keys.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Process.killProcess(Process.myPid());
        }
        return super.onKeyDown(keyCode, event);
    }

}
