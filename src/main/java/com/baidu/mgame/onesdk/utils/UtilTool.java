/*
 * Static helpers for the SDK. They convert fen to yuan text, check services and the network
 * through system services, and give a device id that falls back to a random id kept in the shared
 * preferences file.
 */
package com.baidu.mgame.onesdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.UUID;

public class UtilTool {

    /**
     * 分转元，"600" 为 "6.00"，不是数字时为 "0.00"
     */
    public static String fromFenToYuan(String fen) {
        try {
            // movePointLeft shifts the value two places and setScale rounds half up to two
            // decimals. For example, "12345.6" becomes 123.456 and then "123.46", and "5" becomes
            // "0.05".
            return new BigDecimal(fen).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return "0.00";
        }
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so a match anywhere in the list
        // counts.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable, like a network that exists
        // but is not connected.
        return info != null && info.isConnected();
    }

    /**
     * 设备id：ANDROID_ID，取不到时用保存的随机id，不会为空
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferencesHelperUtil sp = SharedPreferencesHelperUtil.getInstance(context);
            id = sp.getStringValue("device_id", "");
            // The first call that finds no ANDROID_ID stores a random UUID under "device_id", so
            // later calls return that same id instead of a new one.
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                sp.putStringValue("device_id", id);
            }
        }
        return id;
    }
}
