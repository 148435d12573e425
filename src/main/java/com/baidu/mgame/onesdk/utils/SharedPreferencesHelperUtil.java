/*
 * Wraps the app-private "onesdk" preferences file in typed get and put calls for int, long and
 * String values; each get returns the caller's default when the key is absent.
 */
package com.baidu.mgame.onesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * OneSDK的本地缓存
 */
public class SharedPreferencesHelperUtil {
    private final SharedPreferences sp;

    private SharedPreferencesHelperUtil(Context context) {
        sp = context.getSharedPreferences("onesdk", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on every call, but all of them open the same file, so a value put
     * through one is read by any other.
     */
    public static SharedPreferencesHelperUtil getInstance(Context context) {
        return new SharedPreferencesHelperUtil(context);
    }

    public void putIntValue(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public int getIntValue(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putLongValue(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public long getLongValue(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putStringValue(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }
}
