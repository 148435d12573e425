/*
 * Keeps one shared instance that starts and stops GameUpdateService with the context it was
 * created with.
 */
package com.baidu.mgame.onesdk.utils;

import android.content.Context;

import com.baidu.mgame.onesdk.service.GameUpdateService;

public class GameRunningUtils {
    private static Context mContext = null;
    private static GameRunningUtils instance = null;

    private GameRunningUtils(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's context is stored; contexts passed on later calls are ignored because
     * the instance already exists.
     */
    public static GameRunningUtils getInstance(Context context) {
        if (instance == null)
            instance = new GameRunningUtils(context);
        return instance;

    }


    /**
     * 开启服务
     */
    public void startGameUpdateService() {
        LogUtils.e("startGameUpdateService");
        GameUpdateService.startService(mContext);
    }

    /**
     * 停用服务
     */
    public void stopGameUpdateService() {
        LogUtils.e("stopGameUpdateService");
        GameUpdateService.stopService(mContext);
    }

}
