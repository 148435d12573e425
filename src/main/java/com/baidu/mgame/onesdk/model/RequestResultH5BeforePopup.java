/*
 * Data holder for the pre-game web page popup: its id, display frequency and page URL.
 */
package com.baidu.mgame.onesdk.model;

/**
 * 游戏前H5弹窗数据
 */
public class RequestResultH5BeforePopup {
    /**
     * Defaults to 0, which checkShowPopup rejects because it only shows ids above 0.
     */
    private int id;
    private int frequency;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
