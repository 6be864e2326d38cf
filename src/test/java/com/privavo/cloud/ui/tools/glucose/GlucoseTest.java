/*
 * Drives the glucose screens under Robolectric against one server that the class rule shares, and
 * checks where each reading ends up: either in the local store read through
 * GlucoseRecordManager.loadLocalRecords, or as DAO rows whose record id is above zero once the
 * server has saved them. Every test starts logged out through the @Before, and tests that need an
 * account call Backend.logIn with a number no other test here uses. MeasureGlucoseActivity is
 * opened through open, with extras that preset the form. Each asynchronous step is awaited with
 * Backend.until before the next one runs.
 */
package com.privavo.cloud.ui.tools.glucose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.privavo.cloud.Backend;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.db.GlucoseRecordManager;
import com.privavo.cloud.glucosedevice.DeviceActivity;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.ui.MainActivity;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.widget.DateTimePickerDialogTest;
import com.privavo.cloud.widget.GlucoseResultDialog;
import com.privavo.cloud.widget.InputDialog;
import com.valvidor.tangguoyun.R;
import com.valvidor.tangguoyun.dao.GlucoseRecord;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Measuring glucose: by hand, from the meter's result, binding a meter by its serial number. */
@RunWith(RobolectricTestRunner.class)
public class GlucoseTest {
    @ClassRule
    public static final ExternalResource server = Backend.server();

    @Before
    public void loggedOut() {
        // Tests that never call Backend.logIn depend on this, because their saves are expected to
        // land in the local store at once rather than go to the server.
        SessionManager.getInstance().setUser(null);
    }


    /**
     * setClass retargets the caller's intent at MeasureGlucoseActivity and returns it, so the
     * caller's extras are kept; setup() then takes the activity through create, start and resume
     * before it is returned.
     */
    private static MeasureGlucoseActivity open(Intent intent) {
        return Robolectric.buildActivity(MeasureGlucoseActivity.class,
                intent.setClass(CloudApplication.getInstance(), MeasureGlucoseActivity.class)).setup().get();
    }

    @Test
    public void aValueEnteredByHandIsStoredLocallyWhenLoggedOut() {
        // In these tests, flag 10 together with test_value and test_time_point opens the screen
        // with a reading of 5.6 at time point 0 already filled in.
        MeasureGlucoseActivity screen = open(new Intent().putExtra("flag", 10)
                .putExtra("test_value", 5.6f).putExtra("test_time_point", 0));
        // No wait follows the click, because when logged out the save is expected to reach the
        // local store before performClick returns.
        screen.findViewById(R.id.glucose_save).performClick();

        List<GlucoseRecord> stored = GlucoseRecordManager.loadLocalRecords();
        assertEquals(1, stored.size());
        // The 0.001 delta absorbs float error, since 5.6 has no exact float value.
        assertEquals(5.6f, stored.get(0).getValue(), 0.001f);
        // The device type is the fixed label the screen writes for a reading typed by hand; the
        // meter test below expects a different label.
        assertEquals("手动输入", stored.get(0).getDeviceType());
        assertEquals(0, (int) stored.get(0).getMeasureTimePoint());
        assertTrue(ShadowDialog.getLatestDialog() instanceof GlucoseResultDialog);
    }

    @Test
    public void editingARecordKeepsItsRemark() {
        GlucoseRecord record = new GlucoseRecord();
        record.setUserId(GlucoseRecord.NULL_USER_ID);
        record.setValue(6.2f);
        record.setMeasureTimePoint(2);
        record.setMeasureType(1);
        record.setRemark("饭后散步");
        // Measure times are kept in whole seconds, so Joda's milliseconds are divided by 1000 here
        // and multiplied back for the test_date extra.
        record.setMeasureTime(DateTime.now().getMillis() / 1000);
        record.setAddTime(record.getMeasureTime());
        GlucoseRecordManager.insert(record);

        // An existing record is opened for editing by passing it as glucose_recode, together with
        // its remark as memo and its time as test_date.
        MeasureGlucoseActivity screen = open(new Intent().putExtra("flag", 10).putExtra("test_value", 6.2f)
                .putExtra("test_time_point", 2).putExtra("memo", record.getRemark())
                .putExtra("test_date", new DateTime(record.getMeasureTime() * 1000))
                .putExtra("glucose_recode", record));
        screen.findViewById(R.id.glucose_save).performClick();

        // The edited record is expected to be the first local one and to still carry its remark.
        assertEquals("饭后散步", GlucoseRecordManager.loadLocalRecords().get(0).getRemark());
    }

