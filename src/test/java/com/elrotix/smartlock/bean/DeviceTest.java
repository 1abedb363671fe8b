/*
 * Checks Device parsing and storage. BeanFatory turns a backspace-separated row into a Device, and
 * a Gson round trip through GsonUtil keeps serial, batteries, role, online and remote-open flags,
 * app version code and the time bar. The second test shows UserInfo.addNewDevice checking the
 * devices stored in shared preferences, so a stored serial is refused and a new one is added.
 */
package com.elrotix.smartlock.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrotix.smartlock.core.Constants;
import com.elrotix.smartlock.core.GsonUtil;
import com.elrotix.smartlock.core.UserRole;
import com.google.common.base.Joiner;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void aParsedDeviceKeepsItsBatteriesRoleAndTimeBarThroughGson() {
        // primary battery 80 % in the low byte, secondary 15 % in the next one
        String row = Joiner.on('\b').join("9", "Front door", "LK20160001", "1", (15 << 8) | 80, "true",
                "101001001", "1.2", "12", "fw", "3", "app", "410", "0", "0", "0", "{\"week\":[1,2]}", "false",
                "true", "home-wifi", "hw1", "5");
        // The fifth field is (15 << 8) | 80 = 3840 + 80 = 3920, and the parsed device splits it
        // back into 80 and 15.
        Device device = BeanFatory.device(row);
        assertEquals(80, device.getPrimaryPower());
        assertEquals(15, device.getSecondaryPower());
        assertEquals(UserRole.SUPER_ADMIN, device.getRole());

        // stored in user_info / data_device the way UserInfo does it
        Gson gson = GsonUtil.getGson();
        Device stored = gson.fromJson(gson.toJson(device), Device.class);
        assertEquals("LK20160001", stored.getSerial());
        assertEquals(80, stored.getPrimaryPower());
        assertEquals(15, stored.getSecondaryPower());
        assertEquals(UserRole.SUPER_ADMIN, stored.getRole());
        assertTrue(stored.getOnline());
        assertTrue(stored.isRemoteOpen());
        assertEquals(410, stored.getApp_version_code());
        // The time bar survives the round trip as text that still contains its week key.
        assertTrue(gson.toJson(stored).contains("week"));
    }

    @Test
    public void aDeviceAddedBeforeTheListIsReadJoinsTheStoredOnes() {
        // DATA_DEVICES holds one stored device, LK1, before UserInfo is created.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SharedPreferences.SHAREDPREFERENCES_NAME, 0)
                .edit().putString(Constants.SharedPreferences.DATA_DEVICES, "[{\"serial\":\"LK1\"}]").commit();
        UserInfo user = new UserInfo();
        Device stored = new Device(), added = new Device();
        stored.setSerial("LK1");
        added.setSerial("LK2");
        // addNewDevice returns false for a serial already stored and true for a new one, so the
        // list ends with two devices.
        assertFalse(user.addNewDevice(stored));
        assertTrue(user.addNewDevice(added));
        assertEquals(2, user.getDevices().size());
    }
}
