/*
 * Reports the phone model and the current network kind for log records, through one lazily made
 * shared instance.
 */
package com.callato.message;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * BI日志用的设备信息：机型和网络状态
 */
public class DeviceInfoModel {
    private static DeviceInfoModel instance;

    public static DeviceInfoModel getInstance() {
        if (instance == null) {
            instance = new DeviceInfoModel();
        }
        return instance;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * @return "wifi"、"mobile" 或 "none"
     */
    public String getNetMode(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as cellular or ethernet, is reported as
        // "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
