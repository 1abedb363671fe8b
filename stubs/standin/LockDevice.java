// Stand-in for the Wi-Fi smart lock that the app adds to an account, configured either by smart
// config (SCLibrary hands it the SSID and password) or by the QR code the app shows (it reads the
// image's text "ssid&password&userId&deviceType&time", SSID and password URL-encoded). It joins
// the network only with the network's password, the setting smartlock.lock.wifi.password
// (default 12345678), and once joined announces itself over UDP to 127.0.0.1:6001:
// "smartlock#<mac>#<ip>#<serial>&<mac>&<type>&<system>&<app>&<hardware>&<chip>&<wifi>".
// Its serial is the setting smartlock.lock.serial (default LK20160001). A lock told no type by
// smart config reports type 101 (no type chosen yet); the QR way tells it the type.
package standin;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLDecoder;

public class LockDevice {

    public static final String IP = "127.0.0.1";
    private static final int ANNOUNCE_PORT = 6001;
    private static final int JOIN_MS = 300;
    private static final int NO_TYPE = 101;
    // system, app, hardware and chip version codes, wifi module version
    private static final String VERSIONS = "2&3&1&1&1";

    public static String serial() {
        return System.getProperty("smartlock.lock.serial", "LK20160001");
    }

    public static String mac() {
        int h = serial().hashCode();
        return String.format("02:4C:%02X:%02X:%02X:%02X", h >>> 24, (h >> 16) & 255, (h >> 8) & 255, h & 255);
    }

    /** Smart config: the profile SCLibrary sends. Returns whether the lock joined the network. */
    public static boolean hearProfile(String ssid, String password) {
        return join(ssid, password, NO_TYPE);
    }

    /** The QR way: reads the code in the image. Returns whether the lock joined the network. */
    public static boolean scanQRCode(Bitmap image) throws Exception {
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
        // the app encodes the UTF-8 bytes as ISO-8859-1 text
        String[] f = new String(text.getBytes("ISO-8859-1"), "UTF-8").split("&");
        return f.length >= 4 && join(URLDecoder.decode(f[0], "UTF-8"), URLDecoder.decode(f[1], "UTF-8"),
                Integer.parseInt(f[3]));
    }

    private static boolean join(String ssid, String password, int type) {
        if (ssid == null || !System.getProperty("smartlock.lock.wifi.password", "12345678").equals(password)) {
            System.out.println("LockDevice: cannot join " + ssid + ": wrong password");
            return false;
        }
        final String info = "smartlock#" + mac() + "#" + IP + "#" + serial() + "&" + mac() + "&" + type + "&" + VERSIONS;
        new Thread("LockDevice") {
            @Override
            public void run() {
                try {
                    Thread.sleep(JOIN_MS);
                    byte[] data = info.getBytes("UTF-8");
                    DatagramSocket socket = new DatagramSocket();
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(IP), ANNOUNCE_PORT));
                    socket.close();
                    System.out.println("LockDevice: joined " + ssid + ", announced " + info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return true;
    }
}
