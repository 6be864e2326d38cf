package com.privavo.cloud.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.WebViewBaseActivity;
import com.privavo.cloud.storage.WebZipCache;
import com.privavo.cloud.util.SessionManager;

import java.io.File;

public class MyScoreActivity extends WebViewBaseActivity {

    public static String TAG = "MyScoreActivity";

    ImageView backButton;
    TextView titleView;
    TextView rightButton;
    WebView webView;

    String htmlDir;

    SessionManager session = SessionManager.getInstance();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_score);

        init();
    }

    public void init() {
        backButton = (ImageView) this.findViewById(R.id.top_bar_back_button);
        titleView = (TextView) this.findViewById(R.id.top_bar_title);
        rightButton = (TextView) this.findViewById(R.id.top_bar_right_button);
        titleView.setText("我的积分");
        rightButton.setText("记录");

        backButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);

        webView = (WebView) this.findViewById(R.id.web_view);

        String htmlPath = getHtmlPath();
        // When no page was found, noNativeFile has already run inside getHtmlPath, and the view
        // keeps its default settings and client.
        if (htmlPath != null) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only this exact URL is handled natively; any other URL, custom scheme or
                    // not, goes to loadUrl.
                    if (url.equals("candy://setting/myTaskList")) {
                        Intent taskInent = new Intent(MyScoreActivity.this, TaskActivity.class);
                        MyScoreActivity.this.startActivity(taskInent);
                    } else {
                        view.loadUrl(url);
                    }
                    // Returning true stops the WebView from loading the URL itself, since the
                    // branch above has already handled it.
                    return true;
                }
            });
            // String.valueOf turns a missing token into the text "null", and the query string is
            // still built with it.
            String bearToken = String.valueOf(session.getValue("bearer_token"));
            webView.loadUrl("file://" + htmlPath + "?bearer_token=" + bearToken + "&get_url=" + CloudApplication.urlDomain + "/");
        }
    }

    public String getHtmlPath() {
        // Also stores the folder in htmlDir as a side effect of each call.
        htmlDir = WebZipCache.getInstance().getUnzipDir() + "/credit/";
        File dirFile = new File(htmlDir);
        // listFiles returns null when the folder does not exist or is not a directory, which the
        // check below treats the same as an empty folder.
        File[] fileList = dirFile.listFiles();
        // A missing or empty credit directory triggers noNativeFile. A directory that has files
        // but no index.html triggers it as well and returns null.
        if (fileList == null || fileList.length == 0) {
            noNativeFile();
            return null;
        }
        String filePath = null;
        for (File f : fileList) {
            if (f.getName().equals("index.html")) {
                filePath = f.getAbsolutePath();
                break;
            }
        }
        if (filePath == null) {
            noNativeFile();
        }
        return filePath;
    }

    @Override
    public void noNativeFile() {
        loadFileAndPrompt(webView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Walks back through pages opened inside the WebView first, and only hands the key to the
        // default handling, which may close the screen, when there is no history.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.top_bar_back_button:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    break;
                case R.id.top_bar_right_button:
                    Intent recordIntent = new Intent(MyScoreActivity.this, RecordActivity.class);
                    startActivity(recordIntent);
                    break;
            }
        }
    };
}
