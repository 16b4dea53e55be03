/*
 * Checks each branch of the start path on its own: which screen SplashActivity opens on the first
 * and later runs, what the guide and tag pages open through their JS bridges, what the tag page
 * saves, and the offline shortcut. The computation scheduler is swapped for a TestScheduler before
 * each test, so the splash delay passes only when startSplash advances it, and the swap is undone
 * afterward.
 */
package com.draleria.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own clock starting at zero.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return clock;
            }
        });
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    private Intent startSplash() {
        // setup() drives create, start and resume, so the splash has scheduled its delay before
        // the clock moves.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After four seconds the splash's timed navigation has fired; the started intent is read
        // without launching it.
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static Object bridge(Activity activity) {
        FrameLayout layout = (FrameLayout) activity.findViewById(com.draleria.R.id.container);
        // Uses container when the layout has it, otherwise content; unlike AppStart's lookup, this
        // expects a WebView to be the first child.
        FrameLayout frame = layout != null ? layout : (FrameLayout) activity.findViewById(com.draleria.R.id.content);
        WebView webView = (WebView) frame.getChildAt(0);
        return shadowOf(webView).getJavascriptInterface("JSInterface");
    }

    @Test
    public void firstRunOpensGuideOnceThenTagPage() {
        // Preferences persist within a test, so the second splash treats the guide as already
        // shown and opens the tag page.
        assertOpens(Splash2Activity.class, startSplash());
        assertOpens(TagActivity.class, startSplash());
    }

    @Test
    public void guideButtonOpensTagPageUntilATagIsSaved() {
        Splash2Activity guide = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        ((Splash2Activity.JSInterface) bridge(guide)).jumpToHomepage();
        // The bridge call ran on the test thread; idling runs whatever it posted to the main
        // looper.
        shadowOf(guide.getMainLooper()).idle();
        // No tag has been saved in this test, so the guide still leads to the tag page.
        assertOpens(TagActivity.class, shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void savedTagLeadsToMainScreen() {
        TagActivity tag = Robolectric.buildActivity(TagActivity.class).setup().get();
        ((TagActivity.JSInterface) bridge(tag)).selectedTag("3,7");
        shadowOf(tag.getMainLooper()).idle();
        assertOpens(MainActivity.class, shadowOf(tag).getNextStartedActivity());
        // The tag string is stored exactly as passed, under SELECTTAG in the SELECTTAG
        // preferences.
        assertEquals("3,7", context().getSharedPreferences("SELECTTAG", 0).getString("SELECTTAG", ""));

        // Marks the guide as seen; with the tag also saved, the next splash goes straight to
        // MainActivity.
        context().getSharedPreferences("GUIDE", 0).edit().putInt("guide", 1).commit();
        assertOpens(MainActivity.class, startSplash());
    }

    @Test
    public void skippingTheTagPageSavesNoTag() {
        TagActivity tag = Robolectric.buildActivity(TagActivity.class).setup().get();
        // The title bar's right text button skips tag selection.
        tag.getTitleBar().getRightTextButton().performClick();
        assertOpens(MainActivity.class, shadowOf(tag).getNextStartedActivity());
        // An empty default here means no tag value was written.
        assertEquals("", context().getSharedPreferences("SELECTTAG", 0).getString("SELECTTAG", ""));
    }

    @Test
    public void withoutNetworkSplashGoesStraightToMainScreen() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No clock advance is needed: without a network the splash starts MainActivity during
        // setup.
        assertOpens(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        // The queue is then empty, so exactly one screen was started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
