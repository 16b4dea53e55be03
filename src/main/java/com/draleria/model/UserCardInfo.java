/*
 * Holds one entry of a card's list, parsed by Gson, with the receiving user's id, nickname and
 * face, the get code and a numeric state plus its display name. card_id arrives here as an int,
 * although UserCard reads it as a String.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

public class UserCardInfo {
    @SerializedName("card_id")
    private int cardId;
    @SerializedName("picture")
    private String picture;
    @SerializedName("get_uid")
    private int getUid;
    @SerializedName("get_code")
    private String getCode;
    /**
     * get_state holds the numeric state, while get_state_name carries its display text from the
     * same response.
     */
    @SerializedName("get_state")
    private int getState;
    @SerializedName("get_state_name")
    private String get_state_name;
    @SerializedName("nickname")
    private String nickname;
    private int type;

    @SerializedName("face")
    private String face;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGet_state_name() {
        return get_state_name;
    }

    public void setGet_state_name(String get_state_name) {
        this.get_state_name = get_state_name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public int getGetUid() {
        return getUid;
    }

    public void setGetUid(int getUid) {
        this.getUid = getUid;
    }

    public String getGetCode() {
        return getCode;
    }

    public void setGetCode(String getCode) {
        this.getCode = getCode;
    }

    public int getGetState() {
        return getState;
    }

    public void setGetState(int getState) {
        this.getState = getState;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }
}
