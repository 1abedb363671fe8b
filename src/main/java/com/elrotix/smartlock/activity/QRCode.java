/*
 * Shows a QR code made from the intent's data string, while a background thread listens for UDP
 * packets on port 6001. When a packet carries the expected device fields, the thread binds that
 * device to the cached user and the activity finishes on either reply. onDestroy stops the thread
 * by clearing its flag and closing its socket.
 */
package com.elrotix.smartlock.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.bean.UserInfo;
import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class QRCode extends BaseActivity {
	public final static String TAG = QRCode.class.getSimpleName();
	public final static String TAG_DATA = "data";

	public UdpThread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		setActionBarTitle(getString(R.string.qrcode_config));
		ImageView qrCodeImageView = (ImageView) findViewById(R.id.qrcode);
		String str = getIntent().getStringExtra(TAG_DATA);
		if (str != null) {
			try {
				// The UTF-8 bytes are re-read as ISO-8859-1, so each byte becomes one character
				// and multibyte text reaches the 500×500 code as its UTF-8 byte sequence.
				BitMatrix bit = new MultiFormatWriter().encode(new String(str
						.getBytes("UTF-8"), "ISO-8859-1"),
						BarcodeFormat.QR_CODE, 500, 500);
				BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
				Bitmap bitmap = barcodeEncoder.createBitmap(bit);
				qrCodeImageView.setImageBitmap(bitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		thread = new UdpThread();
		thread.start();

	}

	@Override
	protected void onDestroy() {
		if (thread != null) {
			thread.setRun(false);
		}
		super.onDestroy();
	}

	private class UdpThread extends Thread {
		/**
		 * Both fields are volatile because setRun is called from the UI thread while run reads
		 * them on this thread.
		 */
		private volatile boolean run = true;
		private volatile DatagramSocket ds = null;

		@Override
		public void run() {
			byte[] buf = new byte[1000];
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			try {
				ds = new DatagramSocket(6001);
				// The one-second timeout makes the loop recheck run at least once a second; a
				// timeout arrives as an IOException.
				ds.setSoTimeout(1000);
				while (run) {
					try {
						ds.receive(dp);

						String rcvd = new String(dp.getData(), 0,
								dp.getLength());
						if (!TextUtils.isEmpty(rcvd)) {
							// Fields are split on '#', and the fourth field on '&' into eight
							// values. In "a#b#c#S&M&1&2&3&4&5&6", S is the serial, M the mac, 1
							// the core, 2 the soft, 3 the con, 4 the wifi, 5 the BLE hardware and
							// 6 the BLE software version.
							String[] info = rcvd.split("#");
							Log.e("config", "info length :" + info.length);
							if (info.length >= 4) {
								Log.d(TAG, "udp :" + rcvd);
								String[] serInfo = info[3].split("&");
								// A fourth field with fewer than eight values is ignored, and
								// listening continues.
								if (serInfo.length >= 8) {
									String serNumber = serInfo[0];
									String mac = serInfo[1];
									String coreVersion = serInfo[2];
									String softVersion = serInfo[3];
									String conVersion = serInfo[4];
									String wifiSoftVersion = serInfo[5];
									String bleHardVersion = serInfo[6];
									String bleSoftVersion = serInfo[7];
									UserInfo user = CacheManager.getInstance()
											.getUserInfo();
									// Version numbers go as integers and as "v"-prefixed strings,
									// but bleSoftVersion goes raw. Either reply finishes the
									// activity, which stops this thread through onDestroy.
									executorTaskNoDialog(OperationSet.Device
											.bindDevice(mac, serNumber,
													user.getUserId(),
													Integer.valueOf(coreVersion),
													Integer.valueOf(conVersion),
													"v" + conVersion,
													Integer.valueOf(softVersion),
													"v" + softVersion,
													Integer.valueOf(wifiSoftVersion),
													"v" + wifiSoftVersion, bleSoftVersion,
													Integer.valueOf(bleHardVersion),
													"v" + bleHardVersion, new ResponseTask.ResponseCallbackIml() {
														@Override
														public boolean onSuccessed(
																String response) {
															finish();
															return true;
														}
														
														@Override
														public boolean onFailed(int errorId) {
															finish();
															return false;
														}
													}));
								}

							} else {
								// a packet without enough fields ends listening
								break;
							}
						}
					} catch (IOException e) {
						// A socket closed by setRun also throws here; run is false by then, so the
						// loop exits.
						Log.d(TAG, "receive time out : 1000ms");
					} catch (NumberFormatException e) {
						// a packet whose version fields are not numbers is dropped
						e.printStackTrace();
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
			} finally {
				// Closes the socket on every exit, including a failed bind of the port.
				if (ds != null) {
					ds.close();
				}
			}
		}

		/**
		 * Clearing the flag alone would let a pending receive wait out its timeout.
		 */
		public void setRun(boolean run) {
			this.run = run;
			if (!run && ds != null) {
				// ends a receive that waits and frees the port at once
				ds.close();
			}
		}
	}
}
