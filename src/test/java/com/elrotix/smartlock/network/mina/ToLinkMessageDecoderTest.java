package com.elrotix.smartlock.network.mina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elrotix.smartlock.ProtocolTransfer;
import com.elrotix.smartlock.Utils.CodeUtil;
import com.elrotix.smartlock.task.CmdTask;
import com.elrotix.smartlock.task.ResponseTask;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Queue;

@RunWith(RobolectricTestRunner.class)
public class ToLinkMessageDecoderTest {
    private static final String PARAMS = "13800000000\b6f1ed002ab5595859014ebf0951522d9\b1_tok\u0011中文";

    /** Decodes the bytes as NetWorkLayer's codec does (MinaClient's demuxing decoder). */
    private static Queue<Object> decode(byte[] bytes) throws Exception {
        DemuxingProtocolCodecFactory factory = new DemuxingProtocolCodecFactory();
        factory.addMessageDecoder(new ToLinkMessageDecoder());
        ProtocolCodecSession session = new ProtocolCodecSession();
        ProtocolDecoder decoder = factory.getDecoder(session);
        decoder.decode(session, IoBuffer.wrap(bytes), session.getDecoderOutput());
        return session.getDecoderOutputQueue();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void framesComeBackAsTheSameTasks() throws Exception {
        CmdTask command = new CmdTask((short) 4098);
        command.setCmdIndex(7);
        command.setParams(PARAMS);
        byte[] commandFrame = new ProtocolTransfer().toBuffer(command).array();
        // a reply with a failure state, as the server encodes it
        byte[] failedReply = ProtocolTransfer.encodeData(CodeUtil.UTF8ToUnicode("x"), 8, (byte) 0, (byte) 0, 8200,
                (byte) 1, (byte) 0).array();

        Queue<Object> out = decode(concat(commandFrame, failedReply));
        assertEquals(2, out.size());
        ResponseTask task = (ResponseTask) out.poll();
        assertEquals(4098, task.getCmdCode());
        assertEquals(7, task.getCmdIndex());
        assertEquals(CmdTask.STATE_SUCCESSED, task.getState());
        assertEquals(PARAMS, task.getResponse());
        task = (ResponseTask) out.poll();
        assertEquals(8200, task.getCmdCode());
        assertEquals(CmdTask.STATE_FAILED, task.getState());
        assertEquals("x", task.getResponse());
        // CmdService's own transform reads the frame the same way
        assertEquals(PARAMS, new ProtocolTransfer().toTask(IoBuffer.wrap(commandFrame)).getResponse());
    }

    @Test
    public void aFrameWithAWrongCheckByteIsRefused() throws Exception {
        CmdTask command = new CmdTask((short) 4098);
        command.setParams("abc");
        byte[] bad = new ProtocolTransfer().toBuffer(command).array();
        bad[10] ^= 0x01;
        command.setParams("good");
        byte[] good = new ProtocolTransfer().toBuffer(command).array();

        // the bad frame is dropped whole, the one after it still decodes
        Queue<Object> out = decode(concat(bad, good));
        assertEquals(1, out.size());
        assertEquals("good", ((ResponseTask) out.poll()).getResponse());
        assertNull(new ProtocolTransfer().toTask(IoBuffer.wrap(bad)));
    }
}
