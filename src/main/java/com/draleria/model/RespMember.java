/*
 * Serializable holder of one int flag, returned raw by getIsmember, and 0 when never filled.
 */
package com.draleria.model;

import java.io.Serializable;

/**
 * 会员状态：ismember 1 是会员。
 */
public class RespMember implements Serializable {

    private int ismember;

    public int getIsmember() {
        return ismember;
    }
}
