package com.elrotix.smartlock.bean;

/**
 * A user a door call can be passed on to: his AnyChat user id and the name shown.
 */
public class CallTransferUser {
	private int id;
	private String name;

	public CallTransferUser(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
