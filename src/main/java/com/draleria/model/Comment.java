/*
 * Serializable, read-only comment record: the author's nickname and face, the creation time, info,
 * content, a picture and the article id it belongs to. Times and ids stay strings as received, and
 * nothing here parses them.
 */
package com.draleria.model;

import java.io.Serializable;

/**
 * 评论。
 */
public class Comment implements Serializable {

    private String nickname;
    private String create_time;
    private String info;
    private String content;
    private String face;
    private String pic;
    private String article_id;

    public String getNickname() {
        return nickname;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getInfo() {
        return info;
    }

    public String getContent() {
        return content;
    }

    public String getFace() {
        return face;
    }

    public String getPic() {
        return pic;
    }

    public String getArticle_id() {
        return article_id;
    }
}
