/*
 * Checks SecuritySetting opened from an answered call. Each control first shows the device's
 * current value, and each click sends the new value to the device. The call screen is paused and
 * stopped while the settings screen runs, then restarted and resumed. That sequence proves that a
 * hang-up from the device still finishes the call and leaves the device idle.
 */
package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import com.elrotix.smartlock.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.DoorDevice;

public class SecuritySettingTest extends DoorCallTestBase {

	private static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	@Test
	public void showsAndChangesEachSettingAndTheCallStillEndsAfterwards() {
		login();
		ActivityController<RingCall> c = ring(true);
		RingCall call = answer(c);
		ActivityController<SecuritySetting> sc = Robolectric.buildActivity(SecuritySetting.class,
				manage(call, R.id.securityManger));
		c.pause().stop();
		SecuritySetting s = sc.setup().get();
		waitForReplies();
		// The initial checks reflect the device's replies: infrared call ring on, snapshot off, 10
		// seconds chosen, password-or-fingerprint chosen.
		assertTrue(checked(s, R.id.irdaCallRing));
		assertFalse(checked(s, R.id.irdaSnapshot));
		assertTrue(checked(s, R.id.second10));
		assertTrue(checked(s, R.id.pwdOrFingerprint));

		click(s, R.id.irdaCallRing);
		waitForReplies();
		assertEquals(0, door.setting("infra_red_calling"));
		click(s, R.id.irdaSnapshot);
		waitForReplies();
		assertEquals(1, door.setting("infra_red_catch"));
		// Duration and combination act as radio groups: choosing second20 clears second10, and
		// pwdAndFingerprint clears pwdOrFingerprint.
		click(s, R.id.second20);
		waitForReplies();
		assertEquals(20, door.setting("infra_red_duration"));
		assertFalse(checked(s, R.id.second10));
		click(s, R.id.pwdAndFingerprint);
		waitForReplies();
		assertEquals(1, door.setting("combination_door_switch"));
		assertFalse(checked(s, R.id.pwdOrFingerprint));

		// back on the call, the lock's own end of the call (25860) reaches it again
		sc.pause().stop().destroy();
		c.restart().resume();
		door.hangUp();
		waitFor(call::isFinishing);
		c.destroy();
		idle();
		assertEquals(DoorDevice.IDLE, door.state());
	}

	@Test
	public void snapshotToggleWithAnIntervalOfNoButtonGoesBack() {
		login();
		ActivityController<RingCall> c = ring(true);
		Intent intent = manage(answer(c), R.id.securityManger);
		c.pause().stop();
		// Writes a duration of 25 into the device's private settings map by reflection. No button
		// matches 25, so turning snapshot on is rolled back: the toggle stays unchecked and
		// infra_red_catch stays 0.
		ReflectionHelpers.<Map<String, Integer>>getField(door, "settings").put("infra_red_duration", 25);
		SecuritySetting s = Robolectric.buildActivity(SecuritySetting.class, intent).setup().get();
		waitForReplies();
		click(s, R.id.irdaSnapshot);
		assertFalse(checked(s, R.id.irdaSnapshot));
		assertEquals(0, door.setting("infra_red_catch"));
	}
}
