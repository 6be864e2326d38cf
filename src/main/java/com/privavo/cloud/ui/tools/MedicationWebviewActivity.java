/*
 * Loads the medication web page that was unpacked on the device into a WebView, passing the bearer
 * token and server domain in the query string. getHtmlPath looks for index.html under the
 * /medication/ folder of the unzip directory and falls back to noNativeFile when the folder is
 * empty or has no index.html. Scripts on the page can close the activity through the js2Android
 * bridge.
 */
package com.privavo.cloud.ui.tools;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.WebViewBaseActivity;
import com.privavo.cloud.storage.WebZipCache;
import com.privavo.cloud.util.SessionManager;

import java.io.File;

public class MedicationWebviewActivity extends WebViewBaseActivity {

	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_medication);

		web = (WebView)findViewById(R.id.web_view);
		// This runs after web is assigned, since the noNativeFile fallback hands web to
		// loadFileAndPrompt.
		String index= getHtmlPath("/medication/");

		web.getSettings().setJavaScriptEnabled(true);

		web.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url); //在当前 WebView 内打开链接
				return true;
			}
		});


		web.addJavascriptInterface(MedicationWebviewActivity.this, "js2Android");


		String access_token = String.valueOf(SessionManager.getInstance().getValue("bearer_token"));


        String loadWebURL = "file://"+ index + "?bearer_token=" + access_token + "&get_url=" + CloudApplication.urlDomain + "/";
        if (index != null) web.loadUrl(loadWebURL);
	}


	public String getHtmlPath(String fileName){
		String index = null;
		String webUnzipUrl = WebZipCache.getInstance().getUnzipDir()+fileName;
		File file = new File(webUnzipUrl);
		File[] files = file.listFiles();

		if(files == null || files.length == 0){
			noNativeFile();
		}else{
			if (files != null) {
				for (File f : files) {
					if (f.getName().equals("index.html")) {
						index = f.getAbsolutePath();
						break;
					}

				}
			}
			if (index == null) noNativeFile();
		}
		return index;

	}
	//供页面 JS 调用以关闭当前页面
	@JavascriptInterface
	public void jsFinish() {
		finish();
	}

	@Override
	public void noNativeFile() {
		loadFileAndPrompt(web);
	}
}
