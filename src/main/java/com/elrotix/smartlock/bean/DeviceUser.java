/*
 * Carries one lock user's record id, name, mobile, role, permission, time bar and ids, all filled
 * through setters. getRole maps the stored role byte to a UserRole on every read.
 */
package com.elrotix.smartlock.bean;

import com.elrotix.smartlock.core.UserRole;

import java.io.Serializable;

/**
 * A user of a lock, from the server's JSON (BeanFatory.getDeviceUser).
 */
public class DeviceUser implements Serializable {
	/**
	 * Fixed so Java-serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private long recordId;
	private String name;
	private String mobile;
	private byte type;
	/**
	 * Raw role code; a value UserRole does not list reads back as NORMAL_USER.
	 */
	private byte role;
	private byte permission;
	/**
	 * The time bar stays a String; nothing here parses it.
	 */
	private String timeBar;
	public int parentId;
	private int userId;

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public UserRole getRole() {
		return UserRole.getRole(role);
	}

	public void setRole(byte role) {
		this.role = role;
	}

	public byte getPermission() {
		return permission;
	}

	public void setPermission(byte permission) {
		this.permission = permission;
	}

	public String getTimeBar() {
		return timeBar;
	}

	public void setTimeBar(String timeBar) {
		this.timeBar = timeBar;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
