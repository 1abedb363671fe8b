/*
 * Checks that SelectDeviceType finishes with RESULT_OK, returning the tapped model as device_type
 * and the caller's type extra unchanged. It also checks that the back button finishes with
 * RESULT_CANCELED. Each case builds a new activity whose intent holds only the type extra.
 */
package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.core.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectDeviceTypeTest {

    private SelectDeviceType start(int type) {
        Intent intent = new Intent().putExtra("type", type);
        return Robolectric.buildActivity(SelectDeviceType.class, intent).setup().get();
    }

    @Test
    public void returnsChosenTypeAndEchoesType() {
        SelectDeviceType activity = start(2);
        activity.findViewById(R.id.deviceV6).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Type 2 goes in and 2 comes out next to V6; the second case pairs 1 with V3, so the extra
        // is echoed whichever model is tapped.
        assertEquals(Constants.DEVICE_TYPE.V6, shadow.getResultIntent().getIntExtra("device_type", 0));
        assertEquals(2, shadow.getResultIntent().getIntExtra("type", 0));

        activity = start(1);
        activity.findViewById(R.id.deviceV3).performClick();
        assertEquals(Constants.DEVICE_TYPE.V3, shadowOf(activity).getResultIntent().getIntExtra("device_type", 0));
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("type", 0));
    }

    @Test
    public void backReturnsNoType() {
        SelectDeviceType activity = start(1);
        activity.findViewById(R.id.backBtn).performClick();
        assertTrue(activity.isFinishing());
        // Back finishes with RESULT_CANCELED, and no result extras are checked on this path.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
