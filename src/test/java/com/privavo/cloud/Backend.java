package com.privavo.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.privavo.cloud.models.User;
import com.privavo.cloud.net.UserRequest;
import com.privavo.cloud.ui.user.LoginActivity;
import com.valvidor.server.BackendServer;
import com.valvidor.tangguoyun.R;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/** Test side of the replacement server: waits for its answers and opens accounts on it. */
public final class Backend {
    private Backend() {
    }

    /** Runs the main looper (and its clock) until result gives a value other than null or false; fails if it never does. */
    public static <T> T until(Supplier<T> result) throws InterruptedException {
        T value = result.get();
        for (int i = 0; i < 300 && (value == null || Boolean.FALSE.equals(value)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            value = result.get();
        }
        assertTrue("waited in vain", value != null && !Boolean.FALSE.equals(value));
        return value;
    }

    /** Registers mobile/password through the app's own requests (an SMS code, then the account). */
    public static void register(String mobile, String password) throws InterruptedException {
        final AtomicReference<Map<String, Object>> sms = new AtomicReference<>();
        UserRequest.sendSms(CloudApplication.getInstance().getResources(), mobile, 0, (code, msg, data) -> sms.set(data));
        until(sms::get);
        User user = new User();
        user.setMobile(mobile);
        user.setPassword(password);
        final AtomicReference<Integer> code = new AtomicReference<>();
        UserRequest.register(CloudApplication.getInstance().getResources(), (String) sms.get().get("sms_auth_code"),
                (Integer) sms.get().get("sms_auth_code_id"), user, null, (c, msg, data) -> code.set(c));
        assertEquals(200, (int) until(code::get));
    }

    /** Registers mobile, then logs it in through LoginActivity, as a person would. */
    public static void logIn(String mobile) throws InterruptedException {
        register(mobile, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_edt)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.register_btn).performClick();
        until(() -> shadowOf(login).getNextStartedActivity());
    }

    /** The replacement server for a test class: started before its tests, stopped after them. */
    public static ExternalResource server() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                BackendServer.start();
            }

            @Override
            protected void after() {
                BackendServer.stop();
            }
        };
    }
}
