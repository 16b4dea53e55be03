/*
 * Checks, under Robolectric, that a dialog from LoadingDialog.showMessage survives a back press,
 * and that once hideProgress has run and its activity is finished and destroyed, a fresh activity
 * still gets a showing dialog from the same static call.
 */
package com.draleria.widget;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    /** 不可取消的加载框：返回键关不掉；前一个页面关闭后，下一个页面仍能显示加载框 */
    @Test
    public void loadingStaysUpAndShowsOnTheNextScreen() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        LoadingDialog dialog = LoadingDialog.showMessage(first.get(), "加载中...");
        dialog.onBackPressed();
        // Runs whatever the back press queued on the main looper, so a posted dismiss would land
        // before the isShowing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        LoadingDialog.hideProgress(first.get());
        first.get().finish();
        // The second half must get a showing dialog after the first activity is fully torn down.
        first.pause().stop().destroy();

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(LoadingDialog.showMessage(next, "加载中...").isShowing());
        LoadingDialog.hideProgress(next);
    }
}
