// Stand-in for DHroid's net.duohuo.dhroid.net.DhNet: a GET over real HTTP (HttpURLConnection) with
// the added parameters as query string, run on a background pool of Const.net_pool_size threads,
// its reply handed to a NetTask. With a CachePolicy, the last successful reply of the same request
// (URL and parameters) is kept in the app's SharedPreferences and used as the policy says.
package net.duohuo.dhroid.net;

import android.content.Context;
import android.content.SharedPreferences;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.net.cache.CachePolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DhNet {
    private static ExecutorService executor;

    private final String url;
    private final List<String[]> params = new ArrayList<String[]>();
    private CachePolicy cachePolicy;

    public DhNet(String url) {
        this.url = url;
    }

    /** Adds a query parameter; a null value is left out. */
    public DhNet addParam(String name, Object value) {
        if (value != null) {
            params.add(new String[]{name, String.valueOf(value)});
        }
        return this;
    }

    public DhNet useCache(CachePolicy policy) {
        this.cachePolicy = policy;
        return this;
    }

    public void doGet(final NetTask task) {
        final String fullUrl = buildUrl();
        final CachePolicy policy = cachePolicy;
        final SharedPreferences cache = policy == null ? null
                : task.context.getApplicationContext().getSharedPreferences("dhnet_cache", Context.MODE_PRIVATE);
        executor().execute(new Runnable() {
            public void run() {
                String cached = cache == null ? null : cache.getString(fullUrl, null);
                if (policy == CachePolicy.POLICY_CACHE_AndRefresh && cached != null) {
                    task.deliver(new Response(cached));
                }
                String body;
                try {
                    body = fetch(fullUrl);
                } catch (IOException e) {
                    if (policy == CachePolicy.POLICY_ON_NET_ERROR && cached != null) {
                        task.deliver(new Response(cached));
                    } else {
                        task.fail(new Response(null, "网络连接失败"));
                    }
                    return;
                }
                Response response = new Response(body);
                if (cache != null && response.isSuccess()) {
                    cache.edit().putString(fullUrl, body).apply();
                }
                task.deliver(response);
            }
        });
    }

    private String buildUrl() {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (String[] p : params) {
                sb.append(sep).append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(p[1], "UTF-8"));
                sep = '&';
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The body of a GET of url; a failed connection is tried once more when Const.net_error_try. */
    private static String fetch(String url) throws IOException {
        try {
            return fetchOnce(url);
        } catch (IOException e) {
            if (!Const.net_error_try) {
                throw e;
            }
            return fetchOnce(url);
        }
    }

    private static String fetchOnce(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            int status = conn.getResponseCode();
            if (status >= 300) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Math.max(1, Const.net_pool_size), new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "DhNet");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return executor;
    }
}
