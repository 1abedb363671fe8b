/*
 * Maps the use codes 0 to 2 to constants. getOpenWayUserType returns the matching constant, or
 * null for an unknown value such as 3.
 */
package com.elrotix.smartlock.core;

public enum OpenWayUseType {
	OPEN(0),ALARM(1),TEMP(2);
	
	private int value;
	private OpenWayUseType(int value){
		this.value=value;
	}
	public int getValue() {
		return value;
	}
	public static OpenWayUseType getOpenWayUserType(int value){
		for (OpenWayUseType type : OpenWayUseType.values()) {
			if (type.getValue()==value) {
				return type;
			}
		}
		return null;
	}
}
