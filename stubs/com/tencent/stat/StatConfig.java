/*
 * Stand-in for the analytics SDK's settings: holds the key, version and channel that
 * BaseApplication hands in; StatService logs them with each event.
 */
package com.tencent.stat;

public class StatConfig {
    static String appKey;
    static String customVersion;
    static String installChannel;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setCustomVersion(String version) {
        customVersion = version;
    }

    public static void setInstallChannel(String channel) {
        installChannel = channel;
    }
}
