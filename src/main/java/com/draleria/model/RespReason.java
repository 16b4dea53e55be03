/*
 * Single-field wrapper. getList returns the deserialized Reason list as is.
 */
package com.draleria.model;

import java.util.List;

/**
 * 售后服务原因（user-order/getservice），key list。
 */
public class RespReason {

    private List<Reason> list;

    public List<Reason> getList() {
        return list;
    }
}
