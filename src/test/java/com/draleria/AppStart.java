/*
 * Walks the start path one screen per step. Each step advances the test clock now driving the
 * computation scheduler and answers any JS bridge on the screen by invoking its methods by name.
 * It then builds the activity the screen started. The loop stops on MainActivity or after ten
 * steps, and the Rx hooks and server are reset at the end.
 */
package com.draleria;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.draleria.http.RetrofitApi;
import com.draleria.ui.activity.MainActivity;
import com.draleria.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement, points the app's API base URL at it, then starts the app in
 * Robolectric from its launcher activity and follows the start path to the main screen, printing
 * each screen it reaches. Web pages are not rendered: where a page would call the JS bridge, this
 * runner makes that call. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        // Port 0 goes to BackendServer.start, and the address actually used is read back through
        // baseUrl.
        BackendServer server = BackendServer.start(0);
        RetrofitApi.setBaseUrl(server.baseUrl());
        System.out.println("backend replacement: " + server.baseUrl());
        final TestScheduler clock = new TestScheduler();
        // Every computation-scheduler timer now waits on clock, so timed delays pass only when the
        // loop advances it.
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return clock;
            }
        });
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Capped at ten steps so that a path which never reaches MainActivity still ends.
        for (int step = 0; step < 10 && !(screen instanceof MainActivity); step++) {
            System.out.println("screen: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
            // Lets any computation-scheduler delay of up to four seconds fire on the current
            // screen.
            clock.advanceTimeBy(4, TimeUnit.SECONDS);
            Object bridge = bridge(screen);
            if (bridge != null) {
                // getDeclaredMethods includes non-public methods, hence setAccessible; each method
                // found with one of the two names is invoked.
                for (Method method : bridge.getClass().getDeclaredMethods()) {
                    method.setAccessible(true);
                    if (method.getName().equals("jumpToHomepage")) {
                        System.out.println("  page calls JSInterface.jumpToHomepage()");
                        method.invoke(bridge);
                    } else if (method.getName().equals("selectedTag")) {
                        System.out.println("  page calls JSInterface.selectedTag(\"1,2\")");
                        method.invoke(bridge, "1,2");
                    }
                }
                // Runs work the bridge calls posted to the main looper, such as starting the next
                // screen.
                shadowOf(screen.getMainLooper()).idle();
            }
            // The next screen is built from the started intent itself, so its extras come along.
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("screen: " + screen.getClass().getSimpleName());
        RxJavaHooks.reset();
        server.stop();
    }

    /**
     * Looks in the container FrameLayout, or else in content, and returns the WebView's registered
     * JSInterface object, or null when there is no frame or its first child is not a WebView.
     */
    private static Object bridge(Activity screen) {
        FrameLayout frame = (FrameLayout) screen.findViewById(R.id.container);
        if (frame == null) {
            frame = (FrameLayout) screen.findViewById(R.id.content);
        }
        if (frame == null || !(frame.getChildAt(0) instanceof WebView)) {
            return null;
        }
        return shadowOf((WebView) frame.getChildAt(0)).getJavascriptInterface("JSInterface");
    }
}
