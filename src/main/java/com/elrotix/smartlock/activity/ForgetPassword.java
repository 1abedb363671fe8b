/*
 * Password-reset form with mobile, new password, confirmation and auth code fields. A text watcher
 * enables the submit button only while all four fields hold text. Submitting runs the checker's
 * rules and, if they pass, sends the reset request, closing with RESULT_OK on success. A separate
 * auth-code view requests a code for the typed number once it passes the phone-format check.
 */
package com.elrotix.smartlock.activity;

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

public class ForgetPassword extends BaseActivity {

	private EditText mobile;
	private EditText password;
	private EditText auth;
	/**
	 * Holds the field rules registered at the end of `onCreate`; each rule pairs a field, a style
	 * test and a message resource.
	 */
	private EditTextChecker checker;
	private EditText confirmPassword;
	private View btn;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.close:
				setResult(RESULT_CANCELED);
				finish();
				break;

			case R.id.submit:
				// When any rule fails, no request is sent. The confirmation field is only checked,
				// never sent.
				if (checker.check())
					executorTask(OperationSet.Users.forgetPassword(mobile.getText().toString(),
							password.getText().toString(), auth.getText().toString(), new ResponseTask.ResponseCallbackIml() {

								@Override
								public boolean onSuccessed(String response) {
									setResult(RESULT_OK);
									finish();
									return true;
								}
							}));
				break;
			}
		}
	};
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs after any change in any of the four fields. For example, three filled fields
			// and an empty auth code leave submit disabled.
			if (mobile.getText().length() > 0 && password.getText().length() > 0 && auth.getText().length() > 0
					&& confirmPassword.getText().length() > 0) {
				// `setEnabled` is called only when the state actually changes.
				if (!btn.isEnabled())
					btn.setEnabled(true);
			} else {
				if (btn.isEnabled())
					btn.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		findViewById(R.id.close).setOnClickListener(clickListener);
		btn = findViewById(R.id.submit);
		btn.setOnClickListener(clickListener);
		AuthCodeView getAuthCode = (AuthCodeView) findViewById(R.id.getAuthCode);
		getAuthCode.setAuthCodeListener(new AuthCodeView.AuthCodeListener(){

			@Override
			public boolean getAuthCode() {
				// The listener is attached before `mobile` is assigned but only fires on a later
				// click. The boolean tells the auth-code view whether a request went out.
				if (mobile != null && EditTextStyle.PHONE.check(mobile.getText().toString())) {
					// The number is trimmed before sending; no response callback is attached to
					// this request.
					executorTask(OperationSet.Users.getAuthCode(mobile.getText().toString().trim(),null));
					return true;
				} else {
					mobile.setError(getString(R.string.error_phone_format));
					return false;
				}
			}});
		mobile = (EditText) findViewById(R.id.mobile);
		mobile.addTextChangedListener(textWatcher);
		password = (EditText) findViewById(R.id.password);
		password.addTextChangedListener(textWatcher);
		auth = (EditText) findViewById(R.id.authCode);
		auth.addTextChangedListener(textWatcher);
		confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		confirmPassword.addTextChangedListener(textWatcher);
		checker = new EditTextChecker(this);
		checker.addCheckTask(mobile, EditTextStyle.PHONE, R.string.hint_mobile);
		// New password and confirmation must each be 6 to 15 characters long, then must match. A
		// 5-character password fails the first rule.
		checker.addCheckTask(password, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
		checker.addCheckTask(confirmPassword, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
		checker.addCheckTask(password, EditTextStyle.EQUAL.getEntity(confirmPassword), R.string.hint_password_not_equal);
		// The auth code must be exactly 4 characters long.
		checker.addCheckTask(auth, EditTextStyle.LENGTH.getEntity(4), R.string.hint_auth_code_length);
	}
}
