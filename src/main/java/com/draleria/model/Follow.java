/*
 * Read-only record of a followed user: uid, featured-user id, nickname, description text and face
 * image, all strings as received.
 */
package com.draleria.model;

/**
 * 关注的人。
 */
public class Follow {

    private String uid;
    private String doyen_id;
    private String nickname;
    private String directions;
    private String face;

    public String getUid() {
        return uid;
    }

    public String getDoyen_id() {
        return doyen_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDirections() {
        return directions;
    }

    public String getFace() {
        return face;
    }
}
