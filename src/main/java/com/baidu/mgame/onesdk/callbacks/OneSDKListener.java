/*
 * Listener the game passes to onCreate; it receives result codes and lifecycle events.
 */
package com.baidu.mgame.onesdk.callbacks;

import java.util.Map;

/**
 * 游戏传给OneSDK的回调：onCallBack 为结果码，onLifeCallBack 为生命周期事件
 */
public interface OneSDKListener {
    void onCallBack(int code, String msg);

    void onLifeCallBack(int code, Map<String, String> data);
}
