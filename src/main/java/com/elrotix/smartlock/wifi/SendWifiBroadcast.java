/*
 * Discovers lock devices on the local Wi-Fi network by sending a UDP broadcast once per delay
 * period and listening for replies. sendWifiBroadcast starts a listener thread running
 * UDPReceiveThread, then queues WIFI_MESSAGE_SEND_BROADCAST on a worker looper; each handling
 * sends one datagram and re-queues itself until the round's count is used up. The round then
 * closes the listener and posts SEND_BROADCAST_FINISH to mainHandler. Replies go through
 * analyzeServiceMessage, which records devices by serial and, when a target MAC was given, reports
 * the match. Results reach the Handler passed to setWifiServerHandler, so it must be set before a
 * round ends.
 */
package com.elrotix.smartlock.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elrotix.smartlock.bean.Device;
import com.elrotix.smartlock.core.CacheManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

public class SendWifiBroadcast {
	private static final String TAG = SendWifiBroadcast.class.getSimpleName();
	public static final int SWITCH_AP_TO_STE = 0;
	public static final int WIFI_MESSAGE_SEND_BROADCAST = 1;
	public static final int WIFI_MESSAGE_SEND_COMMOND = 2;
	public static final int WIFI_MESSAEG_GET_AIR_INFO = 3;
	public static final int SCAN_AP_FINISH = 4;
	public static final int SEND_BROADCAST_FINISH = 5;
	private Context mContext;

	/**
	 * With the defaults, a round sends 10 broadcasts one second apart, so the default timeout
	 * works out to 10 * 1000 = 10000 ms.
	 */
	private int SEND_BROADCAST_DELAY = 1000;
	private int SEND_BROADCAST_COUNT = 10;
	private int SEND_BROADCAST_DEFAULT_TIMEOUT = SEND_BROADCAST_COUNT
			* SEND_BROADCAST_DELAY;
	/**
	 * The listener port equals RECEIVER_PORT, the port advertised in each broadcast, so devices
	 * answer where UDPReceiveThread listens.
	 */
	private int UDP_PORT = 6001;
	private int UDP_MESSAGE_LENGTH = 256;

	private int SEND_PORT = 6000;
	private int RECEIVER_PORT = 6001;

	private String sendWifiBroadcaseThreadName = "sendWifiBroadcaseThreadName";

	private ArrayList<Device> allDeviceEntitys =  new ArrayList<Device>();

	/**
	 * One Message field is reused by the worker, listener and main threads; each use obtains a
	 * fresh Message before sending it.
	 */
	private Message message = null;

	private int sendBroadcastCount = 0;

	private HandlerThread sendWifiMesageHandlerThread = null;

	private HandlerThread listenerThread = null;

	private Handler listenerHandler = null;

	private Handler serverHandler = null;

	private UDPReceiveThread udpReceiveThread = null;

	private SendWifiMessageHandler sendWifiMessageHandler = null;

	private Socket serverSocket = null;

	private PrintWriter pout = null;

	private String localMacAddress = null;
	private String localIpAddress = null;

	private String privateMac = null;

	/**
	 * Written on the listener thread when the target MAC answers and read on mainHandler's thread
	 * at the end of the round, hence volatile.
	 */
	private volatile boolean hasDiscover = false;

	public SendWifiBroadcast(Context context) {

		mContext = context;
		// The worker thread exists only if the network is up at construction; otherwise
		// sendWifiMessageHandler stays null and every sendWifiBroadcast call is ignored.
		if (WifiUtil.isNetConnected(mContext)) {
			sendWifiMesageHandlerThread = new HandlerThread(
					sendWifiBroadcaseThreadName);
			sendWifiMesageHandlerThread.start();
			sendWifiMessageHandler = new SendWifiMessageHandler(
					sendWifiMesageHandlerThread.getLooper());
		}

	}

	public void setWifiServerHandler(Handler handle) {
		serverHandler = handle;
	}

	/**
	 * Targeted mode: the MAC is remembered so a matching reply is reported as a discovery, and a
	 * round with no match is reported as a failure.
	 */
	public void sendWifiBoradcasePrivate(int timeout, String macaddress) {
		if (WifiUtil.isNetConnected(mContext)) {
			privateMac = macaddress;
			sendWifiBroadcast(timeout);
		}
	}

