/*
 * Serializable, read-only button entry: title is the label and code is the action number.
 */
package com.draleria.model;

import java.io.Serializable;

/**
 * 订单操作按钮：code 100 付款，200 取消，400 评价，600 物流，700 确认收货。
 */
public class OrderStatus implements Serializable {

    private String title;
    private int code;

    public String getTitle() {
        return title;
    }

    public int getCode() {
        return code;
    }
}
