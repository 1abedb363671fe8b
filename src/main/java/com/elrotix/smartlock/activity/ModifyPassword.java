/*
 * Lets the signed-in user change their login password from three fields: current password, new
 * password and a confirmation. The shared text watcher enables the save button, and the focus
 * listener shows each field's reveal view only while that field has focus. On save, the checker
 * built at the end of onCreate must pass first. Then a modifyLoginPassword request goes through
 * executorTask with the mobile number of the cached user.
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
import com.elrotix.smartlock.bean.UserInfo;
import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;

public class ModifyPassword extends BaseActivity {

	private EditText password, newPassword, confirmPassword;
	private View seePassword, seeNewPassword, seeConfirmPassword;
	private View savaBtn;
	private EditTextChecker checker;
	/**
	 * One listener serves all three fields and picks the reveal view by the field's id. INVISIBLE
	 * keeps the unfocused reveal views taking up layout space, so the form does not shift as focus
	 * moves.
	 */
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
				case R.id.password:
					seePassword.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
					break;
				case R.id.newPassword:
					seeNewPassword.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
					break;
				case R.id.confirmPassword:
					seeConfirmPassword.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
					break;
			}
		}
	};
	/**
	 * All three fields share this watcher, and it reads every field rather than only s, so a
	 * change in any field re-evaluates the whole form.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Save is enabled only while all three fields have text
			if (password.getText().length() > 0 && newPassword.getText().length() > 0 && confirmPassword.getText().length() > 0) {
				// The isEnabled checks avoid calling setEnabled again when the button is already
				// in the wanted state.
				if (!savaBtn.isEnabled())
					savaBtn.setEnabled(true);
			} else {
				if (savaBtn.isEnabled())
					savaBtn.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		setActionBarTitle(getString(R.string.modify_password));
		savaBtn = findViewById(R.id.save);
		savaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check() runs every task registered in onCreate, and no request is sent unless
				// all of them pass.
				if (checker.check()) {
					// The account is identified by the mobile number in the cached UserInfo. The
					// current and new passwords are sent as the fields' plain text.
					UserInfo user = CacheManager.getInstance().getUserInfo();
					executorTask(OperationSet.Users.modifyLoginPassword(user.getMobile(), password.getText().toString(), newPassword.getText().toString(), new ResponseTask.ResponseCallbackIml() {
						@Override
						public boolean onSuccessed(String response) {
							return super.onSuccessed(response);
						}
					}));
				}
			}
		});
		password = (EditText) findViewById(R.id.password);
		password.setOnFocusChangeListener(onFocusChangeListener);
		password.addTextChangedListener(textWatcher);
		newPassword = (EditText) findViewById(R.id.newPassword);
		newPassword.setOnFocusChangeListener(onFocusChangeListener);
		newPassword.addTextChangedListener(textWatcher);
		confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		confirmPassword.setOnFocusChangeListener(onFocusChangeListener);
		confirmPassword.addTextChangedListener(textWatcher);
		seePassword = findViewById(R.id.seePassword);
		seeNewPassword = findViewById(R.id.seeNewPassword);
		seeConfirmPassword = findViewById(R.id.seeConfirmPassword);
		checker = new EditTextChecker(this);
		// Each of the three fields must be 6 to 15 characters long, and each failure is paired
		// with the same length hint.
		checker.addCheckTask(password, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
		checker.addCheckTask(newPassword, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
		checker.addCheckTask(confirmPassword, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
		// Registered after the length checks, this compares newPassword with confirmPassword and
		// is paired with its own mismatch hint.
		checker.addCheckTask(newPassword, EditTextStyle.EQUAL.getEntity(confirmPassword), R.string.hint_password_not_equal);
	}

}
