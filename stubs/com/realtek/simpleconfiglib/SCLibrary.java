// Stand-in for SCLibrary of Realtek's (unserved) SimpleConfig library, written from the calls of
// RealtekConfig and SwitchDeviceState: it keeps the profile that is set (SSID, password, PIN,
// BSSID), and rtk_sc_start hands the SSID and password to the simulated lock
// (standin.LockDevice) on its own thread; the lock's answer goes to TreadMsgHandler as message 0
// (configured) or -1 (it could not join), and a configured lock is listed by
// rtk_sc_get_connected_sta_info. WifiGetIpInt reads the phone's address from WifiManager.
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.LockDevice;

public class SCLibrary {

    public static int TotalConfigTimeMs = 120000;
    public static int OldModeConfigTimeMs = 0;
    public static int ProfileSendTimeIntervalMs = 1000;
    public static int ProfileSendRounds = 1;
    public static int EachPacketSendCounts = 1;
    public static int PacketSendTimeIntervalMs = 5;

    /** Receives the result codes: 0 configured, -1 failed, 5 elapsed time (obj, ms). */
    public Handler TreadMsgHandler;

    private WifiManager wifiManager;
    private String defaultPin, pin, ssid, password, bssid;
    private boolean packetType;
    private Thread configThread;
    private final List<HashMap<String, Object>> connected = new ArrayList<HashMap<String, Object>>();

    public void rtk_sc_init() {
        rtk_sc_reset();
    }

    public void WifiInit(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public int WifiGetIpInt() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? 0 : info.getIpAddress();
    }

    public synchronized void rtk_sc_reset() {
        rtk_sc_stop();
        pin = defaultPin;
        ssid = password = bssid = null;
        connected.clear();
    }

    public void rtk_sc_set_default_pin(String pin) {
        defaultPin = pin;
    }

    /** A null PIN keeps the default one. */
    public void rtk_sc_set_pin(String pin) {
        this.pin = pin != null ? pin : defaultPin;
    }

    public void rtk_sc_set_packet_type(boolean type) {
        packetType = type;
    }

    public void rtk_sc_set_ssid(String ssid) {
        this.ssid = ssid;
    }

    public void rtk_sc_set_password(String password) {
        this.password = password;
    }

    public void rtk_sc_set_bssid(String bssid) {
        this.bssid = bssid;
    }

    /**
     * Sends the profile to the lock, which answers once it has tried to join. The two arguments
     * (device name and PIN of a directed config) are "" from its callers.
     */
    public synchronized void rtk_sc_start(String name, String devicePin) {
        rtk_sc_stop();
        final String ssid = this.ssid, password = this.password;
        configThread = new Thread("SCLibrary") {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                boolean joined = LockDevice.hearProfile(ssid, password);
                if (isInterrupted()) {
                    return;
                }
                if (joined) {
                    HashMap<String, Object> sta = new HashMap<String, Object>();
                    sta.put("Name", LockDevice.serial());
                    sta.put("MAC", LockDevice.mac());
                    sta.put("IP", LockDevice.IP);
                    synchronized (connected) {
                        connected.add(sta);
                    }
                }
                Handler handler = TreadMsgHandler;
                if (handler != null) {
                    handler.obtainMessage(5, System.currentTimeMillis() - start).sendToTarget();
                    handler.sendEmptyMessage(joined ? 0 : -1);
                }
            }
        };
        configThread.start();
    }

    public synchronized void rtk_sc_stop() {
        if (configThread != null) {
            configThread.interrupt();
            configThread = null;
        }
    }

    public void rtk_sc_exit() {
        rtk_sc_stop();
    }

    public void rtk_sc_get_connected_sta_info(List<HashMap<String, Object>> info) {
        synchronized (connected) {
            info.addAll(connected);
        }
    }
}
