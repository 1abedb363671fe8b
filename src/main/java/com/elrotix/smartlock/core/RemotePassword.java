package com.elrotix.smartlock.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The remote-open password of one lock, kept on the phone in the app's preferences under the
 * REMOTE_SWITCH / REMOTE_PASSWORD keys followed by the lock's serial.
 */
public class RemotePassword {
	private final SharedPreferences sp;
	private final String switchKey;
	private final String passwordKey;

	public RemotePassword(Context context, String serial) {
		sp = context.getSharedPreferences(Constants.SharedPreferences.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		switchKey = Constants.SharedPreferences.REMOTE_SWITCH + "_" + serial;
		passwordKey = Constants.SharedPreferences.REMOTE_PASSWORD + "_" + serial;
	}

	public boolean hasPassword() {
		return !TextUtils.isEmpty(sp.getString(passwordKey, null));
	}

	public boolean checkPassword(String password) {
		String saved = sp.getString(passwordKey, null);
		return saved != null && saved.equals(password);
	}

	public void savePassword(String password) {
		sp.edit().putString(passwordKey, password).commit();
	}

	/**
	 * Whether opening from the door call asks for this password first.
	 */
	public boolean isRemoteOpen() {
		return sp.getBoolean(switchKey, false);
	}

	public void setRemoteOpen(boolean open) {
		sp.edit().putBoolean(switchKey, open).commit();
	}
}
