/*
 * Tracks whether any activity is on screen by counting start and stop events across the whole app;
 * only the started and stopped callbacks do any work.
 */
package com.baidu.mgame.onesdk.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 统计启动和停止的Activity数量，判断游戏是否在前台
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so the counts are shared by every handler instance; they are only ever incremented.
     */
    private static int started;
    private static int stopped;

    public static boolean isApplicationVisible() {
        // Visible while starts outnumber stops. Example: two starts and one stop give 2 > 1, so
        // the app is visible; a second stop makes it 2 > 2, false.
        return started > stopped;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
