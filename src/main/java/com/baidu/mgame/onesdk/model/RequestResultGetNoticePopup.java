/*
 * Data holder for one notice popup, with a getter and setter for each field.
 */
package com.baidu.mgame.onesdk.model;

/**
 * 公告弹窗数据，frequency 为展示频率
 */
public class RequestResultGetNoticePopup {
    /**
     * -1 until set; PopUpUtil.checkShowPopup refuses any id of 0 or below.
     */
    private int id = -1;
    private String title;
    private String text;
    private String url;
    /**
     * Read by checkShowPopup: 1 shows every launch, 2 once a day, 3 only once. The default 0 never
     * shows.
     */
    private int frequency;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
