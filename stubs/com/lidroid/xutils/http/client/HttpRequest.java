// Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest: only its HttpMethod names,
// which HttpUtils.send takes. The request itself is built in HttpUtils.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
