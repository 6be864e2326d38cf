/*
 * Tests the step target and sport record screens under Robolectric against a class-wide local
 * server. The first test drags the target PickerView with synthetic touch events and saves. It
 * then checks the local preference and, through SportRequest, the server's copy. The second walks
 * the result chain from the main screen to the event screen to the sport type list by hand. Each
 * intent started for a result is used to build the next activity, and each finished activity's
 * result code and intent are handed back with receiveResult.
 */
package com.privavo.cloud.ui.sport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.privavo.cloud.Backend;
import com.privavo.cloud.models.SportRecord;
import com.privavo.cloud.net.GetWalkExceptAndRankResponse;
import com.privavo.cloud.net.SportRequest;
import com.privavo.cloud.util.PickerView;
import com.privavo.cloud.util.PreferenceHelper;
import com.valvidor.tangguoyun.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The step target and the sport records, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SportTest {
    /**
     * Starts the server before the first test and stops it after the last.
     */
    @ClassRule
    public static final ExternalResource server = Backend.server();


    /**
     * Sends one MotionEvent at x 150 and the given y straight to the view's onTouchEvent, with
     * both down time and event time set to now.
     */
    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, 150, y, 0));
    }

    @Test
    public void theTargetPickedOnTheWheelIsSavedHereAndOnTheServer() throws Exception {
        Backend.logIn("13600000401");
        SportSetTargetActivity screen = Robolectric.buildActivity(SportSetTargetActivity.class).setup().get();
        PickerView picker = (PickerView) screen.findViewById(R.id.view_sport_target_picker);
        // 400 px high, rows 140 px apart: a 100 px drag up moves from 5000 to the next value.
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Down at y 300 and a move to y 200 make the 100 px upward drag, and the up event at the
        // same y ends it.
        touch(picker, MotionEvent.ACTION_DOWN, 300);
        touch(picker, MotionEvent.ACTION_MOVE, 200);
        touch(picker, MotionEvent.ACTION_UP, 200);
        TextView shown = (TextView) screen.findViewById(R.id.view_sport_target);
        // Waits for the label to settle on the value the wheel stopped at.
        Backend.until(() -> "6000".equals(shown.getText().toString()));

        screen.findViewById(R.id.save_button).performClick();
        Backend.until(screen::isFinishing);
        // The saved choice is kept locally under "step_target".
        assertEquals(6000, PreferenceHelper.getInstance().getInt("step_target", 0));
        AtomicReference<GetWalkExceptAndRankResponse> reply = new AtomicReference<>();
        // The server's reply carries the target in its except field, which must equal the saved
        // 6000.
        SportRequest.getSportBeatPercent((c, msg, data) -> reply.set((GetWalkExceptAndRankResponse) data.get("EXTRA_DATA")));
        assertEquals(6000, Backend.until(reply::get).except);
    }

    @Test
    public void aSportRecordedFromTheStepScreenJoinsTodaysList() throws Exception {
        Backend.logIn("13600000402");
        SportMainActivity main = Robolectric.buildActivity(SportMainActivity.class).setup().get();
        main.findViewById(R.id.recordButton).performClick();
        IntentForResult toEvent = shadowOf(main).getNextStartedActivityForResult();
        // The event screen is built from the intent that main started for a result, so its reply
        // can be routed back later.
        SportEventActivity event = Robolectric.buildActivity(SportEventActivity.class, toEvent.intent).setup().get();

        event.findViewById(R.id.view_sport_type).performClick();
        IntentForResult toTypes = shadowOf(event).getNextStartedActivityForResult();
        SportTypeActivity types = Robolectric.buildActivity(SportTypeActivity.class, toTypes.intent).setup().get();
        // Waits for the sport types to arrive from the server before picking one.
        Backend.until(() -> types.adapter.getCount() > 0);
        ListAdapter rows = types.listView.getAdapter();
        // Row 0 is the first intensity's header, row 1 its first sport (散步, 3 kcal a minute).
        types.listView.performItemClick(rows.getView(1, null, types.listView), 1, 0);
        // Hands the type screen's result to the event screen as if the type screen had returned.
        shadowOf(event).receiveResult(toTypes.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());

        ((EditText) event.findViewById(R.id.et_duration_time)).setText("30");
        // 30 minutes of 散步 at 3 kcal a minute gives 90.
        assertEquals("90", ((TextView) event.findViewById(R.id.tv_calori_sum)).getText().toString());
        event.findViewById(R.id.bt_complete).performClick();
        Backend.until(event::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(event).getResultCode());
        // Handing the event's result to main appends the record at the end of the adapter, and its
        // 90 kcal is also the whole day's total because nothing else was recorded.
        shadowOf(main).receiveResult(toEvent.intent, shadowOf(event).getResultCode(), shadowOf(event).getResultIntent());

        SportRecord record = main.recordAdapter.getItem(main.recordAdapter.getCount() - 1);
        assertEquals("散步", record.getName());
        assertEquals(90, record.getCalories());
        assertEquals(90, main.totalCalories);
    }
}
