/*
 * Holds the string constants shared across the Wi-Fi and device code: field separators, terminal
 * type names, report keywords and TCP command words. Every caller reaches them through one lazily
 * created instance. Because the fields are public and not final, a change to any one of them is
 * seen by all callers.
 */
package com.elrotix.smartlock.wifi;

public class SystemArgument {

	private static volatile SystemArgument systemArgument = null;

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static SystemArgument getInstance() {
		if (systemArgument == null) {
			systemArgument = new SystemArgument();
		}
		return systemArgument;
	}

	// The initial default password
	public String DEFAULT_LINK_PASSWORD = "RiCisung";

	/**
	 * Placed between and after the fields of the AP-info message built in SwitchDeviceState.
	 * Together with TCP_CLIENT_AP_INFO it produces strings of the form
	 * client_ap_info#name#password#.
	 */
	public String REGULAREX = "#";

	// Regular expressions
	public String WEEK_REGULAREX = "、";

	public String BEAN_REGULAREX = "@";

	public String LIST_ITEM_REGULAREX = ",";

	/**
	 * Returns the same keyword whatever deviceType is passed.
	 */
	public String genSearchDevice(int deviceType) {
		return "lock";
	}

	// Terminal types

	public String TERMINAL_LIGHT = "light";

	public String TERMINAL_DOOR = "door";

	public String TERMINAL_CURTAIN = "curtain";

	public String TERMINAL_SOCKET = "receptacle";

	public String TERMINAL_GAS_CHECK = "gas";

	public String TERMINAL_NEW_WIND = "wind";

	public String TERMINAL_INFRARED = "infrared";

	public String TERMINAL_AIR_CLEAN = "clean";

	public String TERMINAL_MASSAGE = "massage";

	public String TERMINAL_WATER_HEATER = "heater";

	public String TERMINAL_TOUCH = "touch";

	// Message exception reported

	public String REPORT_EXCEPTION_BRIGHT = "bright";

	public String REPORT_EXCEPTION_ON_ALL = "all_on";

	public String REPORT_EXCEPTION_OFF_ALL = "all_off";

	public String REPORT_EXCEPTION_ON_ONE = "one_on";

	public String REPORT_EXCEPTION_OFF_ONE = "one_off";

	public String REPORT_EXCEPTION_STEP_INCREASE = "step_increase";

	public String REPORT_EXCEPTION_STEP_DECREASE = "step_decrease";

	public String REPORT_EXCEPTION_STEP_INCREASE_ALL = "step_increase_all";

	public String REPORT_EXCEPTION_STEP_DECREASE_ALL = "step_decrease_all";

	public String GET_POWER_INFO = "power_info";

	// TCP communication string;

	public String TCP_CHECK_DEVICE_STRING = "check";

	public String TCP_NOTIFY_INFO = "notify_console_info";

	public String TCP_SET_DEV_INFO = "set";

	public String TCP_GET_DEV_INFO = "get";

	public String TCP_UPDATE_INFO = "update";

	public String TCP_ACK_STATUS_INFO = "ack";

	public String TCP_ACK_SYNC_STATUS_INFO = "ack_sync";

	public String TCP_DISCONNECT_INFO = "disconnect";

	public String TCP_ZGB_NET_CHANGE = "zgb_net_change";

	public String TCP_TICK = "tick_pkt";

	public String TCP_REPLY_TICK = "reply_tick_pkt";

	/**
	 * Leads the message that hands network details to a device over TCP.
	 */
	public String TCP_CLIENT_AP_INFO = "client_ap_info";

	/**
	 * Holds the same text as GET_POWER_INFO, so both names refer to the same keyword.
	 */
	public String TCP_POWER_INFO = "power_info";

	public String TCP_ACK_ADD_DEV = "ack_add_dev";

	public String TCP_SET_PASSWD = "set_passwd";

	public String TCP_ACK_SET_PASSWD = "ack_set_passwd";

	public String TCP_CHECK_PASSWD = "check_passwd";

	public String TCP_ACK_CHECK_PASSWD = "ack_check_passwd";

	public String TCP_ACCEPT_NOT_MATCH = "accept_not_match";

	// 燃气报警器功能

	public String GAS_AIARM_ON = "alarm_on";

	public String GAS_AIARM_OFF = "alarm_off";

	public String GAS_LED_ON = "led_on";

	public String GAS_LED_OFF = "led_off";

	// 五合一新风功能

	public String TCP_BIND_NEW_WIND = "bind";

	public String TCP_ACK_BIND = "ack_bind";

	public String TCP_NEW_WIND_POWER = "power";

	// 插座终端上电状态

	public String TCP_SOCKET_POWER = "onoff";

	public String TCP_SET_ADD_DEV_TO_SERVER = "add_dev_to_server";

	public String TCP_DELETE = "delete";

}
