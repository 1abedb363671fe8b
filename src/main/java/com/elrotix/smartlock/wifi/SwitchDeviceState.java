/*
 * Drives a phone-side Wi-Fi provisioning flow for a device on a background HandlerThread. Callers
 * post messages through sendMessage, and MyHandler runs each step on the worker thread, chaining
 * the next step by queueing another message. One path broadcasts the home network's SSID and
 * password through the simple-config library, then exits the library after CONNECTED_TIMEOUT and
 * reports the finish to the main handler. Another path walks the hotPost SSID list: it joins each
 * device access point, opens a TCP socket to it, sends the encrypted network info and moves on,
 * and after the last entry it rejoins the home network. Fields such as wifiName, wifiPWD and
 * wifiAddress are read by the handler, so they must be set before the messages that use them are
 * posted.
 */
package com.elrotix.smartlock.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.realtek.simpleconfiglib.SCLibrary;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All flow state lives in instance fields that MyHandler reads and writes on the worker thread, so
 * each setter must be called before the message that depends on it is posted.
 */
public class SwitchDeviceState {

	private static final String TAG = SwitchDeviceState.class.getSimpleName();

	private String DEVICE_NAME = "rici_";

	private String DEVICE_AP_IP = "192.168.100.1";
	private String DEVICE_AP_PWD = "ricisung";

	private int DEVICE_AP_PORT = 6001;
	/**
	 * WAIT_TIMEOUT_COUNT failed connects, each followed by a pause of ONCE_WAIT_TIMEOUT ms, bound
	 * the socket retry loop. CONNECTED_TIMEOUT is both the timeout for each connect, in ms, and
	 * the delay before the broadcast is stopped.
	 */
	private int WAIT_TIMEOUT_COUNT = 30;
	private int ONCE_WAIT_TIMEOUT = 500;
	private int CONNECTED_TIMEOUT = 20000;

	private String sendApInfoThreadName = "sendApInfoThreadNameRop";

	private HandlerThread mHandlerThread = null;
	private MyHandler mHandler = null;

	private Handler mMainHandler = null;
	private List<ScanResult> scanResults = null;

	private WifiConfigure wifiConfigure = null;

	private String wifiAddress = null;
	private String wifiName = null;
	private String wifiPWD = null;
	private String PINSet = null;

	private Socket operateSocket = null;
	private InetSocketAddress isa = null;
	private DataOutputStream dos = null;
	private Context context;

	/**
	 * Holds the SSIDs of the device access points, which the SWITCH_NEXT_AP case visits in order;
	 * MyHandler.count indexes into it.
	 */
	private List<String> hotPost;
	private String currentSSID;
	SCLibrary newSCLib = new SCLibrary();

	/**
	 * Starts the worker thread before MyHandler is built on its looper, because getLooper waits
	 * for the thread. The library's messages are routed to that handler, so acknowledgements such
	 * as CfgSuccessACK are handled on the worker thread too.
	 */
	public SwitchDeviceState(Context context) {
		super();
		this.context = context;
		wifiConfigure = new WifiConfigure(context);
		mHandlerThread = new HandlerThread(sendApInfoThreadName);
		mHandlerThread.start();

		mHandler = new MyHandler(mHandlerThread.getLooper());

		newSCLib.rtk_sc_init();
		newSCLib.WifiInit(context);
		newSCLib.TreadMsgHandler = mHandler;
	}

	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	private String getWifiPWD() {
		return wifiPWD;
	}

	public void setWifiPWD(String wifiPWD) {
		this.wifiPWD = wifiPWD;
	}

	public String getWifiAddress() {
		return wifiAddress;
	}

	public void setWifiAddress(String wifiAddress) {
		this.wifiAddress = wifiAddress;
	}

	public void setMainHandler(Handler handler) {
		mMainHandler = handler;
	}

	/**
	 * This is the entry point for every step, and each message runs on the worker thread. Once
	 * SCAN_AP_FINISH has quit the thread, messages posted here are no longer handled.
	 */
	public void sendMessage(Message msg) {
		mHandler.sendMessage(msg);
	}

	private String genScanDeviceName() {
		return DEVICE_NAME;
	}

