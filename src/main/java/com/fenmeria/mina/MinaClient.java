/*
 * Wraps a MINA NIO socket connector with a demultiplexing codec, an optional keep-alive filter and
 * a message handler. init builds the connector, installs whichever of these already exist and
 * fixes the remote address; connect then blocks until the attempt finishes. The codec factory
 * exists from construction, so a codec filter is always installed, while the handler and
 * keep-alive can also be applied after init.
 */
package com.fenmeria.mina;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageEncoder;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 使用mina框架与客户端连接
 * 1.创造连接：
 * MinaClient minaClient = new MinaClient();
 * 2.初始化连接器：
 * minaClient.init(ip, port);
 * 3.添加编码与解码器：
 * minaClient.addCodecFactory(messageType, messageEncoder, messageDecoder);
 * 4.添加心跳包：
 * minaClient.setKeepAlive(keepAliveMessageFactory);
 * 5.添加消息处理器：
 * minaClient.setMessageHandler(messageHanlder);
 * 6.建立连接：
 * minaClient.connect()
 */
public class MinaClient {
	private NioSocketConnector connector;
	private DemuxingProtocolCodecFactory messageCodecFactory
									= new DemuxingProtocolCodecFactory();
	private KeepAliveFilter kaf;
	private IoHandler messageHandler;
	

	public void init(String ip, int port) {
		connector = new NioSocketConnector();
		// A connect attempt gives up after 30 seconds, which bounds how long connect can block.
		connector.setConnectTimeoutMillis(30000);
		// Only a filter set through setKeepAlive before init is added here; later calls use
		// addFirst instead.
		if (kaf != null) 
			connector.getFilterChain().addLast("heart", kaf);
		if (messageCodecFactory != null)
			connector.getFilterChain().addLast("codec", 
					new ProtocolCodecFilter(messageCodecFactory));
		
		if (messageHandler != null)
			connector.setHandler(messageHandler);
		
		connector.setDefaultRemoteAddress(new InetSocketAddress(ip, port));
	}

	public IoSession connect() {
		ConnectFuture future = connector.connect();
		// Blocks the caller, ignoring interrupts, until the attempt ends; returns null when it
		// failed or timed out, so callers must check.
		future.awaitUninterruptibly();
		IoSession session = null;
		if (future.isDone() && future.isConnected())
			session = future.getSession();
		
		return session;
	}

	/**
	 * Releases the connector and its threads; no connect is possible afterwards.
	 */
	public void dispose() {
		if (connector != null)
			connector.dispose();
	}

	/**
	 * 添加编码与解码器
	 * 
	 * @param messageType
	 *            消息编码与解码器对应的消息类型
	 * @param messageEncoder
	 *            消息编码器
	 * @param messageDecoder
	 *            消息解码器
	 */
	public void addCodecFactory(Class<?> messageType, MessageEncoder messageEncoder, MessageDecoder messageDecoder) {
		// The decoder is registered without a type because the demuxing factory lets each decoder
		// decide whether it can decode incoming data; encoders are keyed by the class of outgoing
		// messages.
		messageCodecFactory.addMessageDecoder(messageDecoder);
		messageCodecFactory.addMessageEncoder(messageType, messageEncoder);
	}
	
	/**
	 * 添加编码器
	 * @param messageType
	 * @param messageEncoder
	 */
	public void addCodecMessageEncoder(Class<?> messageType, MessageEncoder messageEncoder) {
		messageCodecFactory.addMessageEncoder(messageType, messageEncoder);
	}
	
	/**
	 * 添加心跳机制
	 * @param keepAliveMessageFactory
	 */
	public void setKeepAlive(KeepAliveMessageFactory keepAliveMessageFactory) {
		// Defaults: events are not forwarded, with a 30-second request interval and a 30-second
		// timeout.
		setKeepAlive(keepAliveMessageFactory, false, 30, 30);
	}

	/**
	 * 添加心跳机制
	 * @param keepAliveMessageFactory
	 * @param forwardEvent
	 */
	public void setKeepAlive(KeepAliveMessageFactory keepAliveMessageFactory, boolean forwardEvent) {
		setKeepAlive(keepAliveMessageFactory, forwardEvent, 30, 30);
	}

	/**
	 * 添加心跳机制
	 * @param keepAliveMessageFactory 心跳包
	 * @param forwardEvent 是否将event发送给handler
	 * @param requestInterval 心跳包间隔
	 * @param requestTimeout 类在判断请求是否成功前间隔的秒数
	 */
	public void setKeepAlive(KeepAliveMessageFactory keepAliveMessageFactory, boolean forwardEvent, int requestInterval,
			int requestTimeout) {
		// Keep-alive requests start once the session is idle for both reads and writes, and the
		// session is closed when a request gets no reply in time. After init the filter is put at
		// the head of the chain only when no heart filter exists, so a second call keeps the
		// earlier filter and its settings.
		kaf = new KeepAliveFilter(keepAliveMessageFactory, IdleStatus.BOTH_IDLE, KeepAliveRequestTimeoutHandler.CLOSE);
		kaf.setForwardEvent(forwardEvent);
		kaf.setRequestInterval(requestInterval);
		kaf.setRequestTimeout(requestTimeout);
		// set after init: the connector is already built
		if (connector != null && !connector.getFilterChain().contains("heart"))
			connector.getFilterChain().addFirst("heart", kaf);
	}

	public void setMessageHandler(IoHandler messageHandler) {
		// Also applied directly to an existing connector, so this call may come after init.
		this.messageHandler = messageHandler;
		if (connector != null)
			connector.setHandler(messageHandler);
	}

}
