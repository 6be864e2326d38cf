/*
 * Shows one conversation, chosen by the "doctor_id" intent extra, with its Chat summary taken from
 * the session under "chat_for_ChatActivity". The other side's user_type decides which loader runs,
 * which adapter fills the list, the title and whether the input bar stays visible. Server replies
 * arrive in the OnResult callbacks, which save new messages to the local DbUtils database and then
 * call refresh(); refresh() rereads every row for this doctor_id, updates both adapters and
 * scrolls to the end. Sending goes through MessageRequest.sendMsg, and onSendMsg adds and saves a
 * local copy. init() must run before onResume(), which uses skm and db and registers the refresh
 * callback with the ChatListener held in the session until onPause() clears it.
 */
package com.privavo.cloud.ui.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.testin.agent.TestinAgent;
import com.privavo.cloud.models.Chat;
import com.privavo.cloud.models.User;
import com.privavo.cloud.models.Wiki;
import com.privavo.cloud.net.MessageRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.ui.tools.HealthKnowledgeDetailActivity;
import com.privavo.cloud.ui.tools.glucose.MeasureGlucoseActivity;
import com.privavo.cloud.util.ClipPicture;
import com.privavo.cloud.util.ImageResource;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.SoftKeyboardManager;
import com.privavo.cloud.util.StringHandler;
import com.valvidor.tangguoyun.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatActivity extends FragmentActivity {
    /**
     * These four ids are all negative, and init hides the input bar whenever doctor_id is
     * negative.
     */
    public static final int TASK = -1;

    public static final int KNOWLEDGE = -2;

    public static final int APPOINT = -3;

    public static final int SYSTEM = -4;

    /**
     * Fetched again from the session in both onResume and onPause; while the screen is resumed,
     * its Refresh slot points at the refresh field below.
     */
    ChatListener chat_refresh;

    /**
     * Built in init with an onFinish that sends the picked picture; onActivityResult forwards
     * results here so the pick can finish.
     */
    ClipPicture clip;

    TextView title;

    TextView right;

    ImageView back;

    ListView chat_list;

    ImageView chat_btn;

    LinearLayout send_pic;

    LinearLayout pic_camera;

    LinearLayout pic_pictures;

    LinearLayout pic_case;

    LayoutInflater inflater;

    ImageResource ir = ImageResource.instance();

    /**
     * Messages of this conversation in the order refresh() loads them, ascending by msg_time, so
     * the last index is the newest; null until the first load or send.
     */
    List<Chat> chats;

    EditText chat_input;

    /**
     * onSendMsg builds its local copy from this field, not from the request, so the stored text is
     * whatever send() or send2() read last.
     */
    String content;

    Session session = Session.getSession();

    DbUtils db;

    /**
     * The three maps below are keyed by hk_adapter row position, so each row builds its click
     * listener, nested adapter and item listener once and reuses them when the row view is
     * recycled.
     */
    Map<String, View.OnClickListener> listeners = new HashMap<String, View.OnClickListener>();

    Map<String, BaseAdapter> tp_adapters = new HashMap<String, BaseAdapter>();

    Map<String, AdapterView.OnItemClickListener> itemClickListeners = new HashMap<String, AdapterView.OnItemClickListener>();

    /**
     * Called through ChatListener while the screen is resumed; the session entry "num_<doctor_id>"
     * holds a comma-separated list, and its entry count becomes the page size.
     */
    ChatListener.Refresh refresh = new ChatListener.Refresh() {

        @Override
        public void refresh() {
            if (doctor_id > 0 && chat != null && session.get("num_" + doctor_id) != null) {
                String num = (String) session.get("num_" + doctor_id);
                // Example: "12,15,19" splits into 3 parts, so page 1 is requested with size 3
                // along with the list itself.
                int l = num.split(",").length;
                if (chat.getOther_user_profile().getUser_type().equals("dop")) {
                    MessageRequest.loadChatMsgs(getResources(), 1, l, doctor_id, num, onLoadMsgs);
                } else if (chat.getOther_user_profile().getUser_type().equals("wx")) {
                    MessageRequest.loadVMsgs(getResources(), doctor_id, onLoadVMsgs);
                }
                // Removing the entry stops a later call from fetching the same messages again.
                session.remove("num_" + doctor_id);
            }
        }
    };

    /**
     * One listener serves the send button, emoji toggle, picture panel entries, back arrow and the
     * input box, dispatching on the view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.chat_btn:
                    send();
                    break;
                case R.id.smiley_btn:
                    // Showing the emoji panel hides the keyboard and the picture panel, so at most
                    // one bottom panel is open; hiding it only restores the icons.
                    if (layout_emojicons.getVisibility() == View.GONE) {
                        skm.hide();
                        layout_emojicons.setVisibility(View.VISIBLE);
                        send_pic.setVisibility(View.GONE);
                        chat_btn.setImageResource(R.drawable.chat_bottom_add);
                        smiley_btn.setImageResource(R.drawable.chat_bottom_smileys);
                    } else {
                        layout_emojicons.setVisibility(View.GONE);
                        chat_btn.setImageResource(R.drawable.chat_bottom_add);
                        smiley_btn.setImageResource(R.drawable.chat_bottom_smiley);
                    }
                    break;
                // The camera entry passes 1 and the pictures entry passes 0; the result returns
                // through onActivityResult and clip's onFinish.
                case R.id.pic_camera:
                    clip.clipPicture(1);
                    break;
                case R.id.pic_pictures:
                    clip.clipPicture(0);
                    break;
                case R.id.pic_case:
                    Intent int_case = new Intent(ChatActivity.this, com.privavo.cloud.ui.tools.MyCaseActivity.class);
                    startActivity(int_case);
                    break;
                case R.id.left_image:
                    finish();
                    break;
                // init makes the input non-focusable so the keyboard does not open with the
                // screen; the first tap restores focusability and takes focus.
                case R.id.chat_input:
                    chat_input.setFocusable(true);
                    chat_input.setFocusableInTouchMode(true);
                    chat_input.requestFocus();
                    break;
            }
        }
    };

    /**
     * Adapter for ordinary threads: every item_chat row holds both a left slot for received
     * messages and a right slot for sent ones, and the unused side is hidden.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            // View-holder pattern: children are looked up once per inflated row and reused through
            // the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_chat, null);
                h = new ViewHolder();

                h.time = (TextView) convertView.findViewById(R.id.chat_time);
                h.left_face = (ImageView) convertView.findViewById(R.id.chat_left_face);
                h.right_face = (ImageView) convertView.findViewById(R.id.chat_right_face);
                h.left_image = (ImageView) convertView.findViewById(R.id.chat_left_image);
                h.right_image = (ImageView) convertView.findViewById(R.id.chat_right_image);
                h.left_content = (TextView) convertView.findViewById(R.id.chat_left_content);
                h.right_content = (TextView) convertView.findViewById(R.id.chat_right_content);

                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }

            // msg_time is in seconds, as the * 1000 for Date shows; the time header is hidden when
            // this message is under 300 seconds after the previous one. Example: 1000 then 1250
            // gives 250, hidden; 1000 then 1300 gives 300, shown. Row 0 always shows it.
            if (position > 0 && chats.get(position).getMsg_time() - chats.get(position - 1).getMsg_time() < 300) {
                h.time.setVisibility(View.GONE);
            } else {
                h.time.setVisibility(View.VISIBLE);
                h.time.setText(StringHandler.formatChatDate(new Date(chats.get(position).getMsg_time() * 1000)));
            }

            // msg_type 1 is drawn on the left; any other value goes right. Clearing the hidden
            // side's images keeps a recycled row from holding an old bitmap.
            if (chats.get(position).getMsg_type() == 1) {
                h.left_face.setVisibility(View.VISIBLE);
                h.right_content.setVisibility(View.GONE);
                h.right_face.setVisibility(View.GONE);
                h.right_image.setVisibility(View.GONE);
                h.right_face.setImageResource(0);
                h.right_image.setImageResource(0);
                // Content type 2 is plain text; "wx" threads get a coloured prompt line appended
                // through Html, matching the row click that opens MeasureGlucoseActivity.
                if (chats.get(position).getMsg_content_type() == 2) {
                    h.left_content.setVisibility(View.VISIBLE);
                    h.left_image.setVisibility(View.GONE);
                    h.left_image.setImageResource(0);
                    if (chat.getOther_user_profile().getUser_type().equals("wx")) {
                        h.left_content.setText(Html.fromHtml(chats.get(position).getMsg_content() + "<br/><font color='#159af3'>立即去测试>></font>"));
                    } else {
                        h.left_content.setText(chats.get(position).getMsg_content());
                    }
                } else {
                    // Type 3 is an image whose msg_content is a path appended to the
                    // R.string.domain prefix.
                    if (chats.get(position).getMsg_content_type() == 3) {
                        h.left_content.setVisibility(View.GONE);
                        h.left_image.setVisibility(View.VISIBLE);
                        ir.getBitmap(h.left_image, getString(R.string.domain) + chats.get(position).getMsg_content(), ImageResource.LEFT_CHAT, 280, 0);
                    } else if (chats.get(position).getMsg_content_type() == 4) {//知识库
                        h.left_content.setVisibility(View.VISIBLE);
                        h.left_image.setVisibility(View.GONE);
                        // Type 4 shows only the first wiki; an empty excerpt is replaced on the
                        // model object itself, so later binds and clicks see the replacement, and
                        // line breaks become spaces to keep the preview on flowing lines.
                        if (chats.get(position).getMsg_content_image_and_text() != null && chats.get(position).getMsg_content_image_and_text().size() > 0) {
                            if (StringHandler.isEmpty(chats.get(position).getMsg_content_image_and_text().get(0).getWiki_excerpt())) {
                                chats.get(position).getMsg_content_image_and_text().get(0).setWiki_excerpt("……");
                            }
                            StringHandler.loadWikiContent(h.left_content, chats.get(position).getMsg_content_image_and_text().get(0).getWiki_title(), chats.get(position).getMsg_content_image_and_text().get(0).getWiki_excerpt().replaceAll("\n", " ").replaceAll("\r", " "));
                        } else {
                            h.left_content.setText(Html.fromHtml("<font color='#ff6666'>获取健康知识失败</font>"));
                        }
                    }
                }
                // The default portrait is set before any load so a recycled row never keeps
                // another message's avatar while loading or when none is found.
                h.left_face.setImageResource(R.drawable.default_portrait);

                // Task, appointment and system threads use fixed icons instead of an avatar.
                if (chat != null && chat.getOther_user_profile() != null && chat.getOther_user_profile().getUser_type().equals("takeno")) {
                    h.left_face.setImageResource(R.drawable.ic_chat_appoint);
                } else if (chat != null && chat.getOther_user_profile() != null && chat.getOther_user_profile().getUser_type().equals("task")) {
                    h.left_face.setImageResource(R.drawable.ic_chat_task);
                } else if (chat != null && chat.getOther_user_profile() != null && chat.getOther_user_profile().getUser_type().equals("sysmsg")) {
                    h.left_face.setImageResource(R.drawable.ic_chat_system);
                } else {
                    // The friend returned by the last load is preferred; a "wx" avatar is used
                    // without the domain prefix, others get it prepended. Without a friend avatar
                    // the profile avatar is tried.
                    if (friend != null && !StringHandler.isEmpty(friend.getAvatar())) {
                        if (chat.getOther_user_profile().getUser_type().equals("wx")) {
                            ir.getBitmap(h.left_face, friend.getAvatar(), ImageResource.ROUND_CORNER);
                        } else {
                            ir.getBitmap(h.left_face, getString(R.string.domain) + friend.getAvatar(), ImageResource.ROUND_CORNER);
                        }
                    } else if (chat != null && chat.getOther_user_profile() != null && !StringHandler.isEmpty(chat.getOther_user_profile().getAvatar())) {
                        ir.getBitmap(h.left_face, getString(R.string.domain) + chat.getOther_user_profile().getAvatar(), ImageResource.ROUND_CORNER);
                    }
                }
            } else {
                // Sent messages: only types 2 and 3 set the right-hand content and image.
                h.right_face.setVisibility(View.VISIBLE);
                h.left_content.setVisibility(View.GONE);
                h.left_face.setVisibility(View.GONE);
                h.left_image.setVisibility(View.GONE);
                h.left_face.setImageResource(0);
                h.left_image.setImageResource(0);
                if (chats.get(position).getMsg_content_type() == 2) {
                    h.right_content.setVisibility(View.VISIBLE);
                    h.right_image.setVisibility(View.GONE);
                    h.right_image.setImageResource(0);
                    h.right_content.setText(chats.get(position).getMsg_content());
                } else if (chats.get(position).getMsg_content_type() == 3) {
                    h.right_content.setVisibility(View.GONE);
                    h.right_image.setVisibility(View.VISIBLE);
                    ir.getBitmap(h.right_image, getString(R.string.domain) + chats.get(position).getMsg_content(), ImageResource.LEFT_CHAT, 280, 0);
                }
                // The own avatar comes from the "USER" entry read from the session in init.
                h.right_face.setImageResource(R.drawable.default_portrait);
                if (user != null && !StringHandler.isEmpty(user.getAvatar())) {
                    ir.getBitmap(h.right_face, getString(R.string.domain) + user.getAvatar(), ImageResource.ROUND_CORNER);
                }
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // getItemId and getItem both return the position itself; click handlers index chats
            // directly instead of using the item.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // Zero rows while chats is still null, so the list can be attached before any data
            // arrives.
            return chats == null ? 0 : chats.size();
        }

    };

    /**
     * Adapter for "health_knowledge" threads: each message is a bundle of wikis, with the first
     * shown as a header (cover and title) and the rest in a nested list.
     */
    BaseAdapter hk_adapter = new BaseAdapter() {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 h;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_chat_pic_text, null);
                h = new ViewHolder2();

                h.time = (TextView) convertView.findViewById(R.id.chat_time);
                h.icon = (ImageView) convertView.findViewById(R.id.chat_pic);
                h.title = (TextView) convertView.findViewById(R.id.chat_text);
                h.list = (ListView) convertView.findViewById(R.id.text_list);

                convertView.setTag(h);
            } else {
                h = (ViewHolder2) convertView.getTag();
            }

            if (position > 0 && chats.get(position).getMsg_time() - chats.get(position - 1).getMsg_time() < 300) {
                h.time.setVisibility(View.GONE);
            } else {
                h.time.setVisibility(View.VISIBLE);
                h.time.setText(StringHandler.formatChatDate(new Date(chats.get(position).getMsg_time() * 1000)));
            }

            // Header, click listeners and nested list are bound only for messages holding at least
            // one wiki.
            if (chats.get(position).getMsg_content_image_and_text() != null && chats.get(position).getMsg_content_image_and_text().size() > 0) {
                if (!StringHandler.isEmpty(chats.get(position).getMsg_content_image_and_text().get(0).getWiki_cover())) {
                    ir.getBitmap(h.icon, getString(R.string.domain) + chats.get(position).getMsg_content_image_and_text().get(0).getWiki_cover());
                }
                h.title.setText("" + chats.get(position).getMsg_content_image_and_text().get(0).getWiki_title());

                // The listener captures position and reads chats when clicked, so it opens
                // whatever message sits at that index when tapped, starting with the first wiki.
                if (listeners.get("listeners_" + position) == null) {
                    View.OnClickListener listener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ChatActivity.this, HealthKnowledgeDetailActivity.class);
                            intent.putExtra("wiki_id", chats.get(position).getMsg_content_image_and_text().get(0).getWiki_id());
                            intent.putExtra("wiki_tittle", chats.get(position).getMsg_content_image_and_text().get(0).getWiki_title());
                            intent.putExtra("wiki_info", chats.get(position).getMsg_content_image_and_text().get(0).getWiki_excerpt());
                            startActivity(intent);
                        }

                    };
                    listeners.put("listeners_" + position, listener);
                }
                h.icon.setOnClickListener(listeners.get("listeners_" + position));
                h.title.setOnClickListener(listeners.get("listeners_" + position));

                // TextPictureAdapter is built once per position with that message's wiki list and
                // the row's ListView, then reattached on every bind.
                if (tp_adapters.get("tp_adapters_" + position) == null) {
                    BaseAdapter adapter = new TextPictureAdapter(chats.get(position).getMsg_content_image_and_text(), h.list);
                    tp_adapters.put("tp_adapters_" + position, adapter);
                }
                h.list.setAdapter(tp_adapters.get("tp_adapters_" + position));

                // Example: tapping nested item 0 opens the wiki at index 1 of the message's list.
                if (itemClickListeners.get("itemClickListeners_" + position) == null) {
                    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                            // the first wiki is shown in the header, the list starts at the second one
                            Intent intent = new Intent(ChatActivity.this, HealthKnowledgeDetailActivity.class);
                            intent.putExtra("wiki_id", chats.get(position).getMsg_content_image_and_text().get(pos + 1).getWiki_id());
                            intent.putExtra("wiki_tittle", chats.get(position).getMsg_content_image_and_text().get(pos + 1).getWiki_title());
                            intent.putExtra("wiki_info", chats.get(position).getMsg_content_image_and_text().get(pos + 1).getWiki_excerpt());
                            startActivity(intent);
                        }
                    };
                    itemClickListeners.put("itemClickListeners_" + position, itemClickListener);
                }
                h.list.setOnItemClickListener(itemClickListeners.get("itemClickListeners_" + position));
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return chats == null ? 0 : chats.size();
        }

    };

    /**
     * Swaps chat_btn between the add and send icons; send() uses the same empty-text test, so the
     * icon always matches what a tap will do.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = chat_input.getText().toString();
            if (content.length() == 0) {
                chat_btn.setImageResource(R.drawable.chat_bottom_add);
            } else {
                chat_btn.setImageResource(R.drawable.chat_bottom_send);
            }
        }

    };

    /**
     * On code 200 a local Chat is built: content type 3 with the returned picture path if one came
     * back, otherwise type 2 with the content field.
     */
    OnResult onSendMsg = new OnResult() {

        @Override
        public void onResult(int code, String msg, Map<String, Object> data) {
            if (code == 200) {
                String picture = null;
                if (data != null && data.get("picture") != null) {
                    picture = (String) data.get("picture");
                }
                // The reply must carry "session_id" as an Integer for this cast to succeed.
                int session_id = (Integer) data.get("session_id");

                Chat chat = new Chat();
                chat.setSession_id(session_id);
                // Stored in seconds so it matches msg_time from the server and the 300-second
                // header rule.
                chat.setMsg_time(System.currentTimeMillis() / 1000);
                if (StringHandler.isEmpty(picture)) {
                    chat.setMsg_content_type(2);
                    chat.setMsg_content(content);
                } else {
                    chat.setMsg_content_type(3);
                    chat.setMsg_content(picture);
                }
                // msg_type 0 puts the message on the right, and user_id = doctor_id lets
                // refresh()'s query find it again.
                chat.setMsg_type(0);
                chat.setUser_id(doctor_id);
                // chats is still null when nothing has been loaded before the first send.
                if (chats == null) {
                    chats = new ArrayList<Chat>();
                }
                chats.add(chat);

                adapter.notifyDataSetChanged();
                chat_list.setSelection(chats.size() - 1);

                chat.setMsg_content_type(chat.getMsg_content_type());
                chat.setMsg_time(chat.getMsg_time());
                chat.setMsg_content(chat.getMsg_content());

                // Saving matters because refresh() replaces chats from the database; a message
                // kept only in memory would vanish at the next refresh.
                try {
                    db.save(chat);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            } else {
                // Failures show the server message, and nothing is added when msg is null.
                if (msg != null) {
                    Toast.makeText(ChatActivity.this, msg, Toast.LENGTH_SHORT).show();
                    Log.i("test", code + " : " + msg);
                }
            }
        }
    };

    /**
     * Loads for "dop" and system threads: a message is saved only if no row with the same
     * session_id exists or that row has msg_time 0, so repeated loads add no duplicates.
     */
    OnResult onLoadMsgs = new OnResult() {

        @Override
        public void onResult(int code, String msg, Map<String, Object> data) {
            if (code == 200) {
                List<Chat> chats = (List<Chat>) data.get("chats");
                for (Chat chat : chats) {
                    try {
                        Chat ch = db.findFirst(Selector.from(Chat.class).where("session_id", "=", "" + chat.getSession_id()));
                        if (ch == null || ch.getMsg_time() == 0) {
                            chat.setUser_id(doctor_id);
                            // Types 4 and 5 carry a wiki list that is stored as JSON in msg_it;
                            // refresh() parses it back.
                            if (chat.getMsg_content_type() == 5 || chat.getMsg_content_type() == 4) {
                                chat.set_msg_it(new Gson().toJson(chat.getMsg_content_image_and_text()));
                            }
                            db.save(chat);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                // Sets friend before refresh() so the rebuilt rows can use its avatar, then tells
                // the server the thread was read, passing doctor_id first.
                friend = (User) data.get("friend");
                refresh();

                MessageRequest.clearMsg(getResources(), doctor_id, 0, chat.getOther_user_profile().getUser_type(), onClearResult);
            } else {
                if (msg != null) {
                    Toast.makeText(ChatActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Loads for "wx" threads: duplicates are detected by equal msg_time instead of session_id, and
     * no wiki JSON is stored.
     */
    OnResult onLoadVMsgs = new OnResult() {

        @Override
        public void onResult(int code, String msg, Map<String, Object> data) {
            if (code == 200) {
                List<Chat> chats = (List<Chat>) data.get("chats");
                for (Chat chat : chats) {
                    try {
                        Chat ch = db.findFirst(Selector.from(Chat.class).where("msg_time", "=", "" + chat.getMsg_time()));
                        if (ch == null || ch.getMsg_time() == 0) {
                            chat.setUser_id(doctor_id);
                            db.save(chat);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

                friend = (User) data.get("friend");
                refresh();
                // The clear call passes the ids the other way round from onLoadMsgs: 0 first, then
                // doctor_id.
                MessageRequest.clearMsg(getResources(), 0, doctor_id, chat.getOther_user_profile().getUser_type(), onClearResult);
            } else {
                if (msg != null) {
                    Toast.makeText(ChatActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * After the server confirms the read, the shared Chat's unread tip is zeroed and any pending
     * "num_" entry is removed.
     */
    OnResult onClearResult = new OnResult() {

        @Override
        public void onResult(int code, String msg, Map<String, Object> data) {
            if (code == 200) {
                chat.setMsg_tip_length(0);
                if (session.get("num_" + doctor_id) != null) {
                    session.remove("num_" + doctor_id);
                }
            } else {
                if (msg != null) {
                    Toast.makeText(ChatActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

    /**
     * From the intent, default 0; only positive values load messages and refresh on resume, while
     * negative values hide the input bar.
     */
    int doctor_id;

    SoftKeyboardManager skm;

    User user;

    User friend;

    Chat chat;

    LinearLayout chat_bottom;

    LinearLayout layout_emojicons;

    View divider;

    ImageView smiley_btn;

    boolean show_expression;

    /**
     * Guards the one-time fetch refresh() makes when the cache is empty.
     */
    boolean empty_load_requested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat2);
        init();
    }

    /**
     * Order matters: views are found before listeners use them, chat is read from the session
     * before user_type branches, and skm is created here before onResume calls hide().
     */
    public void init() {

        back = (ImageView) findViewById(R.id.left_image);
        title = (TextView) findViewById(R.id.top_title);
        right = (TextView) findViewById(com.valvidor.tangguoyun.R.id.right_text);
        chat_list = (ListView) findViewById(R.id.chat_list);
        chat_btn = (ImageView) findViewById(R.id.chat_btn);
        chat_input = (EditText) findViewById(R.id.chat_input);
        divider = findViewById(R.id.divider);

        send_pic = (LinearLayout) findViewById(R.id.send_pic);
        pic_camera = (LinearLayout) findViewById(R.id.pic_camera);
        pic_pictures = (LinearLayout) findViewById(R.id.pic_pictures);
        pic_case = (LinearLayout) findViewById(R.id.pic_case);
        chat_bottom = (LinearLayout) findViewById(R.id.chat_bottom);

        smiley_btn = (ImageView) findViewById(R.id.smiley_btn);
        layout_emojicons = (LinearLayout) findViewById(R.id.layout_emojicons);

        inflater = getLayoutInflater();

        if (session.get("USER") != null) {
            user = (User) session.get("USER");
        }

        // A finished pick is sent as content type 3 with both the file and the bitmap; onSendMsg
        // then shows the returned picture path.
        clip = new ClipPicture(this, null, 1) {

            @Override
            public void onFinish(Bitmap bitmap, File picture, String cache_name) {
                MessageRequest.sendMsg(getResources(), doctor_id, 3, null, ChatActivity.this, picture, bitmap, onSendMsg);
            }
        };

        doctor_id = getIntent().getIntExtra("doctor_id", 0);
        // chat is set only for a positive doctor_id with a session entry present; the rest of init
        // and refresh() read its profile.
        if (doctor_id > 0 && session.get("chat_for_ChatActivity") != null) {
            chat = (Chat) session.get("chat_for_ChatActivity");
            chat.setMsg_tip_length(0);
            // "wx" threads are read-only and use loadVMsgs; of the other types only "dop" keeps
            // the input bar.
            if (chat.getOther_user_profile().getUser_type().equals("wx")) {
                chat_bottom.setVisibility(View.GONE);
                MessageRequest.loadVMsgs(getResources(), doctor_id, onLoadVMsgs);
            } else {
                if (!chat.getOther_user_profile().getUser_type().equals("dop")) {
                    chat_bottom.setVisibility(View.GONE);
                }
                // With pending ids, exactly that many messages are fetched (e.g. "3,7" asks for
                // 2); otherwise page 1 with 20 messages.
                if (session.get("num_" + doctor_id) != null) {
                    String num = (String) session.get("num_" + doctor_id);
                    MessageRequest.loadChatMsgs(getResources(), 1, num.split(",").length, doctor_id, num, onLoadMsgs);
                    session.remove("num_" + doctor_id);
                }
                else {
                    MessageRequest.loadChatMsgs(getResources(), 1, 20, doctor_id, null, onLoadMsgs);

                }
                if (chat.getOther_user_profile().getUser_type().equals("task")) {
                    title.setText("我的任务");
                } else if (chat.getOther_user_profile().getUser_type().equals("health_knowledge")) {
                    title.setText("健康小贴士");
                } else if (chat.getOther_user_profile().getUser_type().equals("sysmsg")) {
                    title.setText("系统消息");
                } else if (chat.getOther_user_profile().getUser_type().equals("takeno")) {
                    title.setText("预约就诊");
                }
            }
        }

        // Created here and used by every load callback, onSendMsg and refresh().
        db = DbUtils.create(this);

        back.setOnClickListener(listener);
        right.setVisibility(View.GONE);
        // Negative ids hide the input bar; any other id sets the title from the profile name.
        if (doctor_id < 0) {
            chat_bottom.setVisibility(View.GONE);
        } else {
            title.setText(chat.getOther_user_profile().getName());
        }
        // Knowledge threads use the header-plus-list layout, every other thread the left/right
        // bubble layout.
        if (chat != null && chat.getOther_user_profile().getUser_type().equals("health_knowledge")) {
            chat_list.setAdapter(hk_adapter);
        } else {
            chat_list.setAdapter(adapter);
            chat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In a "wx" thread any row opens the glucose measurement screen and closes
                    // this chat.
                    if (chat.getOther_user_profile().getUser_type().equals("wx")) {
                        Intent intent = new Intent(ChatActivity.this, MeasureGlucoseActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (chats != null && position < chats.size()) {
                        // Image rows open the picture full screen; knowledge rows open their first
                        // wiki when the list holds at least one.
                        if (chats.get(position).getMsg_content_type() == 3) {
                            Intent intent = new Intent(ChatActivity.this, PictureActivity.class);
                            intent.putExtra("picture", chats.get(position).getMsg_content());
                            startActivity(intent);
                        } else if (chats.get(position).getMsg_content_type() == 4) {
                            Intent intent = new Intent(ChatActivity.this, HealthKnowledgeDetailActivity.class);
                            if (chats.get(position).getMsg_content_image_and_text() != null && chats.get(position).getMsg_content_image_and_text().size() > 0) {
                                intent.putExtra("wiki_id", chats.get(position).getMsg_content_image_and_text().get(0).getWiki_id());
                                intent.putExtra("wiki_tittle", chats.get(position).getMsg_content_image_and_text().get(0).getWiki_title());
                                intent.putExtra("wiki_info", chats.get(position).getMsg_content_image_and_text().get(0).getWiki_excerpt());
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
        }
        chat_btn.setOnClickListener(listener);
        chat_input.addTextChangedListener(watcher);
        // Starts non-focusable so the keyboard stays down; the click handler restores focus on the
        // first tap.
        chat_input.setFocusable(false);
        chat_input.setOnClickListener(listener);
        // The keyboard's send action goes to send2() rather than send().
        chat_input.setOnEditorActionListener(actionListener);

        skm = new SoftKeyboardManager(chat_input);
        pic_camera.setOnClickListener(listener);
        pic_pictures.setOnClickListener(listener);
        pic_case.setOnClickListener(listener);
        smiley_btn.setOnClickListener(listener);
        // Losing focus closes the emoji panel and resets its icon.
        layout_emojicons.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    layout_emojicons.setVisibility(View.GONE);
                    smiley_btn.setImageResource(R.drawable.chat_bottom_smiley);
                    show_expression = false;
                }
            }
        });

    }

    /**
     * The keyboard is hidden and the list reloaded from the database each time the screen returns;
     * the session must hold "chat_refresh" or the next lines throw.
     */
    @Override
    protected void onResume() {
        super.onResume();

        TestinAgent.onResume(this);

        skm.hide();
        if (doctor_id > 0) {
            refresh();
        }

        chat_refresh = (ChatListener) session.get("chat_refresh");
        chat_refresh.setRefresh(refresh);
    }

    /**
     * Clearing the Refresh slot stops pushes from reloading a screen that is not visible.
     */
    @Override
    protected void onPause() {
        super.onPause();

        chat_refresh = (ChatListener) session.get("chat_refresh");
        chat_refresh.setRefresh(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The picker result goes to clip first so a camera or gallery pick can finish and reach
     * onFinish.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (clip != null) {
            clip.dealPictureResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds chats from the database rather than merging, so the list always shows exactly what
     * has been saved for this doctor_id.
     */
    public void refresh() {
        try {
            // On a DbException chats keeps its previous value and the list is still redrawn from
            // it.
            chats = db.findAll(Selector.from(Chat.class).where("user_id", "=", "" + doctor_id).orderBy("msg_time", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // wiki lists are stored as JSON and have to be restored after loading
        if (chats != null && chats.size() > 0) {
            for (Chat chat : chats) {
                if (chat.getMsg_content_type() == 5 || chat.getMsg_content_type() == 4) {
                    List<Wiki> wikis = new Gson().fromJson(chat.get_msg_it(), new TypeToken<List<Wiki>>() {
                    }.getType());
                    chat.setMsg_content_image_and_text(wikis);
                }
            }
        }
        // Both adapters are notified because either may be attached, depending on the thread type.
        adapter.notifyDataSetChanged();
        hk_adapter.notifyDataSetChanged();
        if (chats != null && chats.size() > 0) {
            chat_list.setSelection(chats.size() - 1);

            // Copies the newest message's type, time and content into the Chat taken from the
            // session, so that object holds the latest message.
            if (chat != null) {
                chat.setMsg_content_type(chats.get(chats.size() - 1).getMsg_content_type());
                chat.setMsg_time(chats.get(chats.size() - 1).getMsg_time());
                chat.setMsg_content(chats.get(chats.size() - 1).getMsg_content());
            }
        } else {
            // With an empty cache, a "dop" thread asks the server for 10 messages. onLoadMsgs
            // saves them and calls refresh() again. This request is made only once.
            if (chat.getOther_user_profile().getUser_type().equals("dop") && !empty_load_requested) {
                empty_load_requested = true;
                MessageRequest.loadChatMsgs(getResources(), 1, 10, doctor_id, null, onLoadMsgs);
            }
        }
    }

    /**
     * With empty input the button toggles the picture panel (closing the emoji panel and
     * keyboard); otherwise the text is sent as content type 2 and the input cleared.
     */
    public void send() {
        content = chat_input.getText().toString();
        if (content.length() == 0) {
            if (send_pic.getVisibility() == View.GONE) {
                skm.hide();
                layout_emojicons.setVisibility(View.GONE);
                send_pic.setVisibility(View.VISIBLE);
                chat_btn.setImageResource(R.drawable.chat_bottom_adds);
                smiley_btn.setImageResource(R.drawable.chat_bottom_smiley);
            } else {
                send_pic.setVisibility(View.GONE);
                chat_btn.setImageResource(R.drawable.chat_bottom_add);
                smiley_btn.setImageResource(R.drawable.chat_bottom_smiley);
            }
        } else {
            skm.hide();
            MessageRequest.sendMsg(getResources(), doctor_id, 2, content, this, null, null, onSendMsg);
            chat_input.setText("");
            chat_btn.setImageResource(R.drawable.chat_bottom_add);
            smiley_btn.setImageResource(R.drawable.chat_bottom_smiley);
        }
    }

    /**
     * Only IME_ACTION_SEND triggers a send; returning false lets the editor carry on with its
     * default handling.
     */
    TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEND:
                    send2();

                    break;
                default:
                    break;

            }
            return false;
        }
    };

    /**
     * Same as the send branch of send() but with no panel toggling, so an empty input does
     * nothing.
     */
    public void send2() {
        content = chat_input.getText().toString();
        if (content.length() > 0) {
            {
                skm.hide();
                MessageRequest.sendMsg(getResources(), doctor_id, 2, content, this, null, null, onSendMsg);
                chat_list.setSelection(9);
                chat_input.setText("");
                chat_btn.setImageResource(R.drawable.chat_bottom_add);
                smiley_btn.setImageResource(R.drawable.chat_bottom_smiley);
            }
        }

    }

    /**
     * Holds the child views of one item_chat row for reuse by adapter.
     */
    public static class ViewHolder {
        public ImageView left_face;
        public ImageView right_face;
        public ImageView left_image;
        public ImageView right_image;
        public TextView left_content;
        public TextView right_content;
        public TextView time;
    }

    /**
     * Holds the child views of one item_chat_pic_text row for reuse by hk_adapter.
     */
    public static class ViewHolder2 {
        public ImageView icon;
        public TextView time;
        public ListView list;
        public TextView title;
    }

    /**
     * Pairs with the TestinAgent.onResume call in onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        TestinAgent.onStop(this);
    }
}
