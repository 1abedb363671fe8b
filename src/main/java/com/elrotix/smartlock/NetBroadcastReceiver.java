/*
 * Reacts to connectivity broadcasts: when either the Wi-Fi or the mobile network reports
 * connected, it asks the push service for its token.
 */
package com.elrotix.smartlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenmeria.pushlibrary.push.PushFactory;

/**
 * 网络变化广播
 */

public class NetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context mContext, Intent intent) {
        // 获得网络连接服务
        ConnectivityManager manager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either lookup may return null when the device lacks that network type, so each is
        // checked before isConnected.
        NetworkInfo mNetworkInfo_wifi = manager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );//wifi
        NetworkInfo mNetworkInfo_mobile = manager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );//移动网络
        if ((mNetworkInfo_wifi != null && mNetworkInfo_wifi.isConnected())
                || (mNetworkInfo_mobile != null && mNetworkInfo_mobile.isConnected())) {
             PushFactory.getPush(mContext).getToken();
        }
    }
}
