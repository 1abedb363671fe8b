/*
 * Passes MINA session callbacks on to the EventBus. Each lifecycle event (opened, idle, input
 * closed, exception, closed) is posted as a SessionStatus, and each received message is posted as
 * it is. Subscribers therefore learn about both connection state and data from one bus.
 * setEventBus must be called before the session starts, because those callbacks use the bus
 * without a null check.
 */
package com.elrotix.smartlock.network.mina;

import android.util.Log;

import com.elrotix.smartlock.task.CmdTask;
import com.google.common.eventbus.EventBus;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class MessageHandler implements IoHandler {
    private static final String TAG = MessageHandler.class.getName();

    private EventBus eventBus;

    @Override
    public void exceptionCaught(IoSession session, Throwable throwable) throws Exception {
        // Logs the wrapped cause when there is one, and otherwise the throwable itself.
        Throwable cause = throwable.getCause() != null ? throwable.getCause() : throwable;
        Log.d(TAG, "session have exception : " + cause.getMessage());
        getEventBus().post(new SessionStatus(SessionStatus.STATE_EXCEPTION_CAUGHT));

    }

    @Override
    public void inputClosed(IoSession session) throws Exception {
        Log.d(TAG, "input is closed");
        // Closes immediately rather than after pending writes, since no more input will arrive.
        session.close(true);
        getEventBus().post(new SessionStatus(SessionStatus.STATE_INPUT_CLOSED));
    }

    @Override
    public void messageReceived(IoSession session, Object msg) throws Exception {
        Log.d(TAG, "## Received ## :" + msg);
        // The object is whatever the decoder chain produced; it is posted unwrapped, so
        // subscribers receive it by its type.
        eventBus.post(msg);
    }

    @Override
    public void messageSent(IoSession session, Object msg) throws Exception {
        if (msg instanceof CmdTask) {
            Log.d(TAG, "@@ Send @@ :CmdTask " + ((CmdTask) msg).getParams());
        } else {
            Log.d(TAG, "@@ Send @@ :" + msg);
        }

    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        Log.d(TAG, "session is closed");
        getEventBus().post(new SessionStatus(SessionStatus.STATE_DISCONNECT));

    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        Log.d(TAG, "session is created");
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        Log.d(TAG, "session is ldle");
        getEventBus().post(new SessionStatus(SessionStatus.STATE_IDLE));

    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        getEventBus().post(new SessionStatus(SessionStatus.STATE_OPENED));
        // Once both reading and writing have been quiet for 10 seconds, MINA calls sessionIdle,
        // which posts STATE_IDLE.
        session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, 10);

    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

}
