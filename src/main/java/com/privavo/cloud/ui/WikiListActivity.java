/*
 * Lists wiki articles of one category, chosen by the subclass through getWikiType, five per page
 * with a load-more footer. Opening the screen marks that category read in the saved WikiRecords,
 * then requests page 1. Each successful reply appends its items and advances page when more pages
 * remain. Tapping a row opens the article detail screen with the item's id, title, excerpt, cover
 * and category.
 */
package com.privavo.cloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.adapter.ModelAdapter;
import com.privavo.cloud.models.Wiki;
import com.privavo.cloud.models.WikiListItem;
import com.privavo.cloud.models.WikiRecords;
import com.privavo.cloud.models.WikiType;
import com.privavo.cloud.net.GetWikiListResponse;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.WikiRequest;
import com.privavo.cloud.ui.tools.HealthKnowledgeDetailActivity;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.widget.NavigationBar;

import net.duohuo.dhroid.adapter.BeanAdapter;

import java.util.Map;

public abstract class WikiListActivity extends CloudBaseActivity {
  private ListView listView;
  Button loadMoreButton;
  ModelAdapter<WikiListItem> adapter;
  private NavigationBar navigationBar;
  /**
   * Next page to request, starting at 1; it advances only after a reply shows that more pages
   * remain.
   */
  int page = 1;
  WikiType wikiType;
  private BeanAdapter.InViewClickListener itemClickListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wiki_list);
    wikiType = getWikiType();
    // Recorded in the saved WikiRecords as soon as the screen opens, before any page loads.
    markWikiRead(wikiType);

    navigationBar = (NavigationBar)findViewById(R.id.fragment_navigation);
    listView = (ListView)findViewById(R.id.wiki_list);

    navigationBar.setTitle(wikiType.getTitleText());
    navigationBar.setRightButtonVisibility(false);

    // Inflated without a parent and kept hidden until a reply shows that another page exists.
    loadMoreButton = (Button)getLayoutInflater().inflate(R.layout.loadmore, null);
    loadMoreButton.setVisibility(View.GONE);
    initListeners();
    initList();
    loadPage();
  }

  private void initList() {
    adapter = new ModelAdapter<WikiListItem>(getApplicationContext());
    // The footer is added before setAdapter, which older Android versions require for a footer to
    // appear.
    listView.addFooterView(loadMoreButton);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(getApplicationContext(), HealthKnowledgeDetailActivity.class);
        // Each extra is read from the adapter item at the tapped position; WIKI_TYPE carries the
        // category the list was opened for.
        i.putExtra("wiki_id", ((WikiListItem) adapter.getItem(position)).getWiki_id());
        i.putExtra("wiki_tittle",((WikiListItem) adapter.getItem(position)).getWiki_title());
        i.putExtra("wiki_info",((WikiListItem) adapter.getItem(position)).getWiki_excerpt());
        i.putExtra("wiki_image",((WikiListItem) adapter.getItem(position)).getWiki_cover());
        i.putExtra("WIKI_TYPE",wikiType);
        startActivity(i);
      }
    });
  }


  final void loadPage() {
    // Requests five items from the current page of this category.
    WikiRequest.getWikiList(wikiType.getRequestText(), 5, page, new OnResult() {
      @Override
      public void onResult(int code, String message, Map<String, Object> extra) {
        if (code == 200) {
          if (extra.containsKey("EXTRA_DATA")) {
            GetWikiListResponse response = (GetWikiListResponse)extra.get("EXTRA_DATA");
            // Example: with numpages 3, the reply for page 1 shows the button and sets page to 2;
            // after the reply for page 3 the check fails and the button is hidden. Items are
            // appended either way.
            if (response.getNumpages() > response.getPage()) {
              loadMoreButton.setEnabled(true);
              loadMoreButton.setText("加载更多");
              loadMoreButton.setVisibility(View.VISIBLE);
              page += 1;
            }else {
              loadMoreButton.setVisibility(View.GONE);
            }

            adapter.appendItems(response.getWikis());
          }
        } else {
          // On failure page is left unchanged, so the next tap retries the same page.
          loadMoreButton.setEnabled(true);
          loadMoreButton.setText("加载更多");
          ToastUtils.showShortToast(message);
        }
      }
    });
  }


  /**
   * Does nothing when no records have been saved yet.
   */
  private void markWikiRead(WikiType type) {
    PreferenceHelper helper  = new PreferenceHelper(CloudApplication.getInstance());
    WikiRecords wikiRecords = helper.getWikiRecords();
    if (wikiRecords != null) {
      wikiRecords.setHadRead(type);
      helper.saveWikiRecords(wikiRecords);
    }
  }

  abstract public WikiType getWikiType();

  private void initListeners() {

    navigationBar.setLeftButtonClickedListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    itemClickListener = new BeanAdapter.InViewClickListener() {
      @Override
      public void OnClickListener(View clickView, View parentView, Integer position, Object data) {
        Gson gson = new Gson();
        Wiki tmp = gson.fromJson(data.toString(), Wiki.class);
        Intent i = new Intent(getApplicationContext(), HealthKnowledgeDetailActivity.class);
        i.putExtra("wiki_id", tmp.getWiki_id());
        i.putExtra("wiki_tittle",tmp.getWiki_title());
        i.putExtra("wiki_info",tmp.getWiki_excerpt());
        i.putExtra("WIKI_TYPE",wikiType);
        startActivity(i);
      }
    };
    loadMoreButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View view) {
        // Disabled while loading so repeat taps cannot request the same page twice; loadPage
        // re-enables it when more pages exist or the request fails.
        Button button = (Button) view;
        button.setText("加载中...");
        button.setEnabled(false);
        loadPage();
      }
    });

  }
}
