/*
 * Tests the glucose table behind GlucoseRecordManager and the doctor store behind DoctorHandler.
 * Readings are built by reading(), which leaves them under GlucoseRecord.NULL_USER_ID. A reading
 * inserted as it is counts as a local, logged-out row. One passed through
 * GlucoseRecord.transformGlucoseValue with a user id string is later found under that numeric user
 * id. Each test reads rows back with loadMonthGrouped, which maps a "yyyy-MM-dd" day string to
 * that day's records, and removes them with deleteByMonth or deleteLocalRecords.
 */
package com.privavo.cloud.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavo.cloud.database.DoctorHandler;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.models.User;
import com.privavo.cloud.util.SessionManager;
import com.valvidor.tangguoyun.dao.GlucoseRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stores CloudApplication opens at start: the greenDAO glucose table and the old handlers. */
@RunWith(RobolectricTestRunner.class)
public class GlucoseStoreTest {

    /**
     * Both time arguments are the same moment in whole seconds, so 1,700,000,000,123 ms becomes
     * 1,700,000,000 and the milliseconds are dropped.
     */
    private static GlucoseRecord reading(float value, DateTime time) {
        return new GlucoseRecord(null, GlucoseRecord.NULL_USER_ID, null, time.getMillis() / 1000, 1, value, null,
                time.getMillis() / 1000, 1, "手动输入", "");
    }

    @Test
    public void loggedOutReadingsAreShownForNobodyAndUploadedOnce() {
        DateTime now = DateTime.now();
        // Inserted without a user id, the reading stays under the null-user id, as one taken
        // before login would.
        GlucoseRecordManager.insert(reading(5.4f, now));

        // The month calendar asks for user User.getUserIDOrNO(null) while nobody is logged in.
        Map<String, List<GlucoseRecord>> month = GlucoseRecordManager.loadMonthGrouped(
                User.getUserIDOrNO(null), now.getYear(), now.getMonthOfYear(), 1);
        // The day key is built with the same "yyyy-MM-dd" pattern the manager groups by, so this
        // lookup finds the reading inserted above.
        assertEquals(5.4f, month.get(now.toString("yyyy-MM-dd")).get(0).getValue(), 0.001f);
        // The null-user row is what makes hasLocalRecords true.
        assertTrue(GlucoseRecordManager.hasLocalRecords());

        assertEquals(1, GlucoseRecordManager.loadLocalRecords().size()); // MainActivity uploads these
        // After deletion no null-user row is left, so the same reading would not be offered for
        // upload a second time.
        GlucoseRecordManager.deleteLocalRecords();
        assertFalse(GlucoseRecordManager.hasLocalRecords());
    }

    @Test
    public void aServerMonthReplacesTheUsersStoredMonth() {
        DateTime now = DateTime.now();
        List<GlucoseRecord> server = new ArrayList<GlucoseRecord>(Arrays.asList(reading(7.0f, now), reading(8.2f, now)));
        // Only the first record gets an id, so insertAll is exercised with one preset id and one
        // null id.
        server.get(0).setId(91L); // ids as the server list carries them
        // After this call both rows are found under user 12 below, so the string "12" becomes
        // their user id.
        GlucoseRecord.transformGlucoseValue(server, "12");
        GlucoseRecordManager.insertAll(server);
        // This reading is never transformed, so it keeps the null-user id and is not counted in
        // user 12's month, which is why the count below is 2 and not 3.
        GlucoseRecordManager.insertAll(new ArrayList<GlucoseRecord>(Arrays.asList(reading(6.0f, now))));

        assertEquals(2, GlucoseRecordManager.loadMonthGrouped(12, now.getYear(), now.getMonthOfYear(), 1)
                .get(now.toString("yyyy-MM-dd")).size());
        // deleteByMonth clears only user 12's rows for the month; the untransformed row inserted
        // above keeps hasLocalRecords true.
        GlucoseRecordManager.deleteByMonth(12, now.getYear(), now.getMonthOfYear());
        assertTrue(GlucoseRecordManager.loadMonthGrouped(12, now.getYear(), now.getMonthOfYear(), 1).isEmpty());
        assertTrue(GlucoseRecordManager.hasLocalRecords()); // another user's rows stay
    }

    @Test
    public void aReadingAtMidnightOfTheFirstBelongsOnlyToItsOwnMonth() {
        // The earlier reading, first.minusDays(10), falls at 2026-01-22 00:00 in the default time
        // zone.
        DateTime first = new DateTime(2026, 2, 1, 0, 0);
        List<GlucoseRecord> server = new ArrayList<GlucoseRecord>(Arrays.asList(
                reading(5.0f, first.minusDays(10)), reading(6.5f, first)));
        GlucoseRecord.transformGlucoseValue(server, "13");
        GlucoseRecordManager.insertAll(server);

        // January must hold only the 22nd, so a reading at exactly 00:00 on February 1 lies
        // outside January's range.
        assertEquals(Arrays.asList("2026-01-22"),
                new ArrayList<String>(GlucoseRecordManager.loadMonthGrouped(13, 2026, 1, 1).keySet()));
        GlucoseRecordManager.deleteByMonth(13, 2026, 1);
        // Deleting January left the February 1 reading in place, so the delete uses the same month
        // boundary as the load.
        assertEquals(6.5f, GlucoseRecordManager.loadMonthGrouped(13, 2026, 2, 1).get("2026-02-01").get(0).getValue(), 0.001f);
    }

    @Test
    public void myDoctorsAreKeptForTheLoggedInUser() {
        // MyDoctorFragment saves the list left after a deletion; the handler is ready from start.
        User user = new User();
        user.setMobile("13900000009");
        // DoctorHandler writes the doctor ids into the logged-in user's stored row, so the user
        // must be saved in UserDao and set in the session before the doctors are saved.
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
        SessionManager.getInstance().setUser(user);
        List<Doctor> doctors = new ArrayList<Doctor>();
        for (long id : new long[]{3, 7}) {
            Doctor doctor = new Doctor();
            doctor.setId(id);
            doctor.setName("医生" + id);
            doctors.add(doctor);
        }
        // Both doctors are stored one by one and their ids recorded on the user.
        DoctorHandler.saveOrUpdate(doctors);

        // The ids are joined in list order, each followed by "|", so 3 and 7 give "3|7|".
        assertEquals("3|7|", new UserDao(RuntimeEnvironment.getApplication()).findByMobile("13900000009").get_doctors());
        assertEquals("医生7", DoctorHandler.getDoctor(7).getName());
        // Clearing the session leaves later code running with nobody logged in.
        SessionManager.getInstance().clear();
    }
}