	public void sendWifiBroadcast(int timeout) {
		if (WifiUtil.isNetConnected(mContext) && sendWifiMessageHandler != null) {
			// Any negative timeout selects the default of 10000 ms.
			if (timeout < 0) {
				timeout = SEND_BROADCAST_DEFAULT_TIMEOUT;
			}
			// Each round starts with an empty device list, no discovery and a zero send count.
			allDeviceEntitys.clear();
			hasDiscover = false;
			sendBroadcastCount = 0;
			// Integer division sets the number of sends, e.g. 5000 ms gives 5 and 1500 ms gives 1.
			// A timeout under 1000 gives 0, which ends the round on the first message without
			// sending anything.
			SEND_BROADCAST_COUNT = timeout / SEND_BROADCAST_DELAY;
			// A new listener thread is created every round; the previous one is quit when its
			// round finishes.
			listenerThread = new HandlerThread("Y335 listener");
			listenerThread.start();
			try {
				udpReceiveThread = new UDPReceiveThread();
				udpReceiveThread.setRun(true);
				listenerHandler = new Handler(listenerThread.getLooper());
				listenerHandler.post(udpReceiveThread);
				// The local MAC and IP are cached here because each broadcast payload carries
				// them.
				localMacAddress = WifiUtil.getLocalMacAddress(mContext);
				localIpAddress = WifiUtil.getLocalIpAddress(mContext);
				message = sendWifiMessageHandler.obtainMessage();
				message.what = WIFI_MESSAGE_SEND_BROADCAST;
				// The first broadcast goes out one delay after the call, not at once.
				sendWifiMessageHandler.sendMessageDelayed(message,
						SEND_BROADCAST_DELAY);
			} catch (Exception e) {
				e.printStackTrace();
				// A failure in setup still reports the end of the round, so callers are not left
				// waiting for a result.
				mainHandler.sendEmptyMessage(SEND_BROADCAST_FINISH);
			}
		}
	}


