/*
 * Writer contract taking a non-null IoBuffer and a flush flag and returning a boolean.
 */
package com.fenmeria.zhengxi.inf;

import android.support.annotation.NonNull;

import org.apache.mina.core.buffer.IoBuffer;

public interface ISocketWriter {
    boolean write(@NonNull IoBuffer buff, boolean flush);
}
