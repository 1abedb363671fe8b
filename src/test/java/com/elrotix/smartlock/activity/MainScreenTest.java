/*
 * Checks the main screen against the test server: the device view follows a bind, online and
 * battery pushes, a rename picked up by refresh, and removal with its toast; a kick out of the
 * same account finishes the screen and opens login; and the update dialog after login either
 * starts UpdateApkService with the download address or, for a refused mandatory update, closes the
 * app. The last test uses DeviceAdapter on its own.
 */
package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrotix.smartlock.DeviceView;
import com.elrotix.smartlock.R;
import com.elrotix.smartlock.ServerTestBase;
import com.elrotix.smartlock.adapter.DeviceAdapter;
import com.elrotix.smartlock.bean.Device;
import com.elrotix.smartlock.service.UpdateApkService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends ServerTestBase {
    static final String PHONE = "13800000003", SERIAL = "LK20160001";

    @Test
    public void deviceListFollowsPushesAndRefresh() {
        MainActivity main = loginToMain(PHONE, "secret3");
        DeviceView devices = main.findViewById(R.id.deviceView);
        assertNull(devices.getCurrentDevice());
        server.bindDevice(PHONE, SERIAL, "Front door");
        // No refresh is clicked here, so the bind alone must bring the device to the screen.
        waitFor(() -> devices.getCurrentDevice() != null);
        assertEquals("Front door", devices.getCurrentDevice().getName());
        assertTrue(main.findViewById(R.id.lockSetting).isEnabled());

        server.pushOnline(SERIAL, false);
        waitFor(() -> !devices.getCurrentDevice().getOnline());
        server.pushBattery(SERIAL, 15);
        waitFor(() -> devices.getCurrentDevice().getPrimaryPower() == 15);

        // The rename is picked up through the refresh button, and the refreshed device keeps the
        // offline state pushed before.
        server.renameDevice(SERIAL, "Back door");
        main.findViewById(R.id.refresh).performClick();
        waitForReplies();
        assertEquals("Back door", devices.getCurrentDevice().getName());
        assertFalse(devices.getCurrentDevice().getOnline());

        server.removeDeviceFromUser(PHONE, SERIAL);
        waitFor(() -> devices.getCurrentDevice() == null);
        assertEquals(String.format(main.getString(R.string.push_delete_sub_user), "Back door"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sameAccountElsewhereSendsBackToLogin() {
        MainActivity main = loginToMain(PHONE, "secret3");
        server.kickOut(PHONE);
        waitFor(main::isFinishing);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The UpdateApkService start among the started services (the binds count as starts too). */
    private Intent startedUpdate() {
        // Started services are taken off in order and others skipped, so a later call does not see
        // one already taken.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (UpdateApkService.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void optionalUpdateStartsDownload() {
        // The third argument is 1 for this optional update and 0 for the mandatory one; the
        // download URL joins the server's web base with the apk name for version 1.1.
        server.setVersion(2, "1.1", 1, "fixes");
        MainActivity main = loginToMain(PHONE, "secret3");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
        assertEquals(server.webBase() + "/apk/smartlock-1.1.apk", startedUpdate().getStringExtra("DownloadUrl"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void mandatoryUpdateRefusedClosesApp() {
        server.setVersion(2, "1.1", 0, "security fix");
        MainActivity main = loginToMain(PHONE, "secret3");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogCancel).performClick();
        assertTrue(main.isFinishing());
        assertNull(startedUpdate());
    }

    @Test
    public void aDeviceAddedAfterANullListIsShown() {
        DeviceAdapter adapter = new DeviceAdapter(app);
        // A null list must still let a device be added, giving a count of 1.
        adapter.setData(null);
        adapter.addDevice(new Device());
        assertEquals(1, adapter.getCount());
    }
}
