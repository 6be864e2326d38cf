/*
 * Shows an exchange-history page from a locally unpacked web bundle. init binds the title bar,
 * then calls getHtmlPath to find history.html in the credit folder of WebZipCache's unzip
 * directory. When the file is found, it loads it as a file URL in a JavaScript-enabled WebView,
 * adding the session bearer token and the server base URL as query parameters. When it is missing,
 * noNativeFile passes the WebView to the base class's loadFileAndPrompt.
 */
package com.privavo.cloud.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class RecordActivity extends WebViewBaseActivity {
	
	public static String TAG = "RecordActivity";
	ImageView back;//返回按钮
	TextView title;//标题
	TextView right;//右上角按钮
	WebView web;
	String htmlDir;
	SessionManager session = SessionManager.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_history);
		init();
	}
	
	public void init(){
		back = (ImageView) findViewById(R.id.cloud_back);
		title = (TextView) findViewById(R.id.title);
		right = (TextView) findViewById(R.id.right);
		title.setText("兑换记录");
		right.setText("记录");
		right.setVisibility(View.INVISIBLE);
		
		back.setOnClickListener(listener);
		web = (WebView) findViewById(R.id.web);
		
		String htmlPath = getHtmlPath();
		
		if (htmlPath != null) {
			WebSettings settings = web.getSettings();
			settings.setJavaScriptEnabled(true);
			// Keeps link navigation inside this WebView by loading each URL itself and returning
			// true.
			web.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			// Concatenating with "" turns a missing token into the text "null" instead of
			// throwing.
			String token = session.get("bearer_token")+"";
			String domain = "file://" + htmlPath + "?bearer_token=" + token + "&get_url=" + CloudApplication.urlDomain + "/";
			web.loadUrl(domain);
		} 
	}
	
	/**
	 * Returns history.html from the credit directory. It returns null, after calling noNativeFile,
	 * when the directory is missing or empty or when the file is absent.
	 */
	public String getHtmlPath(){
		htmlDir = WebZipCache.getInstance().getUnzipDir() + "/credit/";
		File file = new File(htmlDir);
		File[] htmlFiles = file.listFiles();
		if(htmlFiles != null && htmlFiles.length != 0){
			for (File html : htmlFiles) {
				if(html.getName().equals("history.html")){
					return html.getAbsolutePath();
				}
			}
		}else{
			noNativeFile();
			return null;
		}
		// Reached when the folder has files but none is named history.html.
		noNativeFile();
		return null;
	}
	
	@Override
	public void noNativeFile(){
		this.loadFileAndPrompt(web);
	}
	
	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cloud_back:
				finish();
				break;

			default:
				break;
			}
		}
	};

}
