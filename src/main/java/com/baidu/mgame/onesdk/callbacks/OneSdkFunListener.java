/*
 * Callback for reporting a login failure with its error code and message.
 */
package com.baidu.mgame.onesdk.callbacks;

public interface OneSdkFunListener {
    void onLoginFail(int errCode, String errMsg);
}
