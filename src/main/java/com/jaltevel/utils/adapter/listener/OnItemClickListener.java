/*
 * One-method callback receiving the clicked view together with its position.
 */
package com.jaltevel.utils.adapter.listener;

import android.view.View;

/**
 * 列表项点击监听，position 为数据下标（不含头部）
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
