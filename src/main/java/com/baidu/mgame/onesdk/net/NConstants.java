/*
 * Holds the server base address and every endpoint URL as mutable statics. The static block builds
 * them from Config.hostUrl the first time the class is used, and refreshHost rebuilds all of them
 * at once from a new host. Callers read the fields at call time, so they see the current host.
 */
package com.baidu.mgame.onesdk.net;

import com.baidu.mgame.onesdk.Config;

/**
 * OneSDK服务器的地址；refreshHost 换主机后重算全部接口地址
 */
public class NConstants {
    /**
     * Read by LogUtils on every call; logging stays off unless this is set to true.
     */
    public static boolean DEBUG = false;
    public static String SERVER_HOST;

    public static String certificationWebH5Url;
    public static String GET_VERIFIEDISOPEN;
    public static String GET_CERTIFICATIONINFO;
    public static String GET_ONLINE_TIME;
    public static String ONLINE_TIME;
    public static String getCertificationState_Url;
    public static String getIdentityInfo_Url;
    public static String getGameState_Url;
    public static String SYNC_ORDER_URL;
    public static String SAVE_HISTORY_URL;
    public static String POPUP_CONFIG_URL;

    static {
        refreshHost(Config.hostUrl);
    }

    public static void refreshHost(String url) {
        SERVER_HOST = url.endsWith("/") ? url : url + "/";
        certificationWebH5Url = SERVER_HOST + "h5/certification";
        GET_VERIFIEDISOPEN = SERVER_HOST + "addiction/verifyIsOpen";
        GET_CERTIFICATIONINFO = SERVER_HOST + "addiction/certificationInfo";
        GET_ONLINE_TIME = SERVER_HOST + "addiction/getOnlineTime";
        ONLINE_TIME = SERVER_HOST + "addiction/onlineTime";
        getCertificationState_Url = SERVER_HOST + "addiction/certificationState";
        getIdentityInfo_Url = SERVER_HOST + "addiction/identityInfo";
        getGameState_Url = SERVER_HOST + "addiction/gameState";
        SYNC_ORDER_URL = SERVER_HOST + "order/sync";
        SAVE_HISTORY_URL = SERVER_HOST + "history/save";
        POPUP_CONFIG_URL = SERVER_HOST + "popup/config";
    }
}
