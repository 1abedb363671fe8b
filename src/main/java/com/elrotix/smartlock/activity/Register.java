/*
 * Runs the registration form, whose submit button is enabled only while all four fields are
 * non-empty. On submit, EditTextChecker applies its format rules before the register request is
 * sent. Success returns the mobile number and password to the caller in the result intent.
 * AuthCodeView asks for an auth code only when the phone number passes the PHONE check.
 */
package com.elrotix.smartlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.elrotix.smartlock.EditTextChecker;
import com.elrotix.smartlock.EditTextStyle;
import com.elrotix.smartlock.R;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;
import com.fenmeria.widgetlibrary.AuthCodeView;

public class Register extends BaseActivity {
	public static final String ACCOUNT = "account";
	public static final String PASSWORD = "password";
	
	private EditText mobile, auth, password, confirmPassword;	
	private View btn;
	private EditTextChecker checker;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit :
				// check runs the rules added in onCreate, and register is sent only if they pass.
				if (checker.check()) {
					executorTask(OperationSet.Users.register(
							mobile.getText().toString(),
							password.getText().toString(),
							auth.getText().toString(),
							new ResponseTask.ResponseCallbackIml() {
								@Override
								public boolean onSuccessed(String response) {								
									Intent intent = new Intent();
									// The caller receives the account and password under ACCOUNT
									// and PASSWORD.
									intent.putExtra(ACCOUNT, mobile.getText().toString());
									intent.putExtra(PASSWORD, password.getText().toString());
									setResult(RESULT_OK ,intent);
									finish();					
									return true;
								}
							}));
				}
				break;
			case R.id.close :
				// Closing returns RESULT_CANCELED with no data.
				setResult(RESULT_CANCELED);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findViewById(R.id.close).setOnClickListener(clickListener);
		// btn is assigned before any watcher is attached, because the watcher touches btn on every
		// change.
		btn = findViewById(R.id.submit) ;
		btn.setOnClickListener(clickListener);
		mobile = (EditText) findViewById(R.id.mobile);		
		mobile.addTextChangedListener(textWatcher);
		password = (EditText) findViewById(R.id.password);
		password.addTextChangedListener(textWatcher);
		auth = (EditText) findViewById(R.id.authCode);
		auth.addTextChangedListener(textWatcher);
		confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		confirmPassword.addTextChangedListener(textWatcher);
		checker = new EditTextChecker(this);		
		// The rules are: phone format, each password 6 to 15 characters, the two passwords equal,
		// and an auth code of length 4. A five-character password such as "abc12" fails the bound
		// rule.
		checker.addCheckTask(mobile, EditTextStyle.PHONE, R.string.hint_mobile);
		checker.addCheckTask(password, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
		checker.addCheckTask(confirmPassword, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
		checker.addCheckTask(password, EditTextStyle.EQUAL.getEntity(confirmPassword), R.string.hint_password_not_equal);
		checker.addCheckTask(auth, EditTextStyle.LENGTH.getEntity(4),
				R.string.hint_auth_code_length);		
		
		AuthCodeView getAuthCode = (AuthCodeView) findViewById(R.id.getAuthCode);
		getAuthCode.setAuthCodeListener(new AuthCodeView.AuthCodeListener() {
			
			@Override
			public boolean getAuthCode() {
				// The returned flag reports whether a code request was sent; that request has no
				// response callback.
				boolean ret = false;
				if (mobile != null && EditTextStyle.PHONE.check(mobile.getText().toString())) {
					executorTask(OperationSet.Users.getAuthCode(mobile.getText().toString().trim(), null));
					ret = true;
				} else {
					// An invalid number marks the field with an error and returns false.
					mobile.setError(getString(R.string.error_phone_format));
				}
				
				return ret;
			}
		});
		
	}
	
	/**
	 * As a field initializer it exists before onCreate runs, so addTextChangedListener there
	 * receives a non-null watcher.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only emptiness is tested here, and format rules wait for checker.check on submit.
			if (mobile.getText().length() > 0 && password.getText().length() > 0
					&& auth.getText().length() > 0 
					&& confirmPassword.getText().length() > 0) {
				// setEnabled is called only when the state actually flips.
				if (!btn.isEnabled()) {
					btn.setEnabled(true);
				}
			}
			else {
				if(btn.isEnabled()) {
					btn.setEnabled(false);
				}
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
}
