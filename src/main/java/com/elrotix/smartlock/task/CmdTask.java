/*
 * Holds one outgoing command: a command code, a parameter string, type and encoding values, a send
 * timestamp, a state byte, an error id and an index. CmdService uses the code as the key for
 * pending requests and the timestamp to drop queued tasks older than a minute.
 */
package com.elrotix.smartlock.task;

public class CmdTask {
    /**
     * A short, so code constants above 32767 must be cast: (short) 36870 is stored as -28666.
     */
    protected short cmdCode;
    protected int cmdType;
    protected String params;
    protected int encodeType;
    /**
     * Milliseconds since the epoch, set by CmdService.send just before writing or queuing.
     */
    protected long sendTime;
    /**
     * Defaults to 0, which equals STATE_SUCCESSED.
     */
    protected byte state;
    public static final byte STATE_SUCCESSED = 0;
    public static final byte STATE_FAILED = 1;
    /**
     * CmdService sets it to the reply's state byte, or to the send-failure code when a write
     * fails.
     */
    protected int errorId;
    protected int cmdIndex;

    public CmdTask(short cmdCode) {
        this.cmdCode = cmdCode;
    }

    public CmdTask() {
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public short getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(short cmdCode) {
        this.cmdCode = cmdCode;
    }

    public int getCmdType() {
        return cmdType;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public int getErrorId() {
        return errorId;
    }

    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }

    public int getCmdIndex() {
        return cmdIndex;
    }

    public void setCmdIndex(int cmdIndex) {
        this.cmdIndex = cmdIndex;
    }
}
