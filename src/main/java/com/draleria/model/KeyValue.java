/*
 * Read-only pair of strings. Both stay null unless the reply fills them.
 */
package com.draleria.model;

/**
 * 键值对。
 */
public class KeyValue {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
