package com.privavo.cloud.net;

import com.privavo.cloud.util.GsonUtil;
import com.valvidor.tangguoyun.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * 百科网络请求: a page of one wiki kind's articles, under "EXTRA_DATA".
 */
public class WikiRequest {

    /** @param type candy_share, sport_wiki or everyday_dish (WikiType's request texts) */
    public static void getWikiList(String type, int pageSize, int page, OnResult result) {
        Requests.get(R.string.get_wiki_list, Requests.query("type", type, "pagesize", pageSize, "page", page),
                new Requests.Reader() {
                    @Override
                    public void read(JSONObject data, Map<String, Object> map) {
                        map.put("EXTRA_DATA", GsonUtil.fromJson(data.toString(), GetWikiListResponse.class));
                    }
                }, result);
    }
}
