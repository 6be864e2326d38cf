/*
 * Drives the doctor screens against the class rule's backend. Helpers log a user in, load the
 * doctor list or the user's own doctors, open a doctor's detail screen and wait for its server
 * data, and add a doctor. Tests pass data to screens through intents or the shared Session under
 * "DATA_DOCTOR". They click buttons, wait on visibility or finishing, then check the server side
 * through DoctorRequest. Each test logs in with its own mobile number.
 */
package com.privavo.cloud.ui.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privavo.cloud.Backend;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.models.DoctorType;
import com.privavo.cloud.models.Takeno;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.DoctorRequest;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.SessionManager;
import com.valvidor.tangguoyun.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Finding doctors, a doctor's detail, my doctor, appointments, reviews and phone consults. */
@RunWith(RobolectricTestRunner.class)
public class DoctorTest {
    @ClassRule
    public static final ExternalResource server = Backend.server();

    /** Logs in; the user has the nickname and avatar that adding a doctor asks for. */
    static void logIn(String mobile) throws Exception {
        // The nickname and avatar are set on the session's user and stored back with setUser, so
        // later requests see them.
        Backend.logIn(mobile);
        User user = SessionManager.getInstance().getUser();
        user.setNickname("小糖");
        user.setAvatar("/img/avatar.png");
        SessionManager.getInstance().setUser(user);
    }

    @SuppressWarnings("unchecked")
    static List<Doctor> doctors(boolean mine) throws Exception {
        // The callback writes into an AtomicReference; until waits for a non-null value, so this
        // returns once a reply has arrived.
        final AtomicReference<List<Doctor>> list = new AtomicReference<>();
        // Own doctors come under "mydoctors"; the general list is page 1 with 10 rows of type 1,
        // under "doctors".
        if (mine)
            DoctorRequest.loadMyDoctors((c, msg, data) -> list.set((List<Doctor>) data.get("mydoctors")));
        else
            DoctorRequest.loadDoctors("", 1, 10, 1, (c, msg, data) -> list.set((List<Doctor>) data.get("doctors")));
        return Backend.until(list::get);
    }

    static DoctorDetailActivity detail(Intent intent) throws Exception {
        DoctorDetailActivity detail = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup().get();
        // The description shows "加载中……" until the server's detail arrives, so any other text means
        // the load has finished.
        Backend.until(() -> !"加载中……".equals(detail.descriptionView.getText().toString()));
        return detail;
    }

    static Doctor addedDoctor() throws Exception {
        final AtomicReference<Integer> code = new AtomicReference<>();
        // Adds the first listed doctor, requires code 200, then returns the user's first own
        // doctor.
        DoctorRequest.addDoctor(doctors(false).get(0).getId(), (c, msg, data) -> code.set(c));
        assertEquals(200, (int) Backend.until(code::get));
        return doctors(true).get(0);
    }

    @Test
    public void aDoctorFoundInTheListOpensWithTheDetailFromTheServer() throws Exception {
        logIn("13600001301");
        DoctorSelectActivity select = Robolectric.buildActivity(DoctorSelectActivity.class).setup().get();
        // Waits for the list to fill before clicking row 0, which starts the detail screen.
        Backend.until(() -> select.adapter.getCount() > 0);
        ((ListView) select.findViewById(R.id.doctor_list)).performItemClick(null, 0, 0);

        DoctorDetailActivity detail = detail(shadowOf(select).getNextStartedActivity());
        // The name, description and doctor number come from the test server's first doctor.
        assertEquals("王立华", detail.titleView.getText().toString());
        assertEquals("从事糖尿病临床工作二十余年，擅长糖尿病及其并发症的综合管理。", detail.descriptionView.getText().toString());
        assertEquals("医生编号：D0001", detail.doctorNoView.getText().toString());
    }

    @Test
    public void aDoctorAddedOnTheDetailIsMyDoctorUntilRemoved() throws Exception {
        logIn("13600001302");
        Doctor doctor = doctors(false).get(0);
        DoctorDetailActivity detail = detail(new Intent().putExtra("extra_doctor_type", DoctorType.EXTERNAL)
                .putExtra("extra_doctor", doctor));

        detail.addButton.performClick();
        // The remove button becoming visible marks the add as finished.
        Backend.until(() -> detail.removeButton.getVisibility() == View.VISIBLE);
        assertEquals(doctor.getId(), doctors(true).get(0).getId());
        // Adding also starts a chat screen, with the doctor's hx_username as "userId".
        assertEquals(doctor.getHx_username(), shadowOf(detail).getNextStartedActivity().getStringExtra("userId"));

        detail.removeButton.performClick();
        // Removing hides the button again and empties the user's doctor list.
        Backend.until(() -> detail.removeButton.getVisibility() == View.GONE);
        assertTrue(doctors(true).isEmpty());
    }

