package com.elrotix.smartlock.bean;

/**
 * The newest app version the server offers. level 0 is a mandatory update and 1 an optional one;
 * a reply without a level keeps LEVEL_NONE, which asks for nothing.
 */
public class VersionInfo {
	public static final int LEVEL_NONE = -1;
	private int code;
	private String name;
	private int type;
	private int level = LEVEL_NONE;
	private String url;
	private String updateInfo;

	public void setCode(int code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
}
