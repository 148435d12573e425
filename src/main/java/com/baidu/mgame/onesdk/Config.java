/*
 * Holds the fixed, mutable static settings that OneSDK reads: the numeric game id, the orientation
 * flag, the channel and sub-channel names, and the reported SDK version.
 */
package com.baidu.mgame.onesdk;

/**
 * 固定的配置信息集合。
 *
 */
public class Config {
    public static String gameId = "100000";//游戏id
    public static String orientation = "0";//屏幕的方向，0：横屏，其他：竖屏
    public static String hostUrl = "http://sdk-host.example/onesdk/";//接口地址
    public static String mtaAppKey = "YOUR_MTA_APP_KEY";
    public static String channelName = "uc_single";//子渠道名称
    public static String customVersion = "10925748_1.7.0";//项目号_版本号
    public static String sdkChannel = "uc_single";//渠道名称
    public static String sdkVersion = "9.0.7";//sdk版本号
}
