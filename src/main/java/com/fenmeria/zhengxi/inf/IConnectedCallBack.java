/*
 * Callback set a connection routine can invoke to report progress: an attempt count, a connecting
 * state, readiness, failure, and success carrying a Socket.
 */
package com.fenmeria.zhengxi.inf;

import android.support.annotation.Nullable;

import java.net.Socket;

public interface IConnectedCallBack {
    /**
     * The Socket parameter is marked nullable, so implementations must cope with a null argument.
     */
    void onConnectedSuccessed(@Nullable Socket socket);

    void onConnecting();

    void onTryConnectCount(int count);

    void onConnectedFailed();

    void onConnectReady();
}
