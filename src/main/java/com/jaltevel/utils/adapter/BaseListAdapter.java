/*
 * Alias of BaseRecyclerAdapter with the same two constructors, which pass straight through; a null
 * list means no data.
 */
package com.jaltevel.utils.adapter;

import android.content.Context;

import java.util.List;

/**
 * 列表适配器，行为全部来自 BaseRecyclerAdapter
 */
public abstract class BaseListAdapter<T> extends BaseRecyclerAdapter<T> {

    public BaseListAdapter(Context context) {
        super(context);
    }

    public BaseListAdapter(List<T> data, Context context) {
        super(data, context);
    }
}