    @Test
    public void theCalendarListsTodaysRecordAndDeletesIt() throws Exception {
        GlucoseRecord record = new GlucoseRecord();
        record.setUserId(GlucoseRecord.NULL_USER_ID);
        record.setValue(7.4f);
        record.setMeasureTimePoint(1);
        record.setMeasureType(1);
        record.setRemark("早餐后");
        record.setMeasureTime(DateTime.now().getMillis() / 1000);
        record.setAddTime(record.getMeasureTime());
        GlucoseRecordManager.insert(record);

        // The list fills in asynchronously, so the row count is polled before any row is read.
        HealthDataActivity screen = Robolectric.buildActivity(HealthDataActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.glucose_list);
        Backend.until(() -> list.getAdapter().getCount() == 1);
        // getView with no convertView inflates a fresh row for position 0, so its texts can be
        // read without laying out the list; the status field shows the record's remark.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("早餐后", ((TextView) row.findViewById(R.id.status)).getText().toString());

        // The status icon opens a confirm dialog, and its positive button deletes the record from
        // both the list and the local store.
        row.findViewById(R.id.calendar_item_status_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.until(() -> list.getAdapter().getCount() == 0);
        assertTrue(GlucoseRecordManager.loadLocalRecords().isEmpty());
    }

    @Test
    public void boundLocalReadingsLeaveThePhoneOnlyOnceTheServerSavedThem() throws Exception {
        Backend.logIn("13500000009");
        for (float value : new float[] {6.1f, 40f}) { // the server refuses 40
            // Both records carry the null user id and the current time in seconds, so they count
            // as readings kept on the phone while no account owned them.
            GlucoseRecord record = new GlucoseRecord(null, GlucoseRecord.NULL_USER_ID, null,
                    DateTime.now().getMillis() / 1000, 1, value, null, DateTime.now().getMillis() / 1000, 1, "", "");
            GlucoseRecordManager.insert(record);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity is expected to show an alert about these records; the wait picks it out by
        // the start of its message.
        Backend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog
                .getLatestAlertDialog()).getMessage().toString().startsWith("发现已有测量过的数据"));
        // The negative button is the choice that uploads the records: afterwards only the refused
        // 40 is left locally, so only the accepted reading has been removed from the phone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.until(() -> GlucoseRecordManager.loadLocalRecords().size() == 1);
        assertEquals(40f, GlucoseRecordManager.loadLocalRecords().get(0).getValue(), 0.001f);
    }

    @Test
    public void aMeterReadingIsSavedToTheServerAndStored() throws Exception {
        Backend.logIn("13500000001");
        // With the shadow adapter reporting Bluetooth on, tapping position_seven is expected to
        // start DeviceActivity for a result, as the assertion below checks.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MeasureGlucoseActivity screen = open(new Intent());
        screen.findViewById(R.id.position_seven).performClick();

        ShadowActivity.IntentForResult device = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DeviceActivity.class.getName(), device.intent.getComponent().getClassName());
        // The reading comes back as the testValue extra of a RESULT_OK result, delivered as if
        // DeviceActivity had finished.
        shadowOf(screen).receiveResult(device.intent, Activity.RESULT_OK, new Intent().putExtra("testValue", 5.6f));

        // Polls the DAO until it holds a row, then takes the last row that loadAll returns.
        GlucoseRecord stored = Backend.until(() -> {
            List<GlucoseRecord> all = CloudApplication.getInstance().getDaoSession().getGlucoseRecordDao().loadAll();
            return all.isEmpty() ? null : all.get(all.size() - 1);
        });
        // A record id above zero shows the server saved the reading. The row also has the meter's
        // device type, measure type 0 where the records inserted above use 1, and the session
        // user's id in string form.
        assertTrue(stored.getRecordId() > 0);
        assertEquals("三诺血糖仪", stored.getDeviceType());
        assertEquals(0, (int) stored.getMeasureType());
        assertEquals("" + SessionManager.getInstance().getUser().getUser_id(), stored.getUserId());
        assertTrue(Backend.until(ShadowDialog::getLatestDialog) instanceof GlucoseResultDialog);

