/*
 * Robolectric tests that drive the chat screens against the replacement server, which is started
 * once for the class. A test logs a user in to chat through logIn, feeds messages in through
 * arrive or deliverMessage, and then runs the main looper with idle or until, so that listeners
 * and server answers reach the views before assertions. Chat state sits in the ChatManager and
 * EMChatManager singletons and in the session; each test that logs in uses a different user name
 * and different peers.
 */
package com.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.im.ChatManager;
import com.privavo.cloud.Backend;
import com.privavo.cloud.CmdMsgService;
import com.privavo.cloud.models.Chat;
import com.privavo.cloud.models.User;
import com.privavo.cloud.ui.chat.ChatListener;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.SessionManager;
import com.valvidor.tangguoyun.R;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The messages tab, chatting with a doctor, a location from the map, command messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * A class rule, so the server starts once before the first test and stops after the last.
     */
    @ClassRule
    public static final ExternalResource server = Backend.server();

    /** The user is in the session and logged in to chat as hxName, as MainActivity does it. */
    static void logIn(String hxName) {
        User user = new User();
        user.setHx_username(hxName);
        SessionManager.getInstance().setUser(user);
        // The callback's code is read right after login returns and must already be 1, so login
        // has to report before it returns.
        AtomicInteger result = new AtomicInteger();
        ChatManager.getInstance().login(hxName, "token", (code, msg) -> result.set(code));
        assertEquals(1, result.get());
    }

    static EMMessage arrive(String from, String to, String text) {
        // An incoming text message is built and handed to the chat manager as if received; idling
        // afterwards lets listeners and views see it before the caller goes on.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.setReceipt(to);
        message.addBody(new TextMessageBody(text));
        EMChatManager.getInstance().deliverMessage(message);
        idle();
        return message;
    }

    /** Runs the main looper until the server's answer has been shown. */
    static void until(BooleanSupplier shown) throws InterruptedException {
        // Up to 200 rounds of a 20 ms real sleep plus 100 ms of looper time, about 4 s of wall
        // time and 20 s of looper time, before the final assert fails.
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(shown.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ChatHistoryFragment messagesTab() {
        // A bare FragmentActivity hosts the tab; executePendingTransactions and idle make the
        // tab's view exist before list() reads it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatHistoryFragment tab = new ChatHistoryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        idle();
        return tab;
    }

    static ListView list(ChatHistoryFragment tab) {
        return (ListView) tab.getView().findViewById(R.id.lv_conversation);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ChatActivity chatWith(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", userId);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void theMessagesTabListsConversationsWithUnreadCountsAndTheDoctorsName() throws Exception {
        logIn("patient_hx_1");
        arrive("doctor_1001", "patient_hx_1", "空腹血糖多少？");
        arrive("doctor_1001", "patient_hx_1", "记得按时测量");
        AtomicInteger unread = new AtomicInteger();
        ChatManager.getInstance().setUnreadListener(count -> unread.set(count));
        ChatHistoryFragment tab = messagesTab();

        // The sender's display name is not part of the message, so the test waits for the row
        // until the server's answer has filled it in.
        until(() -> "王立华".equals(text(list(tab).getChildAt(0), R.id.tv_name)));
        View row = list(tab).getChildAt(0);
        // Both messages arrived before the tab opened, so the row counts both as unread and shows
        // the latest one, prefixed with the display name.
        assertEquals("2", text(row, R.id.unread_msg_number));
        assertEquals("王立华:记得按时测量", text(row, R.id.tv_message));

        arrive("doctor_1001", "patient_hx_1", "明天复查");
        // A message that arrives while the tab is open updates the row and the unread listener
        // without reopening the tab.
        assertEquals("3", text(list(tab).getChildAt(0), R.id.unread_msg_number));
        assertEquals(3, unread.get());
    }

    @Test
    public void aTextSentToMyDoctorIsStoredAndShownAndHisReplyIsReadAtOnce() {
        logIn("patient_hx_2");
        arrive("doctor_1002", "patient_hx_2", "您好");
        ChatActivity chat = chatWith("doctor_1002");
        // Opening the chat with the peer marks the one waiting message as read.
        assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());

        chat.editText.setText("医生您好，我想咨询饮食");
        chat.findViewById(R.id.btn_send).performClick();
        // Item 0 is the message that arrived earlier, so the sent text is item 1.
        EMMessage sent = chat.adapter.getItem(1);
        assertEquals(EMMessage.Direct.SEND, sent.direct);
        assertEquals(EMMessage.Status.SUCCESS, sent.status);
        assertEquals("doctor_1002", sent.getTo());
        assertEquals("医生您好，我想咨询饮食", ((TextMessageBody) sent.getBody()).getMessage());
        assertEquals("", chat.editText.getText().toString());

        arrive("doctor_1002", "patient_hx_2", "少吃多餐");
        // The reply lands in the open chat as the third item and is read at once, so the unread
        // count stays 0.
        assertEquals(3, chat.adapter.getCount());
        assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
    }

    @Test
    public void aLocationPickedOnTheMapIsSentInTheChat() {
        logIn("patient_hx_3");
        ChatActivity chat = chatWith("doctor_1003");
        chat.findViewById(R.id.btn_location).performClick();
        // The location button starts the map screen for a result; this intent is reused below both
        // to start that screen and to send its result back.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(GaodeMapActivity.class.getName(), pick.getComponent().getClassName());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The screen is left and come back to while it is still locating.
        GaodeMapActivity map = Robolectric.buildActivity(GaodeMapActivity.class, pick).setup().pause().resume().get();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        // A fix from the enabled network provider, once the looper has run, is what makes the send
        // button visible.
        shadowOf(locationManager).simulateLocation(fix);
        idle();
        View send = map.findViewById(R.id.btn_location_send);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());

        // Hands the map screen's result to the chat as the answer to the same request; the chat
        // then appends a location message with the same coordinates, compared within 1e-9.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        EMMessage sent = chat.adapter.getItem(chat.adapter.getCount() - 1);
        assertEquals(EMMessage.Type.LOCATION, sent.getType());
        assertEquals(31.23, ((LocationMessageBody) sent.getBody()).getLatitude(), 1e-9);
        assertEquals(121.47, ((LocationMessageBody) sent.getBody()).getLongitude(), 1e-9);
    }

    @Test
    public void theOldDoctorChatsTextFieldTakesFocusWhenTapped() {
        // The older chat screen is given a listener and a conversation with a peer of user type
        // dop through the session before it is built.
        Session.getSession().put("chat_refresh", new ChatListener() {
            @Override
            public void onTipChanged() {
            }
        });
        User doctor = new User();
        doctor.setUser_type("dop");
        Chat thread = new Chat();
        thread.setOther_user_profile(doctor);
        Session.getSession().put("chat_for_ChatActivity", thread);
        Activity chat = Robolectric.buildActivity(com.privavo.cloud.ui.chat.ChatActivity.class,
                new Intent().putExtra("doctor_id", 1002)).setup().get();
        View input = chat.findViewById(R.id.chat_input);
        input.performClick();
        assertTrue(input.isFocused());
    }

    @Test
    public void aCommandMessageAboutAnArticleBecomesANotification() {
        logIn("patient_hx_4");
        // The command service is created before the command is delivered, and idle lets its
        // handling run before the checks.
        Robolectric.buildService(CmdMsgService.class).create();
        EMMessage command = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        command.setFrom("system");
        command.setReceipt("patient_hx_4");
        command.addBody(new CmdMessageBody("new_wiki"));
        command.setAttribute("open_to", 1);
        command.setAttribute("title", "控糖饮食三原则");
        command.setAttribute("target_id", 7);
        command.setAttribute("content", "/wiki/read/7/");
        command.setAttribute("wiki_type", "health_knowledge");
        EMChatManager.getInstance().deliverMessage(command);
        idle();

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 1, and target_id 7 has to end up in the session
        // under new_wiki_id.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("控糖饮食三原则", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(7, SessionManager.getInstance().get("new_wiki_id"));
    }

    @Test
    public void aSwipeDeletesTheRowSwipedEvenWhenTheListIsScrolled() {
        logIn("patient_hx_5");
        // Twelve conversations from different senders with rising times, each one delivered and
        // idled on its own.
        for (int i = 0; i < 12; i++) {
            EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            message.setFrom("doctor_" + (2000 + i));
            message.setReceipt("patient_hx_5");
            message.setMsgTime(1_000_000L + i * 1000);
            message.addBody(new TextMessageBody("第" + i + "条"));
            EMChatManager.getInstance().deliverMessage(message);
            idle();
        }
        ChatHistoryFragment tab = messagesTab();
        ListView list = list(tab);
        // The list is scrolled so that the first visible position is above 0; the swiped
        // conversation is then read at first visible + 1, which matches child 1, so the case where
        // a child index and an adapter position differ is covered.
        list.setSelection(6);
        idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        View row = list.getChildAt(1);
        String swiped = tab.conversationAdapter.getItem(list.getFirstVisiblePosition() + 1).getUsername();

        float y = row.getTop() + row.getHeight() / 2f, right = list.getWidth() - 10;
        // A drag from the right edge leftwards across the row, then a tap at the right edge, which
        // the assertions expect to delete that conversation.
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 40, y);
        touch(list, MotionEvent.ACTION_MOVE, 10, y);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_UP, right, y);

        // Only the swiped conversation is gone: it leaves the chat manager, and the adapter drops
        // from 12 rows to 11.
        assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(swiped));
        assertEquals(11, tab.conversationAdapter.getCount());
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
