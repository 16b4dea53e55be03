/*
 * Wraps PrivateMessage rows sent under the key list, and null if the key is missing.
 */
package com.draleria.model;

import java.util.List;

/**
 * 私信列表。
 */
public class RespPrivateMsg {

    private List<PrivateMessage> list;

    public List<PrivateMessage> getList() {
        return list;
    }
}
