/*
 * Serializable profile of a featured user, read from the API, with follow data and display text.
 * Only follows, isFollow and isRight have setters, so these three are the only fields changed
 * after parsing.
 */
package com.draleria.model;

import java.io.Serializable;

/**
 * 达人。isRight 只在本地用（列表右列）。
 */
public class Doyen implements Serializable {

    private String userid;
    private String doyen_id;
    private String nickname;
    private String name;
    private String slogan;
    /**
     * Follower total. Code that updates it after a follow toggle should change isFollow in step,
     * so the count and the flag agree.
     */
    private int follows;
    /**
     * An int flag, not a boolean. setIsFollow stores whatever number the caller passes.
     */
    private int isFollow;
    private String position;
    private String msg;
    private String show_picture;
    private String face;
    private String article_num;
    /**
     * Defaults to false until setIsRight is called.
     */
    private boolean isRight;

    public String getUserid() {
        return userid;
    }

    public String getDoyen_id() {
        return doyen_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return name;
    }

    public String getSlogan() {
        return slogan;
    }

    public int getFollows() {
        return follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public String getPosition() {
        return position;
    }

    public String getMsg() {
        return msg;
    }

    public String getShow_picture() {
        return show_picture;
    }

    public String getFace() {
        return face;
    }

    public String getArticle_num() {
        return article_num;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setIsRight(boolean isRight) {
        this.isRight = isRight;
    }
}
