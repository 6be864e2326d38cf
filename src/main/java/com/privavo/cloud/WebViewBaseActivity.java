/*
 * Base for web view screens: loadFileAndPrompt refreshes every zip cache, enables JavaScript and
 * shows the bundled no_file page; subclasses implement noNativeFile.
 */
package com.privavo.cloud;

import android.webkit.WebView;

import com.privavo.cloud.storage.WebZipCache;

public abstract class WebViewBaseActivity extends CloudBaseActivity {

    public void loadFileAndPrompt(WebView webView){
        WebZipCache.getInstance().updateAll();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/no_file.html");
    }

    public abstract void noNativeFile();

}
