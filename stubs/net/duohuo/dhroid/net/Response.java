// Stand-in for DHroid's net.duohuo.dhroid.net.Response: the body of a DhNet request. It counts as a
// success unless it is no JSON object or says "success": false; jSONFrom/modelFrom read the object
// at a dotted path such as "data.food_result".
package net.duohuo.dhroid.net;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    /** The body text (null when the request failed). */
    public final String result;
    private final JSONObject json;
    private final String errorMsg;

    Response(String result) {
        this.result = result;
        JSONObject parsed = null;
        try {
            parsed = new JSONObject(result);
        } catch (JSONException e) {
            // not JSON: isSuccess() is false
        }
        this.json = parsed;
        this.errorMsg = null;
    }

    /** A failed request, with a message for the user. */
    Response(String result, String errorMsg) {
        this.result = result;
        this.json = null;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return json != null && json.optBoolean("success", true);
    }

    public JSONObject jSON() {
        return json;
    }

    /** The object at a dotted path, or null where the path is missing or no object. */
    public JSONObject jSONFrom(String path) {
        JSONObject node = json;
        for (String key : path.split("\\.")) {
            if (node == null) {
                return null;
            }
            node = node.optJSONObject(key);
        }
        return node;
    }

    /** The object at a dotted path read into a model with Gson, or null where it is missing. */
    public <T> T modelFrom(Class<T> type, String path) {
        JSONObject node = jSONFrom(path);
        return node == null ? null : new Gson().fromJson(node.toString(), type);
    }

    /** The reply's "msg", or the reason the request failed. */
    public String getMsg() {
        if (errorMsg != null) {
            return errorMsg;
        }
        return json == null ? "" : json.optString("msg", "");
    }
}
