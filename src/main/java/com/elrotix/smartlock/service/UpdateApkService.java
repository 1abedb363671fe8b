/*
 * Runs one download per start on its own thread. download copies the response body to
 * cache/update/update.apk, overwriting any earlier file, and the thread then opens that file with
 * the package installer through a content URI. Any exception is only logged, and each start ends
 * with stopSelf for its start id.
 */
package com.elrotix.smartlock.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the apk named by the "DownloadUrl" extra in a thread, saves it in the cache folder
 * and hands it to the installer (ACTION_VIEW through the app's FileProvider).
 */
public class UpdateApkService extends Service {
    private static final String TAG = UpdateApkService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("DownloadUrl");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File apk = download(url);
                    // The authority must match a FileProvider the app declares, with paths that
                    // cover the cache folder; otherwise getUriForFile throws and the failure is
                    // only logged.
                    Uri uri = FileProvider.getUriForFile(UpdateApkService.this, getPackageName() + ".fileprovider", apk);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    // NEW_TASK is needed to start an activity from a service; the read grant lets
                    // the installer open the content URI.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(install);
                } catch (Exception e) {
                    Log.e(TAG, "download failed: " + url, e);
                }
                // Stops the service only if no later start request has arrived, so overlapping
                // downloads are not cut short.
                stopSelf(startId);
            }
        }).start();
        // The service is not recreated if the process is killed, so an interrupted download is not
        // retried.
        return START_NOT_STICKY;
    }

    private File download(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        File dir = new File(getCacheDir(), "update");
        dir.mkdirs();
        File apk = new File(dir, "update.apk");
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(apk);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        return apk;
    }
}
