/*
 * Lists the user's sport records under collapsible sticky day headers, loading backwards in time
 * one window at a time. onCreate builds the footer, navigation bar and list, then requests the
 * window ending today. Each successful response replaces (first load) or appends the adapter data
 * and moves the window to end at the response's previous time point. The footer LoadMoreView then
 * either offers another load or shows that no older data exists. Tapping an item asks for
 * confirmation, deletes it on the server and removes it from the adapter only when the request
 * succeeds. A result for request code 1 replaces the record at clickedPosition.
 */
package com.privavo.cloud.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privavo.cloud.CloudBaseActivity;
import com.privavo.cloud.models.SportBaseRecord;
import com.privavo.cloud.models.SportRecord;
import com.privavo.cloud.net.GetSportRecordsResponse;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.SportRequest;
import com.privavo.cloud.util.CustomDialog;
import com.privavo.cloud.util.DateTimeUtils;
import com.privavo.cloud.util.DialogButtonStyle;
import com.privavo.cloud.util.LoadingDialog;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.widget.LoadMoreView;
import com.privavo.cloud.widget.NavigationBar;
import com.valvidor.tangguoyun.R;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Map;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SportHistoryActivity extends CloudBaseActivity {
    ExpandableStickyListHeadersListView listView;
    LoadMoreView statusView;

    View emptyView;

    SportRecordAdapter adapter;

    DateTime startTime;
    DateTime endTime;
    /**
     * Window length in days for each request.
     */
    int days = 7;
    /**
     * Becomes false after the first response of any outcome, so a retry after a failed first load
     * appends rather than replaces.
     */
    boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_history);
        // Runs before loadRecords because the load callback uses the adapter and footer created
        // here.
        initStatusView();
        endTime = DateTimeUtils.todayEnd();
        // With today ending at day D's end, minusDays(7) then start of day gives D-7 at 00:00, so
        // the first window spans eight calendar days.
        startTime = endTime.minusDays(days).withTimeAtStartOfDay();
        loadRecords();
    }

    final void loadRecords() {
        SportRequest.getSportRecords(startTime, endTime, new OnResult() {
            @Override
            public void onResult(int resultCode, String errorMessage, Map<String, Object> extra) {
                if (resultCode == HttpURLConnection.HTTP_OK) {
                    // A successful result is expected to carry the response under EXTRA_DATA.
                    GetSportRecordsResponse response = (GetSportRecordsResponse) extra.get("EXTRA_DATA");
                    if(firstLoad){
                        adapter.setRecords(response);
                    } else {
                        adapter.appendRecords(response);
                    }
                    emptyView.setVisibility(adapter.hasRecords()?View.GONE:View.VISIBLE);
                    Date timePoint = response.getPrev_time_point();
                    // No previous time point means no older records: footer state 3 ends paging.
                    if(timePoint==null){
                        statusView.setStatue(3);
                    } else {
                        // The next window ends at the close of the day holding the previous time
                        // point and again reaches back the same number of days.
                        endTime = DateTimeUtils.endOfDay(new DateTime(timePoint));
                        startTime = endTime.minusDays(days).withTimeAtStartOfDay();
                        statusView.setStatue(1);
                    }
                } else {
                    ToastUtils.showShortToast(errorMessage);
                    // A failed first load leaves the footer in state 3 from initStatusView; later
                    // failures restore state 1 so the user can retry.
                    if (!firstLoad) {
                        statusView.setStatue(1);
                    }
                }
                firstLoad = false;
            }
        });
    }


    private void initStatusView() {
        statusView = new LoadMoreView(getApplicationContext());
        // Starts in state 3; the first successful load sets it to 1 or keeps it at 3.
        statusView.setStatue(3);
        initNavigationBar();
        initListView();

        statusView.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 2 while a request is in flight.
                statusView.setStatue(2);
                loadRecords();
            }
        });
    }

    private void initListView() {
        emptyView = findViewById(R.id.empty_container);
        listView = (ExpandableStickyListHeadersListView) findViewById(R.id.list_view);
        listView.setAnimExecutor(new ExpandAnimator());
        // The footer must exist before this, which is why initStatusView creates it first.
        listView.addFooterView(statusView);
        adapter = new SportRecordAdapter(getApplicationContext());
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's tag holds its position as text; a missing tag falls back to position
                // 0, and non-numeric text would make parseInt throw.
                String tag = v.getTag() == null ? "0" : v.getTag().toString();
                int position = Integer.parseInt(tag);
                confirmDelete(adapter.getRecord(position));
            }
        });
        listView.setAdapter(adapter);
        listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView headerView, View header, int position, long headerId, boolean bln) {
                // Header taps toggle that header's group between collapsed and expanded.
                if (listView.isHeaderCollapsed(headerId)) {
                    listView.expand(headerId);
                } else {
                    listView.collapse(headerId);
                }
            }
        });
    }

    private void initNavigationBar() {
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle(getString(R.string.sport_exercise_title));
        navigationBar.setRightButtonVisibility(false);
        navigationBar.setLeftButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Index used by onActivityResult to put an edited record back in place.
     */
    private int clickedPosition;

    final void confirmDelete(final SportBaseRecord record) {
        final CustomDialog dialog = new CustomDialog(SportHistoryActivity.this);
        dialog.applyStyle(DialogButtonStyle.POSITIVE_AND_NEGATIVE);
        dialog.setTitleText("确认要删除本条记录吗?");
        dialog.setPositiveButton("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog stays up until the delete callback, whatever the result.
                LoadingDialog.show(SportHistoryActivity.this, "正在删除运动记录");
                dialog.dismiss();
                SportRequest.deleteSportRecord(record.getId(), new OnResult() {
                    @Override
                    public void onResult(int resultCode, String errorMessage, Map<String, Object> extra) {
                        LoadingDialog.dismiss();
                        if (resultCode == HttpURLConnection.HTTP_OK) {
                            // The list changes only after the server confirms the delete.
                            adapter.removeRecord(record);
                        } else {
                            ToastUtils.showShortToast("删除失败");
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled, and it needs data carrying a SportRecord
        // under EXTRA_DATA.
        if (resultCode == Activity.RESULT_OK && requestCode==1) {
            SportRecord record = (SportRecord) data.getSerializableExtra("EXTRA_DATA");
            adapter.replaceRecord(clickedPosition, record);
        }
    }
}
