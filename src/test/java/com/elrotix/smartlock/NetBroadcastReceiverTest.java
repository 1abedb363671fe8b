/*
 * Checks that a connectivity change makes the app ask the push service for a token only when a
 * network is connected. setNetwork stores a Wi-Fi or mobile state in the shadow
 * ConnectivityManager. tokensAfterChange sends the system CONNECTIVITY_ACTION broadcast, runs the
 * main looper so the receivers handle it, and then counts the PushService.ACTION_TOKEN broadcasts.
 * The count covers every broadcast sent since the application started, so it only grows from one
 * call to the next.
 */
package com.elrotix.smartlock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fenmeria.pushservice.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

    private void setNetwork(int type, boolean connected) {
        // The NetworkInfo is built with no detailed state, subtype 0 and available set to true.
        // Only the connected flag changes between calls.
        cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Sends the system's connectivity change and counts the tokens the push service has handed out. */
    private int tokensAfterChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper. Without this idle the receiver would not
        // have run before the count is taken.
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        // getBroadcastIntents lists every intent the app has broadcast, including the connectivity
        // change just sent. Only token requests are counted.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (PushService.ACTION_TOKEN.equals(i.getAction())) n++;
        return n;
    }

    @Test
    public void connectedChangeRequestsAPushTokenOfflineOneDoesNot() {
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        // the one the application asked for when it started
        assertEquals(1, tokensAfterChange());
        // Wi-Fi becomes connected, so this change adds one token request to the earlier total: 1
        // becomes 2.
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(2, tokensAfterChange());
    }
}
