/*
 * Owns the connection to the server. The constructor wires a MinaClient with the keep-alive
 * factory, MessageHandler and the CmdTask/ResponseTask codecs, then starts a HandlerThread.
 * conect, reconnect and sendMsg post work to that thread, so init, connect and dispose run on it
 * one after another. The session field is written on that thread and read by callers on other
 * threads. isConnecting stops sendMsg from queueing a reconnect while a connect is under way.
 * Status changes are posted on the shared EventBus as SessionStatus events.
 */
package com.elrotix.smartlock.network.mina;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elrotix.smartlock.core.Constants;
import com.elrotix.smartlock.task.CmdTask;
import com.elrotix.smartlock.task.ResponseTask;
import com.google.common.eventbus.EventBus;
import com.fenmeria.mina.MinaClient;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

public class NetWorkLayer {
    private static final String TAG = NetWorkLayer.class.getSimpleName();
    private MinaClient minaClient;
    private EventBus eventBus;
    private IoSession session;
    private HandlerThread socketThread;
    private SocketHandler socketHandler;
    private static final int SEND = 2;
    private static final int RECEIVE_MESSAGE = 0;
    private static final int RECEIVE_CONNECT_SUCCESS = 1;
    private static final int RECEIVE_DISCONNECT = 2;
    private static final int CLOSE = 3;
    private static final int RECONNECT = 1;
    private static final int CONNECT = 0;
    /**
     * True only while the socket thread is inside minaClient.connect().
     */
    private AtomicBoolean isConnecting = new AtomicBoolean(false);

    public NetWorkLayer(EventBus eventBus) {
        this.eventBus = eventBus;
        minaClient = new MinaClient();
        KeepAliveMessageClient keepAliveMessageClient = new KeepAliveMessageClient();
        minaClient.setKeepAlive(keepAliveMessageClient, false, 10, 60);
        MessageHandler messageHandler = new MessageHandler();
        messageHandler.setEventBus(eventBus);
        minaClient.setMessageHandler(messageHandler);
        // Outgoing CmdTask objects use ToLinkMessageEncoder, and ToLinkMessageDecoder turns
        // incoming frames into ResponseTask objects.
        minaClient.addCodecFactory(CmdTask.class, new ToLinkMessageEncoder(), new ToLinkMessageDecoder());
        minaClient.addCodecMessageEncoder(ResponseTask.class, new RToLinkMessageEncoder());
        socketThread = new HandlerThread(NetWorkLayer.class.getName());
        socketThread.start();
        socketHandler = new SocketHandler(socketThread.getLooper());
        getEventBus().post(new SessionStatus(SessionStatus.STATE_CONNECT_READY));
    }



    public EventBus getEventBus() {
        return eventBus;
    }

    public void conect() {
        // The port travels in arg1 and the host in obj; the handler initializes the client with
        // them and then falls through to connecting.
        socketHandler.obtainMessage(CONNECT, Constants.Net.port, 0, Constants.Net.IP).sendToTarget();
    }

    public void reconnect() {
        // The default wait before the attempt is 10 000 ms.
        reconnect(10 * 1000);
    }

    public void reconnect(long delay) {
        socketHandler.sendEmptyMessageDelayed(RECONNECT, delay);
    }

    public void close() {
        IoSession session = this.session;
        if (null != session) {
            session.close(true);
        }
        // the layer is done: its thread disposes the client, after any connect under way, and ends
        socketHandler.post(new Runnable() {
            @Override
            public void run() {
                minaClient.dispose();
            }
        });
        // quitSafely still runs messages that are already due, including the dispose posted above,
        // but drops delayed ones such as a pending reconnect.
        socketThread.quitSafely();
    }

    public boolean isConnected() {
        return null != session && session.isConnected();
    }

    public WriteFuture sendMsg(CmdTask request) {
        WriteFuture future = null;
        // When not connected, this starts an immediate reconnect unless one is already running and
        // returns null. The request is not sent, so the caller must handle null and retry.
        if (null == session || !session.isConnected()) {
            if (isConnecting.get() == false) {
                socketHandler.obtainMessage(RECONNECT).sendToTarget();
            }
        } else {
            Log.e("TMP", "Code :" + Integer.toHexString(request.getCmdCode()) + "  task :" + request.toString());
            Log.d(TAG, "@@ Send @@ :" + request.getParams());
            future = session.write(request);
        }
        return future;
    }

    class SocketHandler extends Handler {
        public SocketHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT:
                    getEventBus().post(new SessionStatus(SessionStatus.STATE_CONNECTING));
                    minaClient.init((String) msg.obj, msg.arg1);
                    // falls through to open the connection
                case RECONNECT:
                    if (null == session || !session.isConnected()) {
                        // Drops the dead session so that isConnected and sendMsg see null during
                        // the attempt.
                        session = null;
                        if (isConnecting.get() == false) {
                            isConnecting.set(true);
                            session = minaClient.connect();
                            if (null == session || !session.isConnected()) {
                                // Either outcome is posted. The flag is cleared afterward so a
                                // later sendMsg can trigger another attempt.
                                getEventBus().post(new SessionStatus(SessionStatus.STATE_CONNECT_FAILED));
                            } else {
                                getEventBus().post(new SessionStatus(SessionStatus.STATE_CONNECT_SUCCESSED));
                            }
                            isConnecting.set(false);
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    }
}
