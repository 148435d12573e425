/*
 * Gives the game two channel values through one lazily made shared instance: an int flag from the
 * app manifest's meta-data and the sub-channel id from OneSDK.
 */
package com.herocraft.game.free.superfarmers;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.mgame.onesdk.OneSDK;

/**
 * 游戏读取的渠道数据：清单里的 AD_ENDLESS 开关和OneSDK的子渠道
 */
public class DataUtils {
    private static DataUtils instance;

    public static DataUtils getInstance() {
        if (instance == null) {
            instance = new DataUtils();
        }
        return instance;
    }

    public int isAdEndless() {
        // Needs MainActivity.onCreate to have run first, since the activity reference is set
        // there.
        MainActivity activity = MainActivity.getActivity();
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle, a missing key or a failed lookup all give 0.
            return info.metaData == null ? 0 : info.metaData.getInt("AD_ENDLESS");
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getSubChannelId() {
        return OneSDK.getInstance().getSubSdkChannel();
    }
}
