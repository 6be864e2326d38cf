/*
 * Shows one health article in a WebView and lets the user zoom its font or share it. On creation
 * the optional WikiType extra sets the title and records that category as read in stored
 * preferences, then GlucoseRequest fetches the article and the callback either loads its page or
 * shows an inline not-found message. The back, zoom and share buttons go through one shared click
 * listener; the share data (title, info text, id, author) is filled in only by that callback, so
 * sharing before it runs sends null text and id 0. The resume and pause hooks pass the activity
 * lifecycle on to the WebView.
 */
package com.privavo.cloud.ui.sport;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.privavo.cloud.models.Knowledge;
import com.privavo.cloud.models.User;
import com.privavo.cloud.models.WikiRecords;
import com.privavo.cloud.models.WikiType;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.ShareHelper;
import com.privavo.cloud.util.WebViewUtils;
import com.valvidor.tangguoyun.R;

import java.io.Serializable;
import java.util.Map;

public class HealthKnowledgeWebActivity extends CloudBaseActivity {
    TextView titleView, subtitleView;
    ImageView backButton, fontZoomAButton, fontZoomBButton, shareButton;
    WebView webView;

    /**
     * Set only inside the article request callback; wikiInfo joins the title, a fixed phrase and
     * the full article URL into the text passed to sharing.
     */
    String wikiInfo,wikiTitle, wikiAuthor;
    int wikiId;
    User user;
    SessionManager userManager = SessionManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_knowledge_web);
        initViews(getIntent());
    }

    /**
     * Must run after setContentView, because every view is looked up by id in the inflated layout.
     */
    public void initViews(Intent intent) {
        user = SessionManager.getInstance().getUser();

        backButton = (ImageView) findViewById(R.id.button_back);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        webView = (WebView) findViewById(R.id.web_view);
        fontZoomAButton = (ImageView) findViewById(R.id.button_font_zoom_a);
        fontZoomBButton = (ImageView) findViewById(R.id.button_font_zoom_b);
        shareButton = (ImageView) findViewById(R.id.button_share);

        subtitleView.setVisibility(View.GONE);
        // The extra is optional: when absent a fixed title is used and no read record is written.
        Serializable s = intent.getSerializableExtra("WIKI_TYPE");
        if (s != null) {
            WikiType wikiType = (WikiType) s;
            titleView.setText(wikiType.getTitleText());
            markAsRead(wikiType);
        } else {
            titleView.setText("健康知识");
        }

        backButton.setOnClickListener(clickListener);
        fontZoomAButton.setOnClickListener(clickListener);
        fontZoomBButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the zoom buttons, which call page functions through
        // javascript: URLs.
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Outcomes: extra null shows the not-found text; a non-null extra without a Knowledge
        // object loads nothing; id 0 shows not-found; any other id loads the page.
        GlucoseRequest.getHealthKnowledge(new OnResult() {
            @Override
            public void onResult(int resultCode, String errorMessage, Map<String, Object> extra) {
                if (extra != null) {
                    Knowledge knowledge = (Knowledge) extra.get("knowledge");
                    if (knowledge != null) {
                        wikiId = knowledge.getWiki_id();
                        // An id of 0 is treated as "article missing" rather than a real article.
                        if (wikiId == 0) {
                            webView.loadDataWithBaseURL("", "此文章不存在", "text/html", "utf-8", "");
                        } else {
                            wikiTitle = knowledge.getWiki_title();
                            wikiAuthor = knowledge.getWiki_author();
                            // The access path is appended to urlDomain as is, with no separator
                            // added between them.
                            String wikiUrl = CloudApplication.urlDomain + knowledge.getWiki_access_url();
                            webView.loadUrl(wikiUrl);
                            wikiInfo = wikiTitle+" 点击查看 "+wikiUrl;
                        }
                    }
                } else {
                    webView.loadDataWithBaseURL("", "此文章不存在", "text/html", "utf-8", "");
                }
            }
        });
    }


    @Override
    protected void onResume(){
        super.onResume();
        // WebView.onResume/onPause are public from API 11, so older versions reach them through
        // WebViewUtils by method name.
        if(Build.VERSION.SDK_INT > 10){
            webView.onResume();
        } else {
            WebViewUtils.invokeWebViewMethod(webView, "onResume");
        }
    }


    @Override
    protected void onPause(){
        // Reloads the current page on every pause, before the WebView itself is paused.
        webView.reload();
        super.onPause();
        if(Build.VERSION.SDK_INT > 10){
            webView.onPause();
        } else {
            WebViewUtils.invokeWebViewMethod(webView, "onPause");
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
    }

    /**
     * One listener for all four buttons, dispatched on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_back:
                    finish();
                    break;
                case R.id.button_font_zoom_a:
                    webView.loadUrl("javascript:fontZoomA()");
                    break;
                case R.id.button_font_zoom_b:
                    webView.loadUrl("javascript:fontZoomB()");
                    break;
                case R.id.button_share:
                    // reset() comes first so the five share targets enabled next apply to this
                    // share only.
                    ShareHelper.reset();
                    ShareHelper.showWechat = true;
                    ShareHelper.showWeibo = true;
                    ShareHelper.showQq = true;
                    ShareHelper.showQzone = true;
                    ShareHelper.showCopyLink = true;
                    Log.d("分享", "title:"+wikiTitle+" wiki_info:"+wikiInfo);
                    // The share link is built from wikiId under /wiki/read/, separately from the
                    // access URL used to load the page.
                    ShareHelper.share(HealthKnowledgeWebActivity.this, wikiTitle, wikiInfo, 1, wikiId, CloudApplication.urlDomain+"/wiki/read/"+wikiId, wikiAuthor);

                    break;
            }
        }
    };

    /**
     * Read-modify-write of the stored records; if none are stored, nothing is marked or saved.
     */
    private void markAsRead(WikiType wikiType) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(CloudApplication.getInstance());
        WikiRecords records = preferenceHelper.getWikiRecords();
        if (records != null) {
            records.setHadRead(wikiType);

            preferenceHelper.saveWikiRecords(records);
        }
    }
}
