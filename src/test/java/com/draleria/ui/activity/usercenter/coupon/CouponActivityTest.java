package com.draleria.ui.activity.usercenter.coupon;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.draleria.R;
import com.draleria.model.Coupon;
import com.draleria.ui.activity.usercenter.UserCentreServer;
import com.draleria.ui.adapter.CouponAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest extends UserCentreServer {

    @Test
    public void eachTabListsItsCoupons() {
        login("13800000001");
        CouponActivity screen = Robolectric.buildActivity(CouponActivity.class).setup().get();
        idle();
        Map<Integer, List<Coupon>> byType = new HashMap<>();
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerView);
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
    }
}
