/*
 * Shows an incoming door-lock call screen that rings, wakes and unlocks the phone, and lets the
 * user answer, refuse or control the device during a video call. onCreate reads the device serial
 * from a push payload or a plain extra, builds the UI and ringtone, and binds AnyChatService. When
 * the binding arrives, the connection callback initialises the SDK, registers this activity for
 * call and base events, and installs a command listener. SDK events then drive the call: event 3
 * enters the room and starts a 100 ms poll that attaches the remote video surface, while event 4
 * or the peer leaving the room closes the screen.
 */
package com.elrotix.smartlock.activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.elrotix.smartlock.R;
import com.elrotix.smartlock.adapter.CallTransferAdapter;
import com.elrotix.smartlock.bean.BeanFatory;
import com.elrotix.smartlock.bean.CallTransferUser;
import com.elrotix.smartlock.bean.Device;
import com.elrotix.smartlock.bean.UserInfo;
import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.core.Constants;
import com.elrotix.smartlock.core.OpenWay;
import com.elrotix.smartlock.core.RemotePassword;
import com.elrotix.smartlock.core.UserRole;
import com.elrotix.smartlock.dialog.DialogUtils;
import com.elrotix.smartlock.dialog.IInputCallback;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;
import com.fenmeria.anychat.AnyChatService;
import com.fenmeria.anychat.core.CommandSet;
import com.fenmeria.anychat.core.P2PCmdFunction;
import com.fenmeria.anychat.iface.ICommandListener;
import com.fenmeria.anychat.task.P2PTask;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼叫页面
 * 
 */
