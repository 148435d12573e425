/*
 * Provides a repeating task that posts a GAME_RUNNING MessageEvent to the default EventBus,
 * skipping it when isApplicationVisible() is false. Each run reschedules itself cycleTime seconds
 * later, and that value can be changed through setCycleTime. onStartCommand builds the task only
 * when the starting intent has a non-empty "flags" extra. The static start and stop helpers always
 * go through the application context.
 */
package com.baidu.mgame.onesdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.mgame.onesdk.application.MyLifecycleHandler;
import com.baidu.mgame.onesdk.model.MessageEvent;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.UtilTool;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;

public class GameUpdateService extends Service {

    private Handler handler;

    private Runnable runnable;

    /**
     * The interval is static and is read again at every reschedule, so setCycleTime takes effect
     * from the next scheduling. The default of 180 gives a 180000 ms delay.
     */
    private static int cycleTime = 180;     //单位SECOND 设置循环时间

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // TextUtils.isEmpty treats both a missing extra (null) and "" as empty, and neither builds
        // the task.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("flags"))) {
            getPushThread();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void getPushThread() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                postGameRunningEvent();
                // The reschedule happens after postGameRunningEvent returns, and the seconds value
                // is converted to milliseconds here.
                handler.postDelayed(this, cycleTime * 1000);
            }
        };

        // The first run comes one cycle after start.
        handler.postDelayed(runnable, cycleTime * 1000);
    }


    private void postGameRunningEvent() {
        boolean isVisible = MyLifecycleHandler.isApplicationVisible();
        // The event is posted only when isApplicationVisible() returns true.
        if (!isVisible) {
            LogUtils.e("skip GameUpdateService");
            return;
        }

        // Only the type is set, so subscribers receive null jsonMsg and customMsg.
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setType(MessageEvent.GAME_RUNNING);
        EventBus.getDefault().post(messageEvent);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // The handler is null when no task was built, which happens when the service was
            // started without the "flags" extra.
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    public static void startService(Context context) {
        // The running check matches this class name string, so the string has to follow any
        // rename.
        boolean isExist = UtilTool.isServiceRunning(context, "com.baidu.mgame.onesdk.service.GameUpdateService");
        LogUtils.i("startService. exist background GameUpdateService：" + isExist);
        if (isExist) {
            stopService(context);
        }
        try {
            Intent service = new Intent(context.getApplicationContext(), GameUpdateService.class);
            service.putExtra("flags", StateType.GAME_UPDATE);
            context.getApplicationContext().startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This uses the context passed in, so unlike CountdownService it needs no earlier startService
     * call.
     */
    public static void stopService(Context context) {
        LogUtils.i("stopGameUpdateService");
        Intent service = new Intent(context.getApplicationContext(), GameUpdateService.class);
        context.getApplicationContext().stopService(service);
    }

    /**
     * With SOURCE retention, the annotation is dropped at compile time. The constants remain
     * usable as StateType.NORMAL_UPDATE and StateType.GAME_UPDATE.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateType {
        String NORMAL_UPDATE = "1";
        String GAME_UPDATE = "2";
    }

    /**
     * No bounds are checked, and a value of 0 makes every run reschedule with no delay.
     */
    public static void setCycleTime(int cycleTime) {  //单位 second  推送的循环快慢
        GameUpdateService.cycleTime = cycleTime;
    }
}
