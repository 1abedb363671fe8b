/*
 * Wraps the AnyChat SDK in an Android service that clients bind to through AnyChatBinder. The
 * service forwards connection, login and room events to an optional delegate, and runs a JSON
 * request/reply protocol over transparent buffers. execCommand registers a P2PTask under its
 * command number and sends the request. OnAnyChatTransBuffer completes the matching task;
 * otherwise it handles incoming call requests, or passes the message on to the listener.
 * callTargetUserId, cSerial and pendingAnswer hold the current call and are reset by cancelChat.
 * initSdk must run before connect, and connect before login.
 */
package com.fenmeria.anychat;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.fenmeria.anychat.iface.ICommandListener;
import com.fenmeria.anychat.task.P2PTask;
import com.fenmeria.anychat.task.TaskState;
import com.fenmeria.anychat.util.ConfigEntity;
import com.fenmeria.anychat.util.ConfigService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnyChatService extends Service implements AnyChatBaseEvent,AnyChatTransDataEvent,AnyChatVideoCallEvent{
	
	/**
	 * Receives onSuccess or onFailed for messages that come from callTargetUserId and do not
	 * complete a pending task.
	 */
	private ICommandListener listener;
	
	/**
	 * Created on the thread that creates the service, so the timeout runnables from execCommand
	 * run on that thread.
	 */
	private Handler mHandler = new Handler();
	
	private static final String TAG = "ANYCHAT";
	
	/**
	 * Serial of the current call, taken from an accepted request and passed as the "serial" extra
	 * to the video activity.
	 */
	private String cSerial;
	/**
	 * Zero means no current call; an incoming request is accepted only while it is zero, and it is
	 * the default recipient for sendTransData and videoCallControl.
	 */
	public int callTargetUserId;
	
	private  AnyChatCoreSDK anychat;
	/**
	 * Set by initSdk; onDestroy tears the SDK down only when this is true.
	 */
	private boolean bNeedRelease = false;
	
	private int userId;
	private String ip;
	private int port;
	private String account;
	private String password;
	private boolean isLogin;
	
	private Class<?> videoActivityClass;
	/**
	 * Delegate for the base SDK events; cancelChat clears it.
	 */
	private AnyChatBaseEvent baseEvent;
	
	//等待回复的任务,以命令号为键
	private Map<Integer, P2PTask> tasks = new HashMap<Integer, P2PTask>();
	
	public AnyChatBaseEvent getBaseEvent() {
		return baseEvent;
	}

	public void setBaseEvent(AnyChatBaseEvent baseEvent) {
		this.baseEvent = baseEvent;
	}

	public void setVideoActivityClass(Class<?> cls) {
		videoActivityClass = cls;
	}
	
	public void setListener(ICommandListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Uses a 60-second timeout that marks the task TIME_OUT only if it is still WAITING, so an
	 * answered task is left alone. A later task with the same command number replaces this one in
	 * the map. The request goes to callTargetUserId.
	 */
	public P2PTask execCommand(final P2PTask task){
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (task.getState() == TaskState.WAITING) {
					task.setState(TaskState.TIME_OUT);
					task.notifyUI();
				}
			}
		}, 60000);
		// Registered before the send so that a reply can be matched by command number in
		// OnAnyChatTransBuffer.
		tasks.put(task.getTashCommand(), task);
		sendTransData(task.getRequest());
		task.showDialog();
		return task;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//应用配置
		ApplyVideoConfig();
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * 连接服务器
	 * @param ip 服务器IP地址
	 * @param port 服务器端口
	 */
	public void connect(String ip, int port){
		// Needs initSdk first, since anychat is null until then.
		AnyChatCoreSDK.SetSDKOptionString(300, "YOUR_ANYCHAT_APP_GUID");
		this.ip = ip;
		this.port = port;
		anychat.Connect(ip, port);
	}
	/**
	 * 登录AnyChat服务器,需要先和服务器建立连接
	 * @param account 用户名
	 * @param password 密码
	 */
	public void login(String account, String password) {
		this.account = account;
		this.password = password;
		anychat.Login(account, password);
	}
	
	/**
	 * Stores only the account; the password field keeps its old value.
	 */
	public void loginEx(String account, int userId, String sigStr, int time) {
		this.account = account;
		anychat.LoginEx(account, userId, "", "YOUR_ANYCHAT_APP_GUID", time, sigStr, "");
	}
	
	/**
	 * 注销登录
	 */
	public void logout() {
		// The null check makes logout a no-op after release.
		if(anychat != null){
			anychat.Logout();
		}
	}
	/**
	 * 释放资源
	 */
	public void release(){
		if(anychat != null){
			anychat.Release();
			// Clearing the field lets a later initSdk create a fresh instance.
			anychat = null;
		}
	}
	
	public class AnyChatBinder extends Binder{
		public AnyChatService getService(){
			return AnyChatService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Started as well as bound, so that onStartCommand applies the video settings.
		startService(new Intent(this, AnyChatService.class));
		return new AnyChatBinder();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if(bNeedRelease)
		{
			if(anychat != null){
				anychat.Logout();
				anychat.removeEvent(this);
				anychat.Release();
			}
			// After teardown the whole process is killed, not just the service.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId,
			int dwErrorCode, int dwFlags, int dwParam, String userStr) {
		switch(dwEventType){
		// Only event type 1 is handled; every other type is ignored.
		case 1:
			Intent intent = new Intent(this, videoActivityClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Falls back to the raw user string when it is not JSON or has no serial key; for
			// example, {"serial":"A1"} yields "A1".
			String serial = userStr;
			try {
				JSONObject json = new JSONObject(userStr);
				serial = json.getString(JsonToken.SERIAL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// When do-not-disturb is on, NoDisturbing has already rejected the call, so no
			// activity is opened and the caller is not recorded.
			if(!NoDisturbing(serial, dwUserId)){
				intent.putExtra("serial", serial);
				startActivity(intent);
				callTargetUserId = dwUserId;
			}
			break;
		}
	}
	
	/**
	 * The reply prepared for an accepted incoming request; replayVideo sends it once, and
	 * cancelChat discards it.
	 */
	private JSONObject pendingAnswer = null;
	
	
	/**
	 * Without a prepared reply it answers through the SDK video-call control (event 2) to the
	 * current target. Otherwise it sends the prepared JSON and clears it, so the reply goes out
	 * only once.
	 */
	public void replayVideo(){
		if (pendingAnswer == null) {
			int result = videoCallControl(2, 0, 0, 0, "");
			Log.d("ANYCHAT", "call control : " + result);
		} else {
			sendTransData(pendingAnswer);
			pendingAnswer = null;
		}
	}
	
	public void initSdk(){
		// Idempotent: this service is registered for all three event kinds before InitSDK, and
		// only on the first call.
		if (anychat == null) {
			anychat = AnyChatCoreSDK.getInstance(this);
			anychat.SetBaseEvent(this);
			anychat.SetTransDataEvent(this);
			anychat.SetVideoCallEvent(this);
			anychat.InitSDK(Build.VERSION.SDK_INT, 0);
			bNeedRelease = true;
		}
	}
	
	public AnyChatCoreSDK getAnychat() {
		return anychat;
	}

	/**
	 * Resetting callTargetUserId to 0 is what lets the next incoming request be accepted. Nothing
	 * is reset while anychat is null.
	 */
	public void cancelChat(){
		if (anychat != null) {
			pendingAnswer = null;
			anychat.UserCameraControl(-1, 0);
			anychat.UserSpeakControl(-1, 0);
			anychat.LeaveRoom(-1);
			anychat.SetTransDataEvent(this);
			anychat.SetVideoCallEvent(this);
			anychat.mSensorHelper.DestroySensor();
			baseEvent = null;
			callTargetUserId = 0;
			cSerial = null;
		}
	}
	
	public int getCallTargetUserId() {
		return callTargetUserId;
	}
	
	public int videoCallControl(int dwEventType, int dwErrorCode, int dwFlags, int dwParam, String szUserStr){
		return anychat.VideoCallControl(dwEventType, callTargetUserId, dwErrorCode, dwFlags, dwParam, szUserStr);
	}
	
	public void setSpeakEnable(boolean enable){
		anychat.UserSpeakControl(-1, enable ? 1 : 0);
	}
	
	
	/**
	 * Goes to callTargetUserId, which is 0 when no call is current.
	 */
	public void sendTransData(JSONObject json) {
		sendTransData(json.toString(), callTargetUserId);
	}
	
	public void sendTransData(JSONObject json, int userid) {
		sendTransData(json.toString(), userid);
	}
	
	public void sendTransData(String jsonStr, int userId) {
		// Encoded with the platform default charset, the same charset OnAnyChatTransBuffer uses to
		// decode.
		byte[] b = jsonStr.getBytes();
		// The SDK result code is only logged; callers cannot see failures.
		int result = anychat.TransBuffer(userId, b, b.length);
		Log.d("ANYCHAT", "send : " + jsonStr);
		Log.d("ANYCHAT", "result Code : " + result);
	}
	
	public void OnAnyChatConnectMessage(boolean bSuccess) {
		if(baseEvent != null){
			baseEvent.OnAnyChatConnectMessage(bSuccess);
		}
	}
	
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		// The user id and login flag are recorded only on error code 0, but the delegate is told
		// either way.
		if(dwErrorCode == 0){
			userId = dwUserId;
			isLogin = true;
		}
		if(baseEvent != null){
			baseEvent.OnAnyChatLoginMessage(dwUserId, dwErrorCode);
		}
	}
	
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		if(baseEvent != null){
			baseEvent.OnAnyChatEnterRoomMessage(dwRoomId, dwErrorCode);
		}
	}
	
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		if(baseEvent != null){
			baseEvent.OnAnyChatOnlineUserMessage(dwUserNum, dwRoomId);
		}
	}
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnterRoom) {
		if(baseEvent != null){
			baseEvent.OnAnyChatUserAtRoomMessage(dwUserId, bEnterRoom);
		}
	}

	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		if(baseEvent != null){
			baseEvent.OnAnyChatLinkCloseMessage(dwErrorCode);
		}
	}

	@Override
	public void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen) {
		
	}

	@Override
	public void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen) {
		
		String json = new String(lpBuf);
		
		Log.i(TAG, "receive : " + json);
		
		//检查数据的有效性
		try {
			JSONObject msgJson = new JSONObject(json);
			
			// Messages without a command key are dropped.
			if (!msgJson.has(JsonToken.COMMAND)) {
				return;
			}
			
			// Removing the task means each one completes at most once. A matched reply skips the
			// special cases and the listener.
			P2PTask task = tasks.remove(msgJson.getInt(JsonToken.COMMAND));
			if (task != null) {
				task.setResponse(msgJson);
				task.notifyUI();
				return;
			}
			
			//特殊的指令判断
			switch(msgJson.getInt(JsonToken.COMMAND)) {
			// Accepted only when no call is current and the message has a serial. The prepared
			// 25857 reply copies the request's task_id, and an immediate 25856 acknowledgement
			// with error 0 goes to the sender.
			case 25856:
				//主动呼叫过来，判断主动,忙碌状态
				
				if(msgJson.has("serial") && callTargetUserId == 0)
				{
					
					//---------需要判断是否设备处于免打扰模式--------//
					
					if(NoDisturbing(msgJson.getString("serial"),dwUserid)){
						return;
					}
					
					callTargetUserId = dwUserid;
					cSerial = msgJson.getString("serial");
					pendingAnswer = new JSONObject();
					pendingAnswer.put(JsonToken.COMMAND, 25857);
					pendingAnswer.put(JsonToken.ERROR, 0);
					// If task_id is missing, get throws and the catch below drops the message
					// before any acknowledgement is sent.
					pendingAnswer.put(JsonToken.TASK_ID, msgJson.get(JsonToken.TASK_ID));
					JSONObject res = new JSONObject();
					res.put(JsonToken.COMMAND, 25856);
					res.put(JsonToken.ERROR, 0);
					sendTransData(res);
				}
				else if(msgJson.has("serial") && !msgJson.getString("serial").equals(cSerial)){
					JSONObject res = new JSONObject();
					res.put(JsonToken.COMMAND, 25856);
					res.put(JsonToken.ERROR, 100103);
					byte[] b = res.toString().getBytes();
					anychat.TransBuffer(dwUserid, b, b.length);
				}
				break;
			// With error 0 this opens the video activity using the serial stored when the request
			// was accepted.
			case 25862:
				if(msgJson.getInt(JsonToken.ERROR) == 0){
					Intent intent = new Intent(this, videoActivityClass);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("serial", cSerial);
					startActivity(intent);
				}
				break;
			}
			//消息的分发,不能错乱
			if(listener != null && callTargetUserId == dwUserid)
			{
				if(msgJson.getInt(JsonToken.ERROR) == 0)
				{
					listener.onSuccess(msgJson);
				}
				else 
				{
					listener.onFailed(msgJson.getInt(JsonToken.ERROR), msgJson);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the flag "<serial>_dnd" from the "DOOR-LOCK" preferences (serial "A1" gives "A1_dnd").
	 * When it is set, it sends a 100103 rejection both as JSON and through VideoCallControl, then
	 * returns true. It returns false if the flag is off or building the JSON fails.
	 */
	private boolean NoDisturbing(String serial,int userID){
		SharedPreferences sp = getSharedPreferences("DOOR-LOCK",MODE_PRIVATE);
		boolean dnd = sp.getBoolean(serial+"_dnd", false);
		if(dnd == true){
			try {
				JSONObject res = new JSONObject();
				res.put(JsonToken.COMMAND, 25856);
				res.put(JsonToken.ERROR, 100103);
				sendTransData(res,userID);
				anychat.VideoCallControl(2, userID, 100103, 0, 0, "");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen,
			int wparam, int lparam, int taskid) {
		
	}

	@Override
	public void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath, int dwFileLength,
			int wParam, int lParam, int dwTaskId) {
		
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public String getSerial() {
		return cSerial;
	}

	public void setSerial(String cSerial) {
		this.cSerial = cSerial;
	}
	
	public void setCallTargetUserId(int callTargetUserId) {
		this.callTargetUserId = callTargetUserId;
	}
	
	/**
	 * 按本地配置设置SDK的视频参数
	 */
	private void ApplyVideoConfig(){
		// Custom video options apply only in mode 1, and quality is set only when bitrate is 0.
		// Option 32 gets four times the frame rate, so 15 fps gives 60. The remaining options are
		// set in every mode.
		ConfigEntity configEntity = ConfigService.LoadConfig(this);
		if(configEntity.configMode == 1)// 自定义视频参数
		{
			AnyChatCoreSDK.SetSDKOptionInt(30, configEntity.videoBitrate);
			if(configEntity.videoBitrate == 0)
			{
				AnyChatCoreSDK.SetSDKOptionInt(31, configEntity.videoQuality);
			}
			AnyChatCoreSDK.SetSDKOptionInt(33, configEntity.videoFps);
			AnyChatCoreSDK.SetSDKOptionInt(32, configEntity.videoFps*4);
			AnyChatCoreSDK.SetSDKOptionInt(38, configEntity.resolution_width);
			AnyChatCoreSDK.SetSDKOptionInt(39, configEntity.resolution_height);
			AnyChatCoreSDK.SetSDKOptionInt(34, configEntity.videoPreset);
		}
		AnyChatCoreSDK.SetSDKOptionInt(35, configEntity.configMode);
		AnyChatCoreSDK.SetSDKOptionInt(40, configEntity.enableP2P);
		AnyChatCoreSDK.SetSDKOptionInt(92, configEntity.videoOverlay);
		AnyChatCoreSDK.SetSDKOptionInt(3, configEntity.enableAEC);
		AnyChatCoreSDK.SetSDKOptionInt(18, configEntity.useHWCodec);
		AnyChatCoreSDK.SetSDKOptionInt(94, configEntity.videorotatemode);
		AnyChatCoreSDK.SetSDKOptionInt(96, configEntity.fixcolordeviation);
		AnyChatCoreSDK.SetSDKOptionInt(84, configEntity.videoShowGPURender);
		AnyChatCoreSDK.SetSDKOptionInt(98, configEntity.videoAutoRotation);
		AnyChatCoreSDK.SetSDKOptionString(300, "YOUR_ANYCHAT_APP_GUID");
	}
	
}
