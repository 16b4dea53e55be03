/*
 * Serializable holder of one text line, content, read only.
 */
package com.draleria.model;

import java.io.Serializable;

/**
 * 物流记录。
 */
public class OrderHandlerStatus implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }
}
