/*
 * Exercises adding a lock from the main screen, against LockDevice and the server. configure()
 * walks through the add button, the model picker, the dialog for choosing the config way and the
 * Wi-Fi password dialog, and returns the intent of the screen that is started. smartConfig then
 * runs AddDevice until the main screen shows a dialog with the expected text and AddDevice has
 * finished. connectWifi makes the phone report a connected Wi-Fi whose SSID and password contain
 * '&', '#' and a space. Other tests cover the QR code screen, the UDP lock search and how
 * NodeProgress draws.
 */
package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotix.smartlock.DeviceView;
import com.elrotix.smartlock.R;
import com.elrotix.smartlock.ServerTestBase;
import com.elrotix.smartlock.bean.Device;
import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.core.Constants;
import com.elrotix.smartlock.wifi.SendWifiBroadcast;
import com.elrotix.smartlock.wifi.WifiUtil;
import com.fenmeria.widgetlibrary.NodeProgress;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.LockDevice;

/** Adding a lock over Wi-Fi: smart config (AddDevice) and the QR code, against the lock stand-in. */
public class AddLockTest extends ServerTestBase {
    private static final String PHONE = "13900000009", PWD = "secret9";
    // '&', '#' and a space would break the config fields unless the app encodes them
    private static final String SSID = "Home & #1", WIFI_PWD = "pa&ss# 9";
    /**
     * Read from LockDevice.serial() before each test and compared with what the server and the
     * main screen hold.
     */
    private String serial;

    @Before
    public void connectWifi() throws Exception {
        // This property holds WIFI_PWD. The test that types "wrong" into the dialog expects the
        // config to fail.
        System.setProperty("smartlock.lock.wifi.password", WIFI_PWD);
        serial = LockDevice.serial();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        // getConnectionInfo now reports this SSID, BSSID and loopback address.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The active network is connected Wi-Fi, so any connectivity check in the app sees Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void clearSetting() {
        // System properties are shared by the whole JVM. Clearing them stops this class's settings
        // from leaking into other tests.
        System.clearProperty("smartlock.lock.wifi.password");
        System.clearProperty("smartlock.broadcast.ip");
    }

