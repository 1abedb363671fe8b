/*
 * Contract for inspecting an IoBuffer and answering with an int status code.
 */
package com.fenmeria.zhengxi.inf;

import org.apache.mina.core.buffer.IoBuffer;

public interface IPacketHandler {
    int DATA_OK = 0;
    int DATA_NO_OK = 1;
    int DATA_NEED = 2;

    /**
     * The three constants above are the status values declared for this result.
     */
    int checkPacket(IoBuffer data);

}
