package com.fenmeria.zhengxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elrotix.smartlock.ProtocolTransfer;
import com.elrotix.smartlock.Utils.CodeUtil;
import com.elrotix.smartlock.task.ResponseTask;
import com.fenmeria.zhengxi.inf.IPacketHandler;
import com.fenmeria.zhengxi.inf.ISocketReader;

import org.apache.mina.core.buffer.IoBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

    private static IoBuffer frame(int code, String params) {
        return ProtocolTransfer.encodeData(CodeUtil.UTF8ToUnicode(params), 1, code);
    }

    /** Reads one whole frame: the 11-byte head, then the length it names. */
    private static byte[] readFrame(DataInputStream in) throws Exception {
        byte[] head = new byte[11];
        in.readFully(head);
        int dataLength = IoBuffer.wrap(head).getInt(2);
        byte[] frame = new byte[11 + dataLength];
        System.arraycopy(head, 0, frame, 0, 11);
        in.readFully(frame, 11, dataLength);
        return frame;
    }

    @Test
    public void writesAPacketAndPostsThePacketTheServerSent() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final BlockingQueue<byte[]> serverGot = new ArrayBlockingQueue<byte[]>(4);
        Thread serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = server.accept();
                    serverGot.add(readFrame(new DataInputStream(s.getInputStream())));
                    OutputStream out = s.getOutputStream();
                    out.write(frame(8200, "LK20160001\b1").array());
                    out.flush();
                    Thread.sleep(2000);
                    s.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        serverThread.start();

        SocketClient client = new SocketClient("127.0.0.1", server.getLocalPort());
        // whole frames are posted, a partial one waits for the rest, others are dropped
        client.setPacketHandler(new IPacketHandler() {
            @Override
            public int checkPacket(IoBuffer data) {
                if (data.limit() < 11)
                    return DATA_NEED;
                if (data.get(0) != (byte) 0xff)
                    return DATA_NO_OK;
                return data.limit() < 11 + data.getInt(2) ? DATA_NEED : DATA_OK;
            }
        });
        final BlockingQueue<IoBuffer> read = new ArrayBlockingQueue<IoBuffer>(4);
        client.setSocketReader(new ISocketReader() {
            @Override
            public int onRead(IoBuffer data) {
                read.add(data);
                return DATA_OK;
            }
        });
        try {
            // not connected yet: the packet waits in the queue and the write starts the connection
            client.write(frame(4097, "13800000000"), true);

            byte[] sent = serverGot.poll(10, TimeUnit.SECONDS);
            assertNotNull("the server got no packet", sent);
            ResponseTask atServer = new ProtocolTransfer().toTask(IoBuffer.wrap(sent));
            assertEquals(4097, atServer.getCmdCode());
            assertEquals("13800000000", atServer.getResponse());

            IoBuffer posted = read.poll(10, TimeUnit.SECONDS);
            assertNotNull("the reader posted nothing", posted);
            ResponseTask task = new ProtocolTransfer().toTask(posted);
            assertEquals(8200, task.getCmdCode());
            assertEquals("LK20160001\b1", task.getResponse());
        } finally {
            client.quit();
            server.close();
        }
    }
}
