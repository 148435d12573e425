/*
 * Result callback for OneSDK server requests, split into a success path and an error path.
 */
package com.baidu.mgame.onesdk.callbacks;

/**
 * OneSDK服务器请求的结果回调，两个方法都在主线程执行
 */
public interface OneSdkHttpListener {
    void onResponse(int code, String response);

    void onError(int code, String errorMessage);
}
