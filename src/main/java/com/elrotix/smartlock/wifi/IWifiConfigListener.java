package com.elrotix.smartlock.wifi;

/**
 * WIFI转网狗通讯接口
 * 
 */
public interface IWifiConfigListener {

	/**
	 * 配置成功时回调
	 */
	void onConfigSuccess();

	/**
	 * 配置失败时回调
	 */
	void onConfigFailed();

	/**
	 * 发现设备时回调
	 */
	void onDiscoverSuccess();

	/**
	 * 发现不到设备时回调
	 */
	void onDiscoverFailed();

	/**
	 * 发现新设备后@see onDiscoverSuccess，而且设备未绑定时回调
	 * 
	 * @param deviceName
	 */
	void onDeviceBinding(String deviceName);

	/**
	 * 发现新设备后@see onDiscoverSuccess，而且设备已被绑定
	 */
	void onDeviceBinded();

	/**
	 * 绑定成功时回调
	 */
	void onDeviceBindSuccess();

	/**
	 * Wifi配置错误时回调
	 */
	void onError();
}
