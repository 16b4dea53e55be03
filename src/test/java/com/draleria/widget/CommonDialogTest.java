package com.draleria.widget;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void showsTitleTextAndBothButtonsThatRunTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        CommonDialog dialog = new CommonDialog(activity);
        // Content is built on first show, so subclasses can set their fields after super().
        assertNull(dialog.titleView);

        dialog.show();
        dialog.setTitleText("提示");
        dialog.setTip("确认离开收银台吗?");
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("sure");
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("cancel");
            }
        });

        assertTrue(dialog.isShowing());
        assertEquals("提示", dialog.titleView.getText().toString());
        assertEquals(View.VISIBLE, dialog.tipView.getVisibility());
        assertEquals("确认离开收银台吗?", dialog.tipView.getText().toString());
        assertEquals("取消", dialog.cancelView.getText().toString());
        assertEquals("确定", dialog.sureView.getText().toString());
        assertTrue(dialog.sureView.isShown() && dialog.cancelView.isShown());

        dialog.sureView.performClick();
        dialog.cancelView.performClick();
        assertEquals(Arrays.asList("sure", "cancel"), clicks);
    }
}
