/*
 * Callback the startup popup flow uses to hand control back when it is done.
 */
package com.baidu.mgame.onesdk;

/**
 * 启动弹窗全部结束后回调给子渠道
 */
public interface OneSDKPopupCallBack {
    void initPopupCallBack();
}
