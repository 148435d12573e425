/*
 * Counts remaining game time in a static seconds counter, using a main-thread Handler loop that
 * ticks once per second. The counter drops by one on each tick where
 * MyLifecycleHandler.isApplicationVisible() is true, and the service stops once it is 0 or below.
 * setGameLastTime should run before startService, because the counter starts at 0 and a first tick
 * at 0 stops the service at once. Example: with a value of 3, three visible ticks take it 3→2→1→0,
 * so the service stops about three seconds later.
 */
package com.baidu.mgame.onesdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.mgame.onesdk.application.MyLifecycleHandler;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.UtilTool;

/**
 * 倒计时时间 单位SECOND
 * */

public class CountdownService extends Service {

    /**
     * The handler and runnable are kept in fields so onDestroy can remove the pending tick.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * The counter is static, so it is shared by every instance and outlives a stop and restart.
     */
    private static int gameLastTime = 0;
    /**
     * Only startService sets this, and stopService dereferences it, so startService must run
     * before stopService.
     */
    private static Context mContext;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The loop starts only when the service receives a non-null intent.
        if (intent != null) {
            getPushThread();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void getPushThread() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                boolean isVisible = MyLifecycleHandler.isApplicationVisible();
                // The next tick is posted before the zero check. Stopping leads to onDestroy,
                // which removes this re-posted tick and ends the loop.
                handler.postDelayed(this, 1000);
                if (isVisible) {
                    gameLastTime--;
                }
                if (gameLastTime <= 0) {
                    stopService();
                }
            }
        };

        // The first tick runs one second after start.
        handler.postDelayed(runnable, 1000);
    }


    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    public static void startService(Context context) {
        mContext = context;
        // The running check matches this class name string, so the string has to follow any
        // rename.
        boolean isExist = UtilTool.isServiceRunning(context, "com.baidu.mgame.onesdk.service.CountdownService");
        LogUtils.i("CountdownService isExist " + isExist);
        if (isExist) {
            // Any running instance is stopped before the service is started again.
            stopService();
        }
        try {
            Intent service = new Intent(context.getApplicationContext(), CountdownService.class);
            context.getApplicationContext().startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopService() {
        LogUtils.i("onesdk", "stop CountdownService");
        Intent service = new Intent(mContext.getApplicationContext(), CountdownService.class);
        mContext.getApplicationContext().stopService(service);
    }

    public static void setGameLastTime(int gameLastTime) {
        CountdownService.gameLastTime = gameLastTime;
    }

    public static int getGameLastTime() {
        return CountdownService.gameLastTime;
    }
}
