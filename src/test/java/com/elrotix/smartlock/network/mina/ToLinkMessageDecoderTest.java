/*
 * Checks that ToLinkMessageDecoder, run inside a demuxing codec on a TCP-like session, turns
 * encoded frames back into ResponseTask objects. Frames may share one read, span several reads, or
 * follow stray bytes, and a frame with one flipped bit is dropped while the next one still
 * decodes. ProtocolTransfer.toTask is checked on the same frames: it reads from the buffer's
 * current position and returns null for the bad frame. The last test connects a MinaClient to a
 * loopback ServerSocket and looks for the keep-alive filter in its chain.
 */
package com.elrotix.smartlock.network.mina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.elrotix.smartlock.ProtocolTransfer;
import com.elrotix.smartlock.Utils.CodeUtil;
import com.elrotix.smartlock.task.CmdTask;
import com.elrotix.smartlock.task.ResponseTask;
import com.fenmeria.mina.MinaClient;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Queue;

@RunWith(RobolectricTestRunner.class)
public class ToLinkMessageDecoderTest {
    private static final String PARAMS = "13800000000\b6f1ed002ab5595859014ebf0951522d9\b1_tok\u0011中文";

    /** Decodes the reads in turn as NetWorkLayer's codec does (MinaClient's demuxing decoder). */
    private static Queue<Object> decode(byte[]... reads) throws Exception {
        // A fresh factory and session per call, so no bytes left over from one test can reach the
        // next.
        DemuxingProtocolCodecFactory factory = new DemuxingProtocolCodecFactory();
        factory.addMessageDecoder(new ToLinkMessageDecoder());
        ProtocolCodecSession session = new ProtocolCodecSession();
        // a TCP session: what one read leaves undecoded waits for the next read
        session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true, InetSocketAddress.class,
                SocketSessionConfig.class, Object.class));
        ProtocolDecoder decoder = factory.getDecoder(session);
        // Each array is a separate decode call, as separate socket reads would be; the decoder
        // must hold back a partial frame until the next call completes it.
        for (byte[] bytes : reads)
            decoder.decode(session, IoBuffer.wrap(bytes), session.getDecoderOutput());
        // Decoded messages collect in the session's queue in decode order, so callers poll them in
        // the order the frames were sent.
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
        // A command encoded by the client side comes back below as a success with its code, index
        // and params intact.
        byte[] commandFrame = new ProtocolTransfer().toBuffer(command).array();
        // a reply with a failure state, as the server encodes it
        byte[] failedReply = ProtocolTransfer.encodeData(CodeUtil.UTF8ToUnicode("x"), 8, (byte) 0, (byte) 0, 8200,
                (byte) 1, (byte) 0).array();

        // Both frames in one read must yield two tasks, in order, with no bytes of the first
        // leaking into the second.
        Queue<Object> out = decode(concat(commandFrame, failedReply));
        assertEquals(2, out.size());
        ResponseTask task = (ResponseTask) out.poll();
        assertEquals(4098, task.getCmdCode());
        assertEquals(7, task.getCmdIndex());
        assertEquals(CmdTask.STATE_SUCCESSED, task.getState());
        assertEquals(PARAMS, task.getResponse());
        task = (ResponseTask) out.poll();
        assertEquals(8200, task.getCmdCode());
        // The failure state set when encoding the reply must survive decoding as STATE_FAILED.
        assertEquals(CmdTask.STATE_FAILED, task.getState());
        assertEquals("x", task.getResponse());
        // CmdService's own transform reads the frame the same way, also where it starts further on
        assertEquals(PARAMS, new ProtocolTransfer().toTask(IoBuffer.wrap(commandFrame)).getResponse());
        // The reply is placed first and the position moved past it, so toTask has to start at the
        // position, not at index 0.
        IoBuffer both = IoBuffer.wrap(concat(failedReply, commandFrame));
        both.position(failedReply.length);
        assertEquals(PARAMS, new ProtocolTransfer().toTask(both).getResponse());

        // a frame may come in several reads, and a read may hold no head flag yet
        out = decode(new byte[] { 1, 2 }, Arrays.copyOf(commandFrame, 4), Arrays.copyOfRange(commandFrame, 4, commandFrame.length));
        assertEquals(1, out.size());
        assertEquals(PARAMS, ((ResponseTask) out.poll()).getResponse());
    }

    @Test
    public void aFrameWithAWrongCheckByteIsRefused() throws Exception {
        CmdTask command = new CmdTask((short) 4098);
        command.setParams("abc");
        byte[] bad = new ProtocolTransfer().toBuffer(command).array();
        // Flips the lowest bit of byte 10, which this test treats as the check byte.
        bad[10] ^= 0x01;
        command.setParams("good");
        byte[] good = new ProtocolTransfer().toBuffer(command).array();

        // the bad frame is dropped whole, the one after it still decodes
        Queue<Object> out = decode(concat(bad, good));
        assertEquals(1, out.size());
        assertEquals("good", ((ResponseTask) out.poll()).getResponse());
        // toTask reports the bad frame as null rather than throwing.
        assertNull(new ProtocolTransfer().toTask(IoBuffer.wrap(bad)));
    }

    @Test
    public void clientSetUpInTheDocumentedOrderConnectsWithKeepAlive() throws Exception {
        // Backlog of 1 on an ephemeral loopback port; the connection completes from the backlog,
        // so accept is never called.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        MinaClient client = new MinaClient();
        client.init("127.0.0.1", server.getLocalPort());
        // The codec is added after init and before the keep-alive, handler and connect, in the
        // order the test name refers to.
        client.addCodecFactory(CmdTask.class, new ToLinkMessageEncoder(), new ToLinkMessageDecoder());
        client.setKeepAlive(new KeepAliveMessageClient());
        client.setMessageHandler(new IoHandlerAdapter());
        IoSession session = client.connect();
        try {
            // Setting the keep-alive must leave a filter named "heart" on the connected session.
            assertNotNull(session.getFilterChain().get("heart"));
        } finally {
            // Closing the session before the server lets the test end without a blocked socket.
            session.closeNow();
            server.close();
        }
    }
}
