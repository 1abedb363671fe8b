/*
 * Reads bytes from a socket on its own thread, joins partial data across reads, and asks an
 * IPacketHandler whether the bytes form a complete packet. Complete packets are posted as IoBuffer
 * events on EventManager. End of stream or a SocketException posts SocketState 4. setmSocket can
 * swap the socket while the loop runs, and a null socket makes the loop idle.
 */
package com.fenmeria.zhengxi;

import android.util.Log;

import com.fenmeria.zhengxi.Utils.ArrayUtils;
import org.apache.mina.core.buffer.IoBuffer;
import com.fenmeria.zhengxi.inf.IPacketHandler;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class ReadRunnable implements Runnable {

	private static final String TAG = ReadRunnable.class.getSimpleName();
	private Socket mSocket;
	private boolean isRun ;
	private IPacketHandler packetHandler;
	
	public ReadRunnable(Socket socket , IPacketHandler packetHandler)
	{
		mSocket = socket;
		isRun = true;
		this.packetHandler = packetHandler;
	}
	
	public boolean isRun() {
		return isRun;
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	@Override
	public void run() {
		int length ;
        IoBuffer pending = null;
        while(isRun)
        {
        	
	       	// Without a usable socket the thread polls every second until setmSocket supplies one
	       	// or isRun turns false.
	       	if(mSocket==null || mSocket.isClosed() || mSocket.isConnected()==false)
        	{
	       		try {
					Thread.sleep(1000);
		        	Log.d(TAG,"reading sleep");
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
        		continue;
	       	}
	       	try 
	       	{
	       		Log.d(TAG,"reading...");
	       		// The blocking single-byte read waits for data; available() then tells how many
	       		// more bytes can be taken without blocking.
	       		int first = mSocket.getInputStream().read();
	       		byte c = (byte) first;
				length = mSocket.getInputStream().available();

				// end of stream: report the disconnect and stop reading
				if(first==-1 &&  length ==0)
				{
					EventManager.getInstance().post(new SocketState(4));
					break;
				}

				int start = 0;
				IoBuffer cache;
				if(pending==null)
				{
					// With nothing pending and 5 bytes available, the buffer is 6 long: the first
					// byte goes at index 0 and the rest are read into indices 1 to 5.
					cache = IoBuffer.allocate(length+1);
					start = 1;
				}
				else
				{
					cache = IoBuffer.allocate(pending.limit()+length+1);
					cache.put(pending);
					start = pending.limit()+1;
				}
				cache.put(c);
				mSocket.getInputStream().read(cache.array(), start, length);
				cache.position(0);
				int result = packetHandler.checkPacket(cache);
				Log.d(TAG,"read :" + ArrayUtils.bytes2HexString(cache.array()));
				Log.d(TAG,"read :" + cache.limit());
				Log.d(TAG,"result :" + result);
				
				if(result == IPacketHandler.DATA_OK)
				{
					EventManager.getInstance().post(cache);
					if(pending!=null)
					{
						pending.clear();
						pending = null;
					}
				}
				else if(result == IPacketHandler.DATA_NEED)
				{
					// cache already holds the old pending bytes, so it replaces pending.
					pending = cache;
				} 
				else if(result == IPacketHandler.DATA_NO_OK)
				{
					cache.clear();
					if(pending!=null)
					{
						pending.clear();
						pending = null;
					}
				}
	        } 
	       	catch (SocketException e) {
				Log.d(TAG,"read error");
	       		e.printStackTrace();
	       		EventManager.getInstance().post(new SocketState(4));
	        	// Nulling the socket sends the loop into the idle branch instead of failing again
	        	// and again on the broken stream.
	        	mSocket = null;
	       	} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}
	public IPacketHandler getPacketHandler() {
		return packetHandler;
	}
	public void setPacketHandler(IPacketHandler packetHandler) {
		this.packetHandler = packetHandler;
	}

	public Socket getmSocket() {
		return mSocket;
	}

	public void setmSocket(Socket mSocket) {
		this.mSocket = mSocket;
	}



}
