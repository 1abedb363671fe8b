/*
 * Lets a user add another person to a lock, picked by typed or chosen phone number and given a
 * role. `onCreate` reads the lock serial from the starting intent and looks up the cached device
 * to decide whether the admin role can be offered. The click listener launches a phone-number
 * picker, toggles the role radio buttons by hand, or sends the add request. `onActivityResult`
 * copies the chosen number into the mobile field. A successful request returns the new user to the
 * caller.
 */
package com.elrotix.smartlock.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.bean.BeanFatory;
import com.elrotix.smartlock.bean.Device;
import com.elrotix.smartlock.bean.UserInfo;
import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.core.UserRole;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUser extends BaseActivity {

	/**
	 * Request code for the contact picker; `onActivityResult` matches it to know the result
	 * carries a phone row.
	 */
	private final static int RESULT_CONTACTS = 0;
	private EditText mobile;
	/**
	 * Lock serial taken from the intent extra "serial"; used both for the cached device lookup and
	 * for the add request.
	 */
	String serial;
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.contacts:
				Intent intent = new Intent(Intent.ACTION_PICK);
				// Picking from phone rows rather than contacts makes the returned URI point at one
				// phone entry whose NUMBER column can be read directly.
				intent.setType("vnd.android.cursor.dir/phone_v2");
				startActivityForResult(intent, RESULT_CONTACTS);
				break;
			case R.id.submit:
				UserInfo userInfo = CacheManager.getInstance().getUserInfo();
				String phone = mobile.getText().toString();
				// The typed number fills two arguments. The role byte comes from the checked
				// radio: 1 when it is the admin button, otherwise 2.
				executorTask(OperationSet.Device
						.AddUser(serial, userInfo.getUserId(), phone, phone, (byte)1,(byte)(selectRadio.getId()==R.id.admin?1:2), 0, "{}",new ResponseTask.ResponseCallbackIml(){
					@Override
					public boolean onSuccessed(String response) {
						showToastSuccessOperation();
						try {
							Intent i = new Intent();
							// The response JSON is turned into a device user and handed back under
							// extra "user" with RESULT_OK. On a parse error the activity stays
							// open.
							i.putExtra("user",	BeanFatory.getDeviceUser(new JSONObject(response)));
								setResult(RESULT_OK,i);
								finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return true;
					}
				}));

				break;

			case R.id.admin:
			case R.id.normalUser:
				// The role buttons are toggled manually: uncheck the old one, then check the
				// clicked one, so exactly one stays checked.
				if(selectRadio!=null)
					selectRadio.setChecked(false);
				selectRadio = (RadioButton) v;
				selectRadio.setChecked(true);
				break;
			}
		}
	};

	/**
	 * The checked role button; its id alone decides the role byte sent on submit.
	 */
	private RadioButton selectRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user);
		setActionBarTitle(getString(R.string.add_user));
		mobile = (EditText) findViewById(R.id.mobile);
		findViewById(R.id.contacts).setOnClickListener(onClickListener);
		findViewById(R.id.submit).setOnClickListener(onClickListener);
		serial = getIntent().getStringExtra("serial");
		Device device = CacheManager.getInstance().getUserInfo().getDeviceBySerial(serial);
		// Normal user is the default role. The listener is attached before any reassignment, so
		// this button keeps it even when admin takes over `selectRadio`.
		selectRadio = (RadioButton) findViewById(R.id.normalUser);
		selectRadio.setOnClickListener(onClickListener);
		// Only a super admin sees the admin option. For them the admin button becomes the checked
		// default (role 1); everyone else starts on normal user (role 2).
		if (device.getRole() == UserRole.SUPER_ADMIN) {
			findViewById(R.id.adminLayout).setVisibility(View.VISIBLE);
			selectRadio = (RadioButton) findViewById(R.id.admin);
			selectRadio.setOnClickListener(onClickListener);
		}
		selectRadio.setChecked(true);


	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			// Cancelled or failed picks fall through untouched, leaving the mobile field as it
			// was.
			if (resultCode == RESULT_OK) {

				switch (requestCode) {
				case RESULT_CONTACTS:

					Uri contactData = data.getData();
					Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
					try {
						// Only the first row's NUMBER is used; with the phone-row pick type there
						// is one row.
						if (cursor.moveToFirst()) {
							String contactInfo = cursor
									.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							mobile.setText(contactInfo);
						} else {
							// No readable row: send the user to the app settings to grant contacts access
							startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS,
									Uri.parse("package:com.elrotix.smartlock")));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The cursor is closed in `finally` so it is released even when reading
						// the column throws.
						if (cursor != null)
							cursor.close();
					}

					break;
				}
			}
			break;
		}
	}
}
