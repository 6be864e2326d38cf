/*
 * Shows a locally unpacked HTML page in a WebView under a title bar, where the back button closes
 * the screen and the right-hand button opens RecordActivity. init gets the page location from
 * getHtmlPath, which looks under WebZipCache's unzip directory. When an index.html is found, it
 * loads that file with the session's bearer token and the server base URL appended as query
 * parameters. When no page is found, noNativeFile passes the WebView to the base class's
 * loadFileAndPrompt.
 */
package com.privavo.cloud.ui.mine;

import android.content.Intent;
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

import java.io.File;

public class ChangeActivity extends WebViewBaseActivity {
	ImageView back;
	TextView title;
	TextView right;
	WebView web;
	SessionManager session = SessionManager.getInstance();
	/**
	 * Set by getHtmlPath to the unzip directory followed by "/credit/".
	 */
	String htmlDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		init();
	}

	public void init() {
		back = (ImageView) findViewById(R.id.item1);
		title = (TextView) findViewById(R.id.title);
		right = (TextView) findViewById(R.id.item3);
		title.setText("我的积分");
		right.setText("记录");
		back.setOnClickListener(listener);
		right.setOnClickListener(listener);

		web = (WebView) findViewById(R.id.web);
		// web must be assigned before this call, because getHtmlPath can reach noNativeFile, which
		// passes web on.
		String local = getHtmlPath();

		if (local != null) {
			web.getSettings().setJavaScriptEnabled(true);
			web.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, final String url) {
					if (url.equals("candy://setting/myTaskList")) {
						ChangeActivity.this.finish();
					} else {
						view.loadUrl(url);
					}
					return true;
				}
			});
			// String.valueOf turns a missing token into the text "null" instead of throwing.
			String bearerToken = String.valueOf(session.get("bearer_token"));
			String getUrl = CloudApplication.urlDomain + "/";
			web.loadUrl("file://" + local + "?bearer_token=" + bearerToken + "&get_url=" + getUrl);
		}

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item1:
				finish();
				break;
			case R.id.item3:
				Intent record = new Intent(ChangeActivity.this, RecordActivity.class);
				startActivity(record);
				break;
			}
		}
	};

	public String getHtmlPath() {
		htmlDir = WebZipCache.getInstance().getUnzipDir() + "/credit/";
		File cacheDir = new File(htmlDir);
		File[] files = cacheDir.listFiles();
		// A missing or empty directory calls noNativeFile before returning null. A directory
		// without index.html also calls it before returning null.
		if (files == null || files.length == 0) {
			noNativeFile();
			return null;
		}
		for (File file : files) {
			if (file.getName().equals("index.html")) {
				return file.getAbsolutePath();
			}
		}
		noNativeFile();
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's own history and leaves the activity only when there is
		// nothing left to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
			web.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void noNativeFile() {
		loadFileAndPrompt(web);
	}
}