        // Leaving the screen keeps the phone's Bluetooth on, as the user had switched it on.
        screen.finish();
        // Under Robolectric, finish only marks the activity as finishing, so onDestroy is called
        // directly to run the screen's teardown before the adapter is checked.
        screen.onDestroy();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void aMeterIsBoundByItsSerialNumber() throws Exception {
        Backend.logIn("13500000002");
        MeasureGlucoseActivity screen = open(new Intent());
        screen.findViewById(R.id.position_two).performClick();

        // Returns the dialog once the latest one shown is an InputDialog.
        Dialog input = Backend.until(() -> ShadowDialog.getLatestDialog() instanceof InputDialog
                ? ShadowDialog.getLatestDialog() : null);
        ((EditText) input.findViewById(R.id.input_text)).setText("SN20160305");
        input.findViewById(R.id.btn_positive).performClick();

        TextView remark = (TextView) screen.findViewById(R.id.position_two).findViewById(R.id.equipment_remark);
        // The remark changes asynchronously, so it is polled until it shows the bound label
        // followed by the serial just typed.
        Backend.until(() -> "已绑定SN20160305".equals(remark.getText().toString()));
    }

    @Test
    public void aReadingEnteredByHandWhenLoggedInIsSavedAsEntered() throws Exception {
        Backend.logIn("13500000003");
        GlucoseRequest.getMyTarget(null); // as MainActivity does after the login
        // Waits for the target request to fill in SessionManager's user_target before the save
        // that follows.
        Backend.until(() -> SessionManager.getInstance().get("user_target"));
        open(new Intent().putExtra("flag", 10).putExtra("test_value", 9.5f).putExtra("test_time_point", 0))
                .findViewById(R.id.glucose_save).performClick();
        // 9.5 is exact in binary, so == on floats holds; the row must also have a server record
        // id.
        Backend.until(() -> CloudApplication.getInstance().getDaoSession().getGlucoseRecordDao().loadAll()
                .stream().anyMatch(r -> r.getValue() == 9.5f && r.getRecordId() > 0));
    }

    @Test
    public void aFutureDayPickedForTheMeasuringTimeIsTurnedBack() throws Exception {
        // This is noon on the 10th of the previous month with zero seconds and milliseconds, so
        // now.getMillis() / 1000 loses nothing.
        DateTime now = DateTime.now().minusMonths(1).withDayOfMonth(10).withTime(12, 0, 0, 0);
        // Freezing Joda's clock fixes the screen's idea of the current instant, and the finally
        // block restores the system clock for later tests.
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        try {
            MeasureGlucoseActivity screen = open(new Intent().putExtra("flag", 10)
                    .putExtra("test_value", 5.6f).putExtra("test_time_point", 0));
            screen.findViewById(R.id.measure_time).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            // Day 11 is one day after the frozen now. After confirm and save, the stored time is
            // expected to be the frozen instant itself, so the future day is turned back to now.
            DateTimePickerDialogTest.turn((NumberPicker) picker.findViewById(R.id.day_picker), 11);
            picker.findViewById(R.id.btn_positive).performClick();
            screen.findViewById(R.id.glucose_save).performClick();
            assertEquals(now.getMillis() / 1000, (long) GlucoseRecordManager.loadLocalRecords().get(0).getMeasureTime());
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void aDeleteTriedOfflineDoesNotBlockTheNextOne() throws Exception {
        Backend.logIn("13500000004");
        open(new Intent().putExtra("flag", 10).putExtra("test_value", 6.2f).putExtra("test_time_point", 0))
                .findViewById(R.id.glucose_save).performClick();
        // Waiting for a server record id means the list below shows a reading the server already
        // holds.
        Backend.until(() -> CloudApplication.getInstance().getDaoSession().getGlucoseRecordDao().loadAll()
                .stream().anyMatch(r -> r.getRecordId() > 0));
        HealthDataActivity screen = Robolectric.buildActivity(HealthDataActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.glucose_list);
        Backend.until(() -> list.getAdapter().getCount() == 1);
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // Kept so that the second pass can restore it.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // On the first pass there is no active network, so the delete is refused with the
        // no-network toast; on the second pass the network is back, and the same delete must go
        // through and empty the list.
        for (NetworkInfo network : new NetworkInfo[] {null, online}) {
            shadowOf(connectivity).setActiveNetworkInfo(network);
            // The broadcast tells the app's receivers about the change, and idling the main looper
            // runs them before the tap.
            screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            list.getAdapter().getView(0, null, list).findViewById(R.id.calendar_item_status_icon).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.showedToast("没有网络连接，请连接网络后再试！"));
        Backend.until(() -> list.getAdapter().getCount() == 0);
    }
}
