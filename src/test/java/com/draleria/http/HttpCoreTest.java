/*
 * Runs the app's HTTP layer end to end under Robolectric. setUp makes the IO scheduler immediate
 * and points RetrofitApi at a fresh BackendServer. call() sends each observable through io_main
 * and RxSubscriber and collects what reaches the subscriber. Tests cover the login cookie, the
 * offline error path, Request dropping empty values, and ProgressRequestBody written twice.
 * tearDown logs out, stops the server and resets the hooks, so no state carries into the next
 * test.
 */
package com.draleria.http;

import android.content.Context;
import android.net.ConnectivityManager;

import com.draleria.R;
import com.draleria.model.User;
import com.draleria.ui.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's HTTP chain (Request, the static wrappers, RxSchedulersHelper, RxSubscriber) against
 * the backend replacement, started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpCoreTest {

    /**
     * A bare BaseActivity subclass that gives io_main a real activity to work with.
     */
    public static class Screen extends BaseActivity {
    }

    private BackendServer server;
    private BaseActivity screen;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        // With an immediate IO scheduler the request runs on the test thread during subscribe,
        // leaving only main-looper delivery to drain.
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
        server = BackendServer.start(0);
        RetrofitApi.setBaseUrl(server.baseUrl());
        screen = Robolectric.buildActivity(Screen.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears the login state some tests create, so the next test does not start logged in.
        User.getUser().logout();
        server.stop();
        RxJavaHooks.reset();
    }

    /** Runs the call as the screens do; results gets the Response, or "error:" + the _onError text. */
    private <T> Response<T> call(Observable<Response<T>> observable) {
        // Cleared so that the size check below counts only this call's outcome.
        results.clear();
        observable.compose(RxSchedulersHelper.<Response<T>>io_main(false, screen))
                .subscribe(new RxSubscriber<Response<T>>() {
                    @Override
                    public void _onNext(Response<T> response) {
                        results.add(response);
                    }

                    @Override
                    public void _onError(String msg) {
                        results.add("error:" + msg);
                    }
                });
        // Drains the main looper so callbacks posted there reach results.
        shadowOf(screen.getMainLooper()).idle();
        // Exactly one callback must have fired: either _onNext or _onError.
        assertEquals(1, results.size());
        @SuppressWarnings("unchecked")
        Response<T> response = results.get(0) instanceof Response ? (Response<T>) results.get(0) : null;
        return response;
    }

    @Test
    public void loginCookieIsKeptAndSentOnTheNextCall() {
        Request login = new Request();
        login.put("mobile", "13800000001");
        login.put("password", "e14fcd72fc01736928c70c08a0328de5");
        Response<User> reply = call(UserCenter.ucLogin(login));
        assertTrue(reply.isSuc());
        // The token is checked only after save(), in the config preferences under TOKEN.
        reply.getData().save();
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString("TOKEN", "");
        // The token doubles as the assertion message, so a failure shows its actual value.
        assertTrue(token, token.startsWith("__TOKEN="));
        assertTrue(User.getUser().isLogin());

        // Succeeds with uid 10001 only when the session from the login above goes out with it.
        Response<User> profile = call(UserCenter.ucProfile(new Request()));
        assertTrue(profile.getMsg(), profile.isSuc());
        assertEquals(10001L, profile.getData().getUid());
    }

    @Test
    public void offlineCallReachesOnErrorWithTheNetworkMessage() {
        // The server is stopped and the active network is removed; the error text must then be
        // common_network_fail.
        server.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Request request = new Request();
        request.put("name", "牛奶");
        call(Common.cmSearch(request));
        assertEquals("error:" + screen.getString(R.string.common_network_fail), results.get(0));
    }

    @Test
    public void requestDropsEmptyValues() {
        Request request = new Request();
        // An empty string and a null value both leave no key behind.
        request.put("bank_code", "");
        request.put("picture", null);
        assertFalse(request.containsKey("bank_code"));
        assertFalse(request.containsKey("picture"));
    }

    /** The logging interceptor writes the body into a buffer first; the network write must still get it. */
    @Test
    public void progressBodyWrittenTwiceReachesEachSink() throws IOException {
        final List<Long> written = new ArrayList<>();
        ProgressRequestBody body = new ProgressRequestBody(RequestBody.create(MediaType.parse("text/plain"), "abc"),
                new UploadProgressListener() {
                    @Override
                    public void onProgress(long currentByte, long totalBytes, int currentPer) {
                        written.add(currentByte);
                    }
                });
        Buffer logged = new Buffer();
        Buffer sent = new Buffer();
        // The first write matches the logging interceptor's buffer copy; the second matches the
        // network write.
        body.writeTo(logged);
        body.writeTo(sent);
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("abc", logged.readUtf8());
        assertEquals("abc", sent.readUtf8());
        // There is one progress callback per write, each reaching the full 3 bytes of "abc", so
        // the count restarts for the second write instead of running on to 6.
        assertEquals(Arrays.asList(3L, 3L), written);
    }
}
