/*
 * Runs an offline play-time countdown for single-player games. The remaining seconds live in
 * SharedPreferences under a key that includes the channel, so initData should run before any time
 * is saved or read. startCertSingle stores the starting time and schedules a main-thread heartbeat
 * that only posts an event; the deduction itself happens in onSingleGameHeart. cycleTime is both
 * the heartbeat period and the amount deducted per beat.
 */
package com.baidu.mgame.onesdk.certification;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mgame.onesdk.model.MessageEvent;
import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.SharedPreferencesHelperUtil;
import com.baidu.mgame.onesdk.utils.ViewUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 单机游戏防沉迷：本地保存剩余时长（单位SECOND），延迟 delayTime 后每 cycleTime 发一次
 * START_POLLING "2" 心跳；休息时间（22点到8点）或时长用完时弹出网页并停止计时
 */
public class CertSingleManager {
    /**
     * 未保存时长时给游客的体验时长
     */
    private static final int GUEST_TIME = 3600;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String channel = "";
    /**
     * Supplies appId, channel, subchannel and sdkver to the certification page; a missing key is
     * passed as null.
     */
    private Map<String, String> webParams = new HashMap<>();
    /**
     * Both values are in seconds. Set them before startCertSingle, since the heartbeat reads them
     * each time it is scheduled.
     */
    private int delayTime;
    private int cycleTime;
    private boolean openTag = false;

    private final Runnable heart = new Runnable() {
        @Override
        public void run() {
            MessageEvent event = new MessageEvent(MessageEvent.START_POLLING);
            event.setCustomMsg("2");
            EventBus.getDefault().post(event);
            // Reschedules itself, so it keeps running until stopAntiAddiction removes it.
            handler.postDelayed(this, cycleTime * 1000);
        }
    };

    public CertSingleManager(Activity activity) {
        this.activity = activity;
    }

    public void initData(String channel) {
        this.channel = channel;
    }

    public void setWebDialogParams(Map<String, String> map) {
        webParams = map;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setCycleTime(int cycleTime) {
        this.cycleTime = cycleTime;
    }

    public void setOpenTag(boolean openTag) {
        this.openTag = openTag;
    }

    public boolean getOpenTag() {
        return openTag;
    }

    public void saveSPTime(int time) {
        // The key includes the channel, so each channel keeps its own remaining time.
        SharedPreferencesHelperUtil.getInstance(activity).putIntValue("singleTime_" + channel, time);
    }

    private int getSPTime() {
        return SharedPreferencesHelperUtil.getInstance(activity).getIntValue("singleTime_" + channel, GUEST_TIME);
    }

    /**
     * @param lastTime 剩余时长，-1 为沿用本地保存的时长
     * @param hasAdult 1 成年不限制，-1 未知先弹实名网页
     */
    public void startCertSingle(int lastTime, int hasAdult) {
        LogUtils.d("startCertSingle lastTime=" + lastTime + " hasAdult=" + hasAdult);
        // An adult only stops the heartbeat; the saved time is left unchanged.
        if (hasAdult == 1) {
            stopAntiAddiction();
            return;
        }
        // Unknown status opens the real-name page but does not return, so the countdown still
        // starts on the saved time.
        if (hasAdult == -1) {
            showWebDialog("authenticate", "");
        }
        // -1 keeps the stored value, which is GUEST_TIME (3600 s) when nothing was saved before.
        if (lastTime != -1) {
            saveSPTime(lastTime);
        }
        // Removing first stops repeated calls from stacking two heartbeat loops.
        handler.removeCallbacks(heart);
        handler.postDelayed(heart, delayTime * 1000);
    }

    public void onSingleGameHeart() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The rest period covers 22:00 through 07:59 local time. There the page opens with period
        // "interval", nothing is deducted, and the heartbeat stops.
        if (hour >= 22 || hour < 8) {
            showWebDialog("timelimit", "interval");
            stopAntiAddiction();
            return;
        }
        // Example: 3600 saved with cycleTime 180 leaves 3420. The clamp stops it at 0, which it
        // reaches after 20 beats.
        int time = Math.max(getSPTime() - cycleTime, 0);
        saveSPTime(time);
        LogUtils.d("onSingleGameHeart lastTime=" + time);
        // At zero the time-limit page opens and the heartbeat stops. A later startCertSingle with
        // -1 restarts on 0, so the next beat shows the page again.
        if (time == 0) {
            showWebDialog("timelimit", "");
            stopAntiAddiction();
        }
    }

    public void stopAntiAddiction() {
        handler.removeCallbacks(heart);
    }

    private void showWebDialog(String action, String period) {
        // Only action and period change between calls; the remaining arguments come from webParams
        // or are empty.
        ViewUtils.showVerWebViewDialog(activity, NConstants.certificationWebH5Url, "", webParams.get("appId"), "",
                webParams.get("channel"), webParams.get("subchannel"), webParams.get("sdkver"), action, "", period, "");
    }
}
