/*
 * Checks the me tab against the user-centre data that UserCentreServer supplies, both logged in
 * and logged out. Each test hosts a new FragmentUsercenter in a bare BaseActivity subclass,
 * commits it at once so its view exists, and runs idle() so its loads finish before the view is
 * read. Logged in, the tab shows the user's name, one count per order state, follow, collection
 * and notice totals, and a voucher tap opens CouponActivity. Logged out, the options are hidden
 * and the same tap leads to LoginActivity.
 */
package com.draleria.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.usercenter.UserCentreServer;
import com.draleria.ui.activity.usercenter.coupon.CouponActivity;
import com.draleria.ui.activity.usercenter.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentUsercenterTest extends UserCentreServer {

    /**
     * A host with BaseActivity's behaviour and no layout of its own, so only the fragment fills
     * the content view.
     */
    public static class Host extends BaseActivity {
    }

    private View showMeTab(Host host) {
        FragmentUsercenter tab = FragmentUsercenter.newInstance();
        // commitNow attaches the fragment synchronously, so getView is ready straight after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle();
        return tab.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsTheLoggedInUserAndCounts() {
        login("13800000001");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View tab = showMeTab(host);

        assertEquals("小明", text(tab, R.id.textView));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_option).getVisibility());
        // seed orders: one each unpaid, paid, shipped and received (a cancelled one counts nowhere)
        for (int id : new int[]{R.id.point_0, R.id.point_1, R.id.point_2, R.id.point_3}) {
            assertEquals(View.VISIBLE, tab.findViewById(id).getVisibility());
            assertEquals("1", text(tab, id));
        }
        // Follow and collection counts are shown as a label followed by a space and the number.
        assertEquals("关注 2", text(tab, R.id.txt_follow));
        assertEquals("收藏 0", text(tab, R.id.item_collection));
        // one unread private message and two unread system messages
        assertEquals("3", text(tab, R.id.txt_notice));

        // With a user logged in, the voucher item opens the coupon list directly.
        tab.findViewById(R.id.item_voucher).performClick();
        assertEquals(CouponActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutMeTabAsksForLogin() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View tab = showMeTab(host);
        assertEquals("登录/注册", text(tab, R.id.textView));
        assertEquals(View.GONE, tab.findViewById(R.id.layout_option).getVisibility());
        tab.findViewById(R.id.item_voucher).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
