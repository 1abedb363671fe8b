/*
 * Maps the integer opening-method codes 2, 4 and 8 to constants with names. getType scans the
 * values and returns null for any other code, such as 6.
 */
package com.elrotix.smartlock.core;

public enum OpenWay {
	FINGERPRINT(2,"指纹"), PASSWORD(4,"密码"), ICCARD(8,"IC卡");
	public int type;
	public String typeName;
	private OpenWay(int type,String typeName){
		this.type=type;
		this.typeName=typeName;
	}
	public int typeValue(){
		return type;
	}
	public static OpenWay getType(int type){
		for (OpenWay tmp:OpenWay.values()) {
			if (tmp.typeValue()==type) {
				return tmp;
			}
		}
		return null;
	}
}
