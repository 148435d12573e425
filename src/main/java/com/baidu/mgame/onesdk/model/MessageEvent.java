/*
 * Mutable message carrier holding a type string plus optional JSON and custom text payloads. The
 * fields are public, so the setters are optional. GameUpdateService posts one with only its type
 * set.
 */
package com.baidu.mgame.onesdk.model;

public class MessageEvent {
    public String type;
    public String jsonMsg;
    public String customMsg;
    /**
     * Known type values. Events built with the no-argument constructor and never given a type keep
     * a null type.
     */
    public static final String JS_TRANSFER = "js_transfer";
    public static final String START_POLLING = "start_polling";
    public static final String GAME_RUNNING = "game_running";

    public MessageEvent() {
    }

    public MessageEvent(String type) {
        this.type = type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setJsonMsg(String msg) {
        this.jsonMsg = msg;
    }

    public String getJsonMsg() {
        return jsonMsg;
    }

    public void setCustomMsg(String msg) {
        this.customMsg = msg;
    }

    public String getCustomMsg() {
        return customMsg;
    }
}
