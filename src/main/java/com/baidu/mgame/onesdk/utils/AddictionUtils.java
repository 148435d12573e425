/*
 * Main-thread timer for online games. Once started, it posts a START_POLLING event carrying "3"
 * through EventBus every 180 seconds, the first only after a full cycle, until stopped.
 * getInstance always returns the same shared instance.
 */
package com.baidu.mgame.onesdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mgame.onesdk.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 联网游戏的防沉迷轮询：每个周期发一次 START_POLLING "3"，由 PreventAddictionManager 上报在线时长
 */
public class AddictionUtils {
    private static AddictionUtils instance;

    /**
     * Main looper, so events are posted from the UI thread whichever thread starts the timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int cycleTime = 180;     //单位SECOND

    private final Runnable polling = new Runnable() {
        @Override
        public void run() {
            MessageEvent event = new MessageEvent(MessageEvent.START_POLLING);
            event.setCustomMsg("3");
            EventBus.getDefault().post(event);
            handler.postDelayed(this, cycleTime * 1000);
        }
    };

    public static AddictionUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AddictionUtils();
        }
        return instance;
    }

    public void startAntiAddiction() {
        LogUtils.d("AddictionUtils start");
        // Removing first means a repeated start restarts the 180 s wait instead of running two
        // loops.
        handler.removeCallbacks(polling);
        handler.postDelayed(polling, cycleTime * 1000);
    }

    public void stopAntiAddiction() {
        LogUtils.d("AddictionUtils stop");
        handler.removeCallbacks(polling);
    }
}
