/*
 * Checks that CreateOrderAdapter keeps each row's state tied to the right RespCart when its rows
 * are bound again in a new order. Two groups are parsed from JSON with Gson and shown in a
 * vertical RecyclerView that is measured and laid out by hand. The data is then swapped with the
 * two groups reversed, and the test probes the first row's fee row and remark field.
 */
package com.draleria.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.model.RespCart;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CreateOrderAdapterTest {

    private static RespCart cart(String json) {
        return new Gson().fromJson(json, RespCart.class);
    }

    /**
     * Forces a measure and layout at a fixed 480 by 1600 size so the RecyclerView creates the
     * child views the asserts read. It is called after each setNewData, because changing the data
     * alone leaves the children as they were.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /** Rebinding recycled rows (as after the confirm order reloads) keeps each group's remark and fee row. */
    @Test
    public void rebindKeepsEachGroupsRemarkAndPackingFee() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        CreateOrderAdapter adapter = new CreateOrderAdapter(activity, 0);
        list.setAdapter(adapter);
        RespCart shop = cart("{\"name\":\"自营\",\"remark\":\"下午送\",\"packingFee\":2}");
        // This group has an empty remark and no packingFee key, so its fee row is expected to be
        // hidden when it sits in row 0.
        RespCart market = cart("{\"name\":\"超市\",\"remark\":\"\"}");

        adapter.setNewData(Arrays.asList(shop, market));
        layout(list);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.layout_packingFee).getVisibility());

        // Reversing the order makes row 0 rebind from shop to market. That is the point where a
        // stale remark or a stale fee-row visibility would carry over.
        adapter.setNewData(Arrays.asList(market, shop));
        layout(list);
        assertEquals("下午送", shop.getRemark());
        assertEquals("", market.getRemark());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.layout_packingFee).getVisibility());

        ((TextView) list.getChildAt(0).findViewById(R.id.edt_remark)).setText("放门口");
        assertEquals("放门口", market.getRemark());
        assertEquals("下午送", shop.getRemark());
    }
}
