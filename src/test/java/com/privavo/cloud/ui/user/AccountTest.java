/*
 * Runs the account screens under Robolectric against the server the class rule shares: two-step
 * registration ending logged in, a refused login, a reset with an SMS code, and a password change.
 * The test chains the screens by hand: next waits for an activity to start another, checks its
 * class and hands back the intent, and the test then builds the following activity from it.
 * Backend.register prepares accounts for the login tests. assertNoLoggedUri scans
 * BackendServer.accessLog to check that no requested URI contained a password.
 */
package com.privavo.cloud.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.privavo.cloud.Backend;
import com.privavo.cloud.db.UserDao;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.UserRequest;
import com.privavo.cloud.ui.MainActivity;
import com.privavo.cloud.util.SessionManager;
import com.valvidor.server.BackendServer;
import com.valvidor.tangguoyun.R;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in and the password screens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Declared once per class, so all four tests share one server; each test uses its own phone
     * number.
     */
    @ClassRule
    public static final ExternalResource server = Backend.server();

    /**
     * peekNextStartedActivity waits without consuming the intent, so its class can be checked.
     * getNextStartedActivity then removes the intent from the shadow's queue, so a later call on
     * the same activity only sees later starts.
     */
    private static Intent next(Activity activity, Class<?> expected) throws InterruptedException {
        Intent intent = Backend.until(() -> shadowOf(activity).peekNextStartedActivity());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Passwords go in the request body: no URI in the server's access log holds them. */
    private static void assertNoLoggedUri(String password) {
        // Iterates while holding the list's monitor, so a writer that takes the same lock cannot
        // change the list mid-loop; each offending line serves as its own failure message.
        synchronized (BackendServer.accessLog) {
            for (String line : BackendServer.accessLog)
                assertFalse(line, line.contains(password));
        }
    }

    /**
     * setText fills the field directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registeringInTwoStepsLogsTheNewAccountIn() throws Exception {
        RegisterFirstActivity first = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
        type(first, R.id.phone_number, "13600000001");
        first.findViewById(R.id.next_button).performClick();

        Intent step2 = next(first, RegisterSecondActivity.class);
        RegisterSecondActivity second = Robolectric.buildActivity(RegisterSecondActivity.class, step2).setup().get();
        // The second step's intent carries the SMS code, and the screen is expected to show it in
        // the code field already.
        assertEquals(step2.getStringExtra("sms_authcode"),
                ((EditText) second.findViewById(R.id.sms_authcode_input_id)).getText().toString());
        type(second, R.id.register_password_input_id, "secret1");
        type(second, R.id.register_password_confirm_id, "secret1");
        type(second, R.id.user_name_input, "李明");
        second.findViewById(R.id.user_gender_text).performClick();
        // The gender text opens a dialog holding listView1, and item 1 is picked; the profile
        // fetched at the end reports it back as sex 1.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(1);
        second.findViewById(R.id.register_submit_button_id).performClick();

        Intent login = next(second, LoginActivity.class);
        // Submitting leads to LoginActivity and also finishes the first registration step.
        assertTrue(first.isFinishing());
        // Built from the intent it was started with, the login screen reaches MainActivity with
        // nothing typed into it.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        next(loginActivity, MainActivity.class);
        assertEquals("13600000001", SessionManager.getInstance().getUser().getMobile());
        // The password is also stored locally, as the latest entry that UserDao holds.
        assertEquals("secret1", new UserDao(loginActivity).findLatest().getPassword());
        // The callback's data map is handed over through an AtomicReference and awaited until it
        // is set.
        final AtomicReference<Map<String, Object>> info = new AtomicReference<>();
        UserRequest.getBaseInfo(loginActivity.getResources(), (code, msg, data) -> info.set(data));
        User user = (User) Backend.until(info::get).get("user");
        assertEquals("李明", user.getNickname());
        assertEquals(1, user.getSex());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheButtonComesBack() throws Exception {
        Backend.register("13600000002", "secret2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_edt, "13600000002");
        type(login, R.id.login_password, "wrong1");
        Button button = (Button) login.findViewById(R.id.register_btn);
        button.performClick();
        // The wait ends once the button shows the login label again; then the error toast and the
        // still-empty session are checked.
        Backend.until(() -> "登录".contentEquals(button.getText()));
        assertEquals("手机号或密码错误!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, SessionManager.getInstance().getUser());
    }

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() throws Exception {
        Backend.register("13600000003", "secret3");
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.phone_edt, "13600000003");
        find.findViewById(R.id.register_btn).performClick();

        Intent step2 = next(find, FindPassword2Activity.class);
        // the code reaches the user by SMS; the test asks for another one through the app's request
        final AtomicReference<Map<String, Object>> sms = new AtomicReference<>();
        // sendSms with type 1 requests a new code for the same number; the reply data holds both
        // the code and its id.
        UserRequest.sendSms(find.getResources(), "13600000003", 1, (code, msg, data) -> sms.set(data));
        Backend.until(sms::get);
        // The reset screen gets the new code's id in its intent, so the code typed below and the
        // id sent with it belong together.
        step2.putExtra("sms_auth_code_id", (Integer) sms.get().get("sms_auth_code_id"));
        FindPassword2Activity reset = Robolectric.buildActivity(FindPassword2Activity.class, step2).setup().get();
        type(reset, R.id.code_edt, (String) sms.get().get("sms_auth_code"));
        type(reset, R.id.password, "newpass3");
        type(reset, R.id.password_confirm, "newpass3");
        reset.findViewById(R.id.register_btn).performClick();
        // The reset screen finishing marks a successful reset, and logging in with the new
        // password then confirms that the server took it.
        Backend.until(reset::isFinishing);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_edt, "13600000003");
        type(login, R.id.login_password, "newpass3");
        login.findViewById(R.id.register_btn).performClick();
        next(login, MainActivity.class);
        assertNoLoggedUri("newpass3");
    }

    @Test
    public void theLoggedInUserChangesThePassword() throws Exception {
        Backend.register("13600000004", "secret4");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_edt, "13600000004");
        type(login, R.id.login_password, "secret4");
        login.findViewById(R.id.register_btn).performClick();
        next(login, MainActivity.class);

        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        type(update, R.id.old_password, "secret4");
        type(update, R.id.new_password, "changed4");
        type(update, R.id.confirm_new_password, "changed4");
        update.findViewById(R.id.register_submit_button_id).performClick();
        Backend.until(update::isFinishing);
        // After the change, the locally stored password is the new one, and the log contains
        // neither password in any URI.
        assertEquals("changed4", new UserDao(update).findLatest().getPassword());
        assertNoLoggedUri("secret4");
        assertNoLoggedUri("changed4");
    }
}
