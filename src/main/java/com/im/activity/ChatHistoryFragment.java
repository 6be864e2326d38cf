/*
 * Shows the signed-in user's chat conversations as a swipe-to-delete list, newest first. The list
 * keeps only conversations whose peer is a known doctor or whose last message has a user_type
 * attribute other than 0. reload rebuilds the list from the chat SDK on resume, when the fragment
 * is shown again and when a new-message broadcast arrives, then requests profiles for every listed
 * user plus the current user. The profile callback stores the result in userInfoMap, saves it and
 * hands it to the adapter, and openChat reads titles and levels from that map when it starts
 * ChatActivity. A broadcast receiver, registered whenever a view is returned and unregistered in
 * onDestroyView, drives a connection banner, and the inflated root view is cached and reused
 * across view cycles.
 */
package com.im.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;
import com.im.ApiCallback;
import com.im.ChatManager;
import com.im.ImApi;
import com.im.ProfileBean;
import com.im.adapter.ConversationAdapter;
import com.im.utils.ImUserPrefs;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;
import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.User;
import com.privavo.cloud.ui.BaseFragment;
import com.privavo.cloud.ui.doctor.DoctorManager;
import com.privavo.cloud.util.AppUtils;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.widget.NavigationBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ChatHistoryFragment extends BaseFragment {
    private SwipeMenuListView conversationList;
    /**
     * Created in initViews; the list operations and the profile callback all use it, so they need
     * the view to have been built first.
     */
    ConversationAdapter conversationAdapter;

    public RelativeLayout connectionBanner;
    public TextView connectionStatusText;
    /**
     * Inflated once and kept across onDestroyView/onCreateView cycles; onCreateView hands the same
     * view back instead of inflating a new layout.
     */
    private View rootView2;
    private AlertDialog.Builder dialogBuilder;

    /**
     * Replaced with a new list on every loadConversations call; reload reads it right after that
     * call to refill the adapter and build the profile request.
     */
    private List<EMContact> contacts;
    SessionManager userPrefs = SessionManager.getInstance();
    /**
     * Stays empty unless a current user exists and the session reports logged in when the view is
     * first built; group chats receive it as myName.
     */
    private String myNickname = "";

    /**
     * Profiles keyed by chat username; openChat casts its values to ProfileBean. Starts empty and
     * is replaced as a whole by each successful profile fetch.
     */
    Map<String, Object> userInfoMap = new HashMap<>();

    ApiCallback userInfoCallback = new ApiCallback() {
        @Override
        public void onResult(int result, String message, Map<String, Object> resultMap) {
            // Only a 200 result with a map replaces the profiles; any other result leaves the
            // previous map, saved copy and adapter data as they were.
            if (result == 200 && resultMap != null) {
                userInfoMap = resultMap;
                userPrefs.saveMap("BaseUser", userInfoMap);
                conversationAdapter.setUserInfoMap(userInfoMap);
            }
        }
    };

    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The five branches match the five actions added in buildConnectionFilter; the three
            // failure and progress states show the banner with a status text, and success hides
            // it.
            String action = intent.getAction();
            if (action.equals("ACTION_EMCHAT_DISCONNECT")) {
                connectionBanner.setVisibility(View.VISIBLE);
                connectionStatusText.setText("不能连接到服务器");
            } else if (action.equals("ACTION_EMCHAT_LOGIN_FAIL")) {
                connectionBanner.setVisibility(View.VISIBLE);
                connectionStatusText.setText("登录服务器失败");

            } else if (action.equals("ACTION_LOGIN_EMCHAT_SUCCESS")) {
                connectionBanner.setVisibility(View.GONE);
            } else if (action.equals("ACTION_LOGIN_EMCHAT_START")) {
                connectionBanner.setVisibility(View.VISIBLE);
                connectionStatusText.setText("正在连接服务器...");
            } else if (action.equals("ACTION_HUAN_XIN_NEW_MESSAGE")) {
                // A new message can add or reorder conversations, so the whole list is rebuilt
                // rather than one row updated.
                reload();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When the root view survives from an earlier view cycle, it is detached from its old
        // parent, since an Android View can have only one parent, and returned without running
        // initViews again.
        if (rootView2 != null) {
            if (rootView2.getParent() != null) {
                ((ViewGroup) rootView2.getParent()).removeView(rootView2);

            }
            // Registered again here because onDestroyView unregistered the receiver when the
            // previous view went away.
            getActivity().registerReceiver(connectionReceiver, buildConnectionFilter());
            return rootView2;
        }
        final User userInfo = SessionManager.getInstance().getCurrentUser();
        if (userInfo != null) {
            myNickname = SessionManager.getInstance().isLoggedIn() ? userInfo.getNickname() : "";
        }
        rootView2 = inflater.inflate(R.layout.cloud_fragment_conversation, null);
        initViews();
        getActivity().registerReceiver(connectionReceiver, buildConnectionFilter());
        return rootView2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each view cycle registers and
        // unregisters the receiver once.
        getActivity().unregisterReceiver(connectionReceiver);
    }

    public void initViews() {
        NavigationBar navigationBar = (NavigationBar) rootView2.findViewById(R.id.navigation_bar);
        navigationBar.setRightButtonVisibility(false);
        navigationBar.setLeftButtonVisibility(false);
        navigationBar.setTitle(getString(R.string.app_name));

        connectionBanner = (RelativeLayout) rootView2.findViewById(R.id.conn_banner);
        connectionStatusText = (TextView) connectionBanner.findViewById(R.id.conn_banner_text);
        conversationList = (SwipeMenuListView) rootView2.findViewById(R.id.lv_conversation);
        conversationList.setDivider(new ColorDrawable(Color.GRAY));
        conversationList.setDividerHeight(1);
        // The adapter starts with the current conversation list and the profile map as it is now;
        // later fetches reach it through setUserInfoMap.
        conversationAdapter = new ConversationAdapter(CloudApplication.getInstance().getApplicationContext(),
                1, loadConversations(), userInfoMap);

        conversationList.setAdapter(conversationAdapter);
        setListeners();
    }

    /**
     * Hides the banner when nobody is signed in; otherwise shows it whenever the chat SDK reports
     * no live connection. The text is left as the last broadcast set it.
     */
    private void updateConnectionBanner() {
        SessionManager userPrefs = SessionManager.getInstance();
        if (userPrefs.getCurrentUser() == null) {
            connectionBanner.setVisibility(View.GONE);
        } else {
            connectionBanner.setVisibility(EMChatManager.getInstance().isConnected() ? View.GONE : View.VISIBLE);
        }
    }

    public void setListeners() {
        conversationList.setTextFilterEnabled(true);

        // Every row gets one red delete item 90 sp wide, so the click listener below only acts on
        // index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3f, 0x25)));
                deleteItem.setWidth(AppUtils.spToPx(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        conversationList.setMenuCreator(creator);
        conversationList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        delete(position);
                        break;
                }
            }
        });

        // Returning true consumes the long press, so it triggers nothing else on the row.
        conversationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return true;
            }
        });

        conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openChat(position);
            }
        });
    }

    /**
     * Needs a current user, because its hx username is read for the self check before anything
     * opens.
     */
    public void openChat(int position) {
        EMContact contact = conversationAdapter.getItem(position);
        // A conversation whose username equals the user's own hx name is refused rather than
        // opened.
        if (conversationAdapter.getItem(position).getUsername().equals(userPrefs.getCurrentUser().getHx_username())) {
            Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT).show();
        } else {
            //进入聊天页面
            Intent intent = new Intent(getActivity().getApplicationContext(), ChatActivity.class);
            // Group rows carry the group id and the user's nickname; single rows carry the peer's
            // username plus a title and user type from the fetched profile, or an empty title and
            // type 0 when no profile has arrived yet.
            if (contact instanceof EMGroup) {
                // it is group chat
                intent.putExtra("chatType", 2);
                intent.putExtra("myName", myNickname);
                intent.putExtra("groupId", ((EMGroup) contact).getGroupId());
            } else {
                ProfileBean bean = (ProfileBean) userInfoMap.get(contact.getUsername());
                // it is single chat
                intent.putExtra("chatType", 1);
                intent.putExtra("userId", contact.getUsername());
                if (bean != null) {
                    intent.putExtra("title", bean.getName());
                    intent.putExtra("userType", bean.getLevel());
                } else {
                    intent.putExtra("title", "");
                    intent.putExtra("userType", 0);
                }
            }
            startActivity(intent);
        }
    }

    /**
     * Removes the conversation from the SDK store and from the adapter, then asks ChatManager to
     * recount unread messages so the total no longer includes it.
     */
    public void delete(int position) {
        EMContact contact = conversationAdapter.getItem(position);
        EMChatManager.getInstance().deleteConversation(contact.getUsername());
        conversationAdapter.remove(contact);
        conversationAdapter.notifyDataSetChanged();

        ChatManager.getInstance().notifyUnreadCount();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.conversation_delete, menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Same steps as delete, but the row comes from the context menu info instead of a swipe
        // position.
        if (item.getItemId() == R.id.conversation_delete) {
            EMContact contact = conversationAdapter.getItem(((AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo()).position);
            EMChatManager.getInstance().deleteConversation(contact.getUsername());
            conversationAdapter.remove(contact);
            conversationAdapter.notifyDataSetChanged();

            ChatManager.getInstance().notifyUnreadCount();
            return true;
        }
        return super.onContextItemSelected(item);
    }


    /**
     * Returns an empty list when not logged in; the contacts field is replaced either way.
     */
    private List<EMContact> loadConversations() {
        contacts = new ArrayList<>();
        if (SessionManager.getInstance().isLoggedIn()) {
            // get all conversations
            Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
            List<String> badConversations = new ArrayList<String>();

            // Keep conversations with known doctors or non-patient users; delete the others.
            for (Map.Entry<String, EMConversation> entry : conversations.entrySet()) {
                EMConversation conversation = entry.getValue();
                // Conversations with no messages are skipped entirely: neither listed nor deleted.
                if (conversation.getMsgCount() > 0) {
                    // Kept when DoctorManager knows the peer or isSpecialConversation accepts the
                    // last message; otherwise the name is queued once for deletion and its unread
                    // count is cleared.
                    if (DoctorManager.getInstance().hasDoctor(conversation.getUserName()) || isSpecialConversation(conversation)) {
                        contacts.add(new EMContact(conversation.getUserName()));
                    } else {
                        if (!badConversations.contains(conversation.getUserName()))
                            badConversations.add(conversation.getUserName());
                        conversation.resetUnreadMsgCount();
                    }
                }
            }

            // Deletion runs only after the loop ends, so nothing is removed from the SDK while the
            // loop walks the table it got from it.
            for (String userName : badConversations) {
                EMChatManager.getInstance().deleteConversation(userName);
            }

            sortConversations(contacts);
        }
        return contacts;
    }

    /**
     * A missing user_type reads as -1 and is accepted, so only a last message tagged exactly 0 is
     * rejected. Example: user_type 2 is kept, 0 is dropped.
     */
    private boolean isSpecialConversation(EMConversation conversation) {
        EMMessage lastMessage = conversation.getLastMessage();
        int userType = lastMessage.getIntAttribute("user_type", -1);

        return userType != 0;

    }


    /**
     * Orders newest first by last message time. Example: lhs last at 1000 and rhs at 2000 gives 1,
     * so lhs moves after rhs; equal times give 0, and Collections.sort keeps their existing order
     * because it is stable.
     */
    private void sortConversations(List<EMContact> contactList) {
        Collections.sort(contactList, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {

                return compareByLastMessage((EMContact) lhs, (EMContact) rhs);
            }

            public int compareByLastMessage(EMContact lhs, EMContact rhs) {
                int result = 1;
                EMConversation conversation1 = EMChatManager.getInstance().getConversation(lhs.getUsername());

                EMConversation conversation2 = EMChatManager.getInstance().getConversation(rhs.getUsername());

                EMMessage lastMsg2 = conversation2.getLastMessage();

                EMMessage lastMsg1 = conversation1.getLastMessage();

                if (lastMsg2 != null) {
                    if (lastMsg1 == null)
                        result = -1;
                    else {
                        if (lastMsg2.getMsgTime() == lastMsg1.getMsgTime())
                            result = 0;
                        else if (lastMsg2.getMsgTime() > lastMsg1.getMsgTime())
                            result = 1;
                        else
                            result = -1;
                    }
                }
                return result;
            }
        });
    }

    /**
     * Refreshes the banner, rebuilds and sorts the list, swaps the adapter contents, then requests
     * profiles when logged in. Exceptions are logged and dropped so they do not reach the
     * lifecycle or broadcast caller.
     */
    @Override
    public void reload() {
        try {
            updateConnectionBanner();
            loadConversations();
            conversationAdapter.clear();
            conversationAdapter.addAll(contacts);
            conversationAdapter.notifyDataSetChanged();

            if (SessionManager.getInstance().isLoggedIn()) {
                fetchUserInfo(contacts);
            }
        } catch (Exception e) {
            Log.e("ChatHistoryFragment", "reload failed", e);
        }
    }

    //获取这次列表用户的信息
    public void fetchUserInfo(List<EMContact> contactIds) {
        // Builds a pipe-separated username list that ends with the user's own hx name. Example: a,
        // b, c gives "a|" at i=0, "a|b|" at i=1, "a|b|c" at i=2, then "a|b|c|me". One contact a
        // gives "a", then "a|me"; a null or empty list gives just "me".
        String temp = null;
        if (contactIds != null) {
            int size = contactIds.size();
            for (int i = 0; i < size; i++) {
                EMContact contact = contactIds.get(i);
                if (i == 0) temp = contact.getUsername() + (size > 1 ? "|" : "");
                else if (i < size - 1) temp = temp + contact.getUsername() + "|";
                else temp = temp + contact.getUsername();
            }
        }
        // Needs a current user; reload only calls this when logged in.
        if (temp == null) temp = SessionManager.getInstance().getCurrentUser().getHx_username();
        else temp = temp + "|" + SessionManager.getInstance().getCurrentUser().getHx_username();
        Log.d("要获取的用户：", "" + temp);
        // The request carries the token saved in ImUserPrefs, and its result arrives in
        // userInfoCallback.
        String token = ImUserPrefs.getInstance(getActivity()).getToken();
        ImApi.fetchHxUserInfos(temp, token, userInfoCallback);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again refreshes the list; hiding it does nothing extra.
        if (!hidden) {
            reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        reload();
    }

    @Override
    public void onDestroy() {
        if (dialogBuilder != null) {
            dialogBuilder.create().dismiss();
            dialogBuilder = null;
        }
        super.onDestroy();
    }

    /**
     * A new filter is built for each registration, listing exactly the actions connectionReceiver
     * handles.
     */
    private IntentFilter buildConnectionFilter() {
        IntentFilter connectionFilter = new IntentFilter("ACTION_EMCHAT_DISCONNECT");
        connectionFilter.addAction("ACTION_EMCHAT_LOGIN_FAIL");
        connectionFilter.addAction("ACTION_LOGIN_EMCHAT_SUCCESS");
        connectionFilter.addAction("ACTION_LOGIN_EMCHAT_START");
        connectionFilter.addAction("ACTION_HUAN_XIN_NEW_MESSAGE");
        return connectionFilter;
    }

}
