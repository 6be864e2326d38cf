/*
 * Loads one named page from the unpacked bundle's baseinfo directory into a JavaScript-enabled
 * WebView. The page is erecord.html by default or the name given in the "page" extra, and the
 * bearer token and API domain go in the query string. The back button and the back key step back
 * through the WebView history before closing the activity. If the file is not found, noNativeFile
 * hands the WebView to loadFileAndPrompt.
 */
package com.privavo.cloud.ui.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.WebViewBaseActivity;
import com.privavo.cloud.storage.WebZipCache;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;

import java.io.File;

/**
 * 功能：电子档案映射
 * 说明：使用本地资源时命名：基本资料index.html，生活习惯livestyle.html，相关检查abouttnb.html，检查报告erecord.html
 */
public class ECaseActivity extends WebViewBaseActivity {

    ImageView back;
    TextView title, right;
    WebView web;
    SessionManager session = SessionManager.getInstance();
    /**
     * A null "page" extra is replaced with PAGETYPE_ECASE in onCreate before init reads it.
     */
    String page = null;     // 待加载的页面
    boolean isFinish = true;
    public static final String PAGETYPE_ECASE = "erecord.html";
    public static final String PAGETYPE_FAQ = "faq.html";
    String htmlDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_displayinfo);

        page = getIntent().getStringExtra("page");
        if (page == null) {
            page = PAGETYPE_ECASE;
        }
        init();
    }

    public void init() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.content);
        right = (TextView) findViewById(R.id.right);

        // Any page name other than erecord.html, not only faq.html, gets the help title.
        if (page.equals(PAGETYPE_ECASE)) {
            title.setText("电子档案");
            right.setText("记录");
            // INVISIBLE keeps the view's space in the layout, so the title stays placed as it
            // would be with the label shown.
            right.setVisibility(View.INVISIBLE);
        } else {
            title.setText("使用帮助");
            right.setText("记录");
            right.setVisibility(View.INVISIBLE);
        }

        back.setOnClickListener(listener);
        web = (WebView) findViewById(R.id.web);

        String htmlPath = getHtmlPath();
        if (!StringUtils.isBlank(htmlPath)) {
            if (htmlPath != null) {
                // 允许javascript
                web.getSettings().setJavaScriptEnabled(true);
                // 在app中显示页面
                web.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links stay inside this WebView, which builds the history that the back
                        // handling walks.
                        view.loadUrl(url);// 使用当前WebView处理跳转
                        return true;
                    }
                });

                // 带上令牌和接口地址加载本地页面
                String bearerToken = String.valueOf(session.get("bearer_token"));
                String url = "file://" + htmlPath +
                        "?bearer_token=" + bearerToken +
                        "&get_url=" + CloudApplication.urlDomain + "/";
                web.loadUrl(url);
            }
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    // Steps back through pages opened inside the WebView first, and closes only at
                    // the first page.
                    if (web.canGoBack()) {
                        web.goBack();
                    } else {
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only when there is history, and otherwise the default back behaviour
        // closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
            web.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Matches the exact file name in page against the entries of <unzipDir>/baseinfo/. A missing
     * or empty directory, or no match, calls noNativeFile and returns null.
     */
    public String getHtmlPath() {

        // 找到Html路径
        htmlDir = WebZipCache.getInstance().getUnzipDir() + "/baseinfo/";
        File dir = new File(htmlDir);
        File[] files = dir.listFiles();
        String path = null;
        if (files != null && files.length != 0) {
            for (File file : files) {
                if (file.getName().equals(page)) {
                    path = file.getAbsolutePath();
                    return path;
                }
            }
        }
        noNativeFile();
        return null;
    }

    @Override
    public void noNativeFile() {
    	loadFileAndPrompt(web);
    }
}
