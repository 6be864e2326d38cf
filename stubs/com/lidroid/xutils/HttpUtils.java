// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: runs requests over real HTTP with Apache
// HttpClient (httpclient/httpmime) on background threads and calls the RequestCallBack on the main
// thread. Query parameters go into the URL; body parameters go as a form body, or as multipart
// when a File is among them, for GET as well as POST (the request always may carry a body).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int TIMEOUT_MILLIS = 15000;
    private static CloseableHttpClient client;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    /** A request of any method that may carry a body. */
    private static final class Request extends HttpEntityEnclosingRequestBase {
        private final String method;

        Request(String method, String url) {
            this.method = method;
            setURI(URI.create(url));
        }

        @Override
        public String getMethod() {
            return method;
        }
    }

    /**
     * Returns nothing, so a request cannot be cancelled, and onStart is never called; xUtils's
     * send returns an HttpHandler for cancelling and calls onStart before the request goes out.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    // Every request goes to the network in this stub; xUtils's HttpUtils keeps GET
                    // response text in a short-lived cache.
                    CloseableHttpResponse response = client().execute(buildRequest(method.name(), url, params));
                    try {
                        checkStatus(response.getStatusLine());
                        HttpEntity entity = response.getEntity();
                        String body = entity == null ? "" : EntityUtils.toString(entity, UTF_8);
                        success(callBack, new ResponseInfo<String>(body));
                    } finally {
                        response.close();
                    }
                } catch (HttpException e) {
                    failure(callBack, e);
                } catch (Exception e) {
                    failure(callBack, new HttpException(e));
                }
            }
        });
    }

    /**
     * Fetches url into the file target. autoResume asks for the rest of a partly written target;
     * autoRename gives the file the name the server sends in Content-Disposition, if any.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callBack) {
        EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    File file = new File(target);
                    long have = autoResume && file.isFile() ? file.length() : 0;
                    Request request = new Request("GET", url);
                    if (have > 0) {
                        request.setHeader("Range", "bytes=" + have + "-");
                    }
                    CloseableHttpResponse response = client().execute(request);
                    try {
                        int status = response.getStatusLine().getStatusCode();
                        if (status != 416) { // 416: the target is already complete
                            checkStatus(response.getStatusLine());
                            boolean append = status == 206;
                            if (file.getParentFile() != null) {
                                file.getParentFile().mkdirs();
                            }
                            writeBody(response.getEntity(), file, append ? have : 0, callBack);
                            if (autoRename) {
                                file = renameFromHeader(file, response.getFirstHeader("Content-Disposition"));
                            }
                        }
                        success(callBack, new ResponseInfo<File>(file));
                    } finally {
                        response.close();
                    }
                } catch (HttpException e) {
                    failure(callBack, e);
                } catch (Exception e) {
                    failure(callBack, new HttpException(e));
                }
            }
        });
    }

    private static synchronized CloseableHttpClient client() {
        if (client == null) {
            // The connection manager is given explicitly, with a small TLS factory over the
            // platform's SSLSocketFactory: Android (and its test runtime) carries an old copy of
            // org.apache.http.conn.ssl, so HttpClient's own TLS factory cannot be loaded there.
            Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register("https", new TlsSocketFactory()).build();
            RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS)
                    .setSocketTimeout(2 * TIMEOUT_MILLIS).build();
            client = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(registry))
                    .setConnectionReuseStrategy(new NoConnectionReuseStrategy())
                    .setDefaultRequestConfig(config).build();
        }
        return client;
    }

    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                                    InetSocketAddress local, HttpContext context) throws IOException {
            Socket plain = socket != null ? socket : createSocket(context);
            if (local != null) {
                plain.bind(local);
            }
            plain.connect(remote, timeout);
            return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
        }

        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            ssl.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                ssl.close();
                throw new SSLException("host name not verified: " + target);
            }
            return ssl;
        }
    }

    private static Request buildRequest(String method, String url, RequestParams params) {
        if (params == null) {
            return new Request(method, url);
        }
        List<NameValuePair> query = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> e : params.getQueryStringParams()) {
            query.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        if (!query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(query, UTF_8);
        }
        Request request = new Request(method, url);
        List<Map.Entry<String, Object>> body = params.getBodyParams();
        boolean multipart = false;
        for (Map.Entry<String, Object> e : body) {
            multipart |= e.getValue() instanceof File;
        }
        if (multipart) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF_8);
            ContentType text = ContentType.create("text/plain", UTF_8);
            for (Map.Entry<String, Object> e : body) {
                if (e.getValue() instanceof File) {
                    File f = (File) e.getValue();
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    builder.addBinaryBody(e.getKey(), f,
                            ContentType.create(type == null ? "application/octet-stream" : type), f.getName());
                } else {
                    builder.addTextBody(e.getKey(), e.getValue() == null ? "" : (String) e.getValue(), text);
                }
            }
            request.setEntity(builder.build());
        } else if (!body.isEmpty()) {
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            for (Map.Entry<String, Object> e : body) {
                form.add(new BasicNameValuePair(e.getKey(), (String) e.getValue()));
            }
            request.setEntity(new UrlEncodedFormEntity(form, UTF_8));
        }
        return request;
    }

    private static void checkStatus(StatusLine status) throws HttpException {
        if (status.getStatusCode() >= 300) {
            throw new HttpException(status.getStatusCode(), status.getReasonPhrase());
        }
    }

    private static void writeBody(HttpEntity entity, File file, long offset, final RequestCallBack<File> callBack)
            throws IOException {
        final long total = entity == null || entity.getContentLength() < 0 ? -1 : offset + entity.getContentLength();
        InputStream in = entity == null ? null : entity.getContent();
        OutputStream out = new FileOutputStream(file, offset > 0);
        try {
            byte[] buffer = new byte[8192];
            long current = offset;
            long reported = offset;
            int n;
            while (in != null && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                // Progress is posted after each 64 KiB written; xUtils limits onLoading by the
                // callback's rate, a time in milliseconds.
                if (current - reported >= 65536) {
                    postLoading(callBack, total, current);
                    reported = current;
                }
            }
            postLoading(callBack, total, current);
        } finally {
            out.close();
            if (in != null) {
                in.close();
            }
        }
    }

    private static File renameFromHeader(File file, Header disposition) {
        if (disposition == null) {
            return file;
        }
        String value = disposition.getValue();
        int i = value.indexOf("filename=");
        if (i < 0) {
            return file;
        }
        String name = value.substring(i + 9).split(";")[0].replace("\"", "").trim();
        name = new File(name).getName();
        if (name.length() == 0) {
            return file;
        }
        File renamed = new File(file.getParentFile(), name);
        return file.renameTo(renamed) ? renamed : file;
    }

    private static void postLoading(final RequestCallBack<File> callBack, final long total, final long current) {
        post(new Runnable() {
            public void run() {
                // isUploading is always false here, since upload progress is never reported;
                // xUtils also reports the progress of a multipart upload, with true.
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static <T> void success(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        post(new Runnable() {
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private static <T> void failure(final RequestCallBack<T> callBack, final HttpException error) {
        post(new Runnable() {
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
