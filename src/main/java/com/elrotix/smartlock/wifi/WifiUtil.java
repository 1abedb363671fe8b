package com.elrotix.smartlock.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Wi-Fi and network helpers read from Android's connectivity and Wi-Fi services, and the text
 * cipher of the lock's local protocol.
 */
public class WifiUtil {

	private static volatile WifiUtil wifiUtil = null;

	// XOR key of the local protocol; applying encrypt twice gives the text back
	private static final char KEY = 0x1F;

	public static WifiUtil getInstance() {
		if (wifiUtil == null) {
			wifiUtil = new WifiUtil();
		}
		return wifiUtil;
	}

	/**
	 * Used both ways: on the text sent to a device and on the text read from it.
	 */
	public String encrypt(String text) {
		if (text == null) {
			return null;
		}
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= KEY;
		}
		return new String(chars);
	}

	private static WifiManager wifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isNetConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * ConnectivityManager.TYPE_* of the active network, -1 without one.
	 */
	public static int getNetType(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null ? -1 : info.getType();
	}

	/**
	 * SSID of the current Wi-Fi network without the quotes Android puts around it.
	 */
	public static String getCurrentWifiSSID(Context context) {
		WifiInfo info = wifiManager(context).getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * URL-encodes (UTF-8) an SSID or password so that it holds no '&' or '#' of the QR and
	 * configuration fields.
	 */
	public static String encodePassword(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public static String getLocalMacAddress(Context context) {
		WifiInfo info = wifiManager(context).getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	public static String getLocalIpAddress(Context context) {
		WifiInfo info = wifiManager(context).getConnectionInfo();
		return info == null ? null : intToIp(info.getIpAddress());
	}

	/**
	 * The setting smartlock.broadcast.ip, else the subnet broadcast address of the Wi-Fi DHCP info.
	 */
	public static String getBroadcaseIp(Context context) {
		String ip = System.getProperty("smartlock.broadcast.ip");
		if (ip != null) {
			return ip;
		}
		DhcpInfo dhcp = wifiManager(context).getDhcpInfo();
		if (dhcp == null) {
			return "255.255.255.255";
		}
		return intToIp((dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask);
	}

	public static String getBSSID(Context context) {
		WifiInfo info = wifiManager(context).getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}

	// Android keeps IPv4 addresses as little-endian ints
	private static String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ ((ip >> 24) & 0xFF);
	}
}
