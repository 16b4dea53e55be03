/*
 * Read-only share payload: title, body text, image address and target url, all strings passed on
 * as received.
 */
package com.draleria.model;

/**
 * 分享内容。
 */
public class ShareInfo {

    private String title;
    private String content;
    private String img;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
