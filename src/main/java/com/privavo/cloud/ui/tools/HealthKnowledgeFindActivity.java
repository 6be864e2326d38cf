/*
 * Searches health-knowledge articles by keyword and shows paged results in a list whose footer
 * loads the next page. The keyword comes from the launching Intent, and initViews wires the views
 * and starts the first search. search picks the page to request from the last keyword and the page
 * counters, then sends it through GlucoseRequest. resultCallback stores the returned page and page
 * count, replaces or extends the list, and adds, removes or re-enables the footer. page, numPages,
 * lastKeyword and knowledges are shared state that search and the callback both read and write.
 */
package com.privavo.cloud.ui.tools;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.Knowledge;
import com.privavo.cloud.models.KnowledgeCategory;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.KeyboardHelper;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;

import java.util.List;
import java.util.Map;

public class HealthKnowledgeFindActivity extends CloudBaseActivity {

	ImageView backButton;
	EditText searchEdit;
	ImageView clearView;
	TextView titleView;
	TextView rightText;
	ListView listView;
	LayoutInflater inflater;
	KeyboardHelper keyboardHelper;
	List<Knowledge> knowledges;
	int page;
	int numPages;
	KnowledgeWikiAdapter adapter;
	KnowledgeCategory category;
	RelativeLayout footerLayout;
	TextView footerText;
	RelativeLayout searchLayout;
	Button searchButton;
	private String keyword;
	/**
	 * Keyword of the previous request; searching the same keyword again moves on to the next page
	 * instead of starting over.
	 */
	String lastKeyword;

	SessionManager session = SessionManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_catelist);
		initViews();
	}

	public void initViews() {
		searchButton = (Button) this.findViewById(R.id.search_button);
		backButton = (ImageView) this.findViewById(R.id.back);
		titleView = (TextView) this.findViewById(R.id.title);
		rightText = (TextView) this.findViewById(R.id.right);
		searchLayout = (RelativeLayout) this.findViewById(R.id.search_container);
		clearView = (ImageView) this.findViewById(R.id.delete_image);
		searchEdit = (EditText) this.findViewById(R.id.edit_search_food);
		listView = (ListView) this.findViewById(R.id.food_cate_list);
		listView.setDivider(new ColorDrawable(0x77777777));
		listView.setDividerHeight(1);

		titleView.setText("健康知识");
		rightText.setVisibility(View.GONE);

		backButton.setOnClickListener(clickListener);

		inflater = this.getLayoutInflater();
		keyboardHelper = new KeyboardHelper(searchEdit);

		searchEdit.setOnClickListener(clickListener);
		clearView.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);
		searchEdit.setOnEditorActionListener(editorActionListener);
		searchEdit.setFocusable(true);
		category = new KnowledgeCategory();
		adapter = new KnowledgeWikiAdapter(category);

		// The footer is inflated once and reused; it is attached to the list only while more pages
		// remain.
		footerLayout = (RelativeLayout) inflater.inflate(R.layout.food_catelist_footer, null);
		footerText = (TextView) footerLayout.findViewById(R.id.loadmore_text);

		searchLayout.setVisibility(View.GONE);

		// The search term comes only from this extra; search does not read text typed into
		// searchEdit.
		keyword = getIntent().getStringExtra("keyword");
		search();
	}

	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				search();
				break;
			}

			// Returning false lets the editor carry out its default handling after the search
			// starts.
			return false;
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.edit_search_food:
				searchEdit.setFocusable(true);
				searchEdit.setFocusableInTouchMode(true);
				searchEdit.requestFocus();
				keyboardHelper.show();
				// The listener is removed after the first tap, so this focus-and-keyboard setup
				// runs only once.
				searchEdit.setOnClickListener(null);
				break;
			// The clear icon, the footer text and the search button all run search; with an
			// unchanged keyword and pages remaining, this fetches the next page.
			case R.id.delete_image:
			case R.id.loadmore_text:
			case R.id.search_button:
				search();
				break;
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(HealthKnowledgeFindActivity.this, HealthKnowledgeDetailActivity.class);

			intent.putExtra("wiki_id", knowledges.get(position).getWiki_id());
			intent.putExtra("wiki_tittle", knowledges.get(position).getWiki_title());
			intent.putExtra("wiki_info", knowledges.get(position).getWiki_excerpt());
			startActivity(intent);
		}
	};

	public void search() {
		String searchKey = keyword;

		if (StringUtils.isEmpty(searchKey)) {
			Toast.makeText(this, "搜索关键字不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			// Example: after a result of page 2 with numPages 3, the same keyword requests page 3.
			// At page 3 of 3, or with a new keyword, the request restarts at page 1.
			if (searchKey.equals(lastKeyword) && page < numPages) {
				page++;
			} else
				page = 1;

			lastKeyword = searchKey;

			GlucoseRequest.searchHealthKnowleges(lastKeyword, page, resultCallback);

			// The footer is present only if an earlier result added it, so the loading state
			// appears only when paging.
			if (listView.getFooterViewsCount() == 1) {
				footerText.setOnClickListener(null);
				footerText.setText("正在加载……");
				footerText.setBackgroundResource(R.drawable.past_test_loading_background);

				keyboardHelper.hide();
			}

			Toast.makeText(this, "正在搜索相关知识……", Toast.LENGTH_SHORT).show();
		}
	}

	OnResult resultCallback = new OnResult() {
		@Override
		public void onResult(int status, String message, Map<String, Object> data) {
			if (status != 200) {
				Toast.makeText(HealthKnowledgeFindActivity.this, message, Toast.LENGTH_SHORT).show();
				// A failed next page is offered again by the footer.
				if (page > 1) {
					// search raised page before sending, so it is lowered again here; the footer's
					// next tap then asks for the same page. A failed first page changes nothing.
					page--;
					footerText.setText("加载更多");
					footerText.setBackgroundResource(R.drawable.past_test_more_background);
					footerText.setOnClickListener(clickListener);
				}
			} else {
				// The server's page and numpages overwrite the local counters, so the next paging
				// decision follows the server's values.
				page = (Integer) data.get("page");
				numPages = (Integer) data.get("numpages");
				// ks is used without a null check, so a successful result must always carry the
				// knowledges list.
				List<Knowledge> ks = (List<Knowledge>) data.get("knowledges");
				if (ks.size() < 1) {
					Toast.makeText(HealthKnowledgeFindActivity.this, "搜索结果为空！", Toast.LENGTH_SHORT).show();
				}
				// Page 1 replaces the list and reattaches the adapter and item listener. Later
				// pages are appended to knowledges in place, followed by a notify call.
				if (page == 1) {
					knowledges = ks;
					category.setWikis(knowledges);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					listView.setOnItemClickListener(itemClickListener);
				} else {
					knowledges.addAll(ks);
					adapter.notifyDataSetChanged();
				}

				// Example: page 1 of 3 adds the footer, and page 3 of 3 removes it. When numPages
				// is below page, neither branch runs.
				if (page < numPages && listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerLayout, null, true);
				} else if (page == numPages && listView.getFooterViewsCount() == 1) {
					listView.removeFooterView(footerLayout);
				}

				// Re-enables the footer that search had switched to its loading text with the
				// click listener removed.
				if (page < numPages) {
					footerText.setText("加载更多");
					footerText.setBackgroundResource(R.drawable.past_test_more_background);
					footerText.setOnClickListener(clickListener);
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
