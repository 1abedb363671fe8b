/*
 * Runs a socket connection on three kinds of thread: a ConnectRunnable thread that opens the
 * socket, a ReadRunnable thread that reads it, and this HandlerThread's looper, which performs
 * every write. The threads talk through EventManager. SocketState events drive connectSubscribe,
 * which stores the socket, starts or rebinds the reader, flushes queued messages and reconnects on
 * state 4. IoBuffer packets reach dataReceiverSubscribe, which lets KeepAlive claim its replies
 * before passing the rest to the ISocketReader. Messages written while offline wait in waitTasks
 * and are resent on the next successful connection if they are under a minute old.
 */
package com.fenmeria.zhengxi;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import org.apache.mina.core.buffer.IoBuffer;
import com.fenmeria.zhengxi.inf.IConnectedCallBack;
import com.fenmeria.zhengxi.inf.IPacketHandler;
import com.fenmeria.zhengxi.inf.ISocketReader;
import com.fenmeria.zhengxi.inf.ISocketWriter;
import com.fenmeria.zhengxi.inf.IkeepAliveMessage;

import java.io.IOException;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class SocketClient extends HandlerThread implements ISocketWriter
{

    private String ip;
    private int port;

    private Socket mSocket;
    private Thread readThread ;
    private Thread connectThread;
    private ISocketReader socketReader;
    private KeepAlive keepAlive;
    private IConnectedCallBack connectedCallBack;
    private IPacketHandler packetHandler;
    private ReadRunnable read;
    private HandlerThread writeThread;
    private static final String TAG = SocketClient.class.getSimpleName();
    private Handler writeHandler;
    /**
     * Holds at most 100 unsent messages; offer drops a message when the queue is full.
     */
    private Queue<SendTask> waitTasks;
    public SocketClient(String ip, int port)
    {
        super("Socket");
        this.ip = ip;
        this.port = port;
        readThread = null;
        connectThread = null;
        EventManager.getInstance().register(connectSubscribe);
        EventManager.getInstance().register(dataReceiverSubscribe);

        waitTasks = new ArrayBlockingQueue<SendTask>(100);

        // getLooper() waits until the started thread has prepared its looper, so start() must come
        // before the Handler is built.
        this.start();
        writeHandler = new Handler(getLooper());
    }

    public IPacketHandler getPacketHandler() {
        return packetHandler;
    }

    public void setPacketHandler(IPacketHandler packetHandler) {
        this.packetHandler = packetHandler;
    }

    public void setConnectedCallback(IConnectedCallBack callback)
    {
        this.connectedCallBack = callback;
    }


    public void setKeepAlive(IkeepAliveMessage keepAliveMessage)
    {
        keepAlive = new KeepAlive(keepAliveMessage);
        // bindSocket starts the keep-alive timer at once, so its first request may find no socket
        // and trigger connect() from sendMessage.
        keepAlive.bindSocket(this);
    }
    /**
     * A thread starts only while no connect thread is running: connectThread is null (the state 4
     * handler resets it) or its thread has ended, after a success or after its last failed attempt.
     */
    public void connect() {
        synchronized (this)
        {
            if (connectThread == null || !connectThread.isAlive()) {
                // Dropping the old socket reference makes sendMessage queue messages until state 2
                // stores the new socket.
                mSocket = null;
                ConnectRunnable connect = new ConnectRunnable(ip, port);
                connectThread = new Thread(connect);
                connectThread.start();
            }
        }
    }

    private Object connectSubscribe = new Object(){
        @Subscribe
        public void lister(SocketState result) {
            Log.i("SocketClient","connectSubscribe : " + result.getState());
            switch(result.getState())
            {

                case 0:
                    if(connectedCallBack!=null)
                    {
                        connectedCallBack.onConnectReady();
                    }
                    break;
                case 1:
                    if(connectedCallBack!=null)
                    {
                        connectedCallBack.onConnecting();
                    }
                    break;
                case 2:
                    // ConnectRunnable posts state 2 together with its socket; checkNotNull fails
                    // fast if the socket is absent.
                    mSocket = (Socket) Preconditions.checkNotNull(result.getObj());
                    if(connectedCallBack!=null)
                    {
                        connectedCallBack.onConnectedSuccessed(mSocket);
                    }

                    // A new reader thread starts only when none is alive; otherwise the running
                    // ReadRunnable is pointed at the new socket, which also ends its idle polling.
                    if( read==null || readThread==null||!readThread.isAlive())
                    {
                        read = new ReadRunnable(mSocket, packetHandler);
                        readThread = new Thread(read);
                        readThread.start();
                    }
                    else
                    {
                        if(readThread!=null && readThread.isAlive()){

                        }
                        read.setmSocket(mSocket);
                    }

                    // resend queued messages that are less than a minute old
                    long newTime = System.currentTimeMillis();
                    SendTask task;
                    // Queued messages go through writeHandler like any other send, so only its
                    // thread writes to the stream.
                    while((task= waitTasks.poll())!=null)
                    {
                        // write posts to the handler thread with trySend true, so a message that
                        // still finds no socket is queued again with a fresh timestamp.
                        if(newTime - task.getTime() < 1000 * 60)
                    		write(task.getBuf(),true);
                    }
                    break;
                case 3:
                    if(connectedCallBack!=null)
                        connectedCallBack.onConnectedFailed();
                    break;
                case 4:
                	synchronized (SocketClient.this) {
                        // Only the first state 4 after a connection acts; later ones find mSocket
                        // null and return, so reports from the reader, the keep-alive timer and
                        // the writer lead to one reconnect.
                        if(mSocket==null)
                            return;
                        try {
                            if( mSocket!=null &&mSocket.isConnected())
                            {
                                mSocket.close();
                            }
                            mSocket = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Clearing connectThread lets connect() start a new attempt even while the
                        // old thread object is still referenced; the lock is reentrant, so
                        // connect()'s own synchronized block does not wait here.
                        connectThread = null;
                        connect();
    				}
                    break;
                default:
                    break;
            }
        }
    };

    
  private Object dataReceiverSubscribe = new Object(){
	  @Subscribe
      public void lister(IoBuffer buf)
      {
		  
  		// Buffers that KeepAlive identifies as its replies stop here and never reach the
  		// socketReader.
  		if(keepAlive!=null && keepAlive.checkKeepAliveData(buf)==true)
  				return;
  		if(socketReader!=null)
  		{
  			int result = socketReader.onRead(buf);
  			if(result == ISocketReader.DATA_OK)
  			{
  				// The buffer is cleared only when the reader returned DATA_OK and consumed all of
  				// it, with position equal to limit.
  				if(buf.position()==buf.limit())
  				{
  					buf.clear();
  				}
  			}
  		}
      }
  };

    public void setNetworkListener()
    {
  	  
    }

    public class SendTask
    {
        private IoBuffer buf;
        private long time;

        public SendTask(IoBuffer buf,long time)
        {
            this.buf = buf;
            this.time = time;
        }

        public IoBuffer getBuf() {
            return buf;
        }

        public void setBuf(IoBuffer buf) {
            this.buf = buf;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
    

  
    @Override
    public boolean write(final IoBuffer data,final boolean trySend) {
        writeHandler.post(new Runnable() {
            @Override
            public void run() {
                sendMessage(data,trySend);
            }
        });

        // Always returns true because the write happens later on the handler thread; KeepAlive
        // therefore sets its deadline for every request.
        return true;
    }

    private void sendMessage(IoBuffer data,boolean trySend) {
        try {
            if(mSocket!=null && mSocket.isConnected() && !mSocket.isOutputShutdown() )
            {
            	Log.d(TAG,"sending msg! ");
                // array() writes the whole backing array, whatever the buffer's position and limit
                // are.
                mSocket.getOutputStream().write(data.array());
                mSocket.getOutputStream().flush();
                Log.d(TAG,"sending finish ");
            }
            else
            {
            	
            	Log.d(TAG,"no connect! ");
                if(trySend)
            	    waitTasks.offer(new SendTask(data,System.currentTimeMillis()));
                connect();
            }
        } catch (IOException e) {
            try {
                if(mSocket!=null && mSocket.isConnected())
                    mSocket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // Posting state 4 lets connectSubscribe close and clear the socket and start
            // reconnecting.
            EventManager.getInstance().post(new SocketState(4));
            e.printStackTrace();
        }
    }

    public ISocketReader getSocketReader()
    {
        return socketReader;
    }
    public void setSocketReader(ISocketReader reader)
    {
        this.socketReader = reader;
    }
}
