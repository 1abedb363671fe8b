package com.elrotix.smartlock.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's saved Wi-Fi networks, through WifiManager.
 */
public class WifiConfigure {

	private WifiManager wifiManager;

	public WifiConfigure(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The saved network with this SSID, or null.
	 */
	public WifiConfiguration IsExsits(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (("\"" + ssid + "\"").equals(config.SSID)) {
					return config;
				}
			}
		}
		return null;
	}

	/**
	 * Network id of the current connection, -1 without one.
	 */
	public int getNetworkId() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? -1 : info.getNetworkId();
	}

	public void disconnectWifi(int netId) {
		wifiManager.disableNetwork(netId);
		wifiManager.disconnect();
	}

	/**
	 * Saves the network and connects to it; false if either step fails.
	 */
	public boolean addNetwork(WifiConfiguration config) {
		int netId = wifiManager.addNetwork(config);
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}
}
