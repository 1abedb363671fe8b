/*
 * Security settings screen for a lock: infrared call ring, infrared snapshot with an interval, and
 * the door-open mode, either password and fingerprint together or either one alone. When the base
 * activity reports its binding, it asks the device for the current settings. Every reply, to reads
 * and writes alike, goes to p2pCmdListener, which updates the controls on the UI thread. Clicks
 * send the new value through p2PCmdFunction. The code keeps the selected interval and open-mode
 * buttons in irdaInterval and openMode and unchecks the previous one itself.
 */
package com.elrotix.smartlock.activity;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.Utils.ErrorToasts;
import com.fenmeria.anychat.core.CommandSet;
import com.fenmeria.anychat.iface.ICommandListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安防设置
 */
public class SecuritySetting extends AnyChatBaseActivity {

	private static final String TAG = SecuritySetting.class.getSimpleName();
	private ToggleButton irdaCallBtn, irdaSnapshotBtn;
	private RadioButton irdaInterval, openMode;
	/**
	 * Maps an interval in seconds (5, 10, 15, 20 or 30) to its button so a device value can select
	 * it; each button also carries that number as its tag for sending.
	 */
	private SparseArray<RadioButton> irdaIntervalArray;
	private View openModeLayout, openModeTitleLayout;
	private RadioButton pwdAndFingerprint, pwdOrFingerprint;
	/**
	 * Shared by every command; onSuccess applies any infrared keys in the result, and for the
	 * security-setting read also shows or hides the open-mode section.
	 */
	private ICommandListener p2pCmdListener = new ICommandListener() {
		@Override
		public void onSuccess(final JSONObject result) {
			SecuritySetting.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setView(result);
					try {
						int cmd = result.getInt("command");
						if (cmd == CommandSet.GET_SECURITY_SETTING.getCommandValue()) {
							// The open-mode section appears only if the device reports
							// combination_door_switch; 1 selects password-and-fingerprint, any
							// other value password-or-fingerprint.
							if (result.has("combination_door_switch")) {
								openModeLayout.setVisibility(View.VISIBLE);
								openModeTitleLayout.setVisibility(View.VISIBLE);
								int isGroup = result.getInt("combination_door_switch");
								if (openMode != null) {
									openMode.setChecked(false);
								}
								if (isGroup == 1) {
									openMode = pwdAndFingerprint;
								} else {
									openMode = pwdOrFingerprint;
								}
								openMode.setChecked(true);
							} else {
								openModeLayout.setVisibility(View.GONE);
								openModeTitleLayout.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		}

		@Override
		public void onFailed(int error, JSONObject result) {
			ErrorToasts.showErrorDialog(SecuritySetting.this, error);
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.irdaCallRing:{
					ToggleButton button = (ToggleButton) v;
					boolean checked = button.isChecked();
					int value;
					// Checked sends 1, unchecked sends 0.
					if (checked) {
						value = 1;
					} else {
						value = 0;
					}
					p2PCmdFunction.setInfraRedCalling(value).setListener(p2pCmdListener);
					break;
				}
				case R.id.irdaSnapshot:
				case R.id.second5:
				case R.id.second10:
				case R.id.second15:
				case R.id.second20:
				case R.id.second30:{
					int viewId = v.getId();
					// Picking an interval unchecks the previous one and makes the new one current;
					// the snapshot flag and the current interval are then sent together.
					if(viewId != R.id.irdaSnapshot){
						if(irdaInterval != null){
							irdaInterval.setChecked(false);
						}
						irdaInterval = (RadioButton) v;
					} else if (irdaInterval == null) {
						// No interval to send with the flag yet: the toggle goes back.
						irdaSnapshotBtn.toggle();
						break;
					}
					// Example: snapshot on with 10 s chosen sends setInfraRed(1, 10), the 10
					// coming from the button's tag.
					p2PCmdFunction.setInfraRed(irdaSnapshotBtn.isChecked() ? 1:0, (Integer) irdaInterval.getTag())
							.setListener(p2pCmdListener);
					break;
				}
				case R.id.pwdOrFingerprint:
				case R.id.pwdAndFingerprint:{
					// Unchecks the previous mode button, sends 1 for password-and-fingerprint and
					// 0 otherwise, and records the clicked button.
					if(openMode != null && openMode.getId() != v.getId()){
						openMode.setChecked(false);
					}
					p2PCmdFunction.setVerfyModel(v.getId() == R.id.pwdAndFingerprint ? 1:0)
							.setListener(p2pCmdListener);
					openMode = (RadioButton) v;
					break;
				}
			}
		}
	};

	/**
	 * Each key is applied only if present, so a partial reply leaves the other controls unchanged.
	 */
	private void setView(JSONObject result) {
		try {
			Log.d(TAG, "onSuccess:result=" + result.toString());
			if (result.has("infra_red_calling")) {
				irdaCallBtn.setChecked(result.getInt("infra_red_calling") == 1);
			}
			if (result.has("infra_red_catch")) {
				irdaSnapshotBtn.setChecked(result.getInt("infra_red_catch") == 1);
			}
			if (result.has("infra_red_duration")) {
				if (irdaInterval != null) {
					irdaInterval.setChecked(false);
				}
				// SparseArray.get returns null for a duration with no button, such as 25, which
				// leaves no interval selected; a snapshot click then toggles back.
				irdaInterval = irdaIntervalArray.get(result.getInt("infra_red_duration"));
				if (irdaInterval != null) {
					irdaInterval.setChecked(true);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_setting);
		setActionBarTitle(getString(R.string.security_setting));

		irdaCallBtn = (ToggleButton) findViewById(R.id.irdaCallRing);
		irdaCallBtn.setOnClickListener(clickListener);

		irdaSnapshotBtn = (ToggleButton) findViewById(R.id.irdaSnapshot);
		irdaSnapshotBtn.setOnClickListener(clickListener);
		irdaIntervalArray = new SparseArray<>();
		View second5 = findViewById(R.id.second5);
		second5.setOnClickListener(clickListener);
		second5.setTag(5);
		irdaIntervalArray.put(5, (RadioButton) second5);

		View second10 = findViewById(R.id.second10);
		second10.setOnClickListener(clickListener);
		second10.setTag(10);
		irdaIntervalArray.put(10, (RadioButton) second10);

		View second15 = findViewById(R.id.second15);
		second15.setOnClickListener(clickListener);
		second15.setTag(15);
		irdaIntervalArray.put(15, (RadioButton) second15);

		View second20 = findViewById(R.id.second20);
		second20.setOnClickListener(clickListener);
		second20.setTag(20);
		irdaIntervalArray.put(20, (RadioButton) second20);

		View second30 = findViewById(R.id.second30);
		second30.setOnClickListener(clickListener);
		second30.setTag(30);
		irdaIntervalArray.put(30, (RadioButton) second30);

		openModeLayout = findViewById(R.id.openModeLayout);
		openModeTitleLayout = findViewById(R.id.openModeTitleLayout);

		pwdAndFingerprint = (RadioButton) findViewById(R.id.pwdAndFingerprint);
		pwdAndFingerprint.setOnClickListener(clickListener);
		pwdOrFingerprint = (RadioButton) findViewById(R.id.pwdOrFingerprint);
		pwdOrFingerprint.setOnClickListener(clickListener);

		// Nothing is selected until the device reports its settings.
		irdaInterval = null;
		openMode = null;
	}

	@Override
	public void onAnyChatBind() {
		// p2PCmdFunction comes from the base activity and is used here only after binding, which
		// makes this the first point where the settings can be read.
		p2PCmdFunction.getSecuritySetting().setListener(p2pCmdListener);
	}
}
