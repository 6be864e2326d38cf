/*
 * Builds each message call from an R.string path plus query or body pairs and passes it to
 * Requests, reading the reply's data object into the result map. Both chat-loading calls share the
 * CHATS Reader, while sending attaches an optional picture file and reads back the new session id.
 */
package com.privavo.cloud.net;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.privavo.cloud.models.Chat;
import com.privavo.cloud.models.Tip;
import com.privavo.cloud.models.User;
import com.valvidor.tangguoyun.R;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息相关网络请求集合: the chat with a doctor, its unread tips and the message list.
 */
public class MessageRequest {

    /** @param ids session ids already shown, joined with ",", or null */
    public static void loadChatMsgs(Resources resources, int page, int count, int doctorId, String ids, OnResult result) {
        // ids goes into the query as given, so a null ids is passed straight to Requests.query.
        Requests.get(R.string.get_chat_msgs, Requests.query("page", page, "count", count, "doctor_id", doctorId, "ids", ids), CHATS, result);
    }

    public static void loadVMsgs(Resources resources, int doctorId, OnResult result) {
        // The v chat loads with only doctor_id and is read by the same CHATS Reader.
        Requests.get(R.string.get_v_msgs, Requests.query("doctor_id", doctorId), CHATS, result);
    }

    /** The messages under "chats" and the partner's profile under "friend". */
    private static final Requests.Reader CHATS = new Requests.Reader() {
        @Override
        public void read(JSONObject data, Map<String, Object> map) {
            map.put("chats", Requests.gson(data, "chats", new TypeToken<List<Chat>>() {}.getType()));
            // The partner profile parses into a User, not a UserInfo.
            map.put("friend", Requests.gson(data, "friend", User.class));
        }
    };

    /**
     * @param type 2 text, 3 picture (the picture file is sent)
     */
    public static void sendMsg(Resources resources, int doctorId, int type, String text, Context context, File picture,
                               Bitmap bitmap, OnResult result) {
        // type, text and doctorId are always sent; the picture is added as a body file only when
        // one is given.
        RequestParams params = Requests.body("doctor_id", doctorId, "msg_content_type", type, "msg_content", text);
        if (picture != null) {
            params.addBodyParameter("picture", picture);
        }
        Requests.post(R.string.send_msg, params, new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) throws JSONException {
                map.put("session_id", data.getInt("session_id"));
                // The assigned session_id is required through getInt, while picture is copied
                // across as it arrives.
                Requests.copy(data, map, "picture");
            }
        }, result);
    }

    /** Marks the messages of a chat (uid) or of a "v" chat (vid) as read. */
    public static void clearMsg(Resources resources, int uid, int vid, String userType, OnResult result) {
        // uid, vid and userType all go in the body, whichever chat is being cleared.
        Requests.post(R.string.clear_msgs, Requests.body("uid", uid, "vid", vid, "user_type", userType), null, result);
    }

    public static void loadMsgs(Resources resources, OnResult result) {
        Requests.get(R.string.get_msg_list, Requests.params(), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                // The message list reuses the chats key but carries no friend entry.
                map.put("chats", Requests.gson(data, "chats", new TypeToken<List<Chat>>() {}.getType()));
            }
        }, result);
    }

    public static void loadMsg(Resources resources, int tipType, int uid, OnResult result) {
        Requests.get(R.string.get_msg, Requests.query("tip_type", tipType, "uid", uid), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                // One Chat is looked up by tip_type and uid.
                map.put("chat", Requests.gson(data, "chat", Chat.class));
            }
        }, result);
    }

    public static void loadTips(Resources resources, OnResult result) {
        Requests.get(R.string.get_tips, Requests.params(), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                // Unread tips parse as a Tip list under tips.
                map.put("tips", Requests.gson(data, "tips", new TypeToken<List<Tip>>() {}.getType()));
            }
        }, result);
    }
}
