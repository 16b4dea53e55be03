/*
 * Tests the favourites, group buy and user info screens against the in-process backend from
 * UserCentreServer. Each test seeds data through the same HTTP calls the app makes, blocking on
 * their Rx observables, then builds the screen. It then checks the adapter's data and the intents
 * that row clicks start. row() lays the list out first so view holders exist to click.
 */
package com.draleria.ui.activity.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.http.Goods;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.UserCenter;
import com.draleria.model.GoodsInfo;
import com.draleria.model.GroupBuy;
import com.draleria.model.OrderInfo;
import com.draleria.model.User;
import com.draleria.ui.activity.usercenter.collect.CollectionActivity;
import com.draleria.ui.activity.usercenter.groupbuy.GroupbuyActivity;
import com.draleria.ui.adapter.CollectAdapter;
import com.draleria.ui.adapter.GroupBuyAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab's plain list screens: favourites, group buys, the user's own info. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreListsTest extends UserCentreServer {

    @Test
    public void favouritesAreListedNewestFirstAndOpenTheGoodsPage() {
        login("13800000001");
        Request add = new Request();
        // Adds two goods in one call, their ids joined by a comma.
        add.put("goods_id", "101,103");
        assertTrue(Goods.goodsCollectAdd(add).toBlocking().first().isSuc());

        CollectionActivity screen = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        List<GoodsInfo> rows = ((CollectAdapter) list.getAdapter()).getData();
        // Both favourites are listed, and 103 is first though both were added in the same request.
        assertEquals(2, rows.size());
        assertEquals(103L, rows.get(0).getGoods_id());
        // A row click opens the goods page, passing a URL that carries the goods id, 103.
        row(list, 0).performClick();
        assertEquals("http://m.shop.example/app-goods/detail?id=103",
                shadowOf(screen).getNextStartedActivity().getStringExtra("URL"));
        // rows is the list fetched before the delete, so the next asserts pass only if the delete
        // changes that same list.
        row(list, 0).findViewById(R.id.txt_del).performClick();
        idle();
        assertEquals(1, rows.size());
        assertEquals(101L, rows.get(0).getGoods_id());
    }

    @Test
    public void groupBuyOrderIsListedWithItsGroup() {
        login("13800000001");
        Request create = new Request();
        // An orderForm with type 5 and no joinid opens a new group; the server replies with order
        // type 12.
        create.put("category", 0);
        create.put("orderForm", "{\"goods\":[{\"goods_id\":105,\"sku_id\":1051,\"goods_number\":1}],"
                + "\"address_id\":\"501\",\"coupon_id\":\"\",\"type\":\"5\"}"); // as CreateOrderActivity sends a group buy
        OrderInfo order = Order.OrderCreate(create).toBlocking().first().getData();
        assertEquals(12, order.getOrderType());

        GroupbuyActivity screen = Robolectric.buildActivity(GroupbuyActivity.class).setup().get();
        idle();
        List<GroupBuy> rows = ((GroupBuyAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter()).getData();
        assertEquals(1, rows.size());
        assertEquals("婴儿纯棉纱布口水巾 6条装", rows.get(0).getGoodsName());
        // unpaid: nobody has joined yet
        assertEquals(0, rows.get(0).getHasNum());
        assertEquals(0, rows.get(0).getState());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        // While the order is unpaid, the group detail button opens a detailIng page built from the
        // order's joinid and buyid.
        row(list, 0).findViewById(R.id.btn_group_detail).performClick();
        // the page after paying (SettlementActivity, from the create reply) is the list's own
        assertEquals(0, order.getIs_join());
        assertEquals("http://m.shop.example/mobile-user-groupbuy/detailIng?joinid=" + order.getJoinid() + "&buyid=" + order.getBuyid(),
                shadowOf(screen).getNextStartedActivity().getStringExtra("URL"));
        row(list, 0).findViewById(R.id.btn_order_detail).performClick();
        // The order detail button passes the order number under ORDERSN.
        assertEquals(order.getOrder_sn(), shadowOf(screen).getNextStartedActivity().getStringExtra("ORDERSN"));

        // The same form plus the first order's joinid joins that group instead of opening a new
        // one.
        create.put("orderForm", "{\"goods\":[{\"goods_id\":105,\"sku_id\":1051,\"goods_number\":1}],"
                + "\"address_id\":\"501\",\"coupon_id\":\"\",\"type\":\"5\",\"joinid\":\"" + order.getJoinid() + "\"}");
        OrderInfo joined = Order.OrderCreate(create).toBlocking().first().getData();
        assertEquals(1, joined.getIs_join());
        assertEquals(order.getJoinid(), joined.getJoinid());
        // For a joining order, buyid is expected to equal its own order_id.
        assertEquals(joined.getOrder_id(), joined.getBuyid());
    }

    @Test
    public void userInfoShowsTheSavedUserAndUploadsANewAvatar() throws IOException {
        login("13800000001");
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The screen shows the nickname and mobile of the user saved by login().
        assertEquals("小明", ((TextView) screen.findViewById(R.id.txt_nickname)).getText().toString());
        assertEquals("13800000001", ((TextView) screen.findViewById(R.id.txt_mobile)).getText().toString());

        screen.findViewById(R.id.img_avater).performClick();
        // The avatar click starts an activity for result. The test answers RESULT_OK with
        // select_result holding the path of a 40×30 PNG written by photo().
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo(screen.getCacheDir(), "face.png")))));
        // Lets the upload and the profile update finish on the main looper.
        idle();
        String face = User.getUser().getFace();
        assertTrue(face, face.startsWith(server.baseUrl() + "upload/"));
        // Fetching the profile again returns the same face URL, so it was stored on the server,
        // not only in the saved user.
        assertEquals(face, UserCenter.ucProfile(new Request()).toBlocking().first().getData().getFace());
    }
}
