/*
 * Keeps one process-wide cache of the current user, which is loaded lazily from preferences and
 * saved back when set. It also holds an in-memory map from device serial to that device's list of
 * device users. Only getInstance synchronizes; the user field and the map are read and written
 * without locks.
 */
package com.elrotix.smartlock.core;

import android.content.SharedPreferences;
import android.util.Log;

import com.elrotix.smartlock.LockApplication;
import com.elrotix.smartlock.bean.DeviceUser;
import com.elrotix.smartlock.bean.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheManager {
	private UserInfo userInfo;
	private Map<String, List<DeviceUser>> mDeviceUser = new HashMap<String, List<DeviceUser>>();
	private static CacheManager instance;
	
	public static CacheManager getInstance() {
		if (instance == null) {
			synchronized (CacheManager.class) {
				if (instance == null) {
					instance = new CacheManager();
				}
			}
		}
		return instance;
	}
	public boolean hasUserInfo(){
		return userInfo!=null;
	}
	public UserInfo getUserInfo() {
		if (userInfo == null) {
			SharedPreferences sp = LockApplication.getInstance().getSharedPreferences(
					 Constants.SharedPreferences.SHAREDPREFERENCES_NAME,
					 android.content.Context.MODE_PRIVATE);
			Log.i("asdf", String.valueOf(sp.getString( Constants.SharedPreferences.LOGIN_USER_NAME, null)));
			// With nothing stored, the default "{}" yields a user whose fields all hold default
			// values, so userInfo becomes non-null and hasUserInfo returns true after this call.
			String str = sp.getString(Constants.SharedPreferences.USER_INFO, "{}");
			userInfo = GsonUtil.getGson().fromJson(str, UserInfo.class);
			Log.i("asdf", userInfo.toString());
		}

		return userInfo;
	}
	public void clearUserInfo(){
		userInfo=null;
	}
	public void setUserInfo(UserInfo userInfo) {
		// A null user is not written to preferences. It only clears the memory copy, so the stored
		// JSON is reloaded on the next get.
		if (userInfo != null) {
			SharedPreferences sp = LockApplication.getInstance().getSharedPreferences(
					Constants.SharedPreferences.SHAREDPREFERENCES_NAME,
					android.content.Context.MODE_PRIVATE);
			sp.edit().putString( Constants.SharedPreferences.USER_INFO, GsonUtil.getGson().toJson(userInfo))
					.commit();
		}
		this.userInfo = userInfo;
	}
	public List<DeviceUser> getDeviceUser(String serial) {
		return mDeviceUser.get(serial);
	}

	public void setDeviceUser(String serial,List<DeviceUser> deviceUser) {
		// Replaces any list already held for the serial; nothing is persisted.
		mDeviceUser.put(serial, deviceUser);
	}
}
