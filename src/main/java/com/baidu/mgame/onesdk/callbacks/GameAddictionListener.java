/*
 * Callback through which anti-addiction results reach the game as a code and a data map.
 */
package com.baidu.mgame.onesdk.callbacks;

import java.util.HashMap;

/**
 * 防沉迷实名返回给游戏的回调：111 是否实名，112 剩余时间，113 实名完成
 */
public interface GameAddictionListener {
    void onAddictionCallBack(int code, HashMap<String, Object> data);
}
