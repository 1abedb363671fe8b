/*
 * Generic single-method callback that receives a result value of type T.
 */
package com.fenmeria.zhengxi.inf;

public interface IPushMessage<T> {
    void onPush(T result);
}
