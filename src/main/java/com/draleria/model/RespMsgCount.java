/*
 * Holds three counts from the keys systems, comments and msgs. Each is kept as text, so callers
 * must parse it, and a missing key gives null rather than 0.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

public class RespMsgCount {
    @SerializedName("systems")
    private String systems;
    @SerializedName("comments")
    private String comments;
    @SerializedName("msgs")
    private String msgs;

    public String getSystems() {
        return systems;
    }

    public void setSystems(String systems) {
        this.systems = systems;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getMsgs() {
        return msgs;
    }

    public void setMsgs(String msgs) {
        this.msgs = msgs;
    }
}
