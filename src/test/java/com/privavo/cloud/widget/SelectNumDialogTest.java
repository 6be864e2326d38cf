/*
 * Tests two picker dialogs on a bare Activity: SelectNumDialog1 for one number with a unit, and
 * SelectNumDialog2 for a year, month and day. Each test presets the content, records what
 * OnResult.setTime receives and taps btn_yes without turning a wheel, so the preset must come back
 * unchanged.
 */
package com.privavo.cloud.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.valvidor.tangguoyun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The number and date pickers of the registration and profile screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectNumDialogTest {
    /**
     * Set by SelectNumDialog1's result callback.
     */
    int picked;
    /**
     * Set by SelectNumDialog2's result callback as year, month and day.
     */
    int[] date;

    @Test
    public void confirmReturnsTheStartValueGivenAfterMaxAndMin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectNumDialog1 dialog = new SelectNumDialog1(activity);
        // The values are max 200, min 50 and start 165, followed by the unit label.
        dialog.setContent(200, 50, 165, "厘米");
        dialog.setOnResult(new SelectNumDialog1.OnResult() {
            public void setTime(int v) {
                picked = v;
            }

            public void close() {
            }
        });
        dialog.show();
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals(165, picked);
    }

    @Test
    public void aPresetBirthDateIsShownAndReturned() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectNumDialog2 dialog = new SelectNumDialog2(activity);
        // The preset is a leap day and must come back exactly as given.
        dialog.setContent(1984, 2, 29);
        dialog.setOnResult(new SelectNumDialog2.OnResult() {
            public void setTime(int[] values) {
                date = values;
            }

            public void close() {
            }
        });
        dialog.show();
        dialog.findViewById(R.id.btn_yes).performClick();
        assertArrayEquals(new int[] {1984, 2, 29}, date);
    }
}
