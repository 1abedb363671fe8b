/*
 * Splits the inbound byte stream into frames and turns each frame into a ResponseTask. decodable
 * scans forward to the head flag, a byte equal to -1, and counts the stray bytes before it in
 * errorDataLength. It then checks whether the whole frame has arrived. decode either consumes
 * those stray bytes or parses one frame. errorDataLength is set by decodable and read by decode,
 * so the two must run in that order on the same buffer. A frame is a head of at least 11 bytes
 * ending in an XOR check byte, followed by a body of command fields and optional params.
 */
package com.elrotix.smartlock.network.mina;

import android.util.Log;

import com.elrotix.smartlock.Utils.CodeUtil;
import com.elrotix.smartlock.task.ResponseTask;
import com.fenmeria.zhengxi.Utils.ArrayUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderAdapter;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class ToLinkMessageDecoder extends MessageDecoderAdapter {
    private static final String TAG = ToLinkMessageDecoder.class.getSimpleName();
    private int errorDataLength;

    @Override
    public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
        MessageDecoderResult result = null;
        try {
            result = messageComplete(in);
        } catch (BufferUnderflowException e) {
            // the read ends inside the head: wait for the rest of the frame
            result = MessageDecoderResult.NEED_DATA;
        } catch (Exception e) {
            e.printStackTrace();
            result = MessageDecoderResult.NOT_OK;
        }
        return result;
    }

    @Override
    public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {

        if (errorDataLength > 0) {
            byte[] errorData = new byte[errorDataLength];
            // Consumes only the stray bytes, so the next round starts at the head flag.
            in.get(errorData);
            Log.d(TAG, "error data:" + ArrayUtils.bytes2HexString(errorData));
        } else {
            Log.d(TAG, "task buffer :" + in.toString());
            ResponseTask task = decodeTask(in);
            if (null != task) {
                out.write(task);
            }
        }
        Log.d(TAG, "OK :  :" + in.toString());
        return MessageDecoderResult.OK;
    }

    private ResponseTask decodeTask(IoBuffer in) {

        int pos = in.position();
        byte headFlag = in.get();
        byte headLength = in.get();
        int allLength = in.getInt();
        int packageIndex = in.getInt();
        // The 11 bytes cover the flag, the head length, two ints and the check byte, and the body
        // must also fit in the buffer. Otherwise everything left is discarded. For example, with
        // pos 0, headLength 11 and limit 30, allLength may be at most 19.
        if (headLength < 11 || allLength < 0 || allLength > in.limit() - pos - headLength) {
            Log.d(TAG, "Invalid length, head length : " + headLength + " all length : " + allLength);
            in.position(in.limit());
            return null;
        }
        // check byte is the last byte of the head
        byte checkByte = in.get(pos + headLength - 1);
        in.position(pos);
        // The XOR of the head bytes before the check byte (bytes 0..9 when headLength is 11) must
        // equal byte 10. On a mismatch the whole frame is consumed and dropped.
        if (checkByte != createCheckValue(in, headLength - 1)) {
            in.position(pos);
            byte[] errorData = new byte[headLength + allLength];
            in.get(errorData);
            Log.d(TAG, "Check error data : " + ArrayUtils.bytes2HexString(errorData));
            return null;
        }
        in.position(pos + 11);
        ResponseTask task = new ResponseTask();
        if (headLength > 11) {
            byte[] headExtend = new byte[headLength - 11];
            in.get(headExtend);
        }
        task.setCmdIndex(in.getInt());
        // Skips the byte after cmdIndex. The fixed body fields take 11 bytes, the smallest
        // payloadOffset.
        in.get();
        task.setCmdType(in.get());
        task.setCmdCode(in.getShort());
        task.setState(in.get());
        task.setEncodeType(in.get());
        int payloadOffset = in.get();
        if (payloadOffset > 11) {
            byte[] payloadOffsetExtend = new byte[payloadOffset - 11];
            in.get(payloadOffsetExtend);
        }
        // Whatever remains of the frame is params. For example, headLength 11 and allLength 16
        // give a 27-byte frame; 22 bytes have been read by this point, which leaves 5.
        int paramsLength = allLength + headLength - (in.position() - pos);
        if (paramsLength > 0) {
            byte[] params = new byte[paramsLength];
            in.get(params);
            Log.d(TAG, in.toString());
            Log.d(TAG, "params size :" + params.length);
            task.setResponse(CodeUtil.UnicodeToUTF8(ByteBuffer.wrap(params)));
            Log.d(TAG, "params :" + task.getResponse());
        }
        return task;
    }

    private MessageDecoderResult messageComplete(IoBuffer in) throws Exception {
        int remaining = in.remaining();
        MessageDecoderResult result = MessageDecoderResult.OK;
        errorDataLength = 0;
        // skip bytes before the head flag
        while (-1 != in.get()) {
            // If no flag byte arrives, get() underflows and decodable answers NEED_DATA.
            errorDataLength++;
        }

        if (errorDataLength > 0) {
            Log.d(TAG, "Error Data Length :" + errorDataLength);
            result = MessageDecoderResult.OK;
        } else {
            // Head length plus body length gives the full frame size. It is compared with all
            // bytes present when the scan began.
            int allLength = in.get() + in.getInt();
            if (allLength > remaining) {
                result = MessageDecoderResult.NEED_DATA;
            }
            Log.d(TAG, "all length" + allLength);
            Log.d(TAG, "remaining length" + remaining);
        }
        return result;
    }

    public static byte createCheckValue(IoBuffer data , int length) {

        // Reads from the current position and advances it; a length of 0 or 1 still reads one
        // byte.
        byte bcc = data.get();

        for (int idx = 1; idx < length; idx++) {
            bcc ^= data.get();
        }
        return bcc;
    }
}
