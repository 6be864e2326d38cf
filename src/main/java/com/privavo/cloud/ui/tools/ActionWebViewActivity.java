/*
 * Shows a locally unpacked HTML page in a WebView and lets the page's scripts close the screen or
 * open the login screen. onCreate sets up the WebView and asks getHtmlPath for index.html under
 * the "/active/" folder of the unzip directory. It then loads that page as a file URL, passing the
 * session's bearer token and the server domain as query parameters. When no page is found,
 * getHtmlPath calls noNativeFile, which passes the WebView to the base class's loadFileAndPrompt.
 */
package com.privavo.cloud.ui.tools;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.WebViewBaseActivity;
import com.privavo.cloud.storage.WebZipCache;
import com.privavo.cloud.ui.user.LoginActivity;
import com.privavo.cloud.util.SessionManager;

import java.io.File;

public class ActionWebViewActivity extends WebViewBaseActivity {

	private SessionManager session;
	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_webview);
		web = (WebView) findViewById(R.id.webview);
		String folderName = "/active/";
		// web must be assigned before this call, because a missing page leads to noNativeFile,
		// which uses web.
		String filePath = getHtmlPath(folderName);
		web.getSettings().setJavaScriptEnabled(true);
		session = SessionManager.getInstance();
		// Loading the URL in the same view and returning true keeps every link navigation inside
		// this WebView.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Page scripts reach goToLogin and jsFinish under the name js2Android; only methods marked
		// @JavascriptInterface are callable from the page.
		web.addJavascriptInterface(this, "js2Android");

		// String.valueOf turns a missing session value into the text "null" instead of throwing.
		String bearer_token = String.valueOf(SessionManager.getInstance().getValue("bearer_token"));
		// Nothing is loaded when filePath is null, because getHtmlPath has already run the
		// noNativeFile fallback.
		if (filePath != null) web.loadUrl("file://" + filePath + "?bearer_token=" + bearer_token + "&get_url=" +CloudApplication.urlDomain + "/");
	}
	
	/**
	 * Returns the absolute path of index.html in the unpacked folder. Returns null when the folder
	 * is missing, empty or has no index.html, and then also calls noNativeFile().
	 */
	public String getHtmlPath(String folderName) {
		String filePath = null;
		String path =  WebZipCache.getInstance().getUnzipDir() + folderName;
		File f = new File(path);
		File files[] = f.listFiles();
		// listFiles returns null when the directory does not exist or cannot be read, so null and
		// empty are handled the same way.
		if (files == null || files.length == 0) {
			// 无本地包
			noNativeFile();
		}else if(files != null){
			for (File tempFile : files) {
				// Only the top level of the folder is searched, and the name must match exactly,
				// including case.
				if (tempFile.getName().equals("index.html")) {
					filePath = tempFile.getAbsolutePath();
					break;
				}
			}
			if (filePath == null) noNativeFile();
		}
		return filePath;
	}
	
	@Override
	public void noNativeFile() {
		this.loadFileAndPrompt(web);
	}
	
	/**
	 * js调用登录方法
	 */
	@JavascriptInterface
	public void goToLogin() {
		// Finishing after the start removes this screen, so leaving the login screen does not
		// return here.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
	
	/**
	 * js调用退出界面
	 */
	@JavascriptInterface
	public void jsFinish() {
		finish();
	}

}
