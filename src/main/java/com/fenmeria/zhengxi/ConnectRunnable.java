/*
 * Opens one TCP socket to a fixed address on a background thread, retrying with a growing pause,
 * and reports each step as a SocketState event through EventManager. run() posts state 1 before
 * every attempt. It then either posts state 2 with the connected socket and ends, or posts state
 * 3, sleeps, and posts state 3 again with the attempt count. After the fifth failure the loop
 * stops, so a new instance is needed to try again.
 */
package com.fenmeria.zhengxi;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectRunnable implements Runnable {


    /*
   重连最大次数
    */
    private static final int MAX_RECONNECT_COUNT = 5;
    /**
     * Starting pause in milliseconds; it doubles after each failed attempt up to
     * MAX_RECONNECT_TIME.
     */
    private static final int DEFAULT_RECONNECT_TIME = 500;
    private static final int MAX_RECONNECT_TIME = 10 * 1000;

    private static final String TAG = ConnectRunnable.class.getSimpleName();
    private String ip;
    private int port;
    private boolean isCancel;
    private int state ;      //0 未开始 1 准备链接 2 成功 3 失败
    private long  reconnectInterval = DEFAULT_RECONNECT_TIME;
    public ConnectRunnable(String ip,int port)
    {
        this.ip = ip;
        this.port = port;
        state = 0;

        isCancel = false;
    }

    @Override
    public void run() {
        int tryConnect = 0 ;
        while(!isCancel) {
            try {
                Log.d(TAG,"start connecting");
                state = 1;
                EventManager.getInstance().post(new SocketState(state));

                Socket socket  = new Socket();
                socket.setKeepAlive(true);
                socket.connect(new InetSocketAddress(ip, port));
                Log.d(TAG, "connected successed");
                state = 2;
                EventManager.getInstance().post(new SocketState(state, socket));
                // Setting isCancel ends the while loop, so the thread exits once the socket has
                // been handed over in the event.
                isCancel = true;
                reconnectInterval = DEFAULT_RECONNECT_TIME;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "connected failed");
                state = 3;
                EventManager.getInstance().post(new SocketState(state));
                try
                {
                    Log.d(TAG, "sleep ：" + reconnectInterval);
                    Thread.sleep(reconnectInterval);
                    // The pauses run 500, 1000, 2000, 4000 and 8000 ms across five failures; the
                    // next doubling, 16000, is clamped to 10000.
                    reconnectInterval *= 2;
                    if(reconnectInterval > MAX_RECONNECT_TIME)
                    {
                        reconnectInterval = MAX_RECONNECT_TIME;
                    }

                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }

                Log.d(TAG, "send connected failed message" + reconnectInterval);
                // tryConnect counts failures from 1, so with MAX_RECONNECT_COUNT at 5 the check
                // below ends the loop right after the fifth one.
                EventManager.getInstance().post(new SocketState(state,null,++tryConnect));
                if(tryConnect==MAX_RECONNECT_COUNT)
                {
                    isCancel = true;
                }
            }
        }
    }

    public int getState() {
        return state;
    }
}
