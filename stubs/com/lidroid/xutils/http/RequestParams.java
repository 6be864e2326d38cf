// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams: query-string parameters and body
// parameters (text, or files, which make the body multipart) of an HttpUtils request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final List<Map.Entry<String, String>> queryParams = new ArrayList<Map.Entry<String, String>>();
    private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<Map.Entry<String, Object>>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new AbstractMap.SimpleEntry<String, String>(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, file));
    }

    /** Query parameters in the order added (a null value is sent as a bare name). */
    public List<Map.Entry<String, String>> getQueryStringParams() {
        return queryParams;
    }

    /** Body parameters in the order added; values are String (or null) or File. */
    public List<Map.Entry<String, Object>> getBodyParams() {
        return bodyParams;
    }
}
