/*
 * Shows one of four local HTML pages from the unpacked web bundle in a JavaScript-enabled WebView,
 * choosing the page by the integer "id" extra and passing the session bearer token and the API
 * domain as query parameters. The page and the activity talk through script calls. The back key
 * and the back button call the page's isSaved(). The page can call judgeSaved through the
 * "js2Android" bridge to either close the activity or open a save prompt. Saving calls the page's
 * saveinfo(). The finished flag, set in onPageFinished, gates every call into the page. A page
 * that is not loaded is simply closed. When the page file cannot be found, noNativeFile hands the
 * WebView to loadFileAndPrompt.
 */
package com.privavo.cloud.ui.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.WebViewBaseActivity;
import com.privavo.cloud.storage.WebZipCache;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;
import com.privavo.cloud.widget.EffectPickerDialog;

import java.io.File;

public class DisplayInfoActivity extends WebViewBaseActivity {

    public static String TAG = "DisplayInfoActivity";

    /**
     * Page selector from the "id" extra: 1 to 4 pick both the title and the HTML file, and any
     * other value leaves the title unset and makes getHtmlPath return null.
     */
    int id;
    TextView title, right;
    ImageView back;

    WebView web;
    SessionManager session = SessionManager.getInstance();
    /**
     * Becomes true on the first onPageFinished and stays true for the rest of the activity, since
     * nothing here resets it.
     */
    boolean finished = false;// 是否页面加载完成
    String htmlDir;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_displayinfo);

        init();
    }

    public void init() {
        // A missing extra gives 0, which falls through both switches, so no title is set and
        // noNativeFile runs.
        id = getIntent().getIntExtra("id", 0);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.content);
        right = (TextView) findViewById(R.id.right);
        right.setText("保存");
        right.setOnClickListener(listener);
        back.setOnClickListener(listener);
        web = (WebView) findViewById(R.id.web);
        setTitle(id);

        // 页面路径处理
        String htmlPath = getHtmlPath(id);
        // A null path means getHtmlPath has already called noNativeFile, so nothing more is done
        // here.
        if (!StringUtils.isBlank(htmlPath)) {
            Log.d(TAG, "对应的HTML文件在本地的路径是：" + htmlPath);
            if (htmlPath != null) {
                // 允许javascript
                web.getSettings().setJavaScriptEnabled(true);
                // 在app中显示页面
                web.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every navigation stays in this WebView, and returning true tells the
                        // WebView the host has handled the URL.
                        view.loadUrl(url);// 使用当前WebView处理跳转

                        return true;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Log.d("webView", "errorCode:" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // From here on, back and save talk to the page's script instead of closing
                        // directly.
                        finished = true;
                    }
                });
                web.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        return super.onJsAlert(view, url, message, result);
                    }
                });
                // Lets page script call this activity's @JavascriptInterface methods, such as
                // js2Android.judgeSaved(...).
                web.addJavascriptInterface(this, "js2Android");

                // 带上令牌和接口地址加载本地页面
                String bearerToken = String.valueOf(session.get("bearer_token"));
                // Logs only whether a token exists, masking its value.
                Log.d("DisplayInfoActivity", "bearer_token: " + (session.get("bearer_token") != null ? "***" : "null"));
                String url = "file://" + htmlPath +
                        "?bearer_token=" + bearerToken +
                        "&get_url=" + CloudApplication.urlDomain + "/";
                web.loadUrl(url);

            }
        }
    }

    /**
     * 判断是否保存
     */
    @JavascriptInterface
    public void judgeSaved(String message) {
        Log.d("js调用了Android", message + "");

        // Only the exact message "nochanged" closes without asking, and any other text opens the
        // save prompt.
        if (message.equals("nochanged")) {
            finish();
        } else {
            EffectPickerDialog picker = new EffectPickerDialog(DisplayInfoActivity.this);
            picker.setDialogTitle("您有资料未保存，是否保存？");
            picker.setItems(new String[]{"保存", "取消"});
            picker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    picker.dismiss();
                    // Positions follow the setItems order: 0 is save and 1 is cancel.
                    if (position == 0) {
                        // Bridge calls arrive on a WebView background thread, so loadUrl is posted
                        // to the UI thread where WebView calls must run.
                        web.post(new Runnable() {
                            @Override
                            public void run() {
                                web.loadUrl("javascript:saveinfo()");
                            }
                        });
                    } else if (position == 1) {
                        finish();
                    }
                }
            });
            // If showing the dialog throws, the activity closes rather than leaving the user with
            // no way out.
            try {
                picker.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * Looks in <unzipDir>/baseinfo/ for the file mapped from type: 1 is index.html, 2 is
     * livestyle.html, 3 is abouttnb.html and 4 is erecord.html. It returns the absolute path of
     * the match, so type 3 with abouttnb.html present returns that path. A missing or empty
     * directory, an unknown type or an absent file calls noNativeFile and returns null.
     */
    public String getHtmlPath(int type) {

        // 找到Html路径
        htmlDir = WebZipCache.getInstance().getUnzipDir() + "/baseinfo/";

        File dir = new File(htmlDir);
        // listFiles gives null when the path is not a directory or cannot be read.
        File[] files = dir.listFiles();
        String path = null;
        if (files != null && files.length != 0) {

            Log.d("dir", htmlDir + "," + (files == null));
            switch (type) {
                case 1:
                    for (File file : files) {
                        if (file.getName().equals("index.html")) {
                            path = file.getAbsolutePath();
                            return path;
                        }
                    }
                    break;
                case 2:
                    for (File file : files) {
                        if (file.getName().equals("livestyle.html")) {
                            path = file.getAbsolutePath();
                            return path;
                        }
                    }
                    break;
                case 3:
                    for (File file : files) {
                        if (file.getName().equals("abouttnb.html")) {
                            path = file.getAbsolutePath();
                            return path;
                        }
                    }
                    break;
                case 4:
                    for (File file : files) {
                        if (file.getName().equals("erecord.html")) {
                            path = file.getAbsolutePath();
                            return path;
                        }
                    }
                    break;
            }
        }
        noNativeFile();
        return null;
    }


    @Override
    public void setTitle(int type) {
        // Types outside 1 to 4 leave the title text as it is.
        switch (type) {
            case 1:
                title.setText("基本资料");
                break;
            case 2:
                title.setText("生活习惯");
                break;
            case 3:
                title.setText("相关检查");
                break;
            case 4:
                title.setText("检查报告");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. Once the page has loaded, closing is left to
        // judgeSaved, answering isSaved(). Before the page loads, it closes at once.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (finished) {
                web.loadUrl("javascript:isSaved();");
            } else {
                finish();
            }
            return true;
        } else {
            Log.d("onKeyDown", "no Saved");
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // Only logs, because onKeyDown already consumes the back key.
        Log.d("onBackPressed", "isSaved");
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    if (finished) {
                        web.loadUrl("javascript:isSaved();");
                    } else {
                        finish();
                    }
                    break;
                case R.id.right:
                    // Save clicks before the page has loaded are ignored.
                    if (finished) {
                        web.loadUrl("javascript:saveinfo()");
                    }
                    break;
            }
        }
    };

    @Override
    public void noNativeFile() {
    	loadFileAndPrompt(web);
    }
}
