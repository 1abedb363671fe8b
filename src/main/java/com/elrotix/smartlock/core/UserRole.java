package com.elrotix.smartlock.core;

import com.elrotix.smartlock.R;

/**
 * A user's role on a lock. The declaration order is the rank (MainActivity compares ordinals):
 * the super admin first, then the admin, then the normal user. type is the code the server sends
 * and is sent (AddUser: 1 admin, 2 normal user).
 */
public enum UserRole {
	SUPER_ADMIN((byte) 0, R.string.role_super_admin), ADMIN((byte) 1, R.string.role_admin), NORMAL_USER((byte) 2,
			R.string.role_normal_user);

	private final byte type;
	public final int nameResId;

	private UserRole(byte type, int nameResId) {
		this.type = type;
		this.nameResId = nameResId;
	}

	public byte getType() {
		return type;
	}

	/**
	 * An unknown code gives NORMAL_USER, the role with the fewest rights, never null.
	 */
	public static UserRole getRole(int type) {
		for (UserRole role : values()) {
			if (role.type == type) {
				return role;
			}
		}
		return NORMAL_USER;
	}
}
