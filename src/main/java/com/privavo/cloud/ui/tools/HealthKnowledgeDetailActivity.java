/*
 * Displays one health-knowledge article from the server in a WebView and offers font resizing and
 * sharing. init reads the article id, title, excerpt and cover path from the launching Intent. It
 * sets the header from an optional WikiType extra, which is also marked as read in stored
 * preferences, and loads the article URL built from the domain and the id. The click listener
 * changes font size through JavaScript functions in the page and shares the fields that init
 * prepared. onPause and onResume pass the lifecycle on to the WebView, either by direct call or
 * through a reflective helper, depending on the API level.
 */
package com.privavo.cloud.ui.tools;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.WebViewBaseActivity;
import com.privavo.cloud.models.User;
import com.privavo.cloud.models.WikiRecords;
import com.privavo.cloud.models.WikiType;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.ShareHelper;
import com.privavo.cloud.util.WebViewUtils;

import java.io.Serializable;

public class HealthKnowledgeDetailActivity extends WebViewBaseActivity {

	ImageView back;
	TextView title;
	TextView right;
	WebView hk_content;
	ImageView hk_fsadd;
	ImageView hk_fsminus;
	ImageView hk_share;
	int wiki_id;
	String wiki_title;
	String wiki_info;
	String wiki_image;
	SessionManager session = SessionManager.getInstance();
	User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_health_knowledge_detail);
		init(getIntent());
	}

	public void init(Intent intent) {
		user = SessionManager.getInstance().getCurrentUser();
		back = (ImageView) this.findViewById(R.id.back);
		title = (TextView) this.findViewById(R.id.title);
		right = (TextView) this.findViewById(R.id.right);
		hk_content = (WebView) this.findViewById(R.id.hk_content);
		hk_fsadd = (ImageView) this.findViewById(R.id.hk_fsadd);
		hk_fsminus = (ImageView) this.findViewById(R.id.hk_fsminus);
		hk_share = (ImageView) this.findViewById(R.id.hk_share);
		right.setVisibility(View.GONE);
		// An id of 0, whether passed or absent, marks a missing article: a placeholder text is
		// shown instead of loading a URL.
		wiki_id = intent.getIntExtra("wiki_id", 0);
		// The key is spelled "wiki_tittle", and both the search and list screens put it under the
		// same spelling, so both sides must change together.
		wiki_title = intent.getStringExtra("wiki_tittle");
		wiki_info = intent.getStringExtra("wiki_info");
		// HealthKnowledgeFindActivity does not pass this extra, so it is null for articles opened
		// from search.
		wiki_image = intent.getStringExtra("wiki_image");
		Serializable serializable = intent.getSerializableExtra("WIKI_TYPE");
		if (serializable != null) {
			WikiType wikiType = (WikiType) serializable;
			title.setText(wikiType.getTitleText());
			setWikiHasRead(wikiType);
		} else {
			title.setText("健康知识");
		}

		back.setOnClickListener(listener);
		hk_fsadd.setOnClickListener(listener);
		hk_fsminus.setOnClickListener(listener);
		hk_share.setOnClickListener(listener);
		hk_content.getSettings().setJavaScriptEnabled(true);
		hk_content.setWebChromeClient(new WebChromeClient());
		if (wiki_id == 0) {
			hk_content.loadDataWithBaseURL("", "此文章不存在", "text/html", "utf-8", "");
		} else {
			String url = CloudApplication.urlDomain + "/wiki/read/" + wiki_id + "/";
			hk_content.loadUrl(url);
			LogUtil.debug("HealthKnowledgeDetailActivity", "url:" + url);
			// The excerpt is rewritten into the share text "title:excerpt 点击查看 url". With id 0 it
			// keeps the raw excerpt from the Intent.
			wiki_info = wiki_title + ":" + wiki_info + " 点击查看 " + url;
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.hk_fsadd:
				// fontZoomA and fontZoomB must be defined by the loaded page; these calls run
				// script in the current document.
				hk_content.loadUrl("javascript:fontZoomA()");
				break;
			case R.id.hk_fsminus:
				hk_content.loadUrl("javascript:fontZoomB()");
				break;
			case R.id.hk_share:
				// The channel flags live in static ShareHelper fields shared across screens, so
				// they are reset and set again before every share.
				ShareHelper.reset();
				ShareHelper.showWeChat = true;
				ShareHelper.showSinaWeibo = true;
				ShareHelper.showQzone = true;
				ShareHelper.showSms = true;
				ShareHelper.showClipboard = true;
				Log.d("分享","title:"+wiki_title+ " wiki_info:"+wiki_info);
				// The shared link omits the trailing slash that the loaded page URL has; the image
				// URL is the domain followed by wiki_image.
				ShareHelper.share(HealthKnowledgeDetailActivity.this, wiki_title, wiki_info, 1,
						wiki_id, CloudApplication.urlDomain + "/wiki/read/" + wiki_id, CloudApplication.urlDomain + wiki_image);
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		// The page is reloaded every time the screen pauses, before the WebView itself is paused.
		hk_content.reload();
		super.onPause();
		// SDK_INT above 10 means API 11 or later, where WebView.onPause and onResume are public.
		// Older versions call them by name through WebViewUtils.
		if (Build.VERSION.SDK_INT > 10) {
			hk_content.onPause();

		} else {
			WebViewUtils.invokeWebViewMethod(hk_content, "onPause");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT > 10) {
			hk_content.onResume();
		} else {
			WebViewUtils.invokeWebViewMethod(hk_content, "onResume");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void setWikiHasRead(WikiType wikiType) {
		// Only an existing stored WikiRecords is updated; if none has been saved yet, nothing is
		// marked as read.
		PreferenceHelper helper = new PreferenceHelper(CloudApplication.getInstance());
		WikiRecords records = helper.getWikiRecords();
		if (records != null) {
			records.setHadRead(wikiType);
			helper.saveWikiRecords(records);
		}
	}

	@Override
	public void noNativeFile() {

	}

}