@SuppressWarnings("deprecation")
public class RingCall extends BaseActivity implements AnyChatVideoCallEvent,
		AnyChatBaseEvent {

	/**
	 * True from onCreate until the end of onDestroy, so code holding only the class can tell
	 * whether a call screen is open.
	 */
	public static boolean isExsit = false;
	private static final String TAG = "ANYCHAT";
	private AnyChatService anyChatService;
	private AnyChatCoreSDK anychat;
	private String serial;
	private boolean isVideo = false;
	private MediaPlayer mMediaPlayer;
	private AudioManager audioManager = null;
	/**
	 * Set from the "call_by_push" extra. When true, the connection callback sends command 25856
	 * with error 0, and answering sends 25857 instead of calling replayVideo.
	 */
	private boolean isPush = false;// 是否推送
	private int remoteId = 0;
	private boolean isAnswer = false;// 是否点击接通
	/**
	 * Any message closes the screen. initView posts what=1 with a 60 s delay, and answering
	 * removes what=1 so an answered call is not cut off.
	 */
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			finish();
		}

	};

	/**
	 * Becomes true once the remote surface is attached, after which each poll tick in
	 * CheckVideoStatus does nothing.
	 */
	private boolean bOtherVideoOpened = false;
	private Timer mTimerCheckAv;
	/**
	 * The Timer runs its task on a background thread, so each tick is posted here to run
	 * CheckVideoStatus on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CheckVideoStatus();
		}
	};

	/**
	 * anyChatService, p2PCmdFunction and cmdListener stay null until onServiceConnected runs, so
	 * every click or SDK path using them assumes the binding has completed.
	 */
	ServiceConnection connect = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			anyChatService = ((AnyChatService.AnyChatBinder) service).getService();
			Log.d(TAG,
					(anyChatService == null ? "anycharService is null"
							: anyChatService.toString()));
			p2PCmdFunction = new P2PCmdFunction(RingCall.this, anyChatService);
			// Must follow the assignment above, because initSdk reads anyChatService.
			initSdk();
			anyChatService.setBaseEvent(RingCall.this);
			// The listener is also kept in cmdListener so onRestart and the call-start event can
			// register it again.
			anyChatService.setListener(cmdListener = new ICommandListener() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						switch (json.getInt("command")) {
						// This reply carries infrared_light_switch; a value of 1 selects the
						// button, and any other value deselects it.
						case 20499:
							infraredBtn
									.setSelected(json
											.getInt("infrared_light_switch") == 1);
							break;
						// 告警消除 关闭视频
						case 25858:
						case 25860:
							RingCall.this.finish();
							stopRingTone();
							break;
						// 其他共享者拒绝接听
						case 25862:
							// Only error 440 closes the screen; any other error on this command is
							// ignored.
							if (json.getInt("error") == 440) {
								RingCall.this.finish();
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(int code, JSONObject jsonObject) {

				}
			});
			// On the push path the service is given the target user and serial before the reply
			// goes out, so later commands such as openDoor reach that user.
			if (isPush) {
				anyChatService.setCallTargetUserId(remoteId);
				anyChatService.setSerial(serial);
				JSONObject object = new JSONObject();
				try {
					object.put("command", 25856);
					object.put("error", 0);
					anyChatService.sendTransData(object);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	};

	private P2PCmdFunction p2PCmdFunction;
	private ICommandListener cmdListener;
	private SurfaceView mSurfaceRemote;
	// 是否开启通话
	private boolean hasAudio;
	private View infraredBtn;
	private View audioBtn;
	private View acceptLayout;
	private View videoLayout;
	private UserInfo user;
	private PopupWindow managerView;
	private PopupWindow callTransferView;
	private RemotePassword remotePassword;
	private KeyguardManager.KeyguardLock keyguardLock;

	/**
	 * Nulls the player after releasing it, so the several callers (answer, deny, end event,
	 * onDestroy) can each call it without error.
	 */
	private void stopRingTone() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Sends the open-door command to whichever user the service currently holds as call target, so
	 * it requires the binding to be complete.
	 */
	public void openDoorByRemote() {
		p2PCmdFunction.openDoor(anyChatService.getCallTargetUserId());
	}

	/**
	 * Reuses the SDK instance held by the service. Only when the service has none and a cached
	 * user exists does it initialise, connect and log in. The login id is the sig id unless that
	 * is 0: sigId 0 with userId 57 logs in as 57.
	 */
	private void initSdk() {
		if (anychat == null) {
			anychat = anyChatService.getAnychat();
			if (anychat == null) {
				UserInfo user = CacheManager.getInstance().getUserInfo();
				if (user != null) {
					anyChatService.initSdk();
					anyChatService.connect(Constants.Net.ANYCHART_IP, Constants.Net.ANYCHART_PORT);
					anyChatService.loginEx(user.getMobile(), user.getSigId() == 0 ? user.getUserId() : user.getSigId(),
							user.getSig(), user.getSigTiime());
					anyChatService.setVideoActivityClass(RingCall.class);
					anychat = anyChatService.getAnychat();
				}
			}
		}

		Log.d(TAG, anychat == null ? "anychat is null" : anychat.toString());
		// From here SDK call events reach OnAnyChatVideoCallEvent.
		anychat.SetVideoCallEvent(this);
		anychat.mSensorHelper.InitSensor(getApplicationContext());
		AnyChatCoreSDK.mCameraHelper.SetContext(getApplicationContext());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_ring_call);
		// 获取序列号
		String jsonString = getIntent().getStringExtra(
				"cn.jpush.android.EXTRA");
		// A push payload takes priority, and its remoteSerial becomes the serial. If parsing
		// fails, serial stays null; without a payload, the "serial" extra is used.
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject object;
			try {
				object = new JSONObject(jsonString);
				serial = object.getString("remoteSerial");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else
			serial = getIntent().getStringExtra("serial");
		user = CacheManager.getInstance().getUserInfo();
		if (user == null) {
			finish();
		}
		isPush = getIntent()
				.getBooleanExtra("call_by_push", false);
		if (isPush) {
			remoteId = getIntent().getIntExtra("remote_id", 0);
		}
		remotePassword = new RemotePassword(this, serial);
		Intent intent = new Intent(this, AnyChatService.class);
		// Binding is asynchronous, so the service-dependent fields are filled in later by connect.
		bindService(intent, connect, Context.BIND_AUTO_CREATE);
		isExsit = true;
		isVideo = false;
		hasAudio = false;
		initView();
		// Assigns keyguardLock, which onDestroy re-enables.
		wakeUpAndUnlock();
	}

	/**
	 * 启动视频状态检测定时器
	 */
	private void initTimerCheckAv() {
		// Reuses an existing timer. A zero delay and a 100 ms period run the check about ten times
		// a second until onDestroy cancels the timer.
		if (mTimerCheckAv == null) {
			mTimerCheckAv = new Timer();
		}
		mTimerCheckAv.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 0, 100);

	}

	/**
	 * 检测视频播放
	 */
	private void CheckVideoStatus() {
		int nWidth;
		// Attaches only after the camera state reads 2 and the video width is non-zero; until then
		// each tick retries.
		if (!bOtherVideoOpened) {
			int dwTargetUserId = anyChatService.callTargetUserId;
			if (anychat.GetCameraState(anyChatService.callTargetUserId) == 2) {
				nWidth = anychat.GetUserVideoWidth(dwTargetUserId);
				if (nWidth != 0) {

					// 获取画布
					SurfaceHolder holder = mSurfaceRemote.getHolder();

					// 非SDK绘制时，按视频大小设置绘图表面
					if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
						holder.setFormat(PixelFormat.RGB_565);
						holder.setFixedSize(anychat.GetUserVideoWidth(-1),
								anychat.GetUserVideoHeight(-1));
					}

					Surface s = holder.getSurface();
					int errorCode = anychat.SetVideoPos(dwTargetUserId, s, 0, 0,
							0, 0);// 填充满

					Log.d(TAG, "SetVideoPos : error code ：" + errorCode);
					// Set whatever errorCode is returned, so SetVideoPos runs at most once per
					// screen.
					bOtherVideoOpened = true;
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores this screen's command listener on the service, in case another listener was set
		// while the screen was stopped.
		if (anyChatService != null)
			anyChatService.setListener(cmdListener);
		// 重新绑定视频显示
		if (isVideo
				&& AnyChatCoreSDK
						.GetSDKOptionInt(83) == 5) {
			// The surface is rebound only during a call and only when option 83 is 5, the case
			// CheckVideoStatus leaves to the SDK's own drawing.
			int videoIndex = anychat.mVideoHelper.bindVideo(mSurfaceRemote
					.getHolder());
			anychat.mVideoHelper.SetVideoUser(videoIndex,
					anyChatService.getCallTargetUserId());
		}

	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		// 分享者的呼叫弹出
		setContentView(R.layout.activity_ring_call);
		findViewById(R.id.denyBtn).setOnClickListener(listener);
		findViewById(R.id.answerBtn).setOnClickListener(listener);
		TextView nameView = (TextView) findViewById(R.id.deviceName);
		nameView.setOnClickListener(listener);
		ImageView deviceView = (ImageView) findViewById(R.id.deviceImg);
		mSurfaceRemote = (SurfaceView) findViewById(R.id.remoteVideoView);
		audioBtn = findViewById(R.id.audioBtn);
		audioBtn.setOnClickListener(listener);
		audioBtn.setSelected(hasAudio);
		infraredBtn = findViewById(R.id.infraredBtn);
		infraredBtn.setOnClickListener(listener);
		findViewById(R.id.callClose).setOnClickListener(listener);
		View remoteOpenBtn = findViewById(R.id.remoteOpen);
		remoteOpenBtn.setOnClickListener(listener);
		findViewById(R.id.callTransfer).setOnClickListener(listener);
		findViewById(R.id.remoteManager).setOnClickListener(listener);
		// The ring layout starts visible and the video layout hidden; answering swaps them.
		acceptLayout = findViewById(R.id.ringCallLayout);
		acceptLayout.setVisibility(View.VISIBLE);
		acceptLayout.setOnClickListener(listener);
		videoLayout = findViewById(R.id.videoLayout);
		videoLayout.setVisibility(View.INVISIBLE);
		// 设置设备名称
		Device device = user.getDeviceBySerial(serial);
		// An unknown serial shows the undefined-device name and keeps the default image. A known
		// device sets the name, picture and remote-open button, and hides the manager button for
		// normal users.
		if (device != null) {
			// 设备角色
			if (device.getRole() == UserRole.NORMAL_USER)
				findViewById(R.id.remoteManager).setVisibility(View.GONE);
			// 设备名字
			nameView.setText(device.getName());
			remoteOpenBtn.setEnabled(device.isRemoteOpen());
			if (!device.isRemoteOpen()) {
			}
			// 设备图片
			switch (device.getType()) {
			// 三代锁
			case Constants.DEVICE_TYPE.V3:
				deviceView.setImageResource(R.mipmap.device_v3);
				break;
			// 六代锁
			case Constants.DEVICE_TYPE.V6:
				deviceView.setImageResource(R.mipmap.device_v6);
				break;
			}
		} else {
			nameView.setText(getString(R.string.undefine_device));
		}
		// 设置通话铃声
		Uri uri;
		// Uses the saved tone URI if one exists; otherwise it falls back to the system default
		// ringtone.
		String callTone = getSharedPreferences("DOOR-LOCK", MODE_PRIVATE)
				.getString("call_prompt_tome", null);
		if (callTone == null) {
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		} else {
			uri = Uri.parse(callTone);
		}
		// Loops until stopRingTone. A failure while loading is only printed, leaving the screen
		// working but silent.
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(this, uri);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// 60s后退出呼叫界面
		timeoutHandler.sendEmptyMessageDelayed(1, 60 * 1000);
	}

	@Override
	protected void onDestroy() {
		// A call still active at this point is hung up with control 4, so closing by any path ends
		// it for the peer.
		super.onDestroy();
		// 主动挂断
		if (isVideo) {
			anyChatService.videoCallControl(4, 0, 0, user.getUserId(), "");
		}
		stopRingTone();
		if (mTimerCheckAv != null) {
			mTimerCheckAv.cancel();
		}
		// cancelChat and removeEvent run only when the binding completed, because anyChatService
		// is null otherwise.
		if (anyChatService != null) {

			anyChatService.cancelChat();

			anyChatService.getAnychat().removeEvent(RingCall.class);
		}

		unbindService(connect);
		// Restores the lock screen that wakeUpAndUnlock disabled.
		keyguardLock.reenableKeyguard();

		isExsit = false;
	}

	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId,
			int dwErrorCode, int dwFlags, int dwParam, String userStr) {
		// Event meanings follow the case comments. A call request (1) is answered at once with
		// control 2 and error 0.
		switch (dwEventType) {
		// 呼叫请求
		case 1:
			anyChatService.videoCallControl(2, 0, 0, user.getUserId(), "");
			break;

		// 呼叫回复 因为是接受通话 所以这里不会接收到
		case 2:

			break;

		// 结束呼叫
		case 4:
			// Speakerphone goes off and the screen closes. isVideo is cleared after finish, which
			// still takes effect because onDestroy runs later, so no second hang-up is sent.
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			am.setSpeakerphoneOn(false);
			stopRingTone();
			finish();
			isVideo = false;
			break;

		// 开始通话
		case 3:
			// Sets playback volume to 100, starts the video poll, switches to speakerphone, and
			// enters room dwParam. It then asks for the infrared status, whose reply goes to
			// cmdListener.
			anychat.AudioSetVolume(1, 100);
			initTimerCheckAv();
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			audioManager.setSpeakerphoneOn(true);
			isVideo = true;
			anychat.EnterRoom(dwParam, "");
			p2PCmdFunction.getInfraredStatus().setListener(cmdListener);
			break;
		}
	}

	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {

	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {

	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {

	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		// More than one user in the room means the peer is present, so its video is bound to the
		// surface and its camera and audio are opened.
		if (dwUserNum > 1) {
			int index = anychat.mVideoHelper.bindVideo(mSurfaceRemote
					.getHolder());
			anychat.mVideoHelper.SetVideoUser(index,
					anyChatService.callTargetUserId);
			anychat.UserCameraControl(anyChatService.callTargetUserId, 1);
			anychat.UserSpeakControl(anyChatService.callTargetUserId, 1);
		}

		Log.d(TAG, "OnAnyChatOnlineUserMessage : " + dwUserNum);
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {

		// The peer leaving ends the call; a user entering has its video bound and its camera and
		// audio opened, keyed by that user id.
		if (!bEnter) {
			// 对方退房间 直接挂断
			anyChatService.cancelChat();
			finish();
		} else {
			// 绑定userId 显示视频

			int index = anychat.mVideoHelper.bindVideo(mSurfaceRemote
					.getHolder());
			anychat.mVideoHelper.SetVideoUser(index, dwUserId);
			anychat.UserCameraControl(dwUserId, 1);
			anychat.UserSpeakControl(dwUserId, 1);
		}
		Log.d(TAG, "OnAnyChatOnlineUserMessage : " + dwUserId + "  - bEnter:"
				+ bEnter);
	}

	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		// Cancels the chat but leaves the screen open; the end event or a user action closes it.
		anyChatService.cancelChat();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// 横屏
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation();
		}
		// 竖屏
		else {
			AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation();
		}
	}

	/**
	 * 打开管理弹窗
	 * 
	 * @param v
	 */
	private void createManagerPopWindow(View v) {
		// Inflated once and reused. The background drawable together with outside-touchable lets a
		// tap outside dismiss the popup.
		if (managerView == null) {
			View pv = LayoutInflater.from(this).inflate(
					R.layout.dialog_remote_manager, null);
			pv.findViewById(R.id.passwordManager).setOnClickListener(listener);
			pv.findViewById(R.id.fringerManager).setOnClickListener(listener);
			pv.findViewById(R.id.securityManger).setOnClickListener(listener);
			managerView = new PopupWindow(pv, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			managerView.setBackgroundDrawable(new ColorDrawable(Color.alpha(0)));
			managerView.setFocusable(true);
			managerView.setOutsideTouchable(true);
		}
		managerView.showAsDropDown(v);
	}

	/**
	 * One listener serves every button on the screen and in both popups, dispatching on view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {// 同意
			case R.id.answerBtn:
				acceptLayout.setVisibility(View.GONE);
				videoLayout.setVisibility(View.VISIBLE);
				stopRingTone();
				timeoutHandler.removeMessages(1);

				// A push call marks itself answered and sends command 25857; otherwise the
				// service's replayVideo accepts the call.
				if (isPush) {
					isAnswer = true;
					Toast.makeText(RingCall.this, "视频连接中...", Toast.LENGTH_SHORT)
							.show();
					JSONObject object = new JSONObject();
					try {
						object.put("command", 25857);
						object.put("error", 0);
						anyChatService.sendTransData(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else
					anyChatService.replayVideo();
				break;
			// 拒绝
			case R.id.denyBtn:
				// Refusal goes out twice: as command 25856 with error 100103 over trans data, and
				// as control 2 with the same error code.
				try {
					JSONObject obj = new JSONObject();
					obj.put("command", 25856);
					obj.put("error", 100103);
					anyChatService.sendTransData(obj);
					anyChatService.videoCallControl(2,
							100103, 0, user.getUserId(), "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				stopRingTone();
				finish();
				break;
			// 红外
			case R.id.infraredBtn:
				// Sends the opposite of the current selection (selected sends 0, otherwise 1) and
				// flips the button at once; a later 20499 reply sets it to the device's actual
				// state.
				p2PCmdFunction
						.infraredSwitch(v.isSelected() ? 0 : 1);
				v.setSelected(v.isSelected() ? false : true);
				break;
			// 关闭
			case R.id.callClose:
				// isVideo is cleared before finish so onDestroy does not send control 4 a second
				// time.
				if (isVideo) {
					// 关闭视频时发送关闭命令
					isVideo = false;
					anyChatService.videoCallControl(4,
							0, 0, user.getUserId(), "");
				}
				finish();
				break;
			// 远程开门
			case R.id.remoteOpen:
				// When a remote password is required, the door opens only if checkPassword accepts
				// the typed text; a wrong entry shows a toast and sends nothing.
				if (isNeedOpenPassword()) {
					DialogUtils.showInput(RingCall.this, "",
							getString(R.string.remote_open_password_hint),
							new IInputCallback() {
								@Override
								public void onInputString(String text) {
									if (remotePassword.checkPassword(text)) {
										openDoorByRemote();
									} else
										Toast.makeText(
												RingCall.this,
												R.string.error_check_remote_open_password,
												Toast.LENGTH_SHORT).show();
								}
							}, true);
				} else
					openDoorByRemote();
				break;
			// 设备管理
			case R.id.remoteManager:
				createManagerPopWindow(v);
				break;
			// 音量
			case R.id.audioBtn:
				// Flips the speak state, passes it to the service, and mirrors it on the button.
				hasAudio = hasAudio ? false : true;
				anyChatService.setSpeakEnable(hasAudio);
				audioBtn.setSelected(hasAudio);
				break;
			// 密码管理
			case R.id.passwordManager:
				startActivityByAnim(new Intent(RingCall.this,
						OpenManager.class).putExtra("type",
						OpenWay.PASSWORD.typeValue()));
				if (managerView != null)
					managerView.dismiss();
				break;
			// 指纹管理
			case R.id.fringerManager:
				startActivityByAnim(new Intent(RingCall.this,
						OpenManager.class).putExtra("type",
						OpenWay.FINGERPRINT.typeValue()));
				if (managerView != null)
					managerView.dismiss();
				break;

			// 安全设置
			case R.id.securityManger:
				startActivityByAnim(SecuritySetting.class);
				if (managerView != null)
					managerView.dismiss();
				break;
			case R.id.callTransfer:
				// Fetches the transfer candidates for this serial. The callback moves to the UI
				// thread before parsing the response and building the popup. A null serial shows a
				// toast instead.
				if (serial != null)
					executorTask(OperationSet.Device.getCallTransferUsers(serial,
							new ResponseTask.ResponseCallbackIml() {
								@Override
								public boolean onSuccessed(final String response) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											List<CallTransferUser> users = BeanFatory
													.getCallTransferUsers(response);
											createCallTransferPopWindow(v,
													users);
										}
									});
									return true;
								}
							}));
				else
					Toast.makeText(RingCall.this, "序列号能为空",
							Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * 是否需要验证密码
	 * 
	 * @return
	 */
	private boolean isNeedOpenPassword() {

		// True means the remote-open password must be entered before the door command is sent.
		return remotePassword.isRemoteOpen();
	}

	/**
	 * 呼叫转移
	 * 
	 * @param v
	 * @param users
	 */
	private void createCallTransferPopWindow(View v, List<CallTransferUser> users) {
		// Drops the current user's own entry, matched by sig id against item id. The break stops
		// after the first removal, so the loop never advances over the changed list.
		UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		for (CallTransferUser user : users) {
			if (userInfo.getSigId() == user.getId()) {
				users.remove(user);
				break;
			}
		}
		// The popup, list and adapter are built on the first call only; later calls show the same
		// popup.
		if (callTransferView == null) {
			View pv = LayoutInflater.from(this).inflate(
					R.layout.dialog_call_transfer, null);
			ListView listView = (ListView) pv
					.findViewById(R.id.userList);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CallTransferAdapter adapter = (CallTransferAdapter) parent
							.getAdapter();
					// Tapping a user sends the CALL_DIVERT command with that user's id, then
					// closes this screen.
					P2PTask task = CommandSet.CALL_DIVERT.getTask(adapter
							.getItem(position).getId());
					anyChatService.sendTransData(task.getRequest());
					finish();
				}
			});
			// Hidden at first, then handed to the ListView, which shows it whenever the adapter
			// has no items.
			View emptyView = pv.findViewById(R.id.emptyView);
			emptyView.setVisibility(View.GONE);
			listView.setEmptyView(emptyView);
			CallTransferAdapter adapter = new CallTransferAdapter(this, users);
			listView.setAdapter(adapter);
			callTransferView = new PopupWindow(pv, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			callTransferView.setBackgroundDrawable(new ColorDrawable(Color
					.alpha(0)));
			callTransferView.setFocusable(true);
			callTransferView.setOutsideTouchable(true);
		}

		callTransferView.showAsDropDown(v);
	}

	/**
	 * If the screen is off, a wake lock with ACQUIRE_CAUSES_WAKEUP turns it on; it is acquired
	 * with a 10 s timeout and released straight away. The keyguard is then re-enabled and
	 * disabled, and the lock is kept in keyguardLock so onDestroy can restore it.
	 */
	public void wakeUpAndUnlock() {
		// 获取电源管理器对象
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		boolean screenOn = pm.isScreenOn();
		if (!screenOn) {
			// 获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是调试用的Tag
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
			wl.acquire(10000); // 点亮屏幕
			wl.release(); // 释放
		}
		// 屏幕解锁
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("unLock");
		// 屏幕锁定
		keyguardLock.reenableKeyguard();
		keyguardLock.disableKeyguard(); // 解锁
	}

}
