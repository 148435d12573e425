/*
 * Thin wrapper over android.util.Log for debug, error and info output, each with an overload using
 * the shared "onesdk" tag. The DEBUG flag is checked on every call, so changing it at runtime
 * takes effect on the next message.
 */
package com.baidu.mgame.onesdk.utils;

import android.util.Log;

import com.baidu.mgame.onesdk.net.NConstants;

/**
 * SDK日志，只在 NConstants.DEBUG 为 true 时输出
 */
public class LogUtils {
    private static final String TAG = "onesdk";

    /**
     * The one-argument forms pass the shared tag to the two-argument forms.
     */
    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (NConstants.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (NConstants.DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (NConstants.DEBUG) {
            Log.i(tag, msg);
        }
    }
}
