/*
 * Application subclass that registers MyLifecycleHandler for foreground tracking and, in onCreate,
 * passes the statistics key, version and channel to StatConfig.
 */
package com.baidu.mgame.onesdk.application;

import android.app.Application;

import com.tencent.stat.StatConfig;

/**
 * 注册前后台监听，并把统计的key、版本和渠道交给统计SDK
 */
public class BaseApplication extends Application {
    private String mtaKey;
    private String customVersion;
    private String installChannel;

    public void setMTAKey(String mtaKey) {
        this.mtaKey = mtaKey;
    }

    public void setCustomVersion(String customVersion) {
        this.customVersion = customVersion;
    }

    public void setInstallChannel(String installChannel) {
        this.installChannel = installChannel;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        // The three setters must have run before onCreate; any value left unset reaches StatConfig
        // as null.
        StatConfig.setAppKey(mtaKey);
        StatConfig.setCustomVersion(customVersion);
        StatConfig.setInstallChannel(installChannel);
    }
}
