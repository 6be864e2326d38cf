/*
 * Launches the app from SplashActivity with a launcher intent, passes the guide pages if they are
 * shown, and follows the intent the splash starts through to MainActivity, where each of the four
 * tab buttons is tapped. settle does all the waiting, alternating short real sleeps for background
 * calls with advancing the main looper. print and collect walk the visible view tree and log every
 * non-empty text, so the output shows what each screen displays. The assertions cover the splash's
 * next intent, a stored preference and the tab count.
 */
package com.valvidor.tangguoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavo.cloud.Backend;
import com.privavo.cloud.ui.MainActivity;
import com.privavo.cloud.ui.SplashActivity;
import com.privavo.cloud.util.PreferenceHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, with Robolectric as the app's host: the replacement server, then CloudApplication
 * from the manifest, the launcher SplashActivity and whatever it starts, through to MainActivity
 * and its four tabs. Each screen it shows is printed with its class and the texts on it.
 * Run alone: mvn -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @ClassRule
    public static final ExternalResource server = Backend.server();

    @Test
    public void startsFromTheSplashToTheMainScreenWithItsTabs() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        settle();
        print(splash);
        ViewPager guide = (ViewPager) splash.findViewById(R.id.guidance);
        // The guide pager may be missing, hidden or without an adapter; in those cases the splash
        // is left to move on by itself.
        if (guide != null && guide.getVisibility() == View.VISIBLE && guide.getAdapter() != null) {
            // A person swipes to the guide's last page and taps it.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            settle();
            // A ViewPager's child order need not match page order, so every child with a click
            // listener is tapped instead of one picked by index.
            for (int i = 0; i < guide.getChildCount(); i++) {
                if (guide.getChildAt(i).hasOnClickListeners()) {
                    guide.getChildAt(i).performClick();
                }
            }
        }
        Intent next = null;
        // Up to 50 settles, each about 200 ms of real sleep and one second of looper time, before
        // the assertion below gives up.
        for (int i = 0; i < 50 && next == null; i++) {
            settle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash starts the next screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Besides the target class, the splash must flag the start as coming from login, and the
        // guide version must be stored in preferences.
        assertTrue(next.getBooleanExtra("is_from_login", false));
        assertEquals("1.0", new PreferenceHelper(splash).getString("guidance_appversion", null));

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        print(main);
        ViewPager tabs = (ViewPager) main.findViewById(R.id.tab_pager);
        // Four pages, one for each tab button tapped below.
        assertEquals(4, tabs.getAdapter().getCount());
        int[] tabButtons = {R.id.tab_1_layout, R.id.tab_2_layout, R.id.tab_chat_layout, R.id.tab_4_layout};
        for (int button : tabButtons) {
            main.findViewById(button).performClick();
            settle();
            List<String> texts = new ArrayList<>();
            collect(((FragmentPagerAdapter) tabs.getAdapter()).getItem(tabs.getCurrentItem()).getView(), texts);
            System.out.println("[tab " + tabs.getCurrentItem() + "] " + texts);
        }
    }

    /** Lets the main looper and the background calls to the server run for a while. */
    private static void settle() throws InterruptedException {
        // Each of the ten rounds sleeps 20 ms, giving background threads real time, then idleFor
        // moves the looper clock ahead by 100 ms and runs whatever falls due.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("[screen] " + screen.getClass().getName() + " " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are collected; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