    @Test
    public void aSlotPickedForMyDoctorIsBooked() throws Exception {
        logIn("13600001303");
        // AppointActivity reads its doctor from the shared Session under "DATA_DOCTOR", so it must
        // be put there before the screen is built.
        Session.getSession().put("DATA_DOCTOR", addedDoctor());
        AppointActivity appoint = Robolectric.buildActivity(AppointActivity.class).setup().get();
        Backend.until(() -> appoint.adapter.getCount() > 0);
        // Picks the first slot and submits; the screen finishes once the booking is done.
        appoint.appoint_list.performItemClick(null, 0, 0);
        appoint.submit_select.performClick();
        Backend.until(appoint::isFinishing);

        AppointResultActivity result = Robolectric.buildActivity(AppointResultActivity.class,
                shadowOf(appoint).getNextStartedActivity()).setup().get();
        // The result's time text starts with the chosen slot's date, up to the first space.
        assertEquals(appoint.duties.get(0).getDuty_date(), result.result_time.getText().toString().split(" ")[0]);
        final AtomicReference<Takeno> takeno = new AtomicReference<>();
        DoctorRequest.loadRegistrationt(appoint.getResources(), appoint.doctor.getId(), (c, msg, data) -> takeno.set((Takeno) data.get("takeno")));
        // The registration the server returns refers to the duty id of the chosen slot.
        assertEquals(appoint.duties.get(0).getId(), Backend.until(takeno::get).getDuty_info().getId());
    }

    @Test
    public void aDoctorOpenedOfflineWithoutAStoredCopyCanStillBeAdded() throws Exception {
        logIn("13600001307");
        Doctor doctor = doctors(false).get(0);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection; the saved info is put back
        // below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DoctorDetailActivity detail = Robolectric.buildActivity(DoctorDetailActivity.class, new Intent()
                .putExtra("extra_doctor_type", DoctorType.EXTERNAL).putExtra("extra_doctor", doctor)).setup().get();
        // Offline, the detail cannot load and shows this toast, yet the screen stays usable.
        assertEquals("获取医生信息失败", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        detail.addButton.performClick();
        Backend.until(() -> detail.removeButton.getVisibility() == View.VISIBLE);
        assertEquals(doctor.getId(), doctors(true).get(0).getId());
    }

    @Test
    public void aReviewWrittenFromTheDetailIsKeptAndShownAgain() throws Exception {
        logIn("13600001305");
        // Uses the second doctor of the list.
        DoctorDetailActivity detail = detail(new Intent().putExtra("extra_doctor_type", DoctorType.EXTERNAL)
                .putExtra("extra_doctor", doctors(false).get(1)));
        detail.commentButton.performClick();
        // This intent opens the review screen and is used again below to open it a second time.
        Intent evaluate = shadowOf(detail).getNextStartedActivity();

        DoctorEvaluateActivity review = Robolectric.buildActivity(DoctorEvaluateActivity.class, evaluate).setup().get();
        Backend.until(() -> review.doctor_comment.getVisibility() == View.VISIBLE);
        ((RatingBar) review.findViewById(R.id.evaluate_attitude)).setRating(4);
        ((RatingBar) review.findViewById(R.id.evaluate_speed)).setRating(5);
        ((RatingBar) review.findViewById(R.id.evaluate_level)).setRating(3);
        ((EditText) review.findViewById(R.id.evaluate_content_input)).setText("医生很耐心，讲得很清楚");
        review.submit_evaluate.performClick();
        // After submitting, the written text shows in evaluate_content.
        Backend.until(() -> review.evaluate_content.getVisibility() == View.VISIBLE);

        // A new screen from the same intent loads the stored review back from the server.
        DoctorEvaluateActivity again = Robolectric.buildActivity(DoctorEvaluateActivity.class, evaluate).setup().get();
        Backend.until(() -> again.evaluate_content.getVisibility() == View.VISIBLE);
        assertEquals("医生很耐心，讲得很清楚", again.evaluate_content.getText().toString());
        // The attitude rating of 4 is shown as the label "满意".
        assertEquals("满意", again.attitude_info.getText().toString());
        assertEquals(5, (int) again.evaluate_speed.getRating());

        // the detail, comments and all, can be handed on in an intent
        DoctorDetailActivity reopened = detail(new Intent().putExtra("extra_doctor_type", DoctorType.EXTERNAL)
                .putExtra("extra_doctor", doctors(false).get(1)));
        Backend.until(() -> reopened.doctor.getComments() != null && !reopened.doctor.getComments().isEmpty());
        // Writing the intent to a parcel throws if any part of the doctor and its comments cannot
        // be written, so this line passing is the check.
        new Intent().putExtra("extra_doctor", reopened.doctor).writeToParcel(Parcel.obtain(), 0);
    }

    @Test
    public void aPhoneConsultShowsTheNumberTheDoctorCallsBack() throws Exception {
        logIn("13600001306");
        // TelConsultActivity also takes its doctor from the Session under "DATA_DOCTOR".
        Session.getSession().put("DATA_DOCTOR", doctors(false).get(0));
        TelConsultActivity consult = Robolectric.buildActivity(TelConsultActivity.class).setup().get();
        consult.tel_input.setText("13600001306");
        consult.submit_tel.performClick();

        Intent next = Backend.until(() -> shadowOf(consult).getNextStartedActivity());
        TelResultActivity result = Robolectric.buildActivity(TelResultActivity.class, next).setup().get();
        // The result screen shows the number that was entered.
        assertEquals("回电号码：13600001306", ((TextView) result.findViewById(R.id.result_tel)).getText().toString());
    }
}
