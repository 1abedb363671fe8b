/*
 * Holds one lock's name, serial, state, battery levels and versions, plus the user's role and
 * rights on it, as plain fields set one by one. Getters turn two stored raw values into richer
 * ones: power is split into two battery percents, and role is mapped to a UserRole each time it is
 * read.
 */
package com.elrotix.smartlock.bean;

import com.elrotix.smartlock.core.UserRole;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One lock of the user, filled by BeanFatory.device field by field. Stored with Gson (user_info,
 * data_device), so every field is a plain value; the time bar is kept as its JSON text.
 */
public class Device implements Serializable {
	/**
	 * A fixed id keeps Java-serialized Device objects readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String serial;
	private byte status;
	/**
	 * Both batteries in one value: the primary (lower) battery's percent in the low byte, the
	 * secondary (upper) battery's in the next byte, e.g. 0x5A50 is primary 80, secondary 90.
	 */
	private int power;
	private boolean online;
	private int type;
	private String soft_version_name;
	private int soft_version_code;
	private String firmware_version_name;
	private int firmware_version_code;
	private String app_version_name;
	private int app_version_code;
	private String hard_version_name;
	private int hard_version_code;
	/**
	 * Raw role code as the server sends it; it is read through getRole.
	 */
	private int role;
	private int permission;
	private int userType;
	/**
	 * JSON text of the time bar, or null when setTimebar got null.
	 */
	private String timebar;
	private boolean snapPhotoGraphy;
	private boolean remoteOpen;
	private String wifiName;
	private int userId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public void setPower(int power) {
		this.power = power;
	}

	/**
	 * Keeps only the low 8 bits; e.g. 0x6432 gives 0x32, that is 50.
	 */
	public int getPrimaryPower() {
		return power & 0xff;
	}

	/**
	 * Shifts the second byte down and masks it; e.g. 0x6432 gives 0x64, that is 100. Anything
	 * above bit 15 is dropped.
	 */
	public int getSecondaryPower() {
		return (power >> 8) & 0xff;
	}

	public boolean getOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSoft_version_name() {
		return soft_version_name;
	}

	public void setSoft_version_name(String soft_version_name) {
		this.soft_version_name = soft_version_name;
	}

	public void setSoft_version_code(int soft_version_code) {
		this.soft_version_code = soft_version_code;
	}

	public void setFirmware_version_name(String firmware_version_name) {
		this.firmware_version_name = firmware_version_name;
	}

	public int getFirmware_version_code() {
		return firmware_version_code;
	}

	public void setFirmware_version_code(int firmware_version_code) {
		this.firmware_version_code = firmware_version_code;
	}

	public void setApp_version_name(String app_version_name) {
		this.app_version_name = app_version_name;
	}

	public int getApp_version_code() {
		return app_version_code;
	}

	public void setApp_version_code(int app_version_code) {
		this.app_version_code = app_version_code;
	}

	public String getHard_version_name() {
		return hard_version_name;
	}

	public void setHard_version_name(String hard_version_name) {
		this.hard_version_name = hard_version_name;
	}

	public void setHard_version_code(int hard_version_code) {
		this.hard_version_code = hard_version_code;
	}

	/**
	 * Each call maps the stored code anew, so a code UserRole does not know reads as NORMAL_USER.
	 */
	public UserRole getRole() {
		return UserRole.getRole(role);
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * A null object stores null; otherwise only its JSON text is kept, so the Device holds no
	 * reference to the JSONObject.
	 */
	public void setTimebar(JSONObject timebar) {
		this.timebar = timebar == null ? null : timebar.toString();
	}

	public void setSnapPhotoGraphy(boolean snapPhotoGraphy) {
		this.snapPhotoGraphy = snapPhotoGraphy;
	}

	public boolean isRemoteOpen() {
		return remoteOpen;
	}

	public void setRemoteOpen(boolean remoteOpen) {
		this.remoteOpen = remoteOpen;
	}

	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
