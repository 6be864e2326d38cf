/*
 * Stands in for the app's backend server (which can't be had): a small HTTP server on loopback
 * (http://127.0.0.1:8765, the manifest's URL_DOMAIN) that answers every call the app makes under
 * /is_api/ (Api), serves the files it hands out (uploaded photos and their thumbnails, placeholder
 * images, the five web-bundle zips built from the HTML pages in seed.json) and the /wiki/read/<id>/
 * article pages. Start it with main() or, in-process, with start()/stop().
 */
package com.valvidor.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {
    public static final int PORT = 8765;
    static final String SEED = "stubs/com/valvidor/server/seed.json";

    private static HttpServer server;
    static Store store;
    /** The access log: each request's method and URI, as servers and proxies on the way record them. */
    public static final List<String> accessLog = Collections.synchronizedList(new ArrayList<String>());

    /** A request: its path, its query, form and multipart text fields, and its uploaded files. */
    static class Req {
        String method, path, host, body = "";
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();

        /** The value of a parameter, or null when it is absent or sent without a value. */
        String p(String name) {
            String v = params.get(name);
            return v == null || v.length() == 0 || v.equals("null") ? null : v;
        }

        String p(String name, String def) {
            String v = p(name);
            return v == null ? def : v;
        }

        long l(String name, long def) {
            try {
                return p(name) == null ? def : (long) Double.parseDouble(p(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int i(String name, int def) {
            return (int) l(name, def);
        }

        float f(String name, float def) {
            try {
                return p(name) == null ? def : Float.parseFloat(p(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("[backend] stand-in backend listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static synchronized void start() throws IOException {
        start(PORT);
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null)
            return;
        System.setProperty("java.awt.headless", "true");
        store = new Store(loadSeed());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            store = null;
        }
    }

    /** seed.json from the system property backend.seed, the source tree, or the class path. */
    static JsonObject loadSeed() throws IOException {
        File file = new File(System.getProperty("backend.seed", SEED));
        InputStream in = file.exists() ? Files.newInputStream(file.toPath())
                : BackendServer.class.getResourceAsStream("seed.json");
        if (in == null)
            throw new IOException("seed data not found: " + file.getAbsolutePath());
        try {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            String path = r.path;
            if (path.startsWith("/is_api/")) {
                JsonObject reply;
                synchronized (store) {
                    reply = Api.call(store, r);
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && store.files.containsKey(path)) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", store.files.get(path));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", placeholder(path));
            } else if (path.startsWith("/h5/") && path.endsWith(".zip") && bundle(path.substring(4, path.length() - 4)) != null) {
                send(ex, 200, "application/zip", bundle(path.substring(4, path.length() - 4)));
            } else if (path.matches("/wiki/read/\\d+/?") && store.articles.containsKey(Integer.parseInt(path.split("/")[3]))) {
                send(ex, 200, "text/html; charset=utf-8", Api.wikiPage(store, Integer.parseInt(path.split("/")[3])));
            } else if (path.startsWith("/sports/share")) {
                String text = "<p>" + r.p("date", Store.today()) + " 我走了 " + r.i("step", 0) + " 步，约 "
                        + r.p("m", "0") + " 公里。</p>";
                send(ex, 200, "text/html; charset=utf-8", page("运动分享", text).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/download/")) {
                JsonObject v = store.seed.getAsJsonObject("version");
                String text = "<p>最新版本 " + v.get("latest").getAsString() + "</p><pre>" + v.get("info").getAsString() + "</pre>";
                send(ex, 200, "text/html; charset=utf-8", page("下载", text).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "application/json; charset=utf-8",
                        ("{\"code\":404,\"msg\":\"no such path: " + path + "\"}").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    ("{\"code\":1504,\"msg\":\"未知错误!\",\"data\":{\"task_ids\":[],\"task_refresh\":false}}").getBytes(StandardCharsets.UTF_8));
        }
    }

    static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        accessLog.add(r.method + " " + ex.getRequestURI());
        r.path = ex.getRequestURI().getPath();
        r.host = ex.getRequestHeaders().getFirst("Host");
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else if (body.length > 0) {
            r.body = new String(body, StandardCharsets.UTF_8);
            if (type == null || type.contains("x-www-form-urlencoded"))
                parseForm(r.body, r.params);
        }
        return r;
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null)
            return;
        for (String pair : text.split("&")) {
            if (pair.length() == 0)
                continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0)
                break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int end = next - 2;
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end));
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename="))
                r.files.put(name, content);
            else
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++)
                if (data[i + j] != what[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*"); // the bundle pages call from file:// URLs
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** A solid square PNG whose colour follows the name: the stand-in for every picture the server names. */
    static byte[] placeholder(String name) throws IOException {
        int size = name.endsWith("_s.png") ? 80 : 240;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A copy of an uploaded picture scaled to the given width (the bytes as sent when they are no image). */
    static byte[] thumbnail(byte[] picture, int width) {
        try {
            BufferedImage in = ImageIO.read(new ByteArrayInputStream(picture));
            if (in == null)
                return picture;
            int height = Math.max(1, in.getHeight() * width / in.getWidth());
            BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.drawImage(in, 0, 0, width, height, null);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, "jpg", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            return picture;
        }
    }

    /** Keeps an upload under /files/ and returns its path. */
    static String keep(Store store, String kind, byte[] bytes) {
        String path = "/files/" + kind + "_" + store.id() + ".jpg";
        store.files.put(path, bytes);
        return path;
    }

    /**
     * A page with the helpers the pages share: param() reads the query, api() makes an /is_api/ call with the
     * page's token, fill()/form()/save() load and send its inputs, isSaved()/saveinfo() answer the app.
     */
    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title><style>body{font-size:16px}</style><script>"
                + "function param(n){var m=location.search.match(new RegExp('[?&]'+n+'=([^&]*)'));return m?decodeURIComponent(m[1]):'';}"
                + "var size=16;function fontZoomA(){size+=2;document.body.style.fontSize=size+'px';}"
                + "function fontZoomB(){size=Math.max(10,size-2);document.body.style.fontSize=size+'px';}"
                + "function api(name,body,done){var x=new XMLHttpRequest();"
                + "x.open(body==null?'GET':'POST',param('get_url')+'is_api/patient/'+name+'/?bearer_token='+encodeURIComponent(param('bearer_token')));"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                + "x.onload=function(){var r=JSON.parse(x.responseText);done(r.data,r);};x.send(body);}"
                + "function form(){var s=[],f=document.querySelectorAll('input,select');for(var i=0;i<f.length;i++){var v=f[i].value;"
                + "if(f[i].type=='date'&&v){var p=v.split('-');v=new Date(p[0],p[1]-1,p[2])/1000;}s.push(f[i].name+'='+encodeURIComponent(v));}return s.join('&');}"
                + "function fill(o){var f=document.querySelectorAll('input,select');for(var i=0;i<f.length;i++){var v=o[f[i].name];"
                + "if(f[i].type=='date'&&v>0){var t=new Date(v*1000);v=t.getFullYear()+'-'+('0'+(t.getMonth()+1)).slice(-2)+'-'+('0'+t.getDate()).slice(-2);}"
                + "if(v!=null)f[i].value=v;}saved=form();}"
                + "function save(name){var body=form();api(name,body,function(d,r){if(r.code==200)saved=body;alert(r.msg);});}"
                + "var saved='';document.addEventListener('DOMContentLoaded',function(){saved=form();});"
                + "function isSaved(){if(window.js2Android)js2Android.judgeSaved(form()!=saved?'changed':'nochanged');}"
                + "function saveinfo(){saved=form();}function jsFinish(){if(window.js2Android)js2Android.jsFinish();}"
                + "</script></head><body>" + body + "</body></html>";
    }

    /** The zip of one web bundle by its name: its pages in a top-level folder of that name; fixed times keep its md5 steady. */
    static byte[] bundle(String name) throws IOException {
        for (Map.Entry<String, com.google.gson.JsonElement> e : store.seed.getAsJsonObject("bundles").entrySet()) {
            JsonObject b = e.getValue().getAsJsonObject();
            if (!b.get("name").getAsString().equals(name))
                continue;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            Map<String, com.google.gson.JsonElement> pages = new TreeMap<String, com.google.gson.JsonElement>(b.getAsJsonObject("pages").asMap());
            for (Map.Entry<String, com.google.gson.JsonElement> p : pages.entrySet()) {
                ZipEntry entry = new ZipEntry(name + "/" + p.getKey());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(page(name, p.getValue().getAsString()).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            zip.close();
            return bytes.toByteArray();
        }
        return null;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
                s.append(String.format("%02x", b));
            return s.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
