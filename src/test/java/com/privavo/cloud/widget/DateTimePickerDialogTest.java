/*
 * Tests DateTimePickerDialog with Joda's clock frozen in setUp and released in tearDown, on a
 * dialog shown from a bare Activity and preset to the leap day at 8:30. The listener keeps the
 * last reported fields and whether confirm ran. turn changes a wheel as a user's scroll would, so
 * the dialog's own change handling runs. GlucoseTest also uses turn, on the measure-time picker.
 */
package com.privavo.cloud.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.NumberPicker;

import com.valvidor.tangguoyun.R;

import java.lang.reflect.Method;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The measure-time picker: every change is reported, confirm reports and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateTimePickerDialogTest {
    /**
     * Holds the last reported year, month, day, hour and minute; it is null until a wheel changes.
     */
    int[] changed;
    boolean confirmed;
    DateTimePickerDialog dialog;

    @Before
    public void setUp() {
        // The year picker offers this year and the one before: 2028 (leap) and 2029.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2029, 3, 10, 12, 0).getMillis());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new DateTimePickerDialog(activity);
        dialog.setListener(new DateTimeListener() {
            @Override
            public void onDateTimeChanged(int year, int month, int day, int hour, int minute) {
                changed = new int[] {year, month, day, hour, minute};
            }

            @Override
            public void onConfirm() {
                confirmed = true;
            }
        });
        // The month is passed as 2 for February, the same way the reported arrays give it.
        dialog.setDateTime(2028, 2, 29, 8, 30, true);
        dialog.show();
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** As a user's turn of the wheel does: set the value and tell the listener. */
    public static void turn(NumberPicker picker, int value) throws Exception {
        // NumberPicker.setValue does not notify its listener, so the private setValueInternal is
        // called by reflection with notify set to true, which fires onValueChange as a scroll
        // would.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(picker, value, true);
    }

    @Test
    public void yearChangedFromLeapDayReportsTheLastDayOfFebruary() throws Exception {
        turn((NumberPicker) dialog.findViewById(R.id.year_picker), 2029);
        // Moving the year off a leap year makes day 29 invalid, so the dialog is expected to
        // report day 28 instead.
        assertArrayEquals(new int[] {2029, 2, 28, 8, 30}, changed);
        // Joda throws if the reported fields are not a real date, so this line checks that the
        // result can be built.
        new DateTime(changed[0], changed[1], changed[2], changed[3], changed[4]);
    }

    @Test
    public void confirmReportsAndCloses() {
        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(confirmed);
        assertFalse(dialog.isShowing());
    }
}
