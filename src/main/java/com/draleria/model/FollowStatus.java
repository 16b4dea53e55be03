/*
 * Mutable follow state for one user. The fields default to null, 0 and 0, so a fresh instance
 * reads as not followed with zero followers until its setters run.
 */
package com.draleria.model;

import java.io.Serializable;

/**
 * 关注状态：doyen_id 为被关注用户的 uid，state 1 已关注 0 未关注，count 关注人数
 */
public class FollowStatus implements Serializable {
    private String doyen_id;
    private int state;
    private int count;

    public String getDoyen_id() {
        return doyen_id;
    }

    public void setDoyen_id(String doyen_id) {
        this.doyen_id = doyen_id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
