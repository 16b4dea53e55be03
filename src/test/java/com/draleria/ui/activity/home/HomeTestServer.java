package com.draleria.ui.activity.home;

import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.draleria.http.Request;
import com.draleria.http.RetrofitApi;
import com.draleria.http.UserCenter;
import com.draleria.model.User;

import backend.BackendServer;
import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** The in-process backend with synchronous io work, for the tests of the home/find/group screens. */
public final class HomeTestServer {

    private HomeTestServer() {
    }

    public static BackendServer start() {
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
        BackendServer server = BackendServer.start(0);
        RetrofitApi.setBaseUrl(server.baseUrl());
        return server;
    }

    public static void stop(BackendServer server) {
        User.getUser().logout();
        server.stop();
        RxJavaHooks.reset();
    }

    /** Logs in as a seed user (password 123456) the way LoginActivity does: cookie kept, user saved. */
    public static void login(String mobile) {
        Request request = new Request();
        request.put("mobile", mobile);
        request.put("password", "e10adc3949ba59abbe56e057f20f883e");
        UserCenter.ucLogin(request).toBlocking().first().getData().save();
    }

    /** Lays the list out and returns the view of the row at the adapter position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
