/*
 * Stand-in for the analytics SDK (no analytics service here): each event is logged under the tag
 * "StatService" with the key, channel and version from StatConfig.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {
    private static void log(String event) {
        Log.i("StatService", "[" + StatConfig.appKey + " " + StatConfig.installChannel + " "
                + StatConfig.customVersion + "] " + event);
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        log(eventId + " " + properties);
    }

    public static void reportGameUser(Context context, StatGameUser user) {
        log("gameUser " + user);
    }
}