	/**
	 * Shortens the library's per-packet send interval to 10 ms for five specific manufacturer and
	 * model pairs. On any other phone the library's current value is kept.
	 */
	public void setModelPacketInterval() {
		if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")
				&& Build.MODEL.equalsIgnoreCase("G9008")) {
			SCLibrary.PacketSendTimeIntervalMs = 10;
		}
		if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")
				&& Build.MODEL.equalsIgnoreCase("Che2-TL00")) {
			SCLibrary.PacketSendTimeIntervalMs = 10;
		}

		if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")
				&& Build.MODEL.equalsIgnoreCase("N9100")) {
			SCLibrary.PacketSendTimeIntervalMs = 10;
		}
		if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")
				&& Build.MODEL.equalsIgnoreCase("N9150")) {
			SCLibrary.PacketSendTimeIntervalMs = 10;
		}
		if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")
				&& Build.MODEL.equalsIgnoreCase("i9500")) {
			SCLibrary.PacketSendTimeIntervalMs = 10;
		}
	}

	/**
	 * Wraps the SSID in double quotes, as Android expects. A non-empty password makes the config
	 * WPA-PSK and allows TKIP and CCMP; a null or empty password leaves only the SSID set.
	 */
	public WifiConfiguration setWifiParams(String ssid, String pwd) {
		WifiConfiguration apConfig = new WifiConfiguration();
		apConfig.SSID = "\"" + ssid + "\"";

		Log.d(TAG, "ssid=" + ssid);
		if (pwd != null && pwd.length() > 0) {
			apConfig.preSharedKey = "\"" + pwd + "\"";
			apConfig.status = WifiConfiguration.Status.ENABLED;
			apConfig.hiddenSSID = false;
			apConfig.status = WifiConfiguration.Status.ENABLED;
			apConfig.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			apConfig.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			apConfig.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			apConfig.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			apConfig.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			apConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		}
		return apConfig;
	}

	/**
	 * Joins the AP-info keyword and the two values with '#' and adds a trailing '#'. For example,
	 * the name "Home" and the password "abc" give "client_ap_info#Home#abc#".
	 */
	private String combimationConnectionCommon(String wifiName, String wifiPWD) {
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(SystemArgument.getInstance().TCP_CLIENT_AP_INFO);
		sbBuffer.append(SystemArgument.getInstance().REGULAREX);
		sbBuffer.append(wifiName);
		sbBuffer.append(SystemArgument.getInstance().REGULAREX);
		sbBuffer.append(wifiPWD);
		sbBuffer.append(SystemArgument.getInstance().REGULAREX);
		return sbBuffer.toString();
	}

	class MyHandler extends Handler {

		/**
		 * Position in hotPost of the next SSID to try. It only increases, and only in reContect.
		 */
		int count = 0;

		MyHandler() {

		}

		MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reads the first connected-station entry that the library reports and logs its IP
			// when it is not 0.0.0.0. No further step is queued in either case.
			case RiCiWifiServer.Flag.CfgSuccessACK: {
				List<HashMap<String, Object>> InfoList = new ArrayList<HashMap<String, Object>>();
				newSCLib.rtk_sc_get_connected_sta_info(InfoList);
				String ip = InfoList.get(0).get("IP").toString();
				Log.d(TAG, "CfgSuccessACK ip == " + ip);
				if (!ip.equals("0.0.0.0")) {
					Log.d(TAG, "Client Got IP:" + ip);
					return;
				}
				break;
			}
			case RiCiWifiServer.WIFI_MESSAGE_SCAN_WIFI_AP: {

				// Polls for the phone's own IP up to 100 times, 300 ms apart, so the broadcast
				// waits at most about 30 s for the phone to have an address.
				int connect_count = 100;

				Log.d(TAG, "00000000000000000000");
				Log.d(TAG, "wifi ma,e == " + wifiName);
				Log.d(TAG, "wifiPWD ma,e == " + (wifiPWD == null ? "null" : "***"));

				// The reset clears earlier settings before the new PIN, SSID and password are
				// loaded.
				newSCLib.rtk_sc_reset();

				if (PINSet == null) {
					newSCLib.rtk_sc_set_default_pin("57289961"); // 8digits
				}
				newSCLib.rtk_sc_set_pin(PINSet);

				newSCLib.rtk_sc_set_packet_type(true);
				newSCLib.rtk_sc_set_ssid(wifiName);// wifi.ssid
				newSCLib.rtk_sc_set_password(wifiPWD);// wifi password
				int IP = newSCLib.WifiGetIpInt();
				// These timings are static library fields, so they apply to every instance: a
				// 2-minute total, one profile round every 1000 ms and one send per packet.
				// OldModeConfigTimeMs ends at 0 because the later assignment wins.
				SCLibrary.TotalConfigTimeMs = 2 * 60 * 1000;
				SCLibrary.OldModeConfigTimeMs = 30 * 1000;
				SCLibrary.ProfileSendTimeIntervalMs = 1000;
				SCLibrary.ProfileSendRounds = 1;
				SCLibrary.OldModeConfigTimeMs = 0;
				SCLibrary.EachPacketSendCounts = 1;
				setModelPacketInterval();

				while (connect_count > 0 && IP == 0) {
					IP = newSCLib.WifiGetIpInt();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					connect_count--;
				}
				// The BSSID comes from wifiAddress, so wifiAddress must be set before this message
				// is posted.
				newSCLib.rtk_sc_set_bssid(wifiAddress);
				newSCLib.rtk_sc_start("", "");

				// stop the configuration once the timeout has passed
				Message msgMessage1 = mHandler.obtainMessage();
				msgMessage1.what = RiCiWifiServer.WIFI_MESSAGE_SCAN_AP_FINISH;
				mHandler.sendMessageDelayed(msgMessage1, CONNECTED_TIMEOUT);

				break;
			}
			// hotPost must be non-null. If reContect fails, the next SSID is tried.
			case RiCiWifiServer.WIFI_MESSAGE_SWITCH_NEXT_AP:
				// Each pass tries hotPost[count]. Because reContect advances count, the list is
				// walked once, in order.
				if (count < hotPost.size()) {
					currentSSID = hotPost.get(count);
					reContect(currentSSID);
				} else {
					// Once every SSID has been tried, this branch pauses 3 s, rejoins the saved
					// config for wifiName if one exists, pauses 5 s and then tells the main
					// handler the flow is finished. The worker thread keeps running on this path.
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					WifiConfiguration tempConfig = wifiConfigure.IsExsits(wifiName);
					if (tempConfig != null) {
						wifiConfigure.disconnectWifi(wifiConfigure.getNetworkId());
						boolean flag = wifiConfigure.addNetwork(tempConfig);
						Log.d(TAG, "reconnected  success? " + flag);
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message message = new Message();
					message.what = RiCiWifiServer.WIFI_MESSAGE_SCAN_AP_FINISH;
					mMainHandler.sendMessage(message);
				}
				break;
			case RiCiWifiServer.WIFI_MESSAGE_SEND_WIFI_INFO_TO_AP: {
				int sleepCount = 0;
				Boolean isSuccessBoolean = false;
				// Up to 30 failed connects are tried, each with a fresh Socket because a socket
				// whose connect failed cannot be reused, with a 500 ms pause after each failure.
				// Since every connect may take up to 20000 ms, the loop can last about 30 × 20.5
				// s.
				operateSocket = new Socket();
				isa = new InetSocketAddress(DEVICE_AP_IP,
						DEVICE_AP_PORT);
				while (!operateSocket.isConnected()) {
					try {
						if (sleepCount < WAIT_TIMEOUT_COUNT) {
							operateSocket.connect(isa, CONNECTED_TIMEOUT);
							Log.d(TAG, "connected success");
							isSuccessBoolean = true;
						} else {
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						try {
							Thread.sleep(ONCE_WAIT_TIMEOUT);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						sleepCount++;
						Log.d(TAG, "timeout:" + sleepCount);
						operateSocket = new Socket();
						isa = new InetSocketAddress(DEVICE_AP_IP,
								DEVICE_AP_PORT);
					}
				}

				// The payload is the '#'-joined info built from wifiAddress and wifiPWD, passed
				// through WifiUtil.encrypt before it is written. The log line masks the password.
				if (isSuccessBoolean) {

					try {
						dos = new DataOutputStream(
								operateSocket.getOutputStream());
						dos.writeBytes(WifiUtil
								.getInstance()
								.encrypt(combimationConnectionCommon(
										wifiAddress, wifiPWD)));
						dos.flush();
						Log.d(TAG,
								"sendWifiInfo:"
										+ (combimationConnectionCommon(
												wifiAddress, "***")));
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The socket is closed and SWITCH_NEXT_AP is queued whether or not the send
				// worked, so one failed device does not stop the walk through hotPost.
				try {
					operateSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				Message msgMessage = mHandler.obtainMessage();
				msgMessage.what = RiCiWifiServer.WIFI_MESSAGE_SWITCH_NEXT_AP;
				msgMessage.sendToTarget();
				break;
			}
			case RiCiWifiServer.WIFI_MESSAGE_SCAN_AP_FINISH: {
				Log.d(TAG, "WIFI_MESSAGE_SCAN_AP_FINISH");
				try {
					// Exits the library, waits 15 s on this thread and reports the finish to the
					// main handler. After that the looper quits, and later messages to mHandler
					// are not handled.
					newSCLib.rtk_sc_exit();
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "WIFI_MESSAGE_SCAN_AP_FINISH Exception ==  " + e.toString());
				}

				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message message = mMainHandler.obtainMessage();
				message.what = RiCiWifiServer.WIFI_MESSAGE_SCAN_AP_FINISH;
				mMainHandler.sendMessage(message);
				// the last step: the worker thread ends here
				mHandlerThread.quit();
				break;
			}
			default:
				break;
			}
		}

		/**
		 * On success, queues case 3 to send the AP info, else case 2 at once; count advances either
		 * way, so the next case 2 moves to the following SSID.
		 */
		private boolean reContect(String ssid) {
			// Drops the current network, then joins the device access point with the fixed device
			// password.
			WifiConfiguration wifiConfig = setWifiParams(ssid, DEVICE_AP_PWD);
			wifiConfigure.disconnectWifi(wifiConfigure.getNetworkId());
			boolean flag = wifiConfigure.addNetwork(wifiConfig);
			Log.d(TAG, "connect " + ssid + " success? " + flag);
			if (flag) {
				Message msgMessage = mHandler.obtainMessage();
				msgMessage.what = RiCiWifiServer.WIFI_MESSAGE_SEND_WIFI_INFO_TO_AP;
				msgMessage.sendToTarget();
				count++;
			} else {
				count++;
				mHandler.sendEmptyMessage(RiCiWifiServer.WIFI_MESSAGE_SWITCH_NEXT_AP);
			}
			return flag;
		}
	}

}
