/*
 * Checks that CouponActivity's three tabs list the coupons the server returns for the inherited
 * logins, and that reloading and paging a tab raise no RxJava errors. Each tab fragment is found
 * through the fragment manager and keyed by its POSITION argument, so the checks do not depend on
 * fragment order. Errors are gathered in the list returned by the inherited catchRxErrors. The
 * plugins are reset before each assertion so a failing assert cannot leave the hook in place.
 */
package com.draleria.ui.activity.usercenter.coupon;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.draleria.R;
import com.draleria.model.Coupon;
import com.draleria.ui.activity.usercenter.UserCentreServer;
import com.draleria.ui.adapter.CouponAdapter;
import com.jaltevel.utils.adapter.RecyclerViewHolder;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest extends UserCentreServer {

    @Test
    public void eachTabListsItsCoupons() {
        login("13800000001");
        CouponActivity screen = Robolectric.buildActivity(CouponActivity.class).setup().get();
        idle();
        // Keyed by POSITION. A size of 3 afterwards shows that the three fragments carry three
        // distinct positions.
        Map<Integer, List<Coupon>> byType = new HashMap<>();
        // Ends up holding the last fragment's list. That list serves only as the parent for
        // onCreateViewHolder below.
        RecyclerView list = null;
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            list = (RecyclerView) page.getView().findViewById(R.id.recyclerView);
            byType.put(page.getArguments().getInt("POSITION"), ((CouponAdapter) list.getAdapter()).getData());
        }
        assertEquals(3, byType.size());
        assertEquals("新人专享券", byType.get(1).get(0).getTitle());
        assertEquals(1, byType.get(1).size());
        assertEquals("生鲜满减券", byType.get(2).get(0).getTitle());
        assertEquals(1, byType.get(2).size());
        // the New Year coupon ended in 2023: it is listed as expired though never used
        assertEquals("春节限时券", byType.get(3).get(0).getTitle());
        assertEquals(1, byType.get(3).size());

        // a row that showed the used coupon, recycled for the unused one, can be used again
        CouponAdapter rows = new CouponAdapter(screen);
        // Position 0 holds tab 2's coupon and position 1 holds tab 1's coupon. Binding 0 then 1 on
        // one holder mimics reuse, and btn_use must end up enabled.
        rows.setNewData(Arrays.asList(byType.get(2).get(0), byType.get(1).get(0)));
        RecyclerViewHolder holder = rows.onCreateViewHolder(list, 0);
        rows.onBindViewHolder(holder, 0);
        rows.onBindViewHolder(holder, 1);
        assertTrue(holder.itemView.findViewById(R.id.btn_use).isEnabled());

        // 13800000002 has no used coupon: that empty tab, shown again, reloads without adding its
        // cached end footer twice
        login("13800000002");
        screen = Robolectric.buildActivity(CouponActivity.class).setup().get();
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            PtrFrameLayout frame = (PtrFrameLayout) page.getView().findViewById(R.id.store_house_ptr_frame);
            // Zero durations let the header close at once. The test clock only advances when the
            // looper is idled.
            frame.setDurationToCloseHeader(0);
            frame.setLoadingMinTime(0);
        }
        // Two seconds of looper time let every tab's first load finish before the error collection
        // starts, so only the reload is checked.
        idleFor(2000);
        List<Throwable> errors = catchRxErrors();
        // txt_coupon_use brings the used-coupon tab back, and for this member that tab is empty.
        screen.findViewById(R.id.txt_coupon_use).performClick();
        idleFor(2000);
        RxJavaPlugins.getInstance().reset();
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void aSecondStopWhileTheNextPageIsPendingAsksForNothing() {
        login("13800000001");
        CouponActivity screen = Robolectric.buildActivity(CouponActivity.class).setup().get();
        idle();
        RecyclerView list = null;
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            // Picks the POSITION 1 tab, which holds the single coupon scrolled past below.
            if (page.getArguments().getInt("POSITION") == 1) {
                list = (RecyclerView) page.getView().findViewById(R.id.recyclerView);
            }
        }
        List<Throwable> errors = catchRxErrors();
        // scrolling stops twice at the end of the one unused coupon before page 2 comes back
        for (int i = 0; i < 2; i++) {
            list.smoothScrollBy(0, 1);
            // No idle runs between the two stops, so the page 2 reply is still pending when the
            // second stop arrives.
            list.stopScroll();
        }
        idle();
        RxJavaPlugins.getInstance().reset();
        assertTrue(errors.toString(), errors.isEmpty());
        // the coupon and one end footer
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
