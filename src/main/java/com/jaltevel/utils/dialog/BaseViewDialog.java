/*
 * Adds an initStyle hook that runs before super.onCreate, and so before Dialog's own onCreate and
 * BaseDialog's whole creation sequence.
 */
package com.jaltevel.utils.dialog;

import android.content.Context;
import android.os.Bundle;

/**
 * 居中对话框：initStyle 先于 setUpDialog / onCreateView / initData 调用，内容在第一次 show() 时创建
 */
public class BaseViewDialog extends BaseDialog {

    public BaseViewDialog(Context context) {
        super(context);
    }

    protected void initStyle() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initStyle();
        super.onCreate(savedInstanceState);
    }
}
