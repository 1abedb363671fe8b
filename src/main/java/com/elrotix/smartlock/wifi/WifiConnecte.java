/*
 * Each genSocket or genSocketResponse call first closes the current socket. A new thread then
 * waits once on port 6001 for the device, keeps the accepted socket and posts the outcome under
 * the message code it was given. That same thread reads lines until the stream ends; if its socket
 * is still the current one, it posts OFFLINE. Sends run one at a time on a single-thread executor,
 * off the caller's thread, through the writer that the connecting thread sets.
 */
package com.elrotix.smartlock.wifi;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.elrotix.smartlock.bean.Device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local connection to one device. The phone's search broadcast names its address and port
 * 6001, and the device connects back there; lines are sent and read through
 * WifiUtil.encrypt. Results go to the handler as RiCiWifiServer's messages: GEN_NEW_SOCKET or
 * GEN_NEW_SOCKET_RESPONSE (arg1 RESPONSE_RESULT_*, obj this), RESPONSE_MESSAGE (obj the line)
 * and OFFLINE (obj the device).
 */
public class WifiConnecte {

	private static final String TAG = WifiConnecte.class.getSimpleName();

	private static final int RECEIVER_PORT = 6001;

	private Device deviceEntity;

	private Handler activityHandler = null;

	/**
	 * Written by the connecting thread and read or cleared by others; the read loop compares
	 * against it to learn whether its socket was replaced.
	 */
	private volatile Socket socket = null;

	private PrintWriter pout = null;

	/**
	 * One thread, so messages go out in the order they were sent.
	 */
	private ExecutorService sender = Executors.newSingleThreadExecutor();

	public WifiConnecte(Context context, Device device) {
		deviceEntity = device;
	}

	public void setActivityHandler(Handler handler) {
		activityHandler = handler;
	}

	public Device getDeviceEntity() {
		return deviceEntity;
	}

	public void genSocket() {
		connect(RiCiWifiServer.WIFI_MESSAGE_GEN_NEW_SOCKET);
	}

	public void genSocketResponse() {
		connect(RiCiWifiServer.WIFI_MESSAGE_GEN_NEW_SOCKET_RESPONSE);
	}

	public boolean checkConnectedSocket() {
		Socket s = socket;
		// The socket is stored only after accept, so this is false while still waiting for the
		// device.
		return s != null && s.isConnected() && !s.isClosed();
	}

	public void sendSocketMessage(final String message) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				// Before the first connection pout is null and the message is dropped.
				if (pout != null) {
					Log.d(TAG, "send:" + message);
					pout.println(WifiUtil.getInstance().encrypt(message));
				}
			}
		});
	}

	public void exitCurrentSocket() {
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void post(int what, int arg1, Object obj) {
		if (activityHandler != null) {
			activityHandler.obtainMessage(what, arg1, 0, obj).sendToTarget();
		}
	}

	private void connect(final int what) {
		// Clearing the old socket first makes its reader thread end without posting OFFLINE.
		exitCurrentSocket();
		new Thread(TAG) {
			@Override
			public void run() {
				Socket s;
				ServerSocket server = null;
				try {
					server = new ServerSocket();
					server.setReuseAddress(true);
					server.bind(new InetSocketAddress(RECEIVER_PORT));
					server.setSoTimeout(RiCiWifiServer.WIFI_CONNECTED_TIMEOUT);
					// Blocks until the device connects or the timeout passes; a timeout is an
					// IOException and ends in RESPONSE_RESULT_FAILTH.
					s = server.accept();
					// Autoflush, so each println goes out at once.
					pout = new PrintWriter(s.getOutputStream(), true);
					socket = s;
				} catch (IOException e) {
					Log.d(TAG, "no connection from " + deviceEntity.getSerial() + ": " + e);
					post(what, RiCiWifiServer.RESPONSE_RESULT_FAILTH, WifiConnecte.this);
					return;
				} finally {
					// The listening socket is closed in every case, freeing port 6001 for the next
					// connect; the accepted socket stays open.
					try {
						if (server != null) {
							server.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				post(what, RiCiWifiServer.RESPONSE_RESULT_SUCCESS, WifiConnecte.this);
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					String line;
					while ((line = in.readLine()) != null) {
						// encrypt is XOR with a fixed key, so the same call decodes the line.
						post(RiCiWifiServer.WIFI_MESSAGE_RESPONSE_MESSAGE, 0,
								WifiUtil.getInstance().encrypt(line));
					}
				} catch (IOException e) {
					Log.d(TAG, "read ended: " + e);
				}
				// a socket closed by exitCurrentSocket is not reported as offline
				if (socket == s) {
					exitCurrentSocket();
					post(RiCiWifiServer.WIFI_MESSAGE_OFFLINE, 0, deviceEntity);
				}
			}
		}.start();
	}
}
