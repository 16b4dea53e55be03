/*
 * Adds ID cards through IdentAddActivity, then checks in IdentListActivity that they are listed,
 * that the default can move to another card, and that deleting the default passes it to the card
 * left. setUp makes IO immediate, starts a new BackendServer for each test, points RetrofitApi at
 * it and logs one member in. tearDown undoes these steps in turn.
 */
package com.draleria.ui.activity.usercenter.ident;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.RetrofitApi;
import com.draleria.http.UserCenter;
import com.draleria.model.Ident;
import com.draleria.model.User;
import com.draleria.ui.adapter.IdentAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ID cards: added (as the cart's ID check asks), made default and deleted in the list. */
@RunWith(RobolectricTestRunner.class)
public class IdentListActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler s) {
                return Schedulers.immediate();
            }
        });
        server = BackendServer.start(0);
        RetrofitApi.setBaseUrl(server.baseUrl());
        Request login = new Request();
        login.put("mobile", "13800000003");
        login.put("password", "e9a5b934db6905019371cfe0d9a9ede8");
        UserCenter.ucLogin(login).toBlocking().first().getData().save();
    }

    @After
    public void tearDown() {
        User.getUser().logout();
        server.stop();
        RxJavaHooks.reset();
    }

    /**
     * Fills in name and number, submits, and runs one second of looper time. Only an 18-character
     * number is asserted to close the screen. A shorter one, like the 10-digit first call, leaves
     * the screen open with the format toast that the caller checks.
     */
    private void add(String name, String number) {
        IdentAddActivity screen = Robolectric.buildActivity(IdentAddActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.edt_name)).setText(name);
        ((TextView) screen.findViewById(R.id.edt_identno)).setText(number);
        screen.findViewById(R.id.button).performClick();
        shadowOf(screen.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        if (number.length() == 18) {
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void cardsAreAddedMadeDefaultAndDeleted() {
        add("张三", "1101051990");
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        add("张三", "110105199003071236");
        // The number is entered with a lowercase x, but the list later shows it ending in X.
        add("李四", "11010519900307123x");

        IdentListActivity screen = Robolectric.buildActivity(IdentListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        List<Ident> rows = ((IdentAdapter) list.getAdapter()).getData();
        // The load is idled and laid out before the rows are checked. Later steps read getData
        // again after each idle.
        idle(screen, list);
        assertEquals(2, rows.size());
        // The first card added is the default.
        assertTrue(rows.get(0).isDefault());
        assertEquals("11010519900307123X", rows.get(1).getCard_number());

        // checkBox4 on row 1 moves the default to the second card.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkBox4).performClick();
        idle(screen, list);
        rows = ((IdentAdapter) list.getAdapter()).getData();
        assertTrue(rows.get(1).isDefault() && !rows.get(0).isDefault());

        // Deletes row 1, which is now the default.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_del).performClick();
        idle(screen, list);
        rows = ((IdentAdapter) list.getAdapter()).getData();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).isDefault()); // the default passes to the card left
    }

    /**
     * Advances one second, then measures and lays the list out at 480×800.
     * findViewHolderForAdapterPosition only finds holders for rows that have been laid out.
     */
    private static void idle(IdentListActivity screen, RecyclerView list) {
        shadowOf(screen.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
