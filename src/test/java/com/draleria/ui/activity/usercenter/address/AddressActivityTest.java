/*
 * Tests the address book screen against the in-process backend, with its own setup matching
 * UserCentreServer. The setup makes io work synchronous, starts the server on a free port, logs
 * the seed user in and builds AddressActivity. After each click, idle() drains the looper and lays
 * the list out, and the test checks the adapter's data for order, default flag and details.
 */
package com.draleria.ui.activity.usercenter.address;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.RetrofitApi;
import com.draleria.http.UserCenter;
import com.draleria.model.Address;
import com.draleria.model.User;
import com.draleria.ui.adapter.AddressAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

/** The address book as the Me tab opens it (no NEEDBACK): set default, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

    private BackendServer server;
    private AddressActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Swaps the io scheduler for the immediate one, so requests run on the calling thread and
        // finish before the next step.
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler s) {
                return Schedulers.immediate();
            }
        });
        // Port 0 takes any free port; the app's base URL is then pointed at it.
        server = BackendServer.start(0);
        RetrofitApi.setBaseUrl(server.baseUrl());
        Request login = new Request();
        login.put("mobile", "13800000001");
        login.put("password", "e14fcd72fc01736928c70c08a0328de5");
        // Saving the logged-in user lets the screen load that user's addresses.
        UserCenter.ucLogin(login).toBlocking().first().getData().save();
        screen = Robolectric.buildActivity(AddressActivity.class).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        idle();
    }

    @After
    public void tearDown() {
        // Logs out before stopping the server and resets the hooks, so neither the session nor the
        // immediate scheduler leaks into other tests.
        User.getUser().logout();
        server.stop();
        RxJavaHooks.reset();
    }

    /**
     * Runs looper tasks due within the next second. It then measures and lays the list out at
     * 480×800 so view holders exist; without a layout, findViewHolderForAdapterPosition finds
     * none.
     */
    private void idle() {
        shadowOf(screen.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private List<Address> rows() {
        return ((AddressAdapter) list.getAdapter()).getData();
    }

    private void click(int row, int id) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        idle();
    }

    @Test
    public void addressesAreMadeDefaultEditedAndDeleted() {
        // The seed data holds two addresses, with 501 as the default listed first.
        assertEquals(2, rows().size());
        assertEquals("501", rows().get(0).getAddress_id());
        assertTrue(rows().get(0).isDefault());

        // Making row 1 (502) the default moves it to the top.
        click(1, R.id.layout_default);
        assertEquals("502", rows().get(0).getAddress_id()); // the default comes first
        assertTrue(rows().get(0).isDefault());

        // Edits row 1, now 501. Saving hides the form and updates that row's detail.
        click(1, R.id.btn_modify);
        ((TextView) screen.findViewById(R.id.edt_details)).setText("北京市朝阳区花园路12号院5号楼");
        screen.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_form).getVisibility());
        assertEquals("北京市朝阳区花园路12号院5号楼", rows().get(1).getFormatAddressDetail());

        // Deletes the default, 502, from its form. 501 is left alone and becomes the default.
        click(0, R.id.btn_modify);
        screen.findViewById(R.id.btn_delete).performClick();
        idle();
        assertEquals(1, rows().size());
        assertEquals("501", rows().get(0).getAddress_id());
        assertTrue(rows().get(0).isDefault()); // the default passes to the one left
    }
}
