/*
 * Tests FollowActivity's list against the server: the first load, unfollowing a row, the reload
 * after resume, and fetching the second page when scrolling reaches the end. The pull-to-refresh
 * frame's close durations are set to zero so that idling for a fixed time finishes its animation.
 * An RxManager listener on EVENT_8 captures the FollowStatus the screen posts. Afterwards the
 * server is queried directly to confirm that the unfollow was stored.
 */
package com.draleria.ui.activity.usercenter.follow;

import android.support.v7.widget.RecyclerView;

import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.RxManager;
import com.draleria.http.UserCenter;
import com.draleria.model.Follow;
import com.draleria.model.FollowStatus;
import com.draleria.ui.activity.usercenter.UserCentreServer;
import com.draleria.ui.adapter.FollowAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;
import rx.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FollowActivityTest extends UserCentreServer {

    @Test
    public void followsAreListedAndUnfollowRemovesTheRow() {
        login("13800000001");
        ActivityController<FollowActivity> controller = Robolectric.buildActivity(FollowActivity.class).setup();
        FollowActivity screen = controller.get();
        // the header moves at once: the test clock only runs when idled
        PtrFrameLayout frame = (PtrFrameLayout) screen.findViewById(R.id.store_house_ptr_frame);
        frame.setDurationToCloseHeader(0);
        frame.setDurationToClose(0);
        // 400 ms of test time cover the first page load and the zero-length header close.
        idleFor(400);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        FollowAdapter adapter = (FollowAdapter) list.getAdapter();
        List<Follow> rows = adapter.getData();
        // The two seed follows arrive in server order. Row 0 is checked by nickname and row 1 by
        // doyen id.
        assertEquals(2, rows.size());
        assertEquals("收纳师老周", rows.get(0).getNickname());
        assertEquals("1", rows.get(1).getDoyen_id());

        final List<FollowStatus> posted = new ArrayList<>();
        RxManager listener = new RxManager();
        // The listener is registered before the click so that it catches the post. It is cleared
        // right after idling so it hears nothing later.
        listener.on("EVENT_8", new Action1<Object>() {
            @Override
            public void call(Object o) {
                posted.add((FollowStatus) o);
            }
        });
        // btn_follow on row 0 unfollows that user. The row is removed, and only the second seed
        // follow is left.
        row(list, 0).findViewById(R.id.btn_follow).performClick();
        idle();
        listener.clear();
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        assertEquals(1, adapter.getData().size());
        assertEquals("小厨娘阿梅", adapter.getData().get(0).getNickname());
        assertEquals("10006", posted.get(0).getDoyen_id());
        // The posted status carries the unfollowed user's id with state 0.
        assertEquals(0, posted.get(0).getState());

        // the unfollow asks for one reload on the next resume, from the first page
        controller.pause().resume();
        idle();
        assertEquals(1, adapter.getData().size());
        Request request = new Request();
        // p = 1 asks the server for the first page. A count of 1 confirms the unfollow was saved.
        request.put("p", 1);
        assertEquals(1, UserCenter.ucFollowlist(request).toBlocking().first().getData().getCount());
    }

    @Test
    public void aSecondStopWhileTheNextPageIsPendingAsksForNothing() {
        // 小明 follows eleven: the seed's two, three more seed users and six new ones
        List<String> fuids = new ArrayList<>(Arrays.asList("10002", "10003", "10004"));
        // Each pass registers 1390000000 + i, that is 13900000000 to 13900000005. ucSendsms with
        // type 1 comes first so that server.lastSmsCode has a code for the registration. 2 seed
        // follows + 3 listed ids + 6 new uids makes 11.
        for (int i = 0; i < 6; i++) {
            String mobile = "1390000000" + i;
            Request sms = new Request();
            sms.put("mobile", mobile);
            sms.put("type", 1);
            UserCenter.ucSendsms(sms).toBlocking().first();
            Request register = new Request();
            register.put("mobile", mobile);
            register.put("password", "e14fcd72fc01736928c70c08a0328de5");
            register.put("smscode", server.lastSmsCode(mobile));
            fuids.add(String.valueOf(UserCenter.ucRegister(register).toBlocking().first().getData().getUid()));
        }
        login("13800000001");
        for (String fuid : fuids) {
            Request follow = new Request();
            follow.put("fuid", fuid);
            // Each follow must succeed. Otherwise the page counts below would not hold.
            assertTrue(UserCenter.ucAddfollow(follow).toBlocking().first().isSuc());
        }
        FollowActivity screen = Robolectric.buildActivity(FollowActivity.class).setup().get();
        PtrFrameLayout frame = (PtrFrameLayout) screen.findViewById(R.id.store_house_ptr_frame);
        frame.setDurationToCloseHeader(0);
        frame.setDurationToClose(0);
        idleFor(400);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        FollowAdapter adapter = (FollowAdapter) list.getAdapter();
        // The first page holds 10 of the 11 follows, which leaves exactly one for page 2.
        assertEquals(10, adapter.getData().size());

        // scrolling stops twice at the end before page 2 comes back
        List<Throwable> errors = catchRxErrors();
        row(list, 9);
        for (int i = 0; i < 2; i++) {
            list.smoothScrollBy(0, 1);
            list.stopScroll();
        }
        idle();
        RxJavaPlugins.getInstance().reset();
        assertTrue(errors.toString(), errors.isEmpty());
        // 10 + the one follow on page 2 makes 11, which shows page 2 was loaded and appended only
        // once.
        assertEquals(11, adapter.getData().size());
    }
}