    /** Main's add button, the lock model, the config way and the Wi-Fi password: the screen started. */
    private Intent configure(MainActivity main, int way, String wifiPwd) {
        ShadowActivity shadowMain = shadowOf(main);
        main.findViewById(R.id.addDeviceBtn).performClick();
        ShadowActivity.IntentForResult select = shadowMain.getNextStartedActivityForResult();
        SelectDeviceType picker = Robolectric.buildActivity(SelectDeviceType.class, select.intent).setup().get();
        // Picks the V6 model; the QR test later expects the bound lock to have this type.
        picker.findViewById(R.id.deviceV6).performClick();
        // The picker's result is delivered by hand, the same way Login's result is in AccountTest.
        shadowMain.receiveResult(select.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowMain.clearNextStartedActivities();
        // way is R.id.configSmart or R.id.configQRCode, a button in the dialog shown last, once
        // the model is chosen.
        ShadowDialog.getLatestDialog().findViewById(way).performClick();
        // the password dialog sits under the one-time help image
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.inputText) != null) {
                ((EditText) d.findViewById(R.id.inputText)).setText(wifiPwd);
                d.findViewById(R.id.dialogOk).performClick();
            }
        }
        return shadowMain.getNextStartedActivity();
    }

    /** Smart config through AddDevice, until main shows endText and AddDevice has finished. */
    private ActivityController<AddDevice> smartConfig(MainActivity main, String wifiPwd, int endText) {
        Intent intent = configure(main, R.id.configSmart, wifiPwd);
        ActivityController<AddDevice> add = Robolectric.buildActivity(AddDevice.class, intent).setup();
        // The string is looked up once and compared with each shown dialog's content on every
        // poll.
        String text = app.getString(endText);
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView content = d.findViewById(R.id.dialogContent);
                if (d.isShowing() && content != null && text.contentEquals(content.getText())) return true;
            }
            return false;
        });
        // The result dialog can appear before AddDevice finishes, so finishing is waited for
        // separately.
        waitFor(() -> add.get().isFinishing());
        // The controller still returns the destroyed activity, so callers can read its
        // NodeProgress afterwards.
        add.destroy();
        return add;
    }

    private Device shownDevice(MainActivity main) {
        return ((DeviceView) main.findViewById(R.id.deviceView)).getCurrentDevice();
    }

    @Test
    public void smartConfigBindsTheLockAndMainShowsIt() {
        MainActivity main = loginToMain(PHONE, PWD);
        AddDevice add = smartConfig(main, WIFI_PWD, R.string.add_device_success).get();
        // After a successful bind the progress stands at node 3; after a failed Wi-Fi config it
        // stays at 0.
        assertEquals(3, ((NodeProgress) add.findViewById(R.id.nodeProgress)).getNode());
        assertTrue(server.isBound(PHONE, serial));
        // push 8193 put it on the main screen and into the cached account
        assertEquals(serial, shownDevice(main).getSerial());
        assertEquals(serial, CacheManager.getInstance().getUserInfo().getDeviceBySerial(serial).getSerial());
    }

    @Test
    public void wrongWifiPasswordEndsInConfigFailed() {
        MainActivity main = loginToMain(PHONE, PWD);
        AddDevice add = smartConfig(main, "wrong", R.string.config_wifi_failed).get();
        assertEquals(0, ((NodeProgress) add.findViewById(R.id.nodeProgress)).getNode());
        assertFalse(server.isBound(PHONE, serial));
        assertNull(shownDevice(main));
    }

    @Test
    public void lockBoundToAnotherAccountEndsInMessage104() {
        // The serial is already bound to another account, so binding it to PHONE fails with the
        // device_repeat_bind message.
        server.addUser("13900000010", "other10", null);
        server.bindDevice("13900000010", serial, "Front door");
        MainActivity main = loginToMain(PHONE, PWD);
        smartConfig(main, WIFI_PWD, R.string.device_repeat_bind);
        assertFalse(server.isBound(PHONE, serial));
        assertNull(shownDevice(main));
    }

    @Test
    public void qrCodeBindsTheLockWithTheChosenModel() throws Exception {
        MainActivity main = loginToMain(PHONE, PWD);
        Intent intent = configure(main, R.id.configQRCode, WIFI_PWD);
        ActivityController<QRCode> qr = Robolectric.buildActivity(QRCode.class, intent).setup();
        ImageView code = qr.get().findViewById(R.id.qrcode);
        // the lock reads the code the screen shows
        assertTrue(LockDevice.scanQRCode(((BitmapDrawable) code.getDrawable()).getBitmap()));
        // before the lock announces itself: a datagram whose versions are not numbers is dropped
        byte[] bad = "smartlock#m#127.0.0.1#SN&m&101&v2&v3&v1&v1&v1".getBytes();
        try (DatagramSocket s = new DatagramSocket()) {
            // Sent to port 6001, where the screen's listener receives. The screen must drop this
            // datagram and keep waiting for the lock's real announcement.
            s.send(new DatagramPacket(bad, bad.length, InetAddress.getByName(LockDevice.IP), 6001));
        }
        waitFor(() -> qr.get().isFinishing());
        assertTrue(server.isBound(PHONE, serial));
        waitFor(() -> shownDevice(main) != null);
        assertEquals(serial, shownDevice(main).getSerial());
        // The model chosen in the picker is stored with the binding.
        assertEquals(Constants.DEVICE_TYPE.V6, shownDevice(main).getType());
        qr.destroy();
        // the listener ends at once (a closed socket is released when its receive wakes) and the
        // port is free for the screen opened next
        Thread udp = qr.get().thread;
        // Waits up to 200 ms for the listener thread. If the port were still held, binding 6001 on
        // the next line would throw and fail the test.
        udp.join(200);
        new DatagramSocket(6001).close();
    }

    @Test
    public void nodeProgressDrawsWithoutTitlesOrWithTooFew() {
        // One bar gets five nodes and a title array, the other no attributes at all. The test
        // passes if measure, layout and draw all finish without throwing.
        NodeProgress five = new NodeProgress(app, Robolectric.buildAttributeSet().addAttribute(R.attr.nodeSize, "5")
                .addAttribute(R.attr.titleArray, "@array/add_device_nodes").build());
        for (NodeProgress p : new NodeProgress[]{new NodeProgress(app), five}) {
            p.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
            p.layout(0, 0, 480, p.getMeasuredHeight());
            p.draw(new Canvas(Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void broadcastSearchListsTheLockThatAnswered() throws Exception {
        // Points the search's datagrams at LockDevice.IP. clearSetting removes the property
        // afterwards.
        System.setProperty("smartlock.broadcast.ip", LockDevice.IP);
        Message[] result = new Message[1];
        SendWifiBroadcast search = new SendWifiBroadcast(app);
        search.setWifiServerHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The handler's Message is recycled once handleMessage returns, so a copy is kept.
                result[0] = Message.obtain(msg);
            }
        });
        search.sendWifiBroadcast(2000);
        // the lock answers on port 6001, coded like every line of the local protocol
        byte[] answer = (WifiUtil.getInstance().encrypt("smartlock#" + LockDevice.mac() + "#" + LockDevice.IP
                + "#adddevice#0") + "\r\n").getBytes();
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(answer, answer.length, InetAddress.getByName(LockDevice.IP), 6001));
        }
        // the search sends a broadcast a second, on the looper clock
        waitFor(() -> {
            // Each poll advances the looper clock by 100 ms so that the timed sends and the reply
            // handling run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return result[0] != null;
        });
        // The result should have arg1 equal to 1, and its first Device should carry the MAC sent
        // in the answer as its serial.
        assertEquals(1, result[0].arg1);
        assertEquals(LockDevice.mac(), ((List<Device>) result[0].obj).get(0).getSerial());
    }
}
