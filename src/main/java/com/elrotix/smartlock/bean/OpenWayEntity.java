/*
 * Holds one opening method of a lock as plain properties with getters and setters and no logic of
 * its own. Which fields matter depends on the kind of entry; the others stay at their defaults,
 * null or 0.
 */
package com.elrotix.smartlock.bean;

import com.elrotix.smartlock.core.OpenWay;

import java.io.Serializable;
import java.util.Date;

/**
 * A way to open the lock: a lock password or fingerprint (type, role as OpenWayUseType value,
 * relation phone) or a temporary password (password, start and end time, flag 1 = once).
 */
public class OpenWayEntity implements Serializable {
	/**
	 * Fixed so serialized entries stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String password;
	/**
	 * Both times stay null until they are set.
	 */
	private Date startTime;
	private Date endTime;
	private byte flag;
	private int role;
	/**
	 * An OpenWay enum value; enums serialize by name, so this field works with Serializable.
	 */
	private OpenWay type;
	private String relationPhone;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public byte getFlag() {
		return flag;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public OpenWay getType() {
		return type;
	}

	public void setType(OpenWay type) {
		this.type = type;
	}

	public String getRelationPhone() {
		return relationPhone;
	}

	public void setRelationPhone(String relationPhone) {
		this.relationPhone = relationPhone;
	}
}
