/*
 * Runs SocketClient, ReadRunnable and KeepAlive against real loopback sockets. A write queued
 * before connecting starts the link and the server's reply reaches the reader, and a dropped
 * partial packet does not spoil the next one. Keep-alive requests continue after a missed reply,
 * and a packet queued during refused connects is sent first once the server is back. Clients post
 * to EventManager's single bus, so end() unregisters them and stops their reader before the next
 * test.
 */
package com.fenmeria.zhengxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elrotix.smartlock.ProtocolTransfer;
import com.elrotix.smartlock.Utils.CodeUtil;
import com.elrotix.smartlock.task.ResponseTask;
import com.fenmeria.zhengxi.inf.IPacketHandler;
import com.fenmeria.zhengxi.inf.ISocketReader;
import com.fenmeria.zhengxi.inf.ISocketWriter;
import com.fenmeria.zhengxi.inf.IkeepAliveMessage;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import org.apache.mina.core.buffer.IoBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

    private static IoBuffer frame(int code, String params) {
        // Builds one whole frame carrying the command code and params; every test frame goes
        // through here.
        return ProtocolTransfer.encodeData(CodeUtil.UTF8ToUnicode(params), 1, code);
    }

    /** Reads one whole frame: the 11-byte head, then the length it names. */
    private static byte[] readFrame(DataInputStream in) throws Exception {
        byte[] head = new byte[11];
        in.readFully(head);
        // The data length is the int at offset 2 of the head; for example, a length of 5 gives a
        // 16-byte frame.
        int dataLength = IoBuffer.wrap(head).getInt(2);
        byte[] frame = new byte[11 + dataLength];
        System.arraycopy(head, 0, frame, 0, 11);
        in.readFully(frame, 11, dataLength);
        return frame;
    }

    /**
     * Ends what a client started before the next test: its subscribers leave the shared bus (a
     * lost link that its reader posts would close another client's socket) and its reader stops.
     */
    private static void end(SocketClient client) throws Exception {
        // quit and join stop the client's own thread; the fields below are reached by reflection
        // because they are private.
        client.quit();
        client.join(5000);
        EventBus bus = ReflectionHelpers.getField(EventManager.getInstance(), "eventBus");
        // Unregistering comes before closing the socket, so the lost link that the close causes
        // reaches no other client's subscriber.
        bus.unregister(ReflectionHelpers.getField(client, "connectSubscribe"));
        bus.unregister(ReflectionHelpers.getField(client, "dataReceiverSubscribe"));
        ReadRunnable read = ReflectionHelpers.getField(client, "read");
        Thread reader = ReflectionHelpers.getField(client, "readThread");
        Socket socket = ReflectionHelpers.getField(client, "mSocket");
        if (read != null)
            read.setRun(false);
        if (socket != null)
            socket.close();
        if (reader != null) {
            reader.join(5000);
            // Fails the test if the reader outlives 5 seconds, since a live reader would post into
            // later tests.
            assertFalse("the reader did not stop", reader.isAlive());
        }
    }

    @Test
    public void writesAPacketAndPostsThePacketTheServerSent() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // accept gives up after 10 seconds, so a client that never connects cannot hang the server
        // thread.
        server.setSoTimeout(10000);
        final BlockingQueue<byte[]> serverGot = new ArrayBlockingQueue<byte[]>(4);
        Thread serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = server.accept();
                    s.setSoTimeout(10000);
                    // The server first reads one whole frame from the client, then answers with a
                    // reply frame of code 8200.
                    serverGot.add(readFrame(new DataInputStream(s.getInputStream())));
                    OutputStream out = s.getOutputStream();
                    out.write(frame(8200, "LK20160001\b1").array());
                    out.flush();
                    // Keeps the socket open for 2 seconds so the client reads the reply before the
                    // close.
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
                // For example, limit 20 with a data length of 5 needs 16 bytes, so it gives
                // DATA_OK; limit 14 gives DATA_NEED.
                return data.limit() < 11 + data.getInt(2) ? DATA_NEED : DATA_OK;
            }
        });
        final BlockingQueue<IoBuffer> read = new ArrayBlockingQueue<IoBuffer>(4);
        client.setSocketReader(new ISocketReader() {
            @Override
            public int onRead(IoBuffer data) {
                read.add(data);
                // Returning DATA_OK accepts the buffer; the queue collects what the reader hands
                // over.
                return DATA_OK;
            }
        });
        try {
            // not connected yet: the packet waits in the queue and the write starts the connection
            client.write(frame(4097, "13800000000"), true);

            byte[] sent = serverGot.poll(10, TimeUnit.SECONDS);
            assertNotNull("the server got no packet", sent);
            // Decodes the bytes exactly as they arrived, to show the frame went out whole.
            ResponseTask atServer = new ProtocolTransfer().toTask(IoBuffer.wrap(sent));
            assertEquals(4097, atServer.getCmdCode());
            assertEquals("13800000000", atServer.getResponse());

            IoBuffer posted = read.poll(10, TimeUnit.SECONDS);
            assertNotNull("the reader posted nothing", posted);
            ResponseTask task = new ProtocolTransfer().toTask(posted);
            assertEquals(8200, task.getCmdCode());
            assertEquals("LK20160001\b1", task.getResponse());
        } finally {
            end(client);
            server.close();
            serverThread.join(5000);
        }
    }

    /** Posts whole frames with a right check byte, drops those with a wrong one, waits for the rest of others. */
    private static final IPacketHandler BY_CHECK = new IPacketHandler() {
        @Override
        public int checkPacket(IoBuffer data) {
            // Limit is checked before getInt(2), so a head shorter than 11 bytes is never read for
            // its length.
            if (data.limit() < 11 || data.limit() < 11 + data.getInt(2))
                return DATA_NEED;
            // duplicate gives toTask its own position, so checking does not move the position of
            // the buffer the reader goes on to post.
            return new ProtocolTransfer().toTask(data.duplicate()) == null ? DATA_NO_OK : DATA_OK;
        }
    };

    @Test
    public void aDroppedPartialPacketDoesNotSpoilTheNextRead() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The client socket connects through the backlog, and accept then returns the peer that
        // writes to it.
        Socket socket = new Socket("127.0.0.1", server.getLocalPort());
        Socket peer = server.accept();
        final BlockingQueue<IoBuffer> posted = new ArrayBlockingQueue<IoBuffer>(4);
        // Collects every IoBuffer posted on the shared bus, which is how ReadRunnable hands
        // packets out here.
        EventManager.getInstance().register(new Object() {
            @Subscribe
            public void lister(IoBuffer buf) {
                posted.offer(buf);
            }
        });
        ReadRunnable read = new ReadRunnable(socket, BY_CHECK);
        Thread reader = new Thread(read);
        reader.start();
        try {
            byte[] bad = frame(8200, "LK20160001\b1").array();
            bad[10] ^= 0x01;
            OutputStream out = peer.getOutputStream();
            // the bad packet comes in two reads: kept after the first, dropped after the second
            out.write(bad, 0, 5);
            // The pauses make separate reads likely: the first 5 bytes stay pending, and the rest
            // completes a frame that BY_CHECK refuses.
            Thread.sleep(300);
            out.write(bad, 5, bad.length - 5);
            Thread.sleep(300);
            out.write(frame(8200, "LK20160002\b1").array());
            IoBuffer got = posted.poll(10, TimeUnit.SECONDS);
            assertNotNull("the reader posted nothing", got);
            // Only the good frame is posted, so no pending byte of the bad frame stayed in front
            // of it.
            assertEquals("LK20160002\b1", new ProtocolTransfer().toTask(got).getResponse());
        } finally {
            // stopped by one more byte: a closed socket would be posted to every client as a lost link
            read.setRun(false);
            // One more byte wakes the blocked read, so the reader sees the cleared flag and exits.
            peer.getOutputStream().write(0);
            reader.join(5000);
            socket.close();
            peer.close();
            server.close();
        }
    }

    @Test
    public void keepAliveGoesOnAfterAMissedReply() throws Exception {
        final AtomicInteger sent = new AtomicInteger();
        // isKeepAliveRespone never accepts anything, so each request counts as missed; 50 is the
        // value passed to the constructor.
        KeepAlive keepAlive = new KeepAlive(new IkeepAliveMessage() {
            @Override
            public IoBuffer getRequestData() {
                return frame(-1, "");
            }

            @Override
            public boolean isKeepAliveRespone(IoBuffer data) {
                return false;
            }
        }, 50);
        // The writer only counts requests and reports each write as done.
        keepAlive.bindSocket(new ISocketWriter() {
            @Override
            public boolean write(IoBuffer buff, boolean flush) {
                sent.incrementAndGet();
                return true;
            }
        });
        try {
            // no reply comes: the link is reported lost, then a new request goes out
            for (int i = 0; i < 500 && sent.get() < 2; i++)
                Thread.sleep(10);
            assertTrue("no request after the missed one", sent.get() >= 2);
        } finally {
            ((Timer) ReflectionHelpers.getField(keepAlive, "keepAliveTimer")).cancel();
        }
    }

    @Test
    public void connectsOnceTheServerIsBackAfterFiveRefusedAttempts() throws Exception {
        // the port is taken but nobody listens on it, so every attempt is refused
        Socket holder = new Socket();
        holder.bind(new InetSocketAddress("127.0.0.1", 0));
        int port = holder.getLocalPort();
        SocketClient client = new SocketClient("127.0.0.1", port);
        client.setPacketHandler(BY_CHECK);
        ServerSocket server = new ServerSocket();
        try {
            client.connect();
            // Captured before the write, because that attempt's thread is joined below until its
            // five refusals are over.
            Thread refused = ReflectionHelpers.getField(client, "connectThread");
            // Written while every attempt is refused, so the packet has to stay queued.
            client.write(frame(4097, "13800000000"), true);
            refused.join(30000); // five attempts, 15.5 s of waits between them
            holder.close();
            // Reuse lets the server bind the port the holder has just released.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", port));
            server.setSoTimeout(10000);
            // The new write starts a fresh connection attempt now that a server listens.
            client.write(frame(4098, "x"), true);
            Socket s = server.accept();
            s.setSoTimeout(10000);
            ResponseTask first = new ProtocolTransfer().toTask(IoBuffer.wrap(readFrame(new DataInputStream(s.getInputStream()))));
            // The first frame the server reads is 4097, the packet queued during the refusals,
            // ahead of the later 4098.
            assertEquals(4097, first.getCmdCode());
            s.close();
        } finally {
            // Cleans up even when an assertion fails, so this client's subscribers and reader
            // cannot reach later tests.
            end(client);
            server.close();
        }
    }
}
