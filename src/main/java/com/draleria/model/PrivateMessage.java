/*
 * Serializable private message record used for two shapes: a conversation row and a single
 * message. Each use reads only its own fields and the others stay null. Setters on touid,
 * tonickname, newnum, suid, sface, content and dateline let code fill in a message itself instead
 * of from a reply.
 */
package com.draleria.model;

import java.io.Serializable;

/**
 * 私信：会话列表的一行（uid, nickname, lastmsg, face, newnum），或会话里的一条消息（id, suid,
 * sface, content, dateline）。touid 和 tonickname 是打开会话时对方的 uid 和昵称。
 */
public class PrivateMessage implements Serializable {

    /**
     * Message id as an int, and 0 when never filled.
     */
    private int id;
    private String touid;
    private String tonickname;
    private String uid;
    private String nickname;
    private String lastmsg;
    private String face;
    /**
     * Kept as a string, and hasNewMsg parses it again on every call.
     */
    private String newnum;
    private String suid;
    private String sface;
    private String content;
    private String dateline;

    public int getId() {
        return id;
    }

    public String getTouid() {
        return touid;
    }

    public void setTouid(String touid) {
        this.touid = touid;
    }

    public String getTonickname() {
        return tonickname;
    }

    public void setTonickname(String tonickname) {
        this.tonickname = tonickname;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLastmsg() {
        return lastmsg;
    }

    public String getFace() {
        return face;
    }

    public void setNewnum(String newnum) {
        this.newnum = newnum;
    }

    /**
     * newnum is the count of unread messages.
     */
    public boolean hasNewMsg() {
        // Parses newnum. "3" gives true, while "0" and "-1" give false. For null or "abc",
        // parseInt throws, and the catch turns that into false.
        try {
            return Integer.parseInt(newnum) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public String getSuid() {
        return suid;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public String getSface() {
        return sface;
    }

    public void setSface(String sface) {
        this.sface = sface;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }
}
