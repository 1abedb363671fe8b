/*
 * Collects the app's shared constants in nested groups. These cover server hosts and ports, device
 * type codes, command field and row separators, log types and packet header values. Further groups
 * hold OAuth and intent extra keys, the preferences file name and its keys, broadcast action names
 * and P2P keys. The network group reads its hosts and port from system properties once, when the
 * class initializes, and derives the icon addresses from the web base.
 */
package com.elrotix.smartlock.core;

public class Constants {
	public static final String APP_TOKEN = "YOUR_APP_TOKEN";

	public static final class Net {
		// Hosts are Java system properties so that runs and tests can point them at a local server.
		public  static final String IP = System.getProperty("smartlock.server.ip", "api.lockvendor.example");

		/**
		 * Integer.getInteger falls back to 18090 when the property is unset or is not a valid
		 * integer.
		 */
		public static final int port = Integer.getInteger("smartlock.server.port", 18090);
		
		public static final String ANYCHART_IP = "cloud.anychat.cn";
		public static final int ANYCHART_PORT = 8906;
		public static final String WEB_BASE = System.getProperty("smartlock.web.base", "http://www.lockvendor.example");
		/**
		 * UserInfo.getHeadUrl appends the user id, a slash and the file name to this prefix.
		 */
		public static final String HEAD_IMAGE_URL = WEB_BASE + "/userIcon/";
		public static final String UPDATE_HEAD_FILE_URL = WEB_BASE + "/userIcon/upload_file.php";
	}

	public final class DEVICE_TYPE {
		
		//smart lock 
		public static final int	V3 = 101001001;
		public static final int	V6 = 101001002;
		
		public static final int UNABLE_101 = 101;
	}

	public final class Data {
		/**
		 * The field separator is the backspace character, and the row separator is the control
		 * character U+0011.
		 */
		public static final String COMMAND_SEPARATOR_FEILD = "\b";
		public static final String COMMAND_SEPARATOR_ROW = "\u0011";
	}

	public final class Log {
		public static final int TYPE_OPERATION = 1;
		public static final int TYPE_ALARM = 2;
	}

	public final class Packet {
		/**
		 * Casting 255 to byte gives -1. A received byte 0xFF therefore equals this flag when
		 * compared as a byte, but the int 255 does not equal it, because the flag widens to -1.
		 */
		public static final byte HEAD_FLAG = (byte) 255;
		public static final byte HEAD_MIN_LENGTH = 11;
		public static final byte DATA_HEAD_MIN_LENGTH = 11;
	}

	public final class OAuth {
		public static final String REFRESH_TOKEN = "refresh_token";
		public static final String ACCESS_TOKEN = "access_token";
		public static final String EXPIRES_IN = "expires_in";
		public static final String EXPIRES_TIME = "expires_time";
	}

	/**
	 * Keys for values passed between components. Each key is a plain string, so different groups
	 * may reuse the same text, such as error and users in P2PKey.
	 */
	public final class ExtraKey {
		public static final String DATA = "data";
		public static final String TYPE = "type";
		public static final String REPEAT_LOGIN = "repeat_login";
		public static final String ID = "id";
		public static final String ERROR = "error";
		public static final String USER = "user";
		public static final String ROLE = "role";
		public static final String NAME = "name";
		public static final String PASSWORD = "password";
		public static final String REMOTE_ID = "remote_id";
		public static final String USERS = "users";
		public static final String DEVICE = "device";
		public static final String DEVICE_TYPE = "device_type";
		public static final String SERIAL = "serial";
		public static final String ACTIVITY_TYPE = "activity_type";
		public static final String START_TIME = "startTime";
		public static final String END_TIME = "endTime";
		
		
		
		public static final String RELATION_PHONE = "relation_number";
		public static final String USE_TYPE = "use_type";
		public static final String CALL_BY_PUSH="call_by_push";
	}

	public final class SharedPreferences {
		/**
		 * The same file name and login keys are repeated in SharedPreferencesKey, and both copies
		 * must stay equal to reach the same stored entries.
		 */
		public static final String SHAREDPREFERENCES_NAME = "DOOR-LOCK";
		public static final String LOGIN_USER_NAME = "login_user_name";
		public static final String LOGIN_USER_PWD = "login_user_password";
		/**
		 * CacheManager stores the user as JSON under this key, and UserInfo reads and writes the
		 * device list as a JSON array under DATA_DEVICES.
		 */
		public static final String USER_INFO = "user_info";
		public static final String DATA_DEVICES = "data_device";
		public static final String FIRST_CONFIG_SMART = "first_config_smart";
		public static final String FIRST_CONFIG_BLE = "first_config_bluetooth";
		public static final String REMOTE_SWITCH = "remote_switch";
		public static final String REMOTE_PASSWORD = "remote_password";
		public static final String MESSAGE_PROMPT_TONE = "MESSAGE_PROMPT_TONE";
		public static final String CALL_PROMPT_TOME = "call_prompt_tome";
		public static final String PUSH_TOKEN = "push_token";
	}

	public final class WifiConfigAction {
		public static final String SMART_CONFIG_BROADCAST_ERROR = "com.manya.smart.config.error";
		public static final String BROADCAST_SEND_USER_INFO = "com.manya.add.device.send.info";
		public static final String ADD_DEVICE_BIND = "com.manya.add.device.bind";
		public static final String ADD_DEVICE_SUCCESS = "com.manya.add.device.success";
	}

	public final class P2PKey {
		public static final String ERROR = "error";
		public static final String COMMAND = "command";
		public static final String USERS = "users";
		public static final String VERIFY_MODE = "combination_door_switch";

		public static final String TOKEN_INFRA_RED_SWITCH = "infrared_light_switch";

		public static final String TOKEN_OPEN_DOOR_CATCH = "open_door_catch";
		public static final String TOKEN_RELATION_NUMBER = "relation_number";
		public static final String TOKEN_INFRA_RED_DURATION = "infra_red_duration";

		public static final String TOKEN_INFRA_RED_CALLING = "infra_red_calling";
		public static final String TOKEN_INFRA_RED_CATCH = "infra_red_catch";
	}
}
