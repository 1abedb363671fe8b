/*
 * Drives Realtek simple-config provisioning: it gives SCLibrary a Wi-Fi SSID, password and target
 * BSSID so a device can join the network, and reports the final result to an IWifiConfigListener.
 * The constructor starts a dedicated HandlerThread and makes its handler the library's message
 * target. Both the start request from exeSmartConfig and the library's status codes are therefore
 * handled in order on that one thread. exeSmartConfig only stores the parameters and posts
 * SCAN_DEVICE, and the blocking setup runs later in _exeSmartConfig. A success or failure code, or
 * exitConfig, stops and exits the library and quits the thread, so the object cannot start again
 * afterwards.
 */
package com.elrotix.smartlock.wifi.realtek;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elrotix.smartlock.wifi.IWifiConfigListener;
import com.elrotix.smartlock.wifi.RiCiWifiServer;
import com.elrotix.smartlock.wifi.WifiConfigure;
import com.realtek.simpleconfiglib.SCLibrary;

public class RealtekConfig {

    private static final String TAG = "RealtekConfig";
    private Context mContext;
    private WifiConfigure wifiConfigure;
    private IWifiConfigListener listener;
    private HandlerThread mHandlerThread;
    private RealtekConfigHandler mHandler;
    /**
     * Created with the object; every method here works on this single library instance.
     */
    private SCLibrary newSCLib = new SCLibrary();
    private String PINSet;
    /**
     * Private start code posted by exeSmartConfig; it shares the handler with the library's codes
     * in the switch below, so it must differ from them.
     */
    private static final int SCAN_DEVICE = 100;

    private String ssid;
    private String wifiPWD;
    private String address;

    public RealtekConfig(Context context) {

        this.mContext = context;

        wifiConfigure = new WifiConfigure(mContext);
        mHandlerThread = new HandlerThread(RealtekConfig.class.getSimpleName());
        mHandlerThread.start();
        // getLooper needs the thread started on the line above and waits until that thread's
        // looper exists.
        mHandler = new RealtekConfigHandler(mHandlerThread.getLooper());
        newSCLib.rtk_sc_init();
        newSCLib.WifiInit(mContext);
        // From here on the library posts its status codes to mHandler, and RealtekConfigHandler
        // handles them.
        newSCLib.TreadMsgHandler = mHandler;
    }

    /**
     * Returns at once; the three values are read later on the handler thread, so a second call
     * made before that runs replaces them. After a final result or exitConfig the looper has quit
     * and this message is not delivered.
     */
    public void exeSmartConfig(String ssid, String pwd, String address) {
        this.ssid = ssid;
        this.wifiPWD = pwd;
        this.address = address;
        mHandler.sendEmptyMessage(SCAN_DEVICE);
    }

    private void _exeSmartConfig() {
        Log.d(TAG,"wifi ma,e == " + this.ssid);
        Log.d(TAG,"wifiPWD ma,e == ******");
        int connect_count = 100;

        newSCLib.rtk_sc_reset();

        // With no PIN held, the library's default PIN is set; rtk_sc_set_pin below still receives
        // PINSet as it is.
        if (PINSet == null) {
            newSCLib.rtk_sc_set_default_pin("57289961");
        }
        newSCLib.rtk_sc_set_packet_type(true);
        newSCLib.rtk_sc_set_pin(PINSet);

        newSCLib.rtk_sc_set_ssid(this.ssid);
        newSCLib.rtk_sc_set_password(this.wifiPWD);


        Log.e(TAG, "realtek config ： " + PINSet + "; ssid :" + this.ssid
                + "; wifiPwd :******");

        int wifiIP = newSCLib.WifiGetIpInt();

        // These timing fields are static, so they apply to every SCLibrary instance in the
        // process.
        SCLibrary.TotalConfigTimeMs = 90000;
        SCLibrary.OldModeConfigTimeMs = 30000;
        SCLibrary.ProfileSendTimeIntervalMs = 1000;
        SCLibrary.ProfileSendRounds = 1;
        SCLibrary.OldModeConfigTimeMs = 0;
        SCLibrary.EachPacketSendCounts = 1;

        // Lowers PacketSendTimeIntervalMs to 10 ms only for the listed phone models; any other
        // model keeps the value the library already has.
        setModelPacketInterval();
        // wait up to about 30 seconds for the phone to get an IP address
        while (connect_count > 0 && wifiIP == 0) {
            wifiIP = newSCLib.WifiGetIpInt();
            connect_count--;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();

            }
        }
        // Configuration goes ahead even if the wait ends with the IP still 0.
        Log.e(TAG, "wifi ip :" + wifiIP);

        // The address passed to exeSmartConfig is handed to the library as the BSSID just before
        // sending starts.
        newSCLib.rtk_sc_set_bssid(this.address);
        newSCLib.rtk_sc_start("", "");
    }


    public IWifiConfigListener getListener() {
        return listener;
    }

    public void setListener(IWifiConfigListener listener) {
        this.listener = listener;
    }

    private void setModelPacketInterval() {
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
     * Runs on mHandlerThread, so while _exeSmartConfig sleeps, library messages wait in the queue
     * until it returns.
     */
    private class RealtekConfigHandler extends Handler {
        public RealtekConfigHandler(Looper looper) {
            super(looper);
        }

        // message codes sent by SCLibrary, plus SCAN_DEVICE for starting the configuration
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCAN_DEVICE:
                    _exeSmartConfig();
                    break;
                // Both final results stop and release the library and end the handler thread, the
                // same as exitConfig.
                case -1:
                    if (listener != null) {
                        listener.onConfigFailed();
                    }
                    newSCLib.rtk_sc_stop();
                    newSCLib.rtk_sc_exit();
                    mHandlerThread.quit();
                    break;
                case RiCiWifiServer.Flag.CfgSuccessACK:
                    if (listener != null) {
                        listener.onConfigSuccess();
                    }
                    newSCLib.rtk_sc_stop();
                    newSCLib.rtk_sc_exit();
                    mHandlerThread.quit();
                    break;
                case 6:
                    Log.d(TAG,"PackFail");
                    break;
                case 5:
                    Log.d(TAG,"Config time elapsed: " + msg.obj + "ms");
                    break;
                case -2:
                    Log.d(TAG,"DiscoverACK");
                    break;
                case RiCiWifiServer.Flag.DiscoverACK:
                    Log.d(TAG,"DiscoverACK");
                    break;
                case RiCiWifiServer.Flag.DelProfACK:
                    Log.d(TAG,"DelProfACK");
                    break;
                case RiCiWifiServer.Flag.RenameDevACK:
                    Log.d(TAG,"RenameDevACK");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Performs the same teardown as a final result; afterwards this object can no longer send or
     * receive messages.
     */
    public void exitConfig() {
        newSCLib.rtk_sc_stop();
        newSCLib.rtk_sc_exit();
        mHandlerThread.quit();
    }
}
