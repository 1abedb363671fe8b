package com.fenmeria.zhengxi;

/**
 * A connection state posted through EventManager: 0 ready, 1 connecting, 2 connected (obj is the
 * Socket), 3 failed (val is the failure count once known), 4 disconnected.
 */
public class SocketState {
    private int state;
    private Object obj;
    private int val;

    public SocketState(int state) {
        this(state, null, 0);
    }

    public SocketState(int state, Object obj) {
        this(state, obj, 0);
    }

    public SocketState(int state, Object obj, int val) {
        this.state = state;
        this.obj = obj;
        this.val = val;
    }

    public int getState() {
        return state;
    }

    public Object getObj() {
        return obj;
    }
}
