/*
 * Static helper for the startup permission check. checkPermission records the required and
 * optional lists and reports whether all are granted, and requestPermission asks for every denied
 * one. The host activity must forward onRequestPermissionsResult and onActivityResult here. After
 * the request only the required list matters: if it is fully granted the listener's notifySuccess
 * runs, otherwise a dialog sends the player to app settings and the check repeats on return.
 */
package com.baidu.mgame.onesdk.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化前的危险权限申请：must 权限被拒绝时弹窗说明并跳转应用设置，返回后重新检查
 */
public class PermissionUtils {
    /**
     * Separate codes let this class pick out its own permission result and the return from the
     * settings screen.
     */
    public static final int REQUEST_CODE = 1001;
    public static final int SETTINGS_CODE = 1002;

    private static PermissionUtils instance;
    /**
     * Each getInstance call replaces this activity for every static method, so checks and dialogs
     * use the latest caller's activity.
     */
    private static Activity mActivity;
    /**
     * Empty until checkPermission runs, so an earlier requestPermission asks for an empty list.
     */
    private static String[] mMustList = new String[0];
    private static String[] mNormalList = new String[0];
    private static OnRequestResultNotifyListener mListener;

    /**
     * The instance holds no state; everything lives in the static fields.
     */
    public static PermissionUtils getInstance(Activity activity) {
        mActivity = activity;
        if (instance == null) {
            instance = new PermissionUtils();
        }
        return instance;
    }

    public static boolean checkPermission(String[] mustList, String[] normalList) {
        mMustList = mustList;
        mNormalList = normalList;
        // True only when both lists are fully granted. The lists are remembered even when this
        // returns false.
        return denied(mustList).isEmpty() && denied(normalList).isEmpty();
    }

    public static void requestPermission() {
        // denied builds a new list each time, so adding to it here changes nothing stored.
        List<String> list = denied(mMustList);
        list.addAll(denied(mNormalList));
        mActivity.requestPermissions(list.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  OnRequestResultNotifyListener listener) {
        // Other request codes are ignored and leave the stored listener unchanged.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // The outcome is re-read through checkSelfPermission rather than from the arrays passed
        // in.
        mListener = listener;
        checkMustPermission();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mListener stays null until a permission result arrives, so a settings return before that
        // is ignored.
        if (requestCode == SETTINGS_CODE && mListener != null) {
            checkMustPermission();
        }
    }

    private static void checkMustPermission() {
        // Optional permissions may stay denied; only the required list decides success.
        if (denied(mMustList).isEmpty()) {
            mListener.notifySuccess();
            return;
        }
        // Not cancelable and offering only a settings button, so the player cannot go on while a
        // required permission is denied. Each return from settings runs this check again.
        new AlertDialog.Builder(mActivity).setTitle("权限申请").setCancelable(false)
                .setMessage("游戏需要存储权限来读取配置和保存数据，请在设置中开启后返回游戏。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null));
                        mActivity.startActivityForResult(intent, SETTINGS_CODE);
                    }
                }).show();
    }

    /**
     * Keeps the input order; an empty array yields an empty list.
     */
    private static List<String> denied(String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list;
    }

    public interface OnRequestResultNotifyListener {
        void notifySuccess();
    }
}
