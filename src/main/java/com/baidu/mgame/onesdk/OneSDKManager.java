/*
 * Turns positional strings into the key/value map used for pay lifecycle events.
 */
package com.baidu.mgame.onesdk;

import java.util.HashMap;

public class OneSDKManager {

    /**
     * 按位置组装支付生命周期的参数：type、channelOrderNo，失败类型（以 _fail 结尾）再接 code、error，
     * 否则接 oneSDKOrderNo、money、gameId
     */
    public static HashMap<String, String> buildPayChannelMap(String... values) {
        // Example: ("pay_fail", "c1", "-2", "cancel") maps to type, channelOrderNo, code and
        // error. Values beyond the key list are dropped, missing ones leave their keys out, and an
        // empty call throws on values[0].
        String[] keys = values[0].endsWith("_fail")
                ? new String[]{"type", "channelOrderNo", "code", "error"}
                : new String[]{"type", "channelOrderNo", "oneSDKOrderNo", "money", "gameId"};
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < values.length && i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }
}
