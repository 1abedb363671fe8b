// Stand-in for the smart lock itself (the door device with its camera) as a user of the
// in-process AnyChat cloud (com.bairuitech.anychat.AnyChatCloud). It logs in with its serial
// (property smartlock.lock.serial, default LK20160001, a lock the lock server stand-in knows),
// keeps its own state: its passwords and fingerprints (id, role, type, name, relation number,
// password), its security settings, its light, how often it opened; answers the P2P JSON commands
// of com.fenmeria.anychat.core.CommandSet that the app sends (replies carry command, task_id,
// error and what BeanFatory.getOpenWays/getOpenWay and the screens read), decrypts the passwords
// with the app's AES rule, rings the app (the 25856 / 25862 script, or a video call request with
// {"serial": ...}), takes the call into the room the cloud opens, hangs up (25860 after the
// script, else the video call's finish), follows a call transfer (0x6503) by ringing the user
// named, and ends a fingerprint enrolment when a finger is placed (push 0x5201).
package standin;

import com.bairuitech.anychat.AnyChatCloud;
import com.elrotix.smartlock.aes.AES;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorDevice implements AnyChatCloud.Peer {
	public static final String IDLE = "idle", RINGING = "ringing", TALKING = "talking";
	/** Entry types (OpenWay) and the lock's error codes (ErrorToasts). */
	public static final int FINGERPRINT = 2, PASSWORD = 4;
	public static final int ERR_DUPLICATE = 10004, ERR_NO_USER = 10005, ERR_FULL = 10006, ERR_UNKNOWN = 10007,
			ERR_DATA = 10010, ERR_NO_SUPPORT = 10019;
	static final int MAX_ENTRIES = 100;

	private final AnyChatCloud cloud = AnyChatCloud.get();
	private final String serial = System.getProperty("smartlock.lock.serial", "LK20160001");
	private int userId;
	private final List<JSONObject> entries = new ArrayList<>();
	private int nextId = 1, taskId = 1;
	private final Map<String, Integer> settings = new LinkedHashMap<>();
	private boolean light, refused, script;
	private int opens;
	private String state = IDLE;
	private int peer, room;
	/** The fingerprint being enrolled and who asked for it. */
	private JSONObject enrolling;
	private int enrollingFor;

	private DoorDevice() {
		settings.put("infra_red_calling", 1);
		settings.put("infra_red_catch", 0);
		settings.put("infra_red_duration", 10);
		settings.put("combination_door_switch", 0);
		settings.put("open_door_catch", 0);
	}

	/** Switches the lock on: it logs in to the cloud under its serial. */
	public static DoorDevice start() {
		DoorDevice d = new DoorDevice();
		d.userId = d.cloud.login(d, d.serial, 0);
		return d;
	}

	public void stop() {
		cloud.logout(userId);
	}

	public int userId() {
		return userId;
	}

	public String serial() {
		return serial;
	}

	/** Rings the app user with a video call request carrying {"serial": ...}. */
	public void call(int appUserId) {
		refused = script = false;
		try {
			if (cloud.videoCall(userId, 1, appUserId, 0, 0, 0, new JSONObject().put("serial", serial).toString()) == 0) {
				state = RINGING;
				peer = appUserId;
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Rings the app user with the script: 25856 with the serial, 25862 once the app takes it. */
	public void ring(int appUserId) {
		refused = false;
		script = true;
		try {
			if (send(appUserId, new JSONObject().put("command", 25856).put("serial", serial).put("task_id", taskId++)) == 0) {
				state = RINGING;
				peer = appUserId;
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Ends the call or the ringing from the lock's side: after the script it asks the app to close
	 * the video (25860; a call it talks in ends when the app finishes it), else it finishes the
	 * video call.
	 */
	public void hangUp() {
		if (script && peer != 0) {
			try {
				send(peer, new JSONObject().put("command", 25860).put("error", 0));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			if (state.equals(TALKING))
				return;
		} else if (peer != 0)
			cloud.videoCall(userId, 4, peer, 0, 0, 0, "");
		end();
	}

	private void end() {
		cloud.camera(userId, userId, false);
		cloud.speak(userId, userId, false);
		cloud.leaveRoom(userId);
		state = IDLE;
		peer = 0;
		room = 0;
	}

	/** A finger on the reader completes the enrolment the app asked for (push 0x5201). */
	public void placeFinger() {
		if (enrolling == null)
			return;
		try {
			JSONObject entry = enrolling.put("id", nextId++);
			entries.add(entry);
			send(enrollingFor, reply(0x5201, null, 0, entry));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		enrolling = null;
	}

	/** Stores an entry as if it had been set up at the lock's keypad. */
	public JSONObject add(int type, int role, String name, String relationNumber, String password) {
		try {
			JSONObject e = new JSONObject().put("id", nextId++).put("type", type).put("role", role).put("name", name)
					.put("relation_number", relationNumber).put("password", password);
			entries.add(e);
			return e;
		} catch (JSONException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** The stored entry of that name (id, type, role, name, relation_number, password), or null. */
	public JSONObject entry(String name) {
		for (JSONObject e : entries)
			if (name.equals(e.optString("name")))
				return e;
		return null;
	}

	public int count(int type) {
		int n = 0;
		for (JSONObject e : entries)
			if (e.optInt("type") == type)
				n++;
		return n;
	}

	public int setting(String key) {
		return settings.get(key);
	}

	/** The light switched at the lock itself. */
	public void setLight(boolean on) {
		light = on;
	}

	public boolean isLightOn() {
		return light;
	}

	public int openCount() {
		return opens;
	}

	public String state() {
		return state;
	}

	/** The user the lock rings or talks to, 0 if none. */
	public int peer() {
		return peer;
	}

	/** Whether the last ringing ended with a busy reply (100103). */
	public boolean wasRefused() {
		return refused;
	}

	public boolean hears(int appUserId) {
		return cloud.isHeard(appUserId, userId);
	}

	public boolean isVideoShownTo(int appUserId) {
		return cloud.isShown(userId, appUserId);
	}

	private int send(int to, JSONObject json) {
		return cloud.transBuffer(userId, to, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** An entry as the lock tells it: without its password. */
	private static JSONObject told(JSONObject entry) throws JSONException {
		JSONObject r = entry == null ? new JSONObject() : new JSONObject(entry.toString());
		r.remove("password");
		return r;
	}

	private static JSONObject reply(int command, JSONObject request, int error, JSONObject body) throws JSONException {
		JSONObject r = told(body).put("command", command).put("error", error);
		if (request != null && request.has("task_id"))
			r.put("task_id", request.get("task_id"));
		return r;
	}

	private JSONObject find(int id, int type) {
		for (JSONObject e : entries)
			if (e.optInt("id") == id && (type == 0 || e.optInt("type") == type))
				return e;
		return null;
	}

	@Override
	public void onTransBuffer(int from, byte[] buf) {
		try {
			JSONObject msg = new JSONObject(new String(buf, StandardCharsets.UTF_8));
			int cmd = msg.getInt("command");
			JSONObject body = new JSONObject();
			int err = 0;
			switch (cmd) {
			case 25856: // the app's answer to the ringing: 0 rings on its screen, 100103 busy
				if (script && state.equals(RINGING) && from == peer) {
					if (msg.optInt("error") == 0)
						send(from, new JSONObject().put("command", 25862).put("error", 0));
					else {
						refused = true;
						end();
					}
				}
				return;
			case 25857: // the user answered: the lock asks for the video call
				if (state.equals(RINGING) && from == peer)
					cloud.videoCall(userId, 1, from, 0, 0, 0, new JSONObject().put("serial", serial).toString());
				return;
			case 0x5001: // OPEN_DOOR
				opens++;
				break;
			case 0x500F: // INFRARED
				light = msg.getInt("infrared_light_switch") == 1;
				body.put("infrared_light_switch", light ? 1 : 0);
				break;
			case 0x5013: // GET_INFRARED
				body.put("infrared_light_switch", light ? 1 : 0);
				break;
			case 0x5002: { // GET_USERS: a page of one type
				int type = msg.getInt("type"), start = msg.getInt("start_index"), count = msg.getInt("count");
				JSONArray users = new JSONArray();
				int i = 0;
				for (JSONObject e : entries)
					if (e.optInt("type") == type && i++ >= start && users.length() < count)
						users.put(told(e));
				body.put("users", users);
				break;
			}
			case 0x5003: // ADD_NATIVE_FINGERPRINT: the enrolment starts, placeFinger ends it
				if (msg.getInt("type") != FINGERPRINT)
					err = ERR_NO_SUPPORT;
				else if (count(FINGERPRINT) >= MAX_ENTRIES)
					err = ERR_FULL;
				else {
					enrolling = new JSONObject().put("type", FINGERPRINT).put("role", msg.getInt("operation_type"))
							.put("name", msg.getString("name")).put("relation_number", msg.optString("relation_number"));
					enrollingFor = from;
				}
				break;
			case 0x5008: { // ADD_NATIVE_PASSWORD
				String password;
				try {
					password = new String(new AES().decrypt(msg.getString("password")), StandardCharsets.UTF_8);
				} catch (RuntimeException e) {
					password = null;
				}
				if (password == null || !password.matches("\\d{6,12}"))
					err = ERR_DATA;
				else if (hasPassword(password))
					err = ERR_DUPLICATE;
				else if (count(PASSWORD) >= MAX_ENTRIES)
					err = ERR_FULL;
				else
					body = add(PASSWORD, msg.getInt("operation_type"), msg.getString("name"),
							msg.optString("relation_number"), password);
				break;
			}
			case 0x500A: { // MODIFY_NATIVE_PASSWORD_INFO
				JSONObject e = find(msg.getInt("id"), msg.getInt("type"));
				if (e == null)
					err = ERR_NO_USER;
				else
					body = e.put("role", msg.getInt("operation_type")).put("name", msg.getString("name"))
							.put("relation_number", msg.optString("relation_number"));
				break;
			}
			case 0x5004: // DEL_USER
			case 0x500B: { // DELETE_NATIVE_PASSWORD
				JSONObject e = find(msg.getInt("id"), cmd == 0x500B ? PASSWORD : msg.getInt("type"));
				if (e == null)
					err = ERR_NO_USER;
				else {
					entries.remove(e);
					body.put("id", e.getInt("id"));
				}
				break;
			}
			case 0x500C: // GET_SECURITY_SETTING
				break;
			case 0x500D: // SET_SECURITY_SETTING and its kinds: the keys sent
				for (Iterator<String> it = msg.keys(); it.hasNext();) {
					String key = it.next();
					if (settings.containsKey(key) && !valid(key, msg.getInt(key)))
						err = ERR_DATA;
				}
				if (err == 0)
					for (String key : settings.keySet())
						if (msg.has(key))
							settings.put(key, msg.getInt(key));
				break;
			case 0x6503: { // CALL_DIVERT: the call goes to the user named
				int to = msg.getInt("id");
				if (!cloud.isOnline(to))
					err = ERR_NO_USER;
				else {
					send(from, reply(cmd, msg, 0, null));
					cloud.videoCall(userId, 4, from, 0, 0, 0, "");
					end();
					call(to);
					return;
				}
				break;
			}
			default:
				err = ERR_UNKNOWN;
			}
			if (cmd == 0x500C || cmd == 0x500D)
				for (Map.Entry<String, Integer> s : settings.entrySet())
					body.put(s.getKey(), s.getValue());
			send(from, reply(cmd, msg, err, err == 0 ? body : null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private boolean hasPassword(String password) {
		for (JSONObject e : entries)
			if (password.equals(e.optString("password")))
				return true;
		return false;
	}

	private static boolean valid(String key, int value) {
		if (key.equals("infra_red_duration"))
			return value == 5 || value == 10 || value == 15 || value == 20 || value == 30;
		return value == 0 || value == 1;
	}

	@Override
	public void onVideoCall(int type, int from, int errorCode, int flags, int param, String userStr) {
		switch (type) {
		case 1: // someone calls the lock: taken when free
			cloud.videoCall(userId, 2, from, state.equals(IDLE) ? 0 : 100103, 0, 0, "");
			break;
		case 2:
			if (!script && errorCode != 0 && from == peer) {
				refused = true;
				end();
			}
			break;
		case 3: // the call starts: into the room, camera and microphone on, the user's voice on
			peer = from;
			room = param;
			state = TALKING;
			cloud.enterRoom(userId, room);
			cloud.camera(userId, userId, true);
			cloud.speak(userId, userId, true);
			break;
		case 4:
			if (from == peer)
				end();
			break;
		}
	}

	@Override
	public void onUserAtRoom(int user, boolean enter) {
		if (user == peer && state.equals(TALKING)) {
			if (enter)
				cloud.speak(userId, user, true);
			else
				end();
		}
	}

	@Override
	public void onOnlineUsers(int count, int roomId) {
		if (peer != 0 && count > 1)
			cloud.speak(userId, peer, true);
	}
}
