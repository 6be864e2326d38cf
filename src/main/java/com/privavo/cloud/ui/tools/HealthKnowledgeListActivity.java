/*
 * Lists the health-knowledge articles of one category. Rows cached in the local database are shown
 * first, then replaced by the first page from the server. initViews reads the category id from the
 * "id" extra, fills the list from KnowledgeDao and requests page 1. initialCallback installs a new
 * adapter, adds a load-more footer when more pages exist, and saves each article tagged with the
 * category id. loadMoreListener requests page + 1, and loadMoreCallback appends the result,
 * updates the counters and hides or re-enables the footer.
 */
package com.privavo.cloud.ui.tools;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.db.KnowledgeDao;
import com.privavo.cloud.models.Knowledge;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.HttpHandler;
import com.privavo.cloud.net.OnResult;

import java.util.List;
import java.util.Map;

public class HealthKnowledgeListActivity extends CloudBaseActivity {

	Intent intent;
	KnowledgeDao dao;
	HealthKnowledgeAdapter adapter;
	ListView listView;
	View loadingView;
	int numPages;
	int page;


	ImageView backButton;
	TextView titleView;
	TextView rightText;

	List<Knowledge> knowledges;
	TextView footerText;
	/**
	 * Category id from the "id" extra. It is the key for reading cached rows and the tag saved on
	 * each downloaded article.
	 */
	int iconId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_knowledge_list);
		intent = this.getIntent();
		initViews();
	}

	private void initViews() {
		dao = new KnowledgeDao(this);
		backButton = (ImageView) this.findViewById(R.id.back);
		titleView = (TextView) this.findViewById(R.id.title);
		rightText = (TextView) this.findViewById(R.id.right);
		listView = (ListView) this.findViewById(R.id.knowledge_list);
		listView.setDivider(new ColorDrawable(0x77777777));
		listView.setDividerHeight(1);

		backButton.setOnClickListener(backListener);
		titleView.setText(intent.getStringExtra("title"));
		rightText.setVisibility(View.GONE);

		iconId = intent.getIntExtra("id", 0);
		HttpHandler handler = new HttpHandler();
		boolean netConnected = HttpHandler.isNetworkConnected(this);
		loadingView = (View) this.findViewById(R.id.default_container);
		// Without a network the loading placeholder is hidden at once so cached rows stay visible;
		// the server request is still sent.
		if (netConnected == false && loadingView != null)
			loadingView.setVisibility(View.GONE);
		// The cache fills the list while the request is pending; initialCallback later replaces
		// both knowledges and the adapter.
		showCachedKnowledges();
		GlucoseRequest.getHealthKnowledgeList(iconId, 1, initialCallback);
	}

	OnResult initialCallback = new OnResult() {
		@Override
		public void onResult(int status, String message, Map<String, Object> data) {
			// Only a null data map counts as failure here, and status is not checked; with no
			// data, the cached list stays in place.
			if (data != null) {
				knowledges = (List<Knowledge>) data.get("knowledges");
				numPages = (Integer) data.get("numpages");
				page = (Integer) data.get("page");
				adapter = new HealthKnowledgeAdapter(HealthKnowledgeListActivity.this, knowledges);
				LayoutInflater inflater = getLayoutInflater();
				RelativeLayout footerView = (RelativeLayout) inflater.inflate(R.layout.food_catelist_footer, null);
				// Example: page 1 of 3 adds the footer, while page 1 of 1 does not. The else
				// branch hides a footer only if an earlier response created footerText.
				if (numPages != page && page <= numPages) {
					footerText = (TextView) footerView.findViewById(R.id.loadmore_text);
					footerText.setOnClickListener(loadMoreListener);
					listView.addFooterView(footerView, null, true);
				} else if (footerText != null) {
					footerText.setVisibility(View.GONE);
				}
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(itemClickListener);
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				// Each article is stored with iconId after display, so the cache lookup by iconId
				// can find it on the next visit.
				if (knowledges != null) {
					for (Knowledge knowledge : knowledges) {
						knowledge.setIconId(iconId);
						dao.save(knowledge);
					}
				}
			}
		}
	};

	OnResult loadMoreCallback = new OnResult() {
		@Override
		public void onResult(int status, String message, Map<String, Object> data) {
			if (data == null) { // failed: the footer offers the same page again
				footerText.setText("加载更多");
				footerText.setBackgroundResource(R.drawable.past_test_more_background);
				footerText.setOnClickListener(loadMoreListener);
				return;
			}
			List<Knowledge> ks = (List<Knowledge>) data.get("knowledges");
			// New rows are appended to knowledges, the list given to the adapter in
			// initialCallback, and the adapter is then notified.
			knowledges.addAll(ks);
			numPages = (Integer) data.get("numpages");
			page = (Integer) data.get("page");
			// A page at or past numPages means no more pages remain: the footer text is hidden,
			// but the footer stays attached.
			if (numPages == page || page > numPages) {
				if (footerText != null) {
					footerText.setVisibility(View.GONE);
				}
			} else {
				footerText.setText("加载更多");
				footerText.setBackgroundResource(R.drawable.past_test_more_background);
				footerText.setOnClickListener(loadMoreListener);
			}
			adapter.notifyDataSetChanged();
			if (ks != null) {
				for (Knowledge knowledge : ks) {
					knowledge.setIconId(iconId);
					dao.save(knowledge);
				}
			}
		}
	};

	View.OnClickListener loadMoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The id is read from the Intent again and matches iconId. Disabling the footer's
			// click until loadMoreCallback answers means one tap sends only one request.
			GlucoseRequest.getHealthKnowledgeList(intent.getIntExtra("id", 0), page + 1, loadMoreCallback);
			footerText.setText("正在加载……");
			footerText.setBackgroundResource(R.drawable.past_test_loading_background);
			footerText.setOnClickListener(null);
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (knowledges != null) {
				// The footer is also a list item, and its position equals knowledges.size(), so
				// tapping it opens nothing here.
				if (position < knowledges.size()) {
					Intent intent = new Intent(HealthKnowledgeListActivity.this, HealthKnowledgeDetailActivity.class);
					intent.putExtra("wiki_id", knowledges.get(position).getWiki_id());
					intent.putExtra("wiki_tittle", knowledges.get(position).getWiki_title());
					intent.putExtra("wiki_info", knowledges.get(position).getWiki_excerpt());
					intent.putExtra("wiki_image", knowledges.get(position).getWiki_cover());
					startActivity(intent);
				}
			}
		}
	};

	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void showCachedKnowledges() {
	
		// A null result means no cache is available; the list then stays empty until
		// initialCallback arrives.
		knowledges = dao.findAllByIconId(iconId);
		if(knowledges != null){
			System.out.println("数据库中有数据，大小为："+knowledges.size());
			adapter = new HealthKnowledgeAdapter(this, knowledges);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
		}else{
			System.out.println("数据库中为空");
		}
	
					
	}
}
