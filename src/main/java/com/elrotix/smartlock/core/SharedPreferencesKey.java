/*
 * Repeats the preferences file name and login keys held in Constants.SharedPreferences.
 */
package com.elrotix.smartlock.core;

public class SharedPreferencesKey {
	public static final String SHAREDPREFERENCES_NAME = "DOOR-LOCK";
	public static final String LOGIN_USER_NAME = "login_user_name";
	public static final String LOGIN_USER_PWD = "login_user_password";
}
