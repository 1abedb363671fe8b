/*
 * Checks that RemotePassword keeps its password and remote-open switch per lock serial in
 * persistent storage. A new instance for the same serial reads back what another instance saved. A
 * second serial starts empty, and saving its password leaves the first serial's untouched.
 */
package com.elrotix.smartlock.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemotePasswordTest {

    @Test
    public void passwordAndSwitchAreKeptPerSerial() {
        Context context = RuntimeEnvironment.getApplication();
        RemotePassword a = new RemotePassword(context, "LK20160001");
        RemotePassword b = new RemotePassword(context, "LK20160002");
        assertFalse(a.hasPassword());
        // With nothing saved, even the empty string fails the check.
        assertFalse(a.checkPassword(""));

        a.savePassword("246810");
        a.setRemoteOpen(true);
        // read back by a new instance, as RingCall does after LockSetting saved it
        RemotePassword again = new RemotePassword(context, "LK20160001");
        assertTrue(again.hasPassword());
        assertTrue(again.checkPassword("246810"));
        // 24681 is a prefix of the saved password and still fails, so the whole string must match.
        assertFalse(again.checkPassword("24681"));
        assertTrue(again.isRemoteOpen());

        // the other lock keeps its own (empty) password and switch
        assertFalse(b.hasPassword());
        assertFalse(b.checkPassword("246810"));
        assertFalse(b.isRemoteOpen());
        b.savePassword("135790");
        assertTrue(again.checkPassword("246810"));
        assertFalse(again.checkPassword("135790"));
    }
}
