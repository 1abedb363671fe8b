/*
 * Incoming-call screen for a lock device: it shows over the keyguard, wakes the display, loops a
 * ringtone and lets the user answer, deny, transfer the call or open the door remotely. onCreate
 * binds AnyChatService, and the connection callback registers this activity for the video-call and
 * base events. The one click listener then routes each button through that service and its
 * P2PCmdFunction. A message posted 60 s after setup closes the screen unless answering removes it.
 * A video-call event of type 3 enters the call's room and starts a 100 ms timer, which binds the
 * remote video to the SurfaceView once it has a size. onDestroy releases the ringtone, timer,
 * chat, binding and keyguard lock.
 */
package com.elrotix.smartlock.activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenmeria.anychat.task.P2PTask;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 来电呼叫界面
 */
public class RingCall1 extends BaseActivity implements AnyChatVideoCallEvent,
		AnyChatBaseEvent {
	private static final String TAG = "ANYCHAT";
	/**
	 * Static so other classes can read it without an instance; set to true in onCreate only after
	 * the logged-in-user check passes.
	 */
	public static boolean isExsit = false;
	private AnyChatCoreSDK anychat;
	/**
	 * Built from the device serial in onCreate; it decides whether remote opening needs a password
	 * and checks the typed one.
	 */
	private RemotePassword remotePassword;
	/**
	 * From the "serial" intent extra and may be null; the call-transfer button checks for that
	 * before querying users.
	 */
	private String serial;
	private UserInfo user;

	private AnyChatService anyChatService;

	private SurfaceView mSurfaceRemote;


	/**
	 * True after the video-call event of type 3; callClose sends its control call only in that
	 * state.
	 */
	private boolean isVideo = false;
	/**
	 * Speaker state, off at start, toggled by audioBtn and mirrored in that button's selected
	 * state.
	 */
	private boolean hasAudio;
	private View videoLayout;
	private View audioBtn;
	private View acceptLayout;
	/**
	 * Created for each type-3 call event and cancelled in onDestroy.
	 */
	private Timer mTimerCheckAv;
	private AudioManager audioManager = null;
	private MediaPlayer mMediaPlayer;
	/**
	 * From the call_by_push extra; when true, answering only records isAnswer instead of asking
	 * the service to reply.
	 */
	private boolean isPush = false;
	/**
	 * Read only for push calls, otherwise left at 0.
	 */
	private int remoteId = 0;
	private boolean isAnswer = false;
	/**
	 * Handles message 1, posted 60 s after initView; answering removes it, so only a call left
	 * ringing stops its tone and closes here.
	 */
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			stopRingTone();
			finish();
		};
	};
	/**
	 * Null until onServiceConnected runs, like anyChatService and anychat; the click handlers and
	 * AnyChat callbacks that use them rely on the connection having completed.
	 */
	private P2PCmdFunction p2PCmdFunction;
	/**
	 * Kept so onDestroy can re-enable the keyguard that wakeUpAndUnlock disabled.
	 */
	private KeyguardManager.KeyguardLock keyguardLock;

	ServiceConnection connect = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wires the bound service to this screen: P2P commands are sent through it, and both
			// AnyChat event interfaces point at this activity so call and room events arrive here.
			anyChatService = ((AnyChatService.AnyChatBinder) service).getService();
			p2PCmdFunction = new P2PCmdFunction(RingCall1.this, anyChatService);
			anychat = anyChatService.getAnychat();
			anychat.SetVideoCallEvent(RingCall1.this);
			anyChatService.setBaseEvent(RingCall1.this);
		}
	};

	private boolean isNeedOpenPassword() {
		// True means a password prompt is shown before the open command goes out.
		return remotePassword.isRemoteOpen();
	}

	public void openDoorByRemote() {
		// The open command goes to whichever user the service currently has as its call target.
		p2PCmdFunction.openDoor(anyChatService.getCallTargetUserId());
	}

	private void stopRingTone() {
		// The player is nulled after release, so the repeated calls from answer, deny, timeout and
		// onDestroy do nothing after the first.
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	private PopupWindow managerView;

	/**
	 * The popup is built once and reused; its three entries share the activity's click listener,
	 * which opens the chosen screen and dismisses the popup.
	 */
	private void createManagerPopWindow(View v) {
		if(managerView == null){
			View pv = LayoutInflater.from(this).inflate(R.layout.dialog_remote_manager, null);
			pv.findViewById(R.id.passwordManager).setOnClickListener(listener);
			pv.findViewById(R.id.fringerManager).setOnClickListener(listener);
			pv.findViewById(R.id.securityManger).setOnClickListener(listener);
			managerView = new PopupWindow(pv, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable together with focusable and outside-touchable lets a touch
			// outside the popup dismiss it.
			managerView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			managerView.setFocusable(true);
			managerView.setOutsideTouchable(true);
		}
		managerView.showAsDropDown(v);
	}
	
	private PopupWindow callTransferView;
	/**
	 * Shows a popup listing the users a call can go to; picking one sends a CALL_DIVERT task for
	 * that user's id through the service and closes the call screen.
	 */
	private void createCallTransferPopWindow(View view, List<CallTransferUser> users) {
		UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		// the current user is not offered as a transfer target
		for(CallTransferUser user : users){
			// Breaking right after remove ends the for-each before its iterator is used again, so
			// only the first matching id is removed.
			if(userInfo.getSigId() == user.getId()){
				users.remove(user);
				break;
			}
		}
		// The list, adapter and popup are created only on the first call; later calls show the
		// same popup again.
		if(callTransferView == null){
			View pv = LayoutInflater.from(this).inflate(R.layout.dialog_call_transfer, null);
			ListView listView = (ListView) pv.findViewById(R.id.userList);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CallTransferAdapter adapter = (CallTransferAdapter) parent.getAdapter();
					P2PTask task = CommandSet.CALL_DIVERT.getTask(adapter.getItem(position).getId());
					anyChatService.sendTransData(task.getRequest());
					finish();
				}
			});
			// The empty view starts hidden but is registered with the list, which shows it when
			// the adapter has no users.
			View emptyView = pv.findViewById(R.id.emptyView);
			emptyView.setVisibility(View.GONE);
			listView.setEmptyView(emptyView);
			CallTransferAdapter adapter = new CallTransferAdapter(this, users);
			listView.setAdapter(adapter);
			callTransferView = new PopupWindow(pv, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			callTransferView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			callTransferView.setFocusable(true);
			callTransferView.setOutsideTouchable(true);
		}
		callTransferView.showAsDropDown(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_call);
		// These flags let the call screen appear over the lock screen and turn the display on.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_ring_call);
		serial = getIntent().getStringExtra("serial");

		user = CacheManager.getInstance().getUserInfo();
		// Closing before bindService here is why onDestroy unbinds only when user is non-null.
		if (user == null) {
			finish();
			return;
		} 
		isPush = getIntent().getBooleanExtra("call_by_push", false);
		if (isPush) {
			remoteId = getIntent().getIntExtra("remote_id", 0);
		}
		remotePassword = new RemotePassword(this, serial);
		// BIND_AUTO_CREATE starts the service if needed; the service fields are filled in later by
		// the connection callback.
		bindService(new Intent(this, AnyChatService.class), connect, Context.BIND_AUTO_CREATE);
		isExsit = true;
		isVideo = false;
		hasAudio = false;
		initView();
		wakeUpAndUnlock();
	}

	/**
	 * Connects every button to the shared listener, shows the ringing layout with the video layout
	 * hidden, fills in the device details, starts the ringtone and arms the timeout.
	 */
	private void initView() {
		setContentView(R.layout.activity_ring_call);
		findViewById(R.id.denyBtn).setOnClickListener(listener);
		findViewById(R.id.answerBtn).setOnClickListener(listener);
		TextView nameView = (TextView) findViewById(R.id.deviceName);
		nameView.setOnClickListener(listener);
		ImageView deviceView = (ImageView)findViewById(R.id.deviceImg);
		mSurfaceRemote = (SurfaceView) findViewById(R.id.remoteVideoView);
		audioBtn = findViewById(R.id.audioBtn);
		audioBtn.setOnClickListener(listener);
		audioBtn.setSelected(hasAudio);

		findViewById(R.id.callClose).setOnClickListener(listener);
		View remoteOpenBtn = findViewById(R.id.remoteOpen);
		remoteOpenBtn.setOnClickListener(listener);
		findViewById(R.id.callTransfer).setOnClickListener(listener);
		findViewById(R.id.remoteManager).setOnClickListener(listener);

		acceptLayout = findViewById(R.id.ringCallLayout);
		acceptLayout.setVisibility(View.VISIBLE);
		acceptLayout.setOnClickListener(listener);
		videoLayout = findViewById(R.id.videoLayout);

		videoLayout.setVisibility(View.INVISIBLE);
		// Looked up by serial in the user's device list; when no device matches, a fallback name
		// is shown and the buttons keep their layout defaults.
		Device device = user.getDeviceBySerial(serial);
		if(device != null){
			// Normal users do not get the remote management entry.
			if(device.getRole() == UserRole.NORMAL_USER){
				findViewById(R.id.remoteManager).setVisibility(View.GONE);
				
			}
			nameView.setText(device.getName());
			// The remote-open button works only when the device allows remote opening.
			remoteOpenBtn.setEnabled(device.isRemoteOpen());
			if (!device.isRemoteOpen()) {
			}
			// Only V3 and V6 get their own picture; other types keep the layout's image.
			switch (device.getType()) {
			case Constants.DEVICE_TYPE.V3:
				deviceView.setImageResource(R.mipmap.device_v3);
				break;
			case Constants.DEVICE_TYPE.V6:
				deviceView.setImageResource(R.mipmap.device_v6);
				break;
			default:
				break;
			}
		}else{
			nameView.setText(getString(R.string.undefine_device));
		}

		// A ringtone URI saved under call_prompt_tome replaces the system default ringtone.
		String callTone = getSharedPreferences("DOOR-LOCK", MODE_PRIVATE)
				.getString("call_prompt_tome", null);
		Uri uri;
		if (callTone == null) {
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		} else {
			uri = Uri.parse(callTone);
		}
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(this, uri);
			// Loops until stopRingTone, either on answer, deny, the 60 s timeout or when the screen
			// is destroyed. Setup failures are only logged, so the call screen still opens without
			// sound.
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
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Message 1 fires after 60 000 ms unless the answer button removes it first.
		timeoutHandler.sendEmptyMessageDelayed(1, 1000 * 60);
	}

	/**
	 * If the screen is off, a wake lock with ACQUIRE_CAUSES_WAKEUP switches it on and is released
	 * straight away; then the keyguard is disabled until onDestroy re-enables it.
	 */
	public void wakeUpAndUnlock() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean screenOn = pm.isScreenOn();
		if (!screenOn) {
			/** 点亮屏幕 */
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			wl.acquire(10000);
			wl.release();
		}
		/** 屏幕解锁 */
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager
				.newKeyguardLock("unLock");
		keyguardLock.reenableKeyguard();
		keyguardLock.disableKeyguard();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopRingTone();
		if (mTimerCheckAv != null) {
			mTimerCheckAv.cancel();
		}
		if (anyChatService != null) {
			anyChatService.cancelChat();
		}
		if (user != null) {
			unbindService(connect);
		}
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
	}

	/**
	 * One listener serves the call buttons and the management popup entries, choosing its action
	 * by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.remoteOpen:
				// Without a remote password the door opens at once; otherwise RemotePassword
				// checks the typed text and a toast reports a mismatch.
				if (!isNeedOpenPassword()) {
					openDoorByRemote();
				} else {
					DialogUtils.showInput(RingCall1.this, "", getString(R.string.remote_open_password_hint), new IInputCallback() {
						@Override
						public void onInputString(final String text) {
							if(remotePassword.checkPassword(text)){
								openDoorByRemote();
							}else{
								Toast.makeText(RingCall1.this, R.string.error_check_remote_open_password, Toast.LENGTH_SHORT).show();
							}
						}
					}, true);
				}
				break;
			case R.id.callTransfer:
				if(serial != null){
					// The user list is fetched by serial in the background; the callback moves to
					// the UI thread before parsing the response and showing the popup under the
					// tapped button.
					executorTask(OperationSet.Device.getCallTransferUsers(serial, new ResponseTask.ResponseCallbackIml(){
						@Override
						public boolean onSuccessed(final String response) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									List<CallTransferUser> users = BeanFatory.getCallTransferUsers(response);
									createCallTransferPopWindow(v, users);
								}
							});
							return true;
						}
					}));
				}else{
					Toast.makeText(RingCall1.this, "序列号能为空", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.audioBtn:
				// The flag flips first, so the service and the button both get the new state.
				hasAudio = !hasAudio;
				anyChatService.setSpeakEnable(hasAudio);
				audioBtn.setSelected(hasAudio);
				break;
			case R.id.callClose:
				// The control call goes out only if video had started; the screen closes either
				// way.
				if (isVideo) {
					isVideo = false;
					anyChatService.videoCallControl(
							4, 0, 0,
							user.getUserId(), "");
				}
				finish();
				break;
			case R.id.remoteManager: {
				createManagerPopWindow(v);
			}
				break;
			case R.id.denyBtn:
				// Sends a JSON command carrying an error code to the peer, then a call-control
				// reply with the same code; if building the JSON fails both are skipped, but the
				// tone still stops and the screen still closes.
				try {
					JSONObject obj = new JSONObject();
					obj.put("command", 25856);
					obj.put("error", 100103);
					anyChatService.sendTransData(obj);
					anyChatService.videoCallControl(
							2, 100103, 0,
							user.getUserId(), "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				stopRingTone();
				finish();
				break;
			case R.id.answerBtn:
				// Answering swaps the ringing layout for the video layout, silences the ring and
				// cancels the timeout; a normal call asks the service to reply, while a push call
				// only records isAnswer and shows a connecting toast.
				acceptLayout.setVisibility(View.GONE);
				videoLayout.setVisibility(View.VISIBLE);
				stopRingTone();
				timeoutHandler.removeMessages(1);
				if (!isPush) {
					anyChatService.replayVideo();
				} else {
					isAnswer = true;
					Toast.makeText(RingCall1.this, "视频连接中...", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// Each management entry opens its screen, then dismisses the popup if it was created.
			case R.id.passwordManager:
				startActivityByAnim(new Intent(RingCall1.this, OpenManager.class)
						.putExtra("type", OpenWay.PASSWORD.typeValue()));
				if(managerView != null) {
					managerView.dismiss();
				}
				break;
			case R.id.fringerManager:
				startActivityByAnim(new Intent(RingCall1.this, OpenManager.class)
						.putExtra("type", OpenWay.FINGERPRINT.typeValue()));
				if(managerView != null) {
					managerView.dismiss();
				}
				break;
			case R.id.securityManger:
				startActivityByAnim(SecuritySetting.class);
				if(managerView != null) {
					managerView.dismiss();
				}
				break;
			default:
				break;
			}
		}

	};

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
		// Once more than one user is in the room, the remote surface is bound to the call target
		// and its camera and audio are turned on.
		if (dwUserNum > 1) {
			int index = anychat.mVideoHelper.bindVideo(mSurfaceRemote.getHolder());
			anychat.mVideoHelper.SetVideoUser(index, anyChatService.callTargetUserId);
			anychat.UserCameraControl(anyChatService.callTargetUserId, 1);
			anychat.UserSpeakControl(anyChatService.callTargetUserId, 1);
		}
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		// Same binding as the online-user case, for a user who has just entered; users leaving are
		// ignored.
		if (bEnter) {
			int index = anychat.mVideoHelper.bindVideo(mSurfaceRemote.getHolder());
			anychat.mVideoHelper.SetVideoUser(index, dwUserId);
			anychat.UserCameraControl(dwUserId, 1);
			anychat.UserSpeakControl(dwUserId, 1);
		}
	}

	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {

	}

	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId,
			int dwErrorCode, int dwFlags, int dwParam, String userStr) {
		// Call started: enter its room and check for the remote video every 100 ms.
		if (dwEventType == 3) {
			isVideo = true;
			anychat.EnterRoom(dwParam, "");
			// The timer thread only posts to mHandler, so CheckVideoStatus runs on the main
			// thread.
			mTimerCheckAv = new Timer();
			mTimerCheckAv.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			}, 0, 100);
		}
	}

	/**
	 * Set once the remote video is attached, which turns later polls into no-ops; the timer itself
	 * keeps running until onDestroy.
	 */
	private boolean bOtherVideoOpened = false;

	/**
	 * The video is attached only when the target's camera state is 2 and its video width is
	 * non-zero.
	 */
	private void CheckVideoStatus() {
		if (!bOtherVideoOpened) {
			int dwTargetUserId = anyChatService.callTargetUserId;
			if (anychat.GetCameraState(anyChatService.callTargetUserId) == 2) {
				if (anychat.GetUserVideoWidth(dwTargetUserId) != 0) {
					SurfaceHolder holder = mSurfaceRemote
							.getHolder();
					// Unless SDK option 83 equals 5, the holder is set to RGB_565 at the reported
					// video size before its surface goes to SetVideoPos.
					if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
						holder.setFormat(PixelFormat.RGB_565);
						holder.setFixedSize(anychat.GetUserVideoWidth(-1), anychat.GetUserVideoHeight(-1));
					}

					Surface surface = holder.getSurface();
					int errorCode = anychat.SetVideoPos(dwTargetUserId,
							surface, 0, 0, 0, 0);
					Log.d("ANYCHAT", "SetVideoPos : error code ：" + errorCode);

					bOtherVideoOpened = true;
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CheckVideoStatus();

		};
	};

}
