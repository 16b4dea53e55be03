/*
 * Serializable, read-only butler profile with an id, picture, nickname and description. Being
 * Serializable lets it travel in Intent extras.
 */
package com.draleria.model;

import java.io.Serializable;

/**
 * 管家。
 */
public class Butler implements Serializable {

    private String butler_id;
    private String picture;
    private String nickname;
    private String butler_desc;

    public String getButler_id() {
        return butler_id;
    }

    public String getPicture() {
        return picture;
    }

    public String getNickname() {
        return nickname;
    }

    public String getButler_desc() {
        return butler_desc;
    }
}
