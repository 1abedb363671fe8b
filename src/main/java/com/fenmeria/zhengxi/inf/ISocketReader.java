/*
 * Reader contract taking an IoBuffer and returning an int, declaring the same three status
 * constants as IPacketHandler.
 */
package com.fenmeria.zhengxi.inf;

import org.apache.mina.core.buffer.IoBuffer;

public interface ISocketReader {
    int DATA_OK = 0;
    int DATA_NO_OK = 1;
    int DATA_NEED = 2;

    int onRead(IoBuffer data);
}
