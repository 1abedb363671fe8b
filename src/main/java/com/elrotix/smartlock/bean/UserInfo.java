/*
 * Holds the logged-in user's profile and device list as a Gson-serializable bean. The device list
 * is filled lazily from the app's private preferences, under the device-data key, whenever it is
 * null or empty, and later reads work on that same in-memory list. Adding a device changes memory
 * only. Removing one rewrites the whole remaining list to preferences, so an added device is
 * stored only when a later removal or other code saves the list. Lookups and removal match devices
 * by calling equals on each stored serial.
 */
package com.elrotix.smartlock.bean;

import android.content.SharedPreferences;

import com.elrotix.smartlock.LockApplication;
import com.elrotix.smartlock.core.Constants;
import com.elrotix.smartlock.core.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int userId;
	private String userName;
	private String nickName;
	private String mobile;
	private int type;
	private String headUrl;
	private String sig;
	private int SigTiime;
	private String lastTime;
	private List<Device> devices;
	private int sigId;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Builds the avatar address from the icon base path, the user id and the stored file name. For
	 * example, user id 42 with file a.png gives the icon base followed by 42/a.png. A null file
	 * name is appended as the text null.
	 */
	public String getHeadUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(Constants.Net.HEAD_IMAGE_URL);
		builder.append(getUserId());
		builder.append("/");
		builder.append(headUrl);
		return builder.toString();
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getSig() {
		return sig;
	}
	public void setSig(String sig) {
		this.sig = sig;
	}
	public int getSigTiime() {
		return SigTiime;
	}
	public void setSigTiime(int sigTiime) {
		SigTiime = sigTiime;
	}
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	public List<Device> getDevices() {
		// An empty list counts as unread, so once the last device is removed from memory, each
		// call reads preferences again.
		if (devices==null||devices.size()==0) {
			SharedPreferences sp = LockApplication.getInstance().getSharedPreferences(
					Constants.SharedPreferences.SHAREDPREFERENCES_NAME,
					android.content.Context.MODE_PRIVATE);
			// The default "[]" parses to an empty list when nothing is stored, and a null parse
			// result is replaced by a new empty list below.
			String str = sp.getString(Constants.SharedPreferences.DATA_DEVICES, "[]");
			devices = GsonUtil.getGson().fromJson(str,new TypeToken<List<Device>>(){}.getType());
			if (devices==null) {
				devices=new ArrayList<Device>();
			}
		}
		return devices;
	}
	public void setDevices(List<Device> devices) {
		// The getter's own list passed back already holds the elements; clearing it would empty it.
		if (devices != null && devices == this.devices) {
			return;
		}
		if (this.devices == null || (this.devices == null)) {
			this.devices = new ArrayList<Device>();
		}
		// Elements are copied into the held list, so later changes to the caller's list are not
		// seen here. A null argument leaves the held list empty.
		this.devices.clear();
		if (devices != null) {
			this.devices.addAll(devices);
		}
	}
	/**
	 * Returns false when a device with the same serial exists. Every stored serial must be
	 * non-null for the comparison. A list not read yet is first loaded from preferences. The list
	 * is kept in memory only and is not persisted.
	 */
	public boolean addNewDevice(Device device) {
		if (devices==null) {
			getDevices();
		}
		for (Device tmp : devices) {
			if (tmp.getSerial().equals(device.getSerial())) {
				return false;
			}
		}
		if (devices != null) {
			devices.add(device);
		}
		return true;
	}
	public Device getDeviceBySerial(String serial) {
		List<Device> ds = getDevices();
		if (ds != null) {
			for (int i = 0, size = ds.size(); i < size; i++) {
				// Returns the first device whose serial equals the argument, so a null argument
				// matches nothing.
				if (ds.get(i).getSerial().equals(serial)) {
					return ds.get(i);
				}
			}

		}
		return null;
	}

	public Device removeDeviceBySerial(String serial) {
		// Locks this object only during removal; the other device methods do not take this lock.
		synchronized (this) {
			List<Device> ds = getDevices();
			if (ds != null) {
				for (int i = 0, size = ds.size(); i < size; i++) {
					if (ds.get(i).getSerial().equals(serial)) {
						// The method returns right after this removal, so the size cached at the
						// loop start never drives the index past the shortened list.
						Device d = ds.remove(i);
						SharedPreferences sp = LockApplication.getInstance().getSharedPreferences(
								 Constants.SharedPreferences.SHAREDPREFERENCES_NAME,
								android.content.Context.MODE_PRIVATE);
						// commit writes synchronously and stores the list without the removed
						// device.
						sp.edit().putString(Constants.SharedPreferences.DATA_DEVICES, GsonUtil.getGson().toJson(ds))
								.commit();
						return d;
					}
				}

			}
		}
		return null;
	}
	public int getSigId() {
		return sigId;
	}
	public void setSigId(int sigId) {
		this.sigId = sigId;
	}
	

	
	
}
