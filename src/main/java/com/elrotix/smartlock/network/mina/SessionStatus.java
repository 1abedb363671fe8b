/*
 * Carries a connection state code, with an optional object and integer as extras. NetWorkLayer and
 * MessageHandler post it on the EventBus; the posters here pass only the state, which leaves obj
 * null and val 0.
 */
package com.elrotix.smartlock.network.mina;

/**
 * 包装用于回调的connector的状态和消息
 * 
 */
public class SessionStatus {
    /**
     * On a successful connect both STATE_OPENED (from MessageHandler when the session opens) and
     * STATE_CONNECT_SUCCESSED (from NetWorkLayer after connect returns) are posted.
     */
    public static final int STATE_CONNECT_READY = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_OPENED = 2;
    public static final int STATE_CONNECT_SUCCESSED = 3;
    public static final int STATE_CONNECT_FAILED = 4;
    public static final int STATE_DISCONNECT = 5;
    public static final int STATE_IDLE = 6;
    public static final int STATE_INPUT_CLOSED = 7;
    public static final int STATE_EXCEPTION_CAUGHT = 8;

    private int state;
    /** 额外信息 */
    private Object obj;
    /** 额外的数值 **/
    private int val;

    public SessionStatus(int state) {
        this(state, null, 0);
    }

    public SessionStatus(int state, Object obj) {
        this(state, obj, 0);
    }

    public SessionStatus(int state, Object obj, int val) {
        this.state = state;
        this.obj = obj;
        this.val = val;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public int getVal() {
        return val;
    }

    public void setVal(int val) {
        this.val = val;
    }
}
