/*
 * Calls the data layer's request classes against an in-process BackendServer, the way the screens
 * call them. The server is started once on a free local port, and before each test a fresh patient
 * is registered and logged in, with the session holding that user. Each call takes a Reply
 * callback, whose await pumps the main looper until the result arrives. Most tests chain requests,
 * using ids returned by one call in the next.
 */
package com.privavo.cloud.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.models.Target;
import com.privavo.cloud.models.User;
import com.privavo.cloud.util.SessionManager;
import com.valvidor.server.BackendServer;
import com.valvidor.tangguoyun.dao.GlucoseRecord;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer's request classes against the replacement server, as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class DataRequestsTest {
    /**
     * Set once in startServer and read by every test to build the base URL.
     */
    private static int port;
    private Resources res;

    /**
     * Records one callback. code starts at -1 and done at false, so a callback that never came can
     * be told apart from a real result.
     */
    static class Reply implements OnResult {
        int code = -1;
        String msg;
        Map<String, Object> data;
        boolean done;

        @Override
        public void onResult(int code, String msg, Map<String, Object> data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
            done = true;
        }

        /**
         * Runs up to 1000 rounds of idling the main looper, which delivers callbacks posted there,
         * then sleeping 10 ms. That waits at least about ten seconds before failing with "no
         * reply".
         */
        Reply await() throws InterruptedException {
            for (int i = 0; i < 1000 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no reply", done);
            return this;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed so the server can listen
        // on the same number.
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        BackendServer.start(port);
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    /** A new patient registered and logged in through UserRequest, as LoginActivity leaves it. */
    @Before
    public void logIn() throws Exception {
        // Set before every test so all requests go to the local server.
        CloudApplication.urlDomain = "http://127.0.0.1:" + port;
        res = RuntimeEnvironment.getApplication().getResources();
        SessionManager.getInstance().clear();
        // Gives "139" plus eight digits. For example 123,456,789 µs % 89,999,999 = 33,456,790,
        // plus 10,000,000 gives 43,456,790, so the number is 13943456790. The sum stays between
        // 10,000,000 and 99,999,998, so the number always has 11 digits, and each test gets a new
        // one to register.
        String mobile = "139" + (10000000 + (System.nanoTime() / 1000) % 89999999);
        Reply sms = new Reply();
        UserRequest.sendSms(res, mobile, 0, sms);
        sms.await();
        User user = new User();
        user.setMobile(mobile);
        user.setPassword("secret1");
        Reply register = new Reply();
        // The code and its id come straight from the SMS reply's data, so registering needs no
        // real SMS.
        UserRequest.register(res, (String) sms.data.get("sms_auth_code"), (Integer) sms.data.get("sms_auth_code_id"),
                user, null, register);
        assertEquals(200, register.await().code);
        Reply login = new Reply();
        UserRequest.login(mobile, "secret1", login);
        User entity = (User) login.await().data.get("user");
        // Copies id into user_id, the same relation StartTest checks after auto-login.
        entity.setUser_id(entity.getId());
        SessionManager.getInstance().setUser(entity);
    }

    @Test
    public void glucoseReadingComesBackInItsMonthAndTheTargetIsKept() throws Exception {
        DateTime now = DateTime.now();
        Reply saved = new Reply();
        GlucoseRequest.saveGlucoseValue(6.1f, 1, "早餐后", "手动输入", 2, now.toString(), now.getMillis() / 1000, saved);
        // The server's id for the new reading, compared with the record's id when the month is
        // loaded.
        int id = (Integer) saved.await().data.get("userglucose_id");

        Reply month = new Reply();
        GlucoseRequest.getMyGlucoseHistory(now.getYear(), now.getMonthOfYear(), month);
        // The month comes back as day strings mapped to lists of records, the shape
        // loadMonthGrouped also returns.
        Map<String, List<GlucoseRecord>> days = (Map<String, List<GlucoseRecord>>) month.await().data.get("my_glucose_value");
        GlucoseRecord record = days.get(now.toString("yyyy-MM-dd")).get(0);
        assertEquals(id, record.getRecordId().intValue());
        assertEquals(6.1f, record.getValue(), 0.001f);
        assertFalse(record.isMachineMeasure());

        // Without a callback the target still arrives, stored in the session as "user_target"; the
        // loop polls for it the same way await does.
        GlucoseRequest.getMyTarget(null); // MainActivity passes no callback
        for (int i = 0; i < 1000 && SessionManager.getInstance().get("user_target") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(SessionManager.getInstance().get("user_target") instanceof Target);
    }

    @Test
    public void myDoctorsReachBothOfTheirCallers() throws Exception {
        Reply list = new Reply();
        DoctorRequest.loadDoctors(res, "", 1, 10, 2, list);
        // The reply echoes back the type passed, 2.
        assertEquals(2, list.await().data.get("type"));
        Doctor doctor = ((List<Doctor>) list.data.get("doctors")).get(0);
        Reply added = new Reply();
        DoctorRequest.addDoctor(doctor.getId(), added);
        assertEquals(200, added.await().code);

        Reply mine = new Reply();
        DoctorRequest.loadMyDoctors(mine);
        List<Doctor> doctors = (List<Doctor>) mine.await().data.get("doctors");
        // One list object is put under both keys, "doctors" and "mydoctors".
        assertSame(doctors, mine.data.get("mydoctors")); // DoctorFragment and DoctorManager
        assertEquals(doctor.getId(), doctors.get(0).getId());
    }

    @Test
    public void todaysStepsComeBackWithTheSportRecords() throws Exception {
        // The upload takes no callback, so the loop below re-reads the records up to 50 times
        // until the steps show up.
        SportRequest.updatePedometerRecord(4200, 160, DateTime.now(), null);
        Reply records = new Reply();
        for (int i = 0; i < 50; i++) { // the step upload has no callback to wait on
            records = new Reply();
            // The window runs from the start of today to one minute from now, so steps stamped now
            // fall inside it.
            SportRequest.getSportRecords(DateTime.now().withTimeAtStartOfDay(), DateTime.now().plusMinutes(1), records);
            if (!((GetSportRecordsResponse) records.await().data.get("EXTRA_DATA")).getPedometer().isEmpty()) {
                break;
            }
        }
        GetSportRecordsResponse response = (GetSportRecordsResponse) records.data.get("EXTRA_DATA");
        assertEquals(4200, response.getPedometer().get(0).getSteps());
        // The steps are stored against the start of today, not against the upload time.
        assertTrue(DateTime.now().withTimeAtStartOfDay().isEqual(new DateTime(response.getPedometer().get(0).getDate())));
    }

    @Test
    public void wikiListAndVersionCheckArriveInTheShapesTheScreensRead() throws Exception {
        Reply wikis = new Reply();
        WikiRequest.getWikiList("sport_wiki", 5, 1, wikis);
        GetWikiListResponse page = (GetWikiListResponse) wikis.await().data.get("EXTRA_DATA");
        assertEquals(1, page.getPage());
        assertFalse(page.getWikis().isEmpty());

        Reply check = new Reply();
        UtilRequest.check(res, check);
        assertTrue(check.await().data.get("update") instanceof Integer);
    }

    @Test
    public void aSentMessageIsInTheChat() throws Exception {
        Reply list = new Reply();
        // This overload takes no Resources; it asks for page 1 with one doctor of type 1.
        DoctorRequest.loadDoctors("", 1, 1, 1, list);
        int doctorId = (int) ((List<Doctor>) list.await().data.get("doctors")).get(0).getId();
        Reply sent = new Reply();
        MessageRequest.sendMsg(res, doctorId, 2, "餐后血糖偏高怎么办", RuntimeEnvironment.getApplication(), null, null, sent);
        int sessionId = (Integer) sent.await().data.get("session_id");

        Reply chat = new Reply();
        MessageRequest.loadChatMsgs(res, 1, 20, doctorId, null, chat);
        List<com.privavo.cloud.models.Chat> chats = (List<com.privavo.cloud.models.Chat>) chat.await().data.get("chats");
        // Only one message was sent, and it is the last entry of the first 20 chats.
        assertEquals(sessionId, chats.get(chats.size() - 1).getSession_id());
    }

    @Test
    public void aRefusedCallReachesTheCallerWithTheServersMessage() throws Exception {
        Reply bind = new Reply();
        // The server refuses "!" as a serial; the caller gets its code 1402 and its message, and
        // data stays null.
        GlucoseRequest.bindDevice("!", bind);
        assertEquals(1402, bind.await().code);
        assertEquals("设备序列号不正确", bind.msg);
        assertNull(bind.data);
    }
}
