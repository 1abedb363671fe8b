package com.elrotix.smartlock.wifi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elrotix.smartlock.wifi.realtek.RealtekConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds a lock by smart config: RealtekConfig sends the Wi-Fi SSID and password, then the
 * configured lock announces itself on UDP port 6001 with its '#'-separated info string. The
 * listeners hear of each step on the main thread, and nothing more after exit().
 */
public class ToLinkWifiConfig {

	private static final String TAG = ToLinkWifiConfig.class.getSimpleName();

	private static final int UDP_PORT = 6001;

	// how long the configured lock has to announce itself
	private static final int DISCOVER_TIMEOUT = 30 * 1000;

	private static final int CONFIG_SUCCESS = 0, CONFIG_FAILED = 1, DISCOVER_SUCCESS = 2,
			DISCOVER_FAILED = 3, DEVICE_BINDING = 4, ERROR = 5;

	private Context mContext;

	private List<IWifiConfigListener> listeners = new ArrayList<IWifiConfigListener>();

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private RealtekConfig realtekConfig = null;

	private DatagramSocket udpSocket = null;

	private volatile boolean exited = false;

	/**
	 * @param type the device type picked in SelectDeviceType; smart config carries only the SSID
	 *             and password, so it does not reach the lock.
	 */
	public ToLinkWifiConfig(Context context, int type) {
		mContext = context;
	}

	public void addListeners(IWifiConfigListener listener) {
		listeners.add(listener);
	}

	/**
	 * @param ssid     encoded by WifiUtil.encodePassword
	 * @param password encoded by WifiUtil.encodePassword
	 */
	public void scanDevice(String ssid, String password) {
		try {
			// bound before configuring, so an announcement that comes early waits in the socket
			udpSocket = new DatagramSocket(null);
			udpSocket.setReuseAddress(true);
			udpSocket.bind(new InetSocketAddress(UDP_PORT));
			realtekConfig = new RealtekConfig(mContext);
			realtekConfig.setListener(configListener);
			realtekConfig.exeSmartConfig(URLDecoder.decode(ssid, "UTF-8"),
					URLDecoder.decode(password, "UTF-8"), WifiUtil.getBSSID(mContext));
		} catch (SocketException e) {
			e.printStackTrace();
			closeSocket();
			report(ERROR, null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			report(ERROR, null);
		}
	}

	public void exit() {
		exited = true;
		mainHandler.removeCallbacksAndMessages(null);
		if (realtekConfig != null) {
			realtekConfig.exitConfig();
		}
		closeSocket();
	}

	private void closeSocket() {
		if (udpSocket != null) {
			udpSocket.close();
		}
	}

	private void discover() {
		byte[] buf = new byte[1000];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		try {
			udpSocket.setSoTimeout(DISCOVER_TIMEOUT);
			udpSocket.receive(packet);
			String info = new String(packet.getData(), 0, packet.getLength(), "UTF-8").trim();
			Log.d(TAG, "lock announced: " + info);
			report(DISCOVER_SUCCESS, null);
			report(DEVICE_BINDING, info);
		} catch (SocketTimeoutException e) {
			report(DISCOVER_FAILED, null);
		} catch (IOException e) {
			if (!exited) {
				e.printStackTrace();
				report(ERROR, null);
			}
		} finally {
			closeSocket();
		}
	}

	private void report(final int event, final String info) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (exited) {
					return;
				}
				for (IWifiConfigListener listener : listeners) {
					switch (event) {
					case CONFIG_SUCCESS:
						listener.onConfigSuccess();
						break;
					case CONFIG_FAILED:
						listener.onConfigFailed();
						break;
					case DISCOVER_SUCCESS:
						listener.onDiscoverSuccess();
						break;
					case DISCOVER_FAILED:
						listener.onDiscoverFailed();
						break;
					case DEVICE_BINDING:
						listener.onDeviceBinding(info);
						break;
					default:
						listener.onError();
						break;
					}
				}
			}
		});
	}

	// RealtekConfig reports only the two configuration results, on its own thread
	private IWifiConfigListener configListener = new IWifiConfigListener() {
		@Override
		public void onConfigSuccess() {
			report(CONFIG_SUCCESS, null);
			new Thread(TAG) {
				@Override
				public void run() {
					discover();
				}
			}.start();
		}

		@Override
		public void onConfigFailed() {
			closeSocket();
			report(CONFIG_FAILED, null);
		}

		@Override
		public void onDiscoverSuccess() {
		}

		@Override
		public void onDiscoverFailed() {
		}

		@Override
		public void onDeviceBinding(String deviceName) {
		}

		@Override
		public void onDeviceBinded() {
		}

		@Override
		public void onDeviceBindSuccess() {
		}

		@Override
		public void onError() {
		}
	};
}
