/*
 * Supplies the keep-alive ping for the connection and recognizes its replies. A single frame
 * carrying KEEP_ALIVE_CODE and no params is encoded when the object is built, and each request
 * wraps it. An inbound buffer counts as the reply when the command code at offset 17 matches that
 * code.
 */
package com.elrotix.smartlock.network.mina;

import android.util.Log;

import com.elrotix.smartlock.ProtocolTransfer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

public class KeepAliveMessageClient implements KeepAliveMessageFactory {
    short KEEP_ALIVE_CODE = -1;

    byte[] buffer = ProtocolTransfer.encodeData(null, 0, KEEP_ALIVE_CODE).array();

    @Override
    public boolean isRequest(IoSession session, Object message) {
        // Returning false means frames from the peer are never treated as a ping this side must
        // answer, so no response is built.
        return false;
    }

    @Override
    public Object getRequest(IoSession session) {
        Log.d("MessageHandler", "keep alive getRequest");
        return IoBuffer.wrap(buffer);
    }

    @Override
    public boolean isResponse(IoSession session, Object message) {
        if (null == message) {
            return false;
        }
        IoBuffer buff = (IoBuffer) message;
        // a reply without params is 22 bytes and holds its code at 17..18
        if (buff.remaining() < 22) {
            return false;
        }
        // Absolute read, so the buffer's position is left unchanged.
        short code = buff.getShort(17);
        if (code == KEEP_ALIVE_CODE) {
            Log.d("MessageHandler", " keep alive isResponse");
            return true;
        }

        return false;
    }

    @Override
    public Object getResponse(IoSession session, Object request) {
        return null;
    }

}
