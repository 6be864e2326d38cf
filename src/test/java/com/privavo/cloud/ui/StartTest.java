/*
 * Tests app start-up. CloudApplication starts CmdMsgService and installs CrashHandler. The crash
 * test throws on a new thread and checks that the error is first kept in preferences, then
 * reported to the server and cleared. The splash logs in automatically from a saved account, and
 * MainActivity's tab rows switch the pager and recolor the labels. The class rule runs the backend
 * these calls reach.
 */
package com.privavo.cloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CrashHandler;
import com.privavo.cloud.CmdMsgService;
import com.privavo.cloud.Backend;
import com.privavo.cloud.db.UserDao;
import com.privavo.cloud.models.User;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.util.SessionManager;
import com.valvidor.server.BackendServer;
import com.valvidor.tangguoyun.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: CloudApplication, the splash with its guide and auto-login, the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @ClassRule
    public static final ExternalResource server = Backend.server();

    /**
     * Waits until the activity has started another one and returns that intent without removing it
     * from the queue.
     */
    private static Intent next(android.app.Activity activity) throws InterruptedException {
        return Backend.until(() -> shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void theAppStartsItsCommandMessageService() {
        // Application start has already started this service by the time a test runs.
        Intent service = shadowOf(CloudApplication.getInstance()).getNextStartedService();
        assertEquals(CmdMsgService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void anUncaughtExceptionIsKeptAndReportedToTheServer() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // The exception goes uncaught, so the default handler checked above receives it; join
        // waits until the thread has died.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("meter lost");
        });
        crashing.start();
        crashing.join();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CloudApplication.getInstance());
        // The handler keeps the exception class and message under "error" in the default
        // preferences.
        assertTrue(prefs.getString("error", "").contains("IllegalStateException: meter lost"));
        // The stored error is removed once it has been sent.
        Backend.until(() -> prefs.getString("error", null) == null);
        // Reads BackendServer's static "store" field and its "clientErrors" list by reflection;
        // get(null) works because "store" is static.
        Field store = BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Field errors = store.getType().getDeclaredField("clientErrors");
        errors.setAccessible(true);
        assertTrue(((List<?>) errors.get(store.get(null))).get(0).toString().contains("meter lost"));
    }

    @Test
    public void savedAccountLogsInAutomatically() throws Exception {
        // The account must exist on the server for the automatic login to succeed.
        Backend.register("13700000001", "secret1");
        User account = new User();
        account.setMobile("13700000001");
        account.setPassword("secret1");
        new UserDao(CloudApplication.getInstance()).saveUser(account);
        PreferenceHelper prefs = new PreferenceHelper(CloudApplication.getInstance());
        // With the login flag and "guidance_appversion" set, the splash's next screen is
        // MainActivity, as asserted below.
        prefs.putBoolean("IS_LOGEDIN", true);
        prefs.putString("guidance_appversion", "1.0");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        User user = SessionManager.getInstance().getUser();
        assertEquals("13700000001", user.getMobile());
        // After auto-login, user_id holds the same value as id.
        assertEquals(user.getId(), user.getUser_id());
        // The saved password is still there after the automatic login.
        assertEquals("secret1", new UserDao(splash).findLatest().getPassword());
    }

    @Test
    public void tabsSwitchThePagesAndMarkTheChosenOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fourth tab row selects page index 3. The chosen label turns 0xFF159AF3 and the
        // others stay 0xFF999999; the second row then selects index 1.
        main.findViewById(R.id.tab_4_layout).performClick();
        assertEquals(3, main.viewPager.getCurrentItem());
        assertEquals(0xFF159AF3, main.tabLabels.get(3).getCurrentTextColor());
        assertEquals(0xFF999999, main.tabLabels.get(0).getCurrentTextColor());
        main.findViewById(R.id.tab_2_layout).performClick();
        assertEquals(1, main.viewPager.getCurrentItem());
    }
}
