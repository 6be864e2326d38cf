/*
 * Shows the service-terms text as HTML in a WebView when started with action extra 1. The text
 * comes from the session cache if present. Otherwise, when online, it comes from a network request
 * whose callback renders the text and stores it in both the session and the preferences. When
 * offline, the last saved preference text is shown, or a not-connected message. Other action
 * values leave the title and the WebView empty.
 */
package com.privavo.cloud.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;
import com.privavo.cloud.WebViewBaseActivity;
import com.privavo.cloud.models.Document;
import com.privavo.cloud.net.HttpHandler;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UtilRequest;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.util.SessionManager;

import java.util.Map;

public class DocumentActivity extends WebViewBaseActivity {

    ImageView back;
    TextView title, right;
    WebView content;

    /**
     * The value of the "action" extra that selects the service terms.
     */
    public static final int ServiceClause = 1;

    Document document;
    SessionManager session = SessionManager.getInstance();
    PreferenceHelper spt;
    float density;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        init();
    }

    public void init() {
        spt = new PreferenceHelper(this);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.content);
        right = (TextView) findViewById(R.id.right);
        content = (WebView) findViewById(R.id.row_info_content);

        back.setOnClickListener(listener);

        right.setVisibility(View.GONE);

        int action = getIntent().getIntExtra("action", 0);

        if (action == ServiceClause) {
            title.setText("服务条款");

            // A session hit skips the network entirely.
            if (session.get("ServiceClause") != null) {
                document = (Document) session.get("ServiceClause");
                setContent(document.getContent());
            } else {
                if (HttpHandler.isNetworkConnected(this)) {
                    UtilRequest.getServiceClause(getResources(), onResult);
                    // A placeholder stays visible until onResult replaces it.
                    setContent("正在加载…");
                } else
                    setContent(spt.getString("ServiceClause", "未连接网络"));
            }

        }
    }

    /**
     * 更新内容
     */
    final void setContent(String html) {

        // Renders a raw HTML string with an empty base URL, decoded as UTF-8.
        content.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    OnResult onResult = new OnResult() {

        @Override
        public void onResult(int code, String msg, Map<String, Object> map) {
            // Code 200 with a document renders it and caches it. Code 200 without one shows a "no
            // information" message. Any other code shows the server's msg text as the page.
            if (code == 200) {
                if (map != null && map.get("ServiceClause") != null) {

                    document = (Document) map.get("ServiceClause");
                    setContent(document.getContent());

                    // The session copy serves later opens in this process, and the preference copy
                    // survives restarts for the offline path.
                    session.put("ServiceClause", document);
                    spt.putString("ServiceClause", document.getContent());
                } else {
                    setContent("暂无信息");
                }
            } else {
                setContent(msg);
            }
        }
    };

	/**
	 * Left empty because content here comes from strings, not from a local file.
	 */
	@Override
	public void noNativeFile() {
	}

}
