/*
 * Data holder for the privacy agreement popup: open flag, title, content and link.
 */
package com.baidu.mgame.onesdk.model;

/**
 * 隐私协议弹窗数据，is_open 为 "1" 时弹出
 */
public class RequestResultGetPrivacyMsg {
    /**
     * Compared as text in PopUpUtil.checkShowPrivacyProtection, where only "1" opens the popup;
     * null does not.
     */
    private String is_open;
    private String title;
    private String content;
    private String url;

    public String getIs_open() {
        return is_open;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
