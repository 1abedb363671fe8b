/*
 * Sends a keep-alive request on a java.util.Timer and posts a connection-lost event (state 4) when
 * the pending deadline has not been cleared by the next tick. timeOut is shared by the timer
 * thread and the reader path: 0 means nothing is outstanding, and any other value is the deadline.
 */
package com.fenmeria.zhengxi;

import org.apache.mina.core.buffer.IoBuffer;
import com.fenmeria.zhengxi.inf.ISocketWriter;
import com.fenmeria.zhengxi.inf.IkeepAliveMessage;

import java.util.Timer;
import java.util.TimerTask;

public class KeepAlive {
	private static final int DEFAULT_KEPP_INTERVAL_TIME = 1000 * 60;
	private static final long DEFAULT_TIME_OUT = 1000 * 60 ;
	private int keepInterval;
	private ISocketWriter mWriter;
	private Timer keepAliveTimer;
	private long timeOut;
	private IkeepAliveMessage keepAliveMeesage;
	private TimerTask keepAliveTimerTask = new TimerTask() {

		@Override
		public void run() {

			if(timeOut==0)
			{
				if(mWriter.write(keepAliveMeesage.getRequestData(), false))
					timeOut = System.currentTimeMillis() + DEFAULT_TIME_OUT;
			}
			else
			{
				// previous keep-alive still unanswered: report the connection as lost, and send a
				// new one at the next tick
				EventManager.getInstance().post(new SocketState(4, null,0));
				timeOut = 0;
			}
		}
	};
	
	
	public KeepAlive(IkeepAliveMessage keepAlive , int keepLiveInterval)
	{
		this.keepAliveMeesage = keepAlive;
		this.keepInterval = keepLiveInterval;
	}
	public KeepAlive(IkeepAliveMessage keepAlive)
	{
		this(keepAlive,DEFAULT_KEPP_INTERVAL_TIME);
	}
	public void bindSocket(ISocketWriter writer)
	{
		this.mWriter = writer;
		keepAliveTimer = new Timer();
		// A TimerTask can be scheduled only once, so a second bindSocket call on one instance
		// throws IllegalStateException; the first request goes out at once.
		keepAliveTimer.schedule(keepAliveTimerTask, 0, keepInterval);
	}

	public boolean checkKeepAliveData(IoBuffer data) 
	{
		// Any data arriving before the deadline clears it, not only keep-alive replies; the return
		// value alone says whether the buffer was the reply.
		if(timeOut - System.currentTimeMillis()>0)
		{
			timeOut = 0;
		}
		return keepAliveMeesage!=null ? keepAliveMeesage.isKeepAliveRespone(data) : false;
	}
}
