/*
 * Drives two picker dialogs through Robolectric. DeliveryTimePickerDialog gets a day/slot list
 * parsed from JSON, and the test drags its day wheel, taps complete and reads what the listener
 * was given. AreaPickerDialog gets a province, city and county and is checked for the county row
 * it starts on.
 */
package com.draleria.widget;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.model.Dispatch;
import com.draleria.widget.wheel.WheelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WheelPickerTest {

    /**
     * Two days with two slots each. Each slot's time value t1 to t4 is unique, so the assertions
     * can tell which day's slot came back: the first slot of 明天 is t3.
     */
    private static final String TIMELIST = "[{\"name\":\"今天\",\"list\":["
            + "{\"name\":\"上午\",\"time\":\"t1\",\"show\":\"09:00-12:00\"},"
            + "{\"name\":\"下午\",\"time\":\"t2\",\"show\":\"14:00-18:00\"}]},"
            + "{\"name\":\"明天\",\"list\":["
            + "{\"name\":\"上午\",\"time\":\"t3\",\"show\":\"09:00-12:00\"},"
            + "{\"name\":\"下午\",\"time\":\"t4\",\"show\":\"14:00-18:00\"}]}]";

    /**
     * Filled by the listener as day, slot, extra. It stays null if complete never reports, and
     * then the assertions fail with a NullPointerException.
     */
    private final Dispatch[] picked = new Dispatch[3];

    /** 配送时间：用户把日期滚到“明天”后直接点完成，报告明天、明天的第一个时段和“免运费” */
    @Test
    public void deliveryPickerReportsTheDayTheUserSettlesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Dispatch> timelist = new Gson().fromJson(TIMELIST, new TypeToken<List<Dispatch>>() {}.getType());
        DeliveryTimePickerDialog dialog = new DeliveryTimePickerDialog(activity, timelist, new DeliveryTimePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(Dispatch day, Dispatch slot, Dispatch extra) {
                picked[0] = day;
                picked[1] = slot;
                picked[2] = extra;
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        WheelView dayWheel = (WheelView) dialog.findViewById(R.id.wheel_province);
        // Drags 6/5 of one row's height, which is past one row but short of two. With 100 px rows
        // that is 120 px, so the wheel should settle one row down, from 今天 on 明天.
        dragUp(dayWheel, dayWheel.getSelectedView().getHeight() * 6 / 5);
        // Lets the wheel's settling scroll finish before complete reads its position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        dialog.findViewById(R.id.tv_wheel_complete).performClick();
        assertEquals("明天", picked[0].getName());
        assertEquals("t3", picked[1].getTime());
        // 免运费 is not in TIMELIST, so the dialog supplies this third value itself.
        assertEquals("免运费", picked[2].getName());
    }

    /** 地址：北京市朝阳区预选北京的朝阳区，而不是后面长春市的同名区 */
    @Test
    public void areaPickerPreselectsTheDistrictOfTheGivenCity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments are province, city and county, in that order.
        AreaPickerDialog dialog = new AreaPickerDialog(activity, "北京市", "北京市", "朝阳区");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        WheelView countyWheel = (WheelView) dialog.findViewById(R.id.wheel_county);
        assertEquals("朝阳区", ((TextView) countyWheel.getSelectedView()).getText().toString());
    }

    /** 手指按下、上移 dy 后停住，再抬起 */
    private static void dragUp(View wheel, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        // Every event shares the down time t and the same x, so only y and the event time change.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        // A second move at the same point 350 ms later makes the finger rest, so the release
        // carries almost no velocity and the wheel settles by offset, not by a fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 410, MotionEvent.ACTION_UP, x, y - dy, 0));
    }
}
