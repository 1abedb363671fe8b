/*
 * Callback that hands back the string a user has entered.
 */
package com.elrotix.smartlock.dialog;

public interface IInputCallback {
    /**
     * 输入内容回调
     */
    void onInputString(String s);
}
