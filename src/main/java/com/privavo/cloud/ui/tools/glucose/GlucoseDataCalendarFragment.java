/*
 * Shows the glucose records for the day picked in a HealthCalendarView as a list with the newest
 * first, and opens MeasureGlucoseActivity to add or edit a reading. The calendar sends each day's
 * records through dataChangedListener, which stores them in records, sorts them and refreshes
 * adapter. Every later action reads that shared list by position. After an add, edit or delete,
 * the affected month is marked as changed with a yyyy-MM key and the calendar is asked to reload,
 * which calls dataChangedListener again. deletingPosition tracks a server-side delete, so only one
 * delete runs at a time and its result is applied locally only if the list was not reloaded in the
 * meantime.
 */
package com.privavo.cloud.ui.tools.glucose;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseFragment;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.db.GlucoseRecordManager;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.DateTimeUtils;
import com.privavo.cloud.util.LoadingDialog;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.widget.GlucoseValueView;
import com.privavo.cloud.widget.HealthCalendarView;
import com.privavo.cloud.widget.ResultCallback;
import com.valvidor.tangguoyun.dao.GlucoseRecord;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class GlucoseDataCalendarFragment extends CloudBaseFragment {

    View rootView;

    HealthCalendarView calendarView;

    ListView listView;

    RelativeLayout emptyView;

    /**
     * Set only by dataChangedListener and may be null. The adapter, item clicks and deletes all
     * index into it by list position.
     */
    List<GlucoseRecord> records;

    /**
     * Date string of the day last shown, as passed by the calendar callback. openMeasureActivity
     * parses it with DateTimeUtils.parseDate.
     */
    String selectedDate;

    ImageView addButton;

    /**
     * Measure time, in seconds, of the record opened for editing. The request-2 result uses it to
     * know which month to refresh.
     */
    Long pendingMeasureTime;

    /**
     * Indexed directly by a record's measure time point, so that code must lie in 0..11. Entries
     * 6, 8 and 10 are empty, so those codes show a blank label.
     */
    String[] mealLabels = {
            "空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "", "睡前", "", "随机", "", "夜间"
    };

    /**
     * Natural height of one record row, measured once when the view is first built.
     */
    int headerHeight = 0;

    /**
     * -1 means no server delete is running. A value of 0 or more is the list position being
     * deleted. -2 means the list reloaded while that delete was still in flight.
     */
    int deletingPosition = -1;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment keeps its view across recreations, so a reused view must be detached from
        // its old parent before it is returned; Android refuses to add a view that already has a
        // parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.glucose_calendar_fragment, container, false);
            calendarView = (HealthCalendarView) rootView.findViewById(R.id.depression_calendar);
            listView = (ListView) rootView.findViewById(R.id.glucose_list);
            emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_layout);
            addButton = (ImageView) rootView.findViewById(R.id.add_test_value);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            calendarView.setOnDataChangedListener(dataChangedListener);
            calendarView.setViewMode(0);
            addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openMeasureActivity();
                }
            });

            // Tapping the empty placeholder also starts a new measurement, the same as the add
            // button.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMeasureActivity();
                }
            });

            View header = inflater.inflate(R.layout.glucose_record_item_layout, null);
            // Passing 0, 0 gives MeasureSpec UNSPECIFIED on both axes, so the row reports its
            // natural size without being attached to a parent.
            header.measure(0, 0);
            headerHeight = header.getMeasuredHeight();
        }
        return rootView;
    }

    final void openMeasureActivity() {
        Intent intent = new Intent(getActivity(), MeasureGlucoseActivity.class);
        DateTime dateTime = DateTimeUtils.parseDate(selectedDate);
        // For today the current instant is passed, so the new reading carries the present time.
        // For any other day the parsed date itself is passed.
        if (DateTimeUtils.isSameDay(dateTime, DateTime.now())) {
            intent.putExtra("test_date", DateTime.now());
        } else {
            intent.putExtra("test_date", dateTime);
        }
        intent.putExtra("flag", 10);
        // Request code 1 marks a new reading for onActivityResult; edits use code 2.
        startActivityForResult(intent, 1);
    }

    final void sortRecords() {
        if (records != null && !records.isEmpty()) {
            Collections.sort(records, new Comparator<GlucoseRecord>() {
                @Override
                public int compare(GlucoseRecord record1, GlucoseRecord record2) {
                    // Newest addTime comes first. Comparing the values instead of subtracting them
                    // avoids cutting a long difference down to an int.
                    return record1.getAddTime() > record2.getAddTime() ? -1 : (record1.getAddTime() < record2.getAddTime() ? 1 : 0);
                }
            });
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Device readings cannot be edited; only manually entered records open the editor.
            if (records.get(position).isMachineMeasure()) {
                ToastUtils.showShortToast("设备测量结果不能修改");
            } else {
                Intent intent = new Intent(CloudApplication.getInstance(), MeasureGlucoseActivity.class);
                intent.putExtra("flag", 10);
                // Measure times are stored in seconds, so they are multiplied by 1000 to get
                // DateTime's milliseconds; for example, 90 seconds becomes 90000 ms.
                intent.putExtra("test_date", new DateTime(records.get(position).getMeasureTime() * 1000));
                intent.putExtra("test_value_id", records.get(position).getRecordId());
                intent.putExtra("test_value", records.get(position).getValue());
                intent.putExtra("memo", records.get(position).getRemark());
                intent.putExtra("test_time_point", records.get(position).getMeasureTimePoint());
                intent.putExtra("glucose_recode", records.get(position));
                pendingMeasureTime = records.get(position).getMeasureTime();
                startActivityForResult(intent, 2);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // measure_time is read in seconds, and a missing extra gives 0.
                long measureTime = data.getLongExtra("measure_time", 0);
                DateTime dateTime = new DateTime(measureTime * 1000);
                // The key holds only the year and month, so every record in that month marks the
                // same month as changed.
                String dateString = dateTime.toString("yyyy-MM");
                calendarView.setDataChanged(dateString);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        calendarView.reloadData();
                    }
                }, 50);
            } else if (requestCode == 2 && pendingMeasureTime != null) {
                // Uses the time saved at item click, because for edits nothing is read from the
                // returned intent.
                DateTime dateTime = new DateTime(this.pendingMeasureTime * 1000);
                String dateString = dateTime.toString("yyyy-MM");
                calendarView.setDataChanged(dateString);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        calendarView.reloadData();
                    }
                }, 50);
                pendingMeasureTime = 0l;
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. dataChangedListener and
     * onActivityResult post their UI work through it.
     */
    Handler handler = new Handler();

    ResultCallback dataChangedListener = new ResultCallback() {
        @Override
        public void onResult(Object object, final String dateString) {
            // The list is replaced on the caller's thread, while sorting, the adapter refresh and
            // the visibility changes are posted to handler.
            records = (List<GlucoseRecord>) object;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sortRecords();
                    adapter.notifyDataSetChanged();
                    // The empty placeholder shows only when null is delivered. A non-null list,
                    // even an empty one, hides it.
                    if (records != null) {
                        selectedDate = dateString;
                        emptyView.setVisibility(View.GONE);
                    } else {
                        selectedDate = dateString;
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // the list was reloaded while a delete was pending, so its position is stale
                    if (deletingPosition > -1) {
                        // Setting -2 keeps the guard in the delete dialog closed until the server
                        // answers, and makes deleteResultListener skip its local removal.
                        deletingPosition = -2;
                    }
                }
            });
        }
    };

    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the record; the rest of this class reads records
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GlucoseViewHolder holder;
            // Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.glucose_record_item_layout, null);
                holder = new GlucoseViewHolder();
                holder.valueView = (GlucoseValueView) convertView.findViewById(R.id.glucose_data);
                holder.labelText = (TextView) convertView.findViewById(R.id.calendar_item_record_label);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.statusText = (TextView) convertView.findViewById(R.id.status);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.calendar_item_status_icon);
                convertView.setTag(holder);
            } else {
                holder = (GlucoseViewHolder) convertView.getTag();
            }
            holder.valueView.setGlucose(records.get(position).getValue(), records.get(position).getValue_level());
            holder.labelText.setText(StringUtils.formatMonthDay(new Date(records.get(position).getMeasureTime() * 1000)));
            holder.timeText.setText(mealLabels[records.get(position).getMeasureTimePoint()]);
            holder.statusText.setText(records.get(position).getRemark());
            // The listener is replaced on every bind, so its captured position matches what the
            // row currently shows.
            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("删除提示")
                            .setMessage("您确定要删除此数据吗？")
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Checked again at confirm time because the list may have been
                                    // reloaded or shrunk while the dialog was open.
                                    if (records != null && position < records.size()) {
                                        // With no signed-in user, the delete happens only in the
                                        // local database by local id, and an id of 0 is skipped.
                                        if (SessionManager.getInstance().getUser() == null) {
                                            long id = records.get(position).getId();
                                            if (id != 0) {
                                                GlucoseRecordManager.deleteById(id);
                                                DateTime dateTime = new DateTime(records.get(position).getMeasureTime() * 1000);
                                                String timeString = dateTime.toString("yyyy-MM");
                                                calendarView.setDataChanged(timeString);
                                                calendarView.reloadData();
                                            }
                                        } else {
                                            // Only one server delete may be pending. Its position
                                            // stays set until deleteResultListener resets it.
                                            if (deletingPosition == -1) {
                                                if (CloudApplication.networkConnected) {
                                                    deletingPosition = position;
                                                    LoadingDialog.show(getActivity(), "正在删除血糖记录", false);
                                                    // The server delete uses the record's remote record
                                                    // id, while the local row is removed later by its
                                                    // local id.
                                                    GlucoseRequest.deleteGlucoseValue(records.get(position).getRecordId(), deleteResultListener);
                                                } else {
                                                    ToastUtils.showShortToast("没有网络连接，请连接网络后再试！");
                                                }
                                            } else {
                                                Toast.makeText(getActivity().getApplicationContext(), "前一项删除任务尚未完成", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .create().show();
                }
            });
            return convertView;
        }
    };

    OnResult deleteResultListener = new OnResult() {
        @Override
        public void onResult(int status, String reason, Map<String, Object> results) {
            // The loading dialog is closed whether the request succeeded or failed.
            LoadingDialog.dismiss();
            if (status == 200) {
                Toast.makeText(CloudApplication.getInstance(), "删除成功！", Toast.LENGTH_SHORT).show();
                // The local copy is removed and the month refreshed only while the position is
                // still valid. After a reload has set -2, the server delete stands but nothing
                // local is changed here.
                if (deletingPosition > -1) {
                    GlucoseRecordManager.deleteById(records.get(deletingPosition).getId());
                    DateTime date = new DateTime(records.get(deletingPosition).getMeasureTime() * 1000);
                    String dateString = date.toString("yyyy-MM");
                    calendarView.setDataChanged(dateString);
                    calendarView.reloadData();
                }
            } else {
                Toast.makeText(CloudApplication.getInstance(), reason, Toast.LENGTH_SHORT).show();
            }
            // Reset in every case so the next delete can start.
            deletingPosition = -1;
        }
    };
}