	/**
	 * Closes the writer that WIFI_MESSAGE_SEND_COMMOND prints to and the stream socket, if either
	 * is set.
	 */
	public void exitCurrentSocket() {
		if (pout != null)
			pout.close();

		if (serverSocket != null) {
			try {
				serverSocket.close();
				serverSocket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Linear search of this round's devices by serial; returns the first match, or null when none
	 * matches.
	 */
	private Device getConnectedInfoByMac(String macAddress) {
		
		Device found = null;
		Iterator<Device> iter = allDeviceEntitys.iterator();
		while (iter.hasNext()) {
			Device deviceEntity;
			deviceEntity = iter.next();
			if (deviceEntity.getSerial().equals(macAddress)) {
				found = deviceEntity;
				break;
			}
		}
		return found;
	}

	private void sendBraodcastMessage() {
		DatagramSocket udpSocket = null;
		DatagramPacket packet = null;
		try {
			// The socket is created unbound so address reuse can be enabled before binding. Each
			// broadcast rebinds the same local port 30002, one second after the previous socket
			// closed.
			udpSocket = new DatagramSocket(null);
			udpSocket.setReuseAddress(true);
			udpSocket.bind(new InetSocketAddress(30002));
			InetAddress address = InetAddress.getByName(WifiUtil
					.getBroadcaseIp(mContext));
			Log.e(TAG, "address =========== " + address);
			// The IP is fetched again if it was missing, the literal "null" or empty when the
			// round started.
			if (localIpAddress == null || "null".equals(localIpAddress)
					|| "".equals(localIpAddress)) {
				localIpAddress = WifiUtil.getLocalIpAddress(mContext);
			}
			Log.d(TAG, "sendBraodcastMessage");
			// Payload: the search-device type for the server's device type, the local MAC and IP,
			// the reply port and the current user's id.
			String s = combimationConnectionCommon(SystemArgument.getInstance()
					.genSearchDevice(RiCiWifiServer.getInstance().getDeviceTypeInt()), localMacAddress, localIpAddress, RECEIVER_PORT, String
					.valueOf(CacheManager.getInstance().getUserInfo()
							.getUserId()));
			Log.d(TAG, "sendBraodcastMessage   s ==  " + s);
			byte[] sendByte = s.getBytes();
			packet = new DatagramPacket(sendByte, sendByte.length, address,
					SEND_PORT);
			Log.d(TAG, "sendBroadcast==>" + s);
			try {
				udpSocket.send(packet);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// the next broadcast is still scheduled below
			e.printStackTrace();
		} finally {
			if (udpSocket != null) {
				udpSocket.close();
			}
			// The finally block queues the next broadcast even when this send failed, so only the
			// count check in SendWifiMessageHandler ends the round.
			message = sendWifiMessageHandler.obtainMessage();
			message.what = WIFI_MESSAGE_SEND_BROADCAST;
			sendWifiMessageHandler.sendMessageDelayed(message,
					SEND_BROADCAST_DELAY);
			// An intent goes out on every attempt, whether or not the datagram was sent.
			Intent intent = new Intent();  
            intent.setAction("com.manya.add.device.send.info");  
            mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Built with no Looper, so it handles messages on the thread that constructed this object.
	 */
	final Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SCAN_AP_FINISH) {
				// A finished access-point scan starts a new round with the default timeout.
				sendWifiBroadcast(-1);
			} else if (msg.what == SEND_BROADCAST_FINISH) {
				Log.d(TAG,
						"SEND_BROADCAST_FINISH     privateMac == null  ==  "
								+ (privateMac == null));
				// In targeted mode a success was already reported when the reply arrived, so only
				// a miss is reported here. Clearing privateMac returns later rounds to plain
				// discovery.
				if (privateMac != null) {
					privateMac = null;
					if (!hasDiscover) {
						handleOnDiscoveryDevice(null, false);
					}
				} else {
					Log.d(TAG,
							"else       SEND_BROADCAST_FINISH     privateMac != null      hasDiscover == "
									+ hasDiscover);
					handleSendBroadcaseFinish();
				}
			}
		}
	};

	/**
	 * Runs on the worker looper, so socket sends and the 200 ms sleep stay off mainHandler's
	 * thread.
	 */
	class SendWifiMessageHandler extends Handler {
		public SendWifiMessageHandler() {
		}

		public SendWifiMessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WIFI_MESSAGE_SEND_COMMOND:
				try {
					if (pout != null) {
						Log.d(TAG, "sendCommond:" + msg.obj.toString());
						if (msg.obj.toString() != null
								&& msg.obj.toString().length() > 0) {
							pout.println(msg.obj.toString());
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case WIFI_MESSAGE_SEND_BROADCAST:
				// The post-increment lets exactly SEND_BROADCAST_COUNT broadcasts through. With a
				// count of 3, messages at counts 0, 1 and 2 send, and the fourth message ends the
				// round.
				if (sendBroadcastCount++ >= SEND_BROADCAST_COUNT) {
					// Closing the UDP socket makes the listener's blocked receive throw, which
					// lets its loop see isRun false and return.
					udpReceiveThread.closeServerSocket();
					listenerHandler.removeCallbacks(udpReceiveThread);
					listenerThread.quit();
					mainHandler.sendEmptyMessage(SEND_BROADCAST_FINISH);
				} else {
					sendBraodcastMessage();
				}
				break;
			}
		}
	}

	/**
	 * Only the incoming MAC is trimmed; without a target MAC the answer is always false.
	 */
	private boolean checkMacAddress(String macaddr) {
		if (privateMac != null) {
			return privateMac.equals(macaddr.trim());
		} else {
			return false;
		}
	}

	class UDPReceiveThread implements Runnable {

		DatagramSocket udpSocket = null;
		DatagramPacket packet = null;
		byte[] receiveMessage = null;
		ServerSocket server = null;
		volatile boolean isRun = false;

		public UDPReceiveThread() {
			try {
				// Binds the listener port at construction. If binding fails, udpSocket stays null
				// and run never receives.
				udpSocket = new DatagramSocket(UDP_PORT);
				receiveMessage = new byte[UDP_MESSAGE_LENGTH];
				packet = new DatagramPacket(receiveMessage, UDP_MESSAGE_LENGTH);
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}

		public void setRun(boolean flag) {
			isRun = flag;
		}

		public void closeServerSocket() {
			isRun = false;
			packet = null;
			if (udpSocket != null) {
				udpSocket.close();
				udpSocket = null;
			}
		}

		@Override
		public void run() {

			while (isRun) {
				try {
					if (isRun && packet != null && udpSocket != null
							&& !udpSocket.isClosed()) {
						Log.d(TAG, "isRun=" + isRun);
						try {
							udpSocket.receive(packet);
							// The whole 256-byte buffer is decoded and only the text before the
							// first CRLF is kept.
							String[] strs = new String(packet.getData(), 0,
									UDP_MESSAGE_LENGTH).split("\r\n");
							// The line is passed through WifiUtil's encrypt before it is parsed.
							String line = WifiUtil.getInstance().encrypt(
									strs[0]);
							Log.d(TAG, "encrypt read:" + line);
							analyzeServiceMessage(line);
						} catch (SocketException ei) {
							ei.printStackTrace();
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			closeServerSocket();
		}
	}

	/**
	 * Accepts TCP connections on RECEIVER_PORT and parses the first line of each, the same way
	 * UDPReceiveThread parses a datagram.
	 */
	class ListenerDeviceConnecte implements Runnable {

		BufferedReader in;
		ServerSocket server = null;
		boolean isRun = false;

		public ListenerDeviceConnecte() {
		}

		public void setRun(boolean flag) {
			isRun = flag;
		}

		@Override
		public void run() {
			try {
				try {
					if (server == null) {
						server = new ServerSocket();
						server.setReuseAddress(true);
						server.bind(new InetSocketAddress(RECEIVER_PORT));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				while (isRun) {
					// accept blocks; closeServerSocket closes the server, which makes accept throw
					// and ends the loop through the outer catch.
					Socket clientSocket = server.accept();
					try {

						in = new BufferedReader(new InputStreamReader(
								clientSocket.getInputStream()));
						String str = in.readLine();
						Log.d(TAG, "read:" + WifiUtil.getInstance().encrypt(str));
						analyzeServiceMessage(WifiUtil.getInstance().encrypt(
								str));
						in.close();

					} catch (Exception e) {
						System.out.println(e.getMessage());
						e.printStackTrace();
					} finally {
						in.close();
						clientSocket.close();
					}
				}
			} catch (IOException e1) {
				// socket failures end the listener; cleanup happens below
			} finally {
				try {
					isRun = false;
					if (server != null) {
						server.close();
					}
					Log.d(TAG, "stop ListenerDeviceConnecte");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		public void closeServerSocket() {
			try {
				isRun = false;
				if (server != null) {
					server.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private Boolean analyzeServiceMessage(String message) {
		Boolean isCorrected = false;
		String switchString = "";
		// The separator is used as a regular expression here but appended literally by
		// combimationConnectionCommon.
		String[] messages = message.split(SystemArgument.getInstance().REGULAREX);

		int length = messages.length;

		// At least five fields are needed, since fields 0, 1, 3 and 4 are read; shorter messages
		// are only logged.
		if (length < 5) {
			isCorrected = false;
			Log.d(TAG, "the message format is error!");
		} else {
			switchString = messages[0];
			String command = messages[3];
			String resultString = messages[4];

			switch (switchString) {
			case "smartlock":
				// a device answered; messages[1] is its MAC, the serial it is listed under
				Device device = getConnectedInfoByMac(messages[1]);
				if (device == null) {
					device = new Device();
					device.setSerial(messages[1]);
					allDeviceEntitys.add(device);
				}
				if (checkMacAddress(messages[1])) {
					hasDiscover = true;
					handleOnDiscoveryDevice(device, true);
				}
				// A reply whose command is adddevice also sends the bind intent, after the device
				// has been recorded.
				if (command.equals("adddevice")) {
					Intent intent = new Intent();  
		            intent.setAction("com.manya.add.device.bind");  
		            mContext.sendBroadcast(intent);
				}
				break;
			default:
				break;
			}
		}
		return isCorrected;
	}
	/**
	 * Builds tag, MAC, IP, port, device type and user id, each followed by the separator, so the
	 * string ends with one.
	 */
	private String combimationConnectionCommon(String deviceType,
			String macAddress, String deviceIp, int devicePort, String uid) {
		StringBuffer sbBuffer = new StringBuffer();
		String s = "";
		sbBuffer.append("smart_lock");
		sbBuffer.append(SystemArgument.getInstance().REGULAREX);
		sbBuffer.append(macAddress);
		sbBuffer.append(SystemArgument.getInstance().REGULAREX);
		sbBuffer.append(deviceIp);
		sbBuffer.append(SystemArgument.getInstance().REGULAREX);
		sbBuffer.append(String.valueOf(devicePort));
		sbBuffer.append(SystemArgument.getInstance().REGULAREX);
		sbBuffer.append(deviceType);
		sbBuffer.append(SystemArgument.getInstance().REGULAREX);
		sbBuffer.append(uid);
		sbBuffer.append(SystemArgument.getInstance().REGULAREX);
		try {
			Log.d(TAG, sbBuffer.toString());
			s = sbBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;

	}

	private void handleSendBroadcaseFinish() {
		if (serverHandler != null) {
			message = serverHandler.obtainMessage();
			message.what = RiCiWifiServer.WIFI_MESSAGE_SEND_BROADCAST_FINISH;
			// obj is the live device list; the next sendWifiBroadcast call empties this same list
			// object.
			message.arg1 = allDeviceEntitys.size();
			message.obj = allDeviceEntitys;
			message.sendToTarget();
		}

	}

	/**
	 * Reports a discovery result; a miss is sent with a null device and the failure code.
	 */
	private void handleOnDiscoveryDevice(Device deviceEntity,boolean flag) {
		if (serverHandler != null) {
			message = serverHandler.obtainMessage();
			message.what = RiCiWifiServer.WIFI_MESSAGE_DISCOVER_DEVICE;
			message.arg1 = flag ? RiCiWifiServer.RESPONSE_RESULT_SUCCESS
					: RiCiWifiServer.RESPONSE_RESULT_FAILTH;
			message.obj = deviceEntity;
			message.sendToTarget();
		}
	}

}
