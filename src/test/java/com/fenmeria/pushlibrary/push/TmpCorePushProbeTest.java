package com.fenmeria.pushlibrary.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpCorePushProbeTest {
    @Test
    public void probe() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] got = new String[1];
        a.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { got[0] = i.getStringExtra("TOKEN"); PushFactory.getPush(a).setToken(got[0]); }
        }, new IntentFilter("com.fenmeria.token.broadcast"));
        BasePush p = PushFactory.getPush(a);
        String first = p.getToken();
        assertNull(got[0]);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PROBE first=" + first + " got=" + got[0] + " now=" + p.getToken());
        assertNotNull(got[0]);
        assertEquals(got[0], p.getToken());
    }
}
