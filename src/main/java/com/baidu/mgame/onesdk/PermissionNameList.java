/*
 * Fixed permission lists: storage read and write as required, phone state as optional; every call
 * builds a new array.
 */
package com.baidu.mgame.onesdk;

import android.Manifest;

/**
 * 初始化前检查的危险权限：must 未授予则不能初始化，normal 可以拒绝
 */
public class PermissionNameList {

    public static String[] getMustList() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String[] getNormalList() {
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }
}
