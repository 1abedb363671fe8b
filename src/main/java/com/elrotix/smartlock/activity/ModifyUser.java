/*
 * Edits one device user's name and role on the lock given by the "serial" extra, or deletes that
 * user after a confirmation dialog. The user comes in as the Serializable "user" extra. Both
 * outcomes return a RESULT_OK intent whose "type" is MODIFY_ACTION or DEL_ACTION, with the user's
 * "id", so the caller can update its own copy. The role radios are kept single-choice by hand
 * through selectRadio. The admin choice is shown only when the signed-in account is super admin of
 * this device.
 */
package com.elrotix.smartlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.bean.Device;
import com.elrotix.smartlock.bean.DeviceUser;
import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.core.UserRole;
import com.elrotix.smartlock.dialog.DialogUtils;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;

public class ModifyUser extends BaseActivity {
	/**
	 * Values of the "type" extra in the result intent, which tell the caller whether the user was
	 * removed or changed.
	 */
	public static final int DEL_ACTION = 1;
	public static final int MODIFY_ACTION = 2;
	private EditText name;
	private DeviceUser deviceUser;
	/**
	 * The radio that is checked now. It stays null when the user's role is neither ADMIN nor
	 * NORMAL_USER, which makes save fall back to the existing role.
	 */
	private RadioButton selectRadio;
	private String serial;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.nextBtn:
					// Role comes from the tag on the selected radio, a Byte set in onCreate; with no
					// radio selected the user's role is kept. parentId, permission and timeBar are
					// sent back unchanged.
					final Byte role = selectRadio != null ? (Byte) selectRadio.getTag() : deviceUser.getRole().getType();
					executorTask(OperationSet.Device.ModifyUser(deviceUser.getUserId(), deviceUser.parentId, role, deviceUser.getPermission(), deviceUser.getTimeBar(), name.getText().toString(), serial, new ResponseTask.ResponseCallbackIml() {
						@Override
						public boolean onSuccessed(String response) {
							// After a successful modify, the result carries the new name and role,
							// and the activity stays open. After a delete, it finishes.
							showToast(getString(R.string.successed_operation));
							Intent intent = new Intent();
							intent.putExtra("type", MODIFY_ACTION);
							intent.putExtra("name", name.getText().toString());
							intent.putExtra("role", role);
							intent.putExtra("id", deviceUser.getUserId());
							setResult(RESULT_OK, intent);
							return true;
						}
					}));
					break;
				case R.id.admin:
				case R.id.normalUser:

					// Unchecks the earlier choice before checking the clicked one, so at most one
					// role radio is checked at a time.
					if (selectRadio != null) selectRadio.setChecked(false);
					selectRadio = (RadioButton) v;
					selectRadio.setChecked(true);
					break;

				case R.id.delect:
					DialogUtils.showDialog(ModifyUser.this, getString(R.string.hint_delect_user), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the dialog's OK button sends the delete. Other buttons in the
							// dialog do nothing here.
							if (v.getId() == R.id.dialogOk) {
								executorTask(OperationSet.Device.DelUser(deviceUser.getUserId(), deviceUser.getParentId(), serial, new ResponseTask.ResponseCallbackIml() {
									@Override
									public boolean onSuccessed(String response) {
										showToast(getString(R.string.successed_operation));
										Intent intent = new Intent();
										intent.putExtra("type", DEL_ACTION);
										intent.putExtra("id", deviceUser.getUserId());
										setResult(RESULT_OK, intent);
										// The user no longer exists on the device, so the screen
										// closes once the result is set.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_user);
		setActionBarTitle(getString(R.string.modify_user));
		// The action-bar save button and the delete view both go through the same onClickListener
		// as the radios.
		setRightBtn(R.string.save, onClickListener);
		findViewById(R.id.delect).setOnClickListener(onClickListener);
		deviceUser = (DeviceUser) getIntent().getSerializableExtra("user");
		serial = getIntent().getStringExtra("serial");
		// The device is looked up in the cached user info by serial and is used only to decide
		// whether the admin choice appears.
		Device device = CacheManager.getInstance().getUserInfo().getDeviceBySerial(serial);
		name = (EditText) findViewById(R.id.name);
		name.setText(deviceUser.getName());
		RadioButton adminRadio = (RadioButton) findViewById(R.id.admin);
		adminRadio.setOnClickListener(onClickListener);
		// Each radio's tag holds its role type, and save casts it back to a Byte.
		adminRadio.setTag(UserRole.ADMIN.getType());
		RadioButton normalUserRadio = (RadioButton) findViewById(R.id.normalUser);
		normalUserRadio.setOnClickListener(onClickListener);
		normalUserRadio.setTag(UserRole.NORMAL_USER.getType());
		// Only a super admin of this device sees adminLayout. Otherwise it keeps whatever
		// visibility the layout gives it.
		if (device.getRole() == UserRole.SUPER_ADMIN) {
			findViewById(R.id.adminLayout).setVisibility(View.VISIBLE);
		}
		// Preselects the radio for the user's current role. Any other role leaves nothing checked.
		switch (deviceUser.getRole()) {
			case ADMIN:
				adminRadio.setChecked(true);
				selectRadio = adminRadio;
				break;
			case NORMAL_USER:
				normalUserRadio.setChecked(true);
				selectRadio = normalUserRadio;
		}
	}

}
