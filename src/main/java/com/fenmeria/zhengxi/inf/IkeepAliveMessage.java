/*
 * Supplies an outgoing IoBuffer and classifies an incoming IoBuffer with a boolean answer.
 */
package com.fenmeria.zhengxi.inf;

import org.apache.mina.core.buffer.IoBuffer;

public interface IkeepAliveMessage {

    IoBuffer getRequestData();

    boolean isKeepAliveRespone(IoBuffer data);
}
