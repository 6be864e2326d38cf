/*
 * Builds a PickerView from the application context with no activity, measures it at 300 by 400
 * pixels and feeds it touch events by calling onTouchEvent. The main looper is then pumped until
 * the listener reports a value. selected collects every reported value, so the final check also
 * shows the listener fired exactly once by the time the loop ends.
 */
package com.privavo.cloud.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The step-target wheel: a drag past half a row selects the next value once the wheel settles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PickerViewTest {
    final ArrayList<String> selected = new ArrayList<String>();

    @Test
    public void dragUpPastHalfARowSelectsTheNextValue() throws Exception {
        PickerView picker = new PickerView(RuntimeEnvironment.getApplication());
        picker.setData(new ArrayList<String>(Arrays.asList("4000", "5000", "6000", "7000", "8000")));
        picker.setSelected("6000");
        picker.setOnSelectListener(new OnSelectListener() {
            public void onSelect(String text) {
                selected.add(text);
            }
        });
        // 400 px high: rows are 140 px apart, so 100 px is past half a row.
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Going down at y 300 and up at y 200 is a 100 px upward drag, more than half of a 140 px
        // row, so the wheel moves one row, from 6000 to 7000.
        touch(picker, MotionEvent.ACTION_DOWN, 300);
        touch(picker, MotionEvent.ACTION_MOVE, 200);
        touch(picker, MotionEvent.ACTION_UP, 200);
        // Up to 300 rounds of a 10 ms sleep plus a looper idle, about three seconds, so real time
        // passes for work the wheel schedules.
        for (int i = 0; i < 300 && selected.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("7000"), selected);
        // After settling, the offset is back at zero.
        assertEquals(0f, picker.scrollOffset, 0f);
    }

    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x 150 is the middle of the 300 px width; the down time and event time are both now, and
        // the meta state is 0.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, 150, y, 0));
    }
}
