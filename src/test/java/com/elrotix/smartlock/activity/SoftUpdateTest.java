/*
 * Tests the update check against the test server. When the server offers version code 5, the
 * dialog's OK starts UpdateApkService with the APK URL. Running that service downloads the package
 * into the cache and starts the installer through a content URI. When no newer version is offered,
 * the screen shows the newest-version text and no dialog carries an OK button.
 */
package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.ServerTestBase;
import com.elrotix.smartlock.service.UpdateApkService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class SoftUpdateTest extends ServerTestBase {

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Version code 5 and name 2.0 are offered; the name appears in the download URL checked
        // below.
        server.setVersion(5, "2.0", 1, "fixes");
        Robolectric.buildActivity(SoftUpdate.class).setup();
        waitForReplies();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialogOk).performClick();
        Intent service;
        // Other services may have been started first, so started intents are skipped until
        // UpdateApkService's.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!UpdateApkService.class.getName().equals(service.getComponent().getClassName()));
        assertEquals(server.webBase() + "/apk/smartlock-2.0.apk", service.getStringExtra("DownloadUrl"));

        // Runs the service with no flags and start id 1. The download finishes asynchronously,
        // hence the wait for the install activity.
        Robolectric.buildService(UpdateApkService.class, service).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer gets the file through the app's fileprovider authority. That URI's
        // update/update.apk path is the file read from the cache directory next.
        assertEquals("content://com.elrotix.smartlock.fileprovider/update/update.apk", install[0].getData().toString());
        byte[] apk = Files.readAllBytes(new File(app.getCacheDir(), "update/update.apk").toPath());
        assertEquals("smartlock update package 2.0 (5)\n", new String(apk, "UTF-8"));
    }

    @Test
    public void noNewerVersionOffersNothing() {
        SoftUpdate activity = Robolectric.buildActivity(SoftUpdate.class).setup().get();
        waitForReplies();
        assertEquals(activity.getString(R.string.screens_newest_version),
                ((TextView) activity.findViewById(R.id.updateState)).getText().toString());
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertNull(dialog.findViewById(R.id.dialogOk));
    }
}
