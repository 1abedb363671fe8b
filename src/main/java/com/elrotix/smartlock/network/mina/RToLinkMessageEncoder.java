/*
 * Serializes an outgoing ResponseTask through ProtocolTransfer and hands the bytes to MINA as one
 * buffer. NetWorkLayer registers it for that type.
 */
package com.elrotix.smartlock.network.mina;

import com.elrotix.smartlock.ProtocolTransfer;
import com.elrotix.smartlock.task.ResponseTask;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

public class RToLinkMessageEncoder implements MessageEncoder<ResponseTask> {
    ProtocolTransfer transfer = new ProtocolTransfer();

    @Override
    public void encode(IoSession session, ResponseTask task, ProtocolEncoderOutput encodeOutput) throws Exception {

        byte[] data = transfer.toBuffer(task).array();
        IoBuffer buffer = IoBuffer.allocate(data.length);
        buffer.put(data);
        // Flipping sets position to zero and limit to the data length, so the whole frame is
        // written.
        buffer.flip();
        encodeOutput.write(buffer);
    }

}
