// Stand-in for the core class of the (unserved) AnyChat SDK, written from its callers
// AnyChatService, RingCall and RingCall1: one instance per process; Connect and Login/LoginEx go to
// the in-process AnyChatCloud (no host is reached), TransBuffer, VideoCallControl, rooms, cameras
// and microphones too; the cloud's events reach the handlers set here later on the main looper.
// SDK options are kept; the helpers bind remote video to surfaces, and turn the local picture
// with the phone's orientation sensor and the display rotation.
package com.bairuitech.anychat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnyChatCoreSDK {
	private static AnyChatCoreSDK instance;
	private static final Map<Integer, Integer> intOptions = new HashMap<>();
	private static final Map<Integer, String> stringOptions = new HashMap<>();

	public static final CameraHelper mCameraHelper = new CameraHelper();
	public final SensorHelper mSensorHelper = new SensorHelper();
	public final VideoHelper mVideoHelper = new VideoHelper();

	private final AnyChatCloud cloud = AnyChatCloud.get();
	private AnyChatBaseEvent baseEvent;
	private AnyChatTransDataEvent transDataEvent;
	private AnyChatVideoCallEvent videoCallEvent;
	private boolean connected;
	private int userId;
	private final Map<Integer, Integer> volumes = new HashMap<>();

	/** This client as the cloud sees it: hands the cloud's events to the handlers set now. */
	private final AnyChatCloud.Peer peer = new AnyChatCloud.Peer() {
		public void onLogin(int id, int errorCode) {
			if (baseEvent != null)
				baseEvent.OnAnyChatLoginMessage(id, errorCode);
		}

		public void onTransBuffer(int from, byte[] buf) {
			if (transDataEvent != null)
				transDataEvent.OnAnyChatTransBuffer(from, buf, buf.length);
		}

		public void onVideoCall(int type, int id, int errorCode, int flags, int param, String str) {
			if (videoCallEvent != null)
				videoCallEvent.OnAnyChatVideoCallEvent(type, id, errorCode, flags, param, str);
		}

		public void onEnterRoom(int roomId, int errorCode) {
			if (baseEvent != null)
				baseEvent.OnAnyChatEnterRoomMessage(roomId, errorCode);
		}

		public void onOnlineUsers(int count, int roomId) {
			if (baseEvent != null)
				baseEvent.OnAnyChatOnlineUserMessage(count, roomId);
		}

		public void onUserAtRoom(int id, boolean enter) {
			if (baseEvent != null)
				baseEvent.OnAnyChatUserAtRoomMessage(id, enter);
		}

		public void onLinkClose(int errorCode) {
			connected = false;
			userId = 0;
			if (baseEvent != null)
				baseEvent.OnAnyChatLinkCloseMessage(errorCode);
		}

		/** The configured picture, turned with the phone and the display. */
		public int[] videoSize() {
			int w = option(38, 320), h = option(39, 240);
			boolean turned = (mSensorHelper.orientation + mCameraHelper.displayOrientation) % 180 == 90;
			return turned ? new int[] { h, w } : new int[] { w, h };
		}
	};

	private AnyChatCoreSDK() {
	}

	public static synchronized AnyChatCoreSDK getInstance(Context context) {
		if (instance == null)
			instance = new AnyChatCoreSDK();
		return instance;
	}

	public void SetBaseEvent(AnyChatBaseEvent e) {
		baseEvent = e;
	}

	public void SetTransDataEvent(AnyChatTransDataEvent e) {
		transDataEvent = e;
	}

	public void SetVideoCallEvent(AnyChatVideoCallEvent e) {
		videoCallEvent = e;
	}

	/** Drops every handler that is o, or an instance of o when o is a class. */
	public void removeEvent(Object o) {
		if (is(baseEvent, o))
			baseEvent = null;
		if (is(transDataEvent, o))
			transDataEvent = null;
		if (is(videoCallEvent, o))
			videoCallEvent = null;
	}

	private static boolean is(Object handler, Object o) {
		return handler != null && (handler == o || (o instanceof Class && ((Class<?>) o).isInstance(handler)));
	}

	public void InitSDK(int osVersion, int flags) {
		Logout();
	}

	public static int SetSDKOptionInt(int option, int value) {
		intOptions.put(option, value);
		return 0;
	}

	public static int SetSDKOptionString(int option, String value) {
		stringOptions.put(option, value);
		return 0;
	}

	public static int GetSDKOptionInt(int option) {
		return option(option, 0);
	}

	private static int option(int option, int def) {
		Integer v = intOptions.get(option);
		return v == null ? def : v;
	}

	private void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public int Connect(String ip, int port) {
		connected = true;
		post(() -> {
			if (baseEvent != null)
				baseEvent.OnAnyChatConnectMessage(true);
		});
		return 0;
	}

	public int Login(String account, String password) {
		return login(account, 0);
	}

	public int LoginEx(String nickName, int id, String strUserId, String appGuid, int timeStamp, String sigStr,
			String strParam) {
		return login(nickName, id);
	}

	private int login(String account, int id) {
		if (!connected) {
			post(() -> {
				if (baseEvent != null)
					baseEvent.OnAnyChatLoginMessage(0, AnyChatCloud.ERR_NOT_LOGIN);
			});
			return AnyChatCloud.ERR_NOT_LOGIN;
		}
		userId = cloud.login(peer, account, id);
		return 0;
	}

	public int Logout() {
		if (userId != 0)
			cloud.logout(userId);
		userId = 0;
		connected = false;
		return 0;
	}

	public int Release() {
		Logout();
		baseEvent = null;
		transDataEvent = null;
		videoCallEvent = null;
		synchronized (AnyChatCoreSDK.class) {
			if (instance == this)
				instance = null;
		}
		return 0;
	}

	public int TransBuffer(int dwUserId, byte[] buf, int dwLen) {
		return cloud.transBuffer(userId, dwUserId, Arrays.copyOf(buf, dwLen));
	}

	public int VideoCallControl(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam,
			String szUserStr) {
		return cloud.videoCall(userId, dwEventType, dwUserId, dwErrorCode, dwFlags, dwParam, szUserStr);
	}

	public int EnterRoom(int dwRoomId, String roomPassword) {
		return cloud.enterRoom(userId, dwRoomId);
	}

	public int LeaveRoom(int dwRoomId) {
		return cloud.leaveRoom(userId);
	}

	private int self(int id) {
		return id == -1 ? userId : id;
	}

	public int UserCameraControl(int dwUserId, int bOpen) {
		return cloud.camera(userId, self(dwUserId), bOpen != 0);
	}

	public int UserSpeakControl(int dwUserId, int bOpen) {
		return cloud.speak(userId, self(dwUserId), bOpen != 0);
	}

	public int AudioSetVolume(int device, int volume) {
		volumes.put(device, volume);
		return 0;
	}

	public int GetCameraState(int dwUserId) {
		return cloud.cameraState(userId, self(dwUserId));
	}

	public int GetUserVideoWidth(int dwUserId) {
		return cloud.videoSize(userId, self(dwUserId))[0];
	}

	public int GetUserVideoHeight(int dwUserId) {
		return cloud.videoSize(userId, self(dwUserId))[1];
	}

	/** Draws the user's video on the surface; refused while it does not stream here. */
	public int SetVideoPos(int dwUserId, Surface surface, int left, int top, int right, int bottom) {
		if (surface == null || GetCameraState(dwUserId) != 2)
			return AnyChatCloud.ERR_NO_USER;
		return cloud.showVideo(userId, self(dwUserId));
	}

	/** Surfaces the SDK draws on itself (render mode 5), each showing one user's video. */
	public class VideoHelper {
		private final List<SurfaceHolder> holders = new ArrayList<>();

		public int bindVideo(SurfaceHolder holder) {
			int i = holders.indexOf(holder);
			if (i < 0) {
				holders.add(holder);
				i = holders.size() - 1;
			}
			return i;
		}

		public void SetVideoUser(int index, int dwUserId) {
			if (index >= 0 && index < holders.size())
				cloud.showVideo(userId, self(dwUserId));
		}
	}

	/** Follows the phone's accelerometer so that the local picture is sent upright. */
	public static class SensorHelper implements SensorEventListener {
		private SensorManager manager;
		private int orientation;

		public void InitSensor(Context context) {
			DestroySensor();
			manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null)
				manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}

		public void DestroySensor() {
			if (manager != null)
				manager.unregisterListener(this);
			manager = null;
		}

		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0], y = event.values[1];
			orientation = Math.abs(x) > Math.abs(y) ? (x > 0 ? 90 : 270) : (y > 0 ? 0 : 180);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	/** Turns the local camera picture with the display. */
	public static class CameraHelper {
		private Context context;
		private int displayOrientation;

		public void SetContext(Context context) {
			this.context = context;
		}

		public void setCameraDisplayOrientation() {
			if (context == null)
				return;
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			displayOrientation = wm.getDefaultDisplay().getRotation() * 90;
		}
	}
}
