/*
 * Defers a call to OneSDK.onCallBack with a fixed code and message so it can run as a posted
 * Runnable, then logs the delivered pair.
 */
package com.baidu.mgame.onesdk;

import com.baidu.mgame.onesdk.utils.LogUtils;

class OneSDKCallbackRunnable implements Runnable {
    final OneSDK sdk;
    final int code;
    final String msg;

    OneSDKCallbackRunnable(OneSDK sdk, int code, String msg) {
        this.sdk = sdk;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public void run() {
        sdk.onCallBack(code, msg);
        LogUtils.e("callBack", "code:" + code + ";msg:" + msg);
    }
}
