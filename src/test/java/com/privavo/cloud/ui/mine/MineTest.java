/*
 * Exercises the Mine screens under Robolectric against a class-wide local server. Each test logs
 * in with its own phone number, except the terms test, which needs no user. Most tests build a
 * screen, act on it through its views, and then use Backend.until to wait for the asynchronous
 * reply to reach a view, a toast or a dialog. Where the screen alone cannot show that something
 * was saved, the test calls MineRequest or UserRequest directly and checks the server's copy. A
 * relative binding by pin code is simulated with a plain HTTP request to the server.
 */
package com.privavo.cloud.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privavo.cloud.Backend;
import com.privavo.cloud.models.CheckReport;
import com.privavo.cloud.models.Task;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.MineRequest;
import com.privavo.cloud.net.UserRequest;
import com.privavo.cloud.ui.tools.NewHealthKnowledgeActivity;
import com.privavo.cloud.util.SessionManager;
import com.valvidor.server.BackendServer;
import com.valvidor.tangguoyun.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine screens against the replacement server, each as a newly registered user. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Starts the server before the first test and stops it after the last, so every test talks to
     * the same instance.
     */
    @ClassRule
    public static final ExternalResource server = Backend.server();


    /**
     * Reads the text of a TextView by id as a String; the cast throws ClassCastException if the id
     * names another kind of view.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        // A distinct number per test keeps one test's server data out of another's.
        Backend.logIn("13700000001");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.feedback_text)).setText("测量结果很准，希望增加提醒功能");
        screen.findViewById(R.id.submit).performClick();
        // The screen finishing is the sign that the feedback was accepted, and the success toast
        // is checked as well.
        assertTrue(Backend.until(screen::isFinishing));
        assertTrue(ShadowToast.showedToast("反馈信息提交成功，感谢您对我们的支持！"));
    }

    @Test
    public void aRefusedFeedbackStaysOnScreenForAnotherTry() throws Exception {
        Backend.logIn("13700000002");
        // Overwriting the stored bearer token after login makes the server refuse the request
        // while the user stays logged in on the device.
        SessionManager.getInstance().put("bearer_token", "expired");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.feedback_text)).setText("测量结果很准，希望增加提醒功能");
        Button submit = (Button) screen.findViewById(R.id.submit);
        submit.performClick();
        // After the refusal the submit button must become enabled again with its "提交" label, and
        // the screen must stay open so the user can retry.
        assertTrue(Backend.until(submit::isEnabled));
        assertFalse(screen.isFinishing());
        assertEquals("提交", submit.getText().toString());
    }

    @Test
    public void savedTargetsAndTheAdviceAreShown() throws Exception {
        Backend.logIn("13700000003");
        // The callback runs asynchronously, so its reply code is handed out through an
        // AtomicReference and polled.
        final AtomicReference<Integer> saved = new AtomicReference<>();
        // Eight bounds given as four min and max pairs; the first three show as "5.0 - 7.5" before
        // sleep, "4.0 - 6.5" before meals and "5.0 - 9.0" after meals.
        MineRequest.saveMyTarget(RuntimeEnvironment.getApplication().getResources(),
                5f, 7.5f, 4f, 6.5f, 5f, 9f, 4f, 6.5f, (code, msg, data) -> saved.set(code));
        // 200 is the code the callback receives when the save succeeds.
        assertEquals(200, (int) Backend.until(saved::get));
        MyTargetActivity screen = Robolectric.buildActivity(MyTargetActivity.class).setup().get();
        assertTrue(Backend.until(() -> text(screen, R.id.mg_before_sleep).equals("5.0 - 7.5")));
        assertEquals("4.0 - 6.5", text(screen, R.id.mg_before_eat));
        assertEquals("5.0 - 9.0", text(screen, R.id.mg_after_eat));
        // The diet advice layout must be visible once targets exist.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mg_plan_diet_layout).getVisibility());
    }

    @Test
    public void onlyTheDailySignInRowHasTheSignInButtonAndItPaysOnce() throws Exception {
        Backend.logIn("13700000004");
        TaskActivity screen = Robolectric.buildActivity(TaskActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        // Waits until the task list has more than one row; the loop below leaves out the adapter's
        // last row.
        assertTrue(Backend.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        int sign = -1, share = -1;
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            String name = ((Task) list.getAdapter().getItem(i)).getName();
            // Records the positions of the sign-in and share tasks; each index stays -1 if no row
            // has that name.
            sign = "每日签到".equals(name) ? i : sign;
            share = "分享健康知识".equals(name) ? i : share;
        }
        int wealth = Integer.parseInt(text(screen, R.id.wealth_view));
        // Clicks the sign-in button on a row view built from the adapter, and the wealth counter
        // must then rise by exactly 5.
        list.getAdapter().getView(sign, null, list).findViewById(R.id.bt_sign).performClick();
        assertTrue(Backend.until(() -> Integer.parseInt(text(screen, R.id.wealth_view)) == wealth + 5));
        // A newly built view for the same row must show the button disabled, and tapping the row
        // must only show the task-done toast.
        assertFalse(list.getAdapter().getView(sign, null, list).findViewById(R.id.bt_sign).isEnabled());
        shadowOf(list).performItemClick(sign);
        assertEquals("该任务已完成！", ShadowToast.getTextOfLatestToast());

        // The share task has no sign-in button, and tapping its row opens the knowledge screen
        // without changing wealth, so only the sign-in pays out.
        assertEquals(View.GONE, list.getAdapter().getView(share, null, list).findViewById(R.id.bt_sign).getVisibility());
        shadowOf(list).performItemClick(share);
        assertEquals(NewHealthKnowledgeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(wealth + 5, Integer.parseInt(text(screen, R.id.wealth_view)));
    }

    @Test
    public void aRelativeWhoBoundThePinCodeIsListedAndCanBeUnbound() throws Exception {
        Backend.logIn("13700000005");
        // The pin code is taken from the logged-in user held in the session.
        String pin = SessionManager.getInstance().getUser().getPin_code();
        // the relative binds in WeChat: that reaches the server, not the app
        try (InputStream in = new URL("http://127.0.0.1:" + BackendServer.PORT + "/is_api/patient/wx_bind/?pin_code="
                + pin + "&wx_name=" + URLEncoder.encode("张阿姨", "UTF-8")).openStream()) {
            // Reading the whole response makes sure the server has handled the bind before the
            // family screen is built.
            in.readAllBytes();
        }
        MyFamilyActivity screen = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
        assertEquals(pin, text(screen, R.id.pin_code_view));
        ListView list = (ListView) screen.findViewById(R.id.family_list);
        // Waits for the one bound relative to load.
        assertTrue(Backend.until(() -> list.getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张阿姨", ((TextView) row.findViewById(R.id.name_view)).getText().toString());

        row.findViewById(R.id.delete_view).performClick();
        // The removal is confirmed through the alert's positive button, and the empty layout shows
        // once the list is empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.until(() -> screen.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE));
    }

    @Test
    public void theProfileShowsItsCompletionAndSavesANewGender() throws Exception {
        Backend.logIn("13700000006");
        NewInfoActivity screen = Robolectric.buildActivity(NewInfoActivity.class).setup().get();
        assertEquals("13700000006", text(screen, R.id.tv_cloud_myinfo_mobile));
        // Completion appears as two numbers separated by a slash once the profile has loaded.
        assertTrue(Backend.until(() -> text(screen, R.id.tv_display_1).matches("\\d+/\\d+")));

        screen.findViewById(R.id.layout_gender).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        // Item 1 of the gender dialog is 男, which the server then stores as sex 1.
        shadowOf(choices).performItemClick(1);
        assertEquals("男", text(screen, R.id.tv_cloud_myinfo_gender));
        assertTrue(Backend.until(() -> "更新用户信息成功！".equals(ShadowToast.getTextOfLatestToast())));
        final AtomicReference<Map<String, Object>> info = new AtomicReference<>();
        // Fetches the profile from the server again to prove the gender was saved there and not
        // only shown on screen.
        UserRequest.getBaseInfo(screen.getResources(), (code, msg, data) -> info.set(data));
        assertEquals(1, ((User) Backend.until(info::get).get("user")).getSex());

        // The birth date dialog opens on 1970-07-15 for a user without one; the age is kept in years.
        screen.findViewById(R.id.layout_birth).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals("1970-07-15", text(screen, R.id.tv_cloud_myinfo_birth));
        int years = Years.yearsBetween(new LocalDate(1970, 7, 15), LocalDate.now()).getYears();
        // Allows the stored age to differ by one year from the whole years counted since
        // 1970-07-15.
        assertTrue(Math.abs(SessionManager.getInstance().getUser().getAge() - years) <= 1);
    }

    @Test
    public void aPhotoOfACheckReportIsUploadedAndListed() throws Exception {
        Backend.logIn("13700000007");
        CheckReportActivity screen = Robolectric.buildActivity(CheckReportActivity.class).setup().get();
        screen.findViewById(R.id.item3).performClick();
        // item3 starts a picker, and its result is fed back by hand with the path of a real 40 by
        // 30 JPEG under "photo_path".
        Intent pick = shadowOf(screen).getNextStartedActivity();
        File photo = File.createTempFile("report", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
        GridView grid = (GridView) screen.findViewById(R.id.grid_view);
        // The report counts as listed only once its thumbnail URL has come back from the server.
        assertTrue(Backend.until(() -> grid.getCount() == 1 && ((CheckReport) grid.getAdapter().getItem(0)).thumb_url != null));
    }

    @Test
    public void theTermsOfServiceAreFetchedAndShown() throws Exception {
        // Clearing the cached "ServiceClause" makes the screen fetch the document from the server
        // instead of reading it from the session.
        SessionManager.getInstance().remove("ServiceClause");
        DocumentActivity screen = Robolectric.buildActivity(DocumentActivity.class,
                new Intent().putExtra("action", 1)).setup().get();
        assertTrue(Backend.until(() -> SessionManager.getInstance().get("ServiceClause") != null));
        String shown = shadowOf((android.webkit.WebView) screen.findViewById(R.id.row_info_content)).getLastLoadDataWithBaseURL().data;
        // The WebView must hold non-empty content that is not the loading placeholder.
        assertTrue(shown.length() > 0 && !shown.equals("正在加载…"));
    }
}
