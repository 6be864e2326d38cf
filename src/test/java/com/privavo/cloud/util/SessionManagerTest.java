package com.privavo.cloud.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.privavo.cloud.models.User;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The session's pairs of names that callers use for one value, and its older name Session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionManagerTest {

    @Test
    public void pairedNamesShareOneValue() {
        SessionManager session = SessionManager.getInstance();
        assertEquals(0, session.getWealth());
        User user = new User();
        session.setUser(user);
        // DoctorHandler and UtilHandler read the logged-in user through Session under "USER".
        assertSame(user, Session.getSession().get("USER"));
        assertSame(user, session.getCurrentUser());
        assertTrue(session.isLoggedIn());

        Activity first = Robolectric.buildActivity(Activity.class).get();
        session.putActivity("register_first_activity", first);
        assertSame(first, session.getAttribute("register_first_activity"));

        DateTime shown = DateTime.now();
        session.setLastCampaignTime(shown);
        assertSame(shown, session.getLastStatisticsTime());

        session.putCache("_HealthCurveData_glucoses_", "cached");
        session.put("_HealthCurveData_glucoses_", null); // MineFragment's reset on logout
        assertNull(session.getCache("_HealthCurveData_glucoses_"));

        session.setValue("wealth", 35);
        assertEquals(35, SessionManager.getSession().getWealth());

        session.clear();
        assertFalse(session.isLoggedIn());
        assertFalse(Session.getSession().contains("USER"));
    }
}
