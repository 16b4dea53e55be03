/*
 * Tests the settings screen and the feedback screen under Robolectric against the in-process
 * backend that UserCentreServer starts before each test. Most tests first log the seed user in,
 * then build the activity through its full lifecycle. Each then clicks real views and drains the
 * main looper so posted work and toasts land before the assertions. The tests cover cache
 * clearing, the version check with a refused APK download, sharing, logout and feedback. The
 * installed version name lives in App's shared phone info, so the version test restores it in a
 * finally block.
 */
package com.draleria.ui.activity.usercenter;

import android.app.Dialog;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draleria.App;
import com.draleria.R;
import com.draleria.http.RxBus1;
import com.draleria.model.Event;
import com.draleria.model.User;
import com.draleria.util.ApkUpdater;
import com.draleria.util.CacheUtil;
import com.draleria.widget.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends UserCentreServer {

    /**
     * Logs in before building, so the screen starts with a saved session; setup() runs the
     * activity through create, start and resume.
     */
    private SettingActivity open() {
        login("13800000001");
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void clearCacheEmptiesTheCacheAndShowsTheNewSize() throws IOException {
        SettingActivity settings = open();
        File junk = new File(settings.getCacheDir(), "junk.bin");
        FileOutputStream out = new FileOutputStream(junk);
        out.write(new byte[4096]);
        out.close();
        settings.findViewById(R.id.tips_clear).performClick();
        // Advances the main looper clock by 300 ms, so tasks posted with a delay up to that also
        // run, which a plain idle() would not do.
        idleFor(300);
        assertFalse(junk.exists());
        // The size label is the second child of the tips_clear group. The expected text is
        // recomputed after clearing rather than fixed, so the test does not depend on what else
        // sits in the cache.
        TextView size = (TextView) ((ViewGroup) settings.findViewById(R.id.tips_clear)).getChildAt(1);
        assertEquals(CacheUtil.getCacheSize(settings), size.getText().toString());
    }

    @Test
    public void versionCheckOffersTheNewVersionOrSaysUpToDate() throws Exception {
        SettingActivity settings = open();
        // Keeps the real version name so the finally block can put it back; otherwise later tests
        // would see the faked one.
        String installed = App.getPhoneInfo().getVersionName();
        try {
            // Version 1.0.5 is below the 1.1.0 the backend advertises, so the click should open
            // the update dialog rather than show a toast.
            App.getPhoneInfo().setVersionName("1.0.5");
            settings.findViewById(R.id.tips_version).performClick();
            idle();
            CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
            assertEquals("检测到新版本V1.1.0", dialog.titleView.getText().toString());
            assertEquals("立即更新", dialog.sureView.getText().toString());
            // the advertised file is served; the app downloads it and its signature check refuses it
            assertEquals("application/vnd.android.package-archive",
                    new URL(server.baseUrl() + "download/shop-1.1.0.apk").openConnection().getContentType());
            // Marks external storage as mounted, so the download goes ahead and targets that
            // storage.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            dialog.sureView.performClick();
            Dialog download = ShadowDialog.getLatestDialog();
            // The download runs off the main thread. The loop polls up to 100 times with 50 ms
            // sleeps (about 5 s), and each idle() runs the callbacks that end up dismissing the
            // progress dialog.
            for (int i = 0; i < 100 && download.isShowing(); i++) {
                Thread.sleep(50);
                idle();
            }
            assertFalse(download.isShowing());
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
            // A refused APK must neither start an install activity nor leave a file at the
            // download path.
            assertNull(shadowOf(settings).getNextStartedActivity());
            assertFalse(new File(Environment.getExternalStorageDirectory(), "qqw/download/QQW_1.1.0.apk").exists());

            // With the installed version equal to the advertised one, the click only shows the
            // up-to-date toast.
            App.getPhoneInfo().setVersionName("1.1.0");
            settings.findViewById(R.id.tips_version).performClick();
            idle();
            assertEquals("当前已为最新版本v1.1.0", ShadowToast.getTextOfLatestToast());
        } finally {
            App.getPhoneInfo().setVersionName(installed);
        }
    }

    /** A download cut off by the network, or one started from a closing screen (no dialog), ends in the failure message. */
    @Test
    public void failedDownloadIsShownAlsoWithoutADialog() throws Exception {
        // Two screens are opened: the first is finished before its download so no dialog can show,
        // and the second is used after the server is stopped.
        SettingActivity closing = open();
        SettingActivity settings = open();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        closing.finish();
        new ApkUpdater().downloadUpdate(closing, false, server.baseUrl() + "download/shop-1.1.0.apk", "1.1.0");
        awaitToast("下载失败");

        // Clears earlier toasts so the second awaitToast cannot pass on the first failure's
        // message.
        ShadowToast.reset();
        // Stopping the server makes the next connection fail while the base URL still points at
        // its address.
        server.stop();
        new ApkUpdater().downloadUpdate(settings, false, server.baseUrl() + "download/shop-1.1.0.apk", "1.1.0");
        awaitToast("下载失败");
    }

    /**
     * Polls up to 100 × 50 ms until the latest toast equals text, idling the looper each round.
     * The final assertEquals turns a timeout into a failure that shows the last toast seen.
     */
    private static void awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingTheAppEndsWithTheShareAnswer() {
        SettingActivity settings = open();
        settings.findViewById(R.id.tips_share).performClick();
        // Picks the txt_wx target in the share dialog; the flow is expected to end in the toast
        // checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_wx).performClick();
        idle();
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheSessionAndPostsEvent516() {
        SettingActivity settings = open();
        final List<Integer> events = new ArrayList<>();
        // Subscribes to the singleton bus before the click so the logout event is recorded; only
        // each Event's action code is kept.
        Subscription s = RxBus1.getInstance().toObserverable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                events.add(((Event) o).action);
            }
        });
        settings.findViewById(R.id.item_exit).performClick();
        // Unsubscribes straight after the click, so only events posted while it ran are counted
        // and the subscription does not outlive this test.
        s.unsubscribe();
        assertFalse(User.getUser().isLogin());
        assertEquals("", settings.getSharedPreferences("config", 0).getString("TOKEN", ""));
        assertEquals(1, events.size());
        // Exactly one event, with action code 516.
        assertEquals(516, (int) events.get(0));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() {
        login("13800000001");
        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        // The first click, with the input still empty, must only show the prompt toast.
        service.getTitleBar().getRightTextButton().performClick();
        assertEquals("请输入信息", ShadowToast.getTextOfLatestToast());

        ((EditText) service.findViewById(R.id.edt)).setText("希望多上些有机蔬菜 C++ %2B");
        service.getTitleBar().getRightTextButton().performClick();
        idle();
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals("希望多上些有机蔬菜 C++ %2B", server.lastFeedback());
        assertTrue(service.isFinishing());
    }
}
