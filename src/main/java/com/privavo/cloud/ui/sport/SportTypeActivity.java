/*
 * Shows sport types in an expandable sticky-header list and returns the tapped type to the caller.
 * Types come from the session cache under "sport_type" when present, otherwise from a server
 * request whose list is cached there on success; tapping a header toggles its section through
 * ExpandAnimator, and tapping an item finishes with RESULT_OK and the Sport under "EXTRA_DATA".
 */
package com.privavo.cloud.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.Sport;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.SportRequest;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.widget.NavigationBar;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SportTypeActivity extends CloudBaseActivity {

  ExpandableStickyListHeadersListView listView;
  SportTypeAdapter adapter;
  private WeakHashMap<View, Integer> expandedHeaders = new WeakHashMap<View, Integer>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sport_select_types);
    // initViews must run first: loadSportTypes hands the list to the adapter created there, which
    // may happen at once when the cache is filled.
    initViews();
    loadSportTypes();
  }



  private void loadSportTypes() {
    if (SessionManager.getInstance().contains("sport_type")) {
      // The cast is unchecked; whatever was stored under this key must be a List of Sport.
      List<Sport> sportList = (List<Sport>) SessionManager.getInstance().get("sport_type");
      adapter.setSports(sportList);
    } else {
      SportRequest.getSportTypeList(new OnResult() {
        @Override
        public void onResult(int statusCode, String info, Map<String, Object> data) {
          if (statusCode == 200) {
            List<Sport> sportList = (List<Sport>) data.get("EXTRA_DATA");
            adapter.setSports(sportList);
            SessionManager.getInstance().put("sport_type", sportList);
          } else {
            // On failure nothing is cached, so the next load requests the list again.
            ToastUtils.showShortToast(info);
          }
        }
      });
    }
  }

  private void initViews() {

    NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
    navigationBar.setTitle(getString(R.string.sport_type_select_title_label));
    navigationBar.setRightButtonVisibility(false);
    navigationBar.setLeftButtonClickedListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        finish();
      }
    });
    listView = (ExpandableStickyListHeadersListView) findViewById(R.id.sticky_list);
    listView.setAnimExecutor(new ExpandAnimator());
    adapter = new SportTypeAdapter(getApplicationContext());
    listView.setAdapter(adapter);

    listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {

      @Override
      public void onHeaderClick(StickyListHeadersListView parent, View view, int position, long id, boolean currentlySticky) {
        // Toggling by header id: a collapsed section expands, any other collapses, each animated
        // by the executor set above.
        if (listView.isHeaderCollapsed(id)) {
          listView.expand(id);
        } else {
          listView.collapse(id);
        }
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Sport sport = adapter.getSport(position);
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", sport);
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    });

  }
}
