/*
 * Contract for obtaining a MINA IoBuffer or a plain NIO ByteBuffer of a requested size, with an
 * auto-expand flag, wrapping an existing ByteBuffer, and a no-argument dispose call.
 */
package com.fenmeria.zhengxi.buffer;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;

public interface IoBufferAllocator {
    IoBuffer allocate(int dataSize, boolean autoexpand);

    ByteBuffer allocateNioBuffer(int dataSize, boolean autoexpand);

    IoBuffer wrap(ByteBuffer buffer);

    void dispose();
}
