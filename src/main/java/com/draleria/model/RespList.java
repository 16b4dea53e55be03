package com.draleria.model;

import java.util.List;

/**
 * A page of items under the key list, with count, the total number of items.
 */
public class RespList<T> {

    private List<T> list;
    private int count;

    public List<T> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }
}
