package com.draleria.ui.activity.usercenter;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RetrofitApi;
import com.draleria.http.UserCenter;
import com.draleria.model.User;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the user-centre tests: the backend replacement in-process, io work made synchronous. */
public abstract class UserCentreServer {

    protected BackendServer server;

    @Before
    public void startServer() {
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
        server = BackendServer.start(0);
        RetrofitApi.setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        User.getUser().logout();
        server.stop();
        RxJavaHooks.reset();
    }

    /** Logs in as the app does (the session cookie is kept) and saves the user; all seed users used here have password 123456 unless given. */
    protected static User login(String mobile, String passwordMd5) {
        Request login = new Request();
        login.put("mobile", mobile);
        login.put("password", passwordMd5);
        Response<User> reply = UserCenter.ucLogin(login).toBlocking().first();
        reply.getData().save();
        return reply.getData();
    }

    protected static User login(String mobile) {
        return login(mobile, "e10adc3949ba59abbe56e057f20f883e");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The row view of data index i in a laid-out list. */
    protected static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Errors Rx hands its plugin from now on (RxSubscriber only prints them); reset it after use. */
    public static List<Throwable> catchRxErrors() {
        final List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.getInstance().reset();
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                errors.add(e);
            }
        });
        return errors;
    }

    /** A small PNG written to dir/name, as a picked photo; its path. */
    public static String photo(File dir, String name) throws IOException {
        File photo = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo.getPath();
    }
}
