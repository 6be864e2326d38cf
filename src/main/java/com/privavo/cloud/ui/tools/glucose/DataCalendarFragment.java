/*
 * Shows a calendar of glucose readings with the selected day's readings listed beneath it.
 * HealthCalendarView reports day changes through OnDataChanged, which swaps the list data, sizes
 * the ListView to exactly fit its rows, and shows an add-data panel when the day is empty. Tapping
 * a row or an add control opens MeasureGlucoseActivity with flag 10 and the day, then finishes the
 * host activity. A row's delete icon asks for confirmation, sends a delete request, and lets only
 * one deletion be pending at a time. onDeleteResult removes the reading from the calendar data on
 * success.
 */
package com.privavo.cloud.ui.tools.glucose;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.cloud.models.GlucoseValue;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.StringHandler;
import com.privavo.cloud.widget.GlucoseValueView;
import com.privavo.cloud.widget.HealthCalendarView;
import com.privavo.cloud.widget.HealthCalendarView.OnDataChanged;
import com.valvidor.tangguoyun.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCalendarFragment extends Fragment {
	View rootView;
	HealthCalendarView health_calendar;
	ListView glucose_list;
	Session session = Session.getSession();
	RelativeLayout add_data;
	ImageView iv_add_data;
	String date;
	List<GlucoseValue> values;
	Map<String, List<GlucoseValue>> glucoses;

	/**
	 * Labels indexed by a reading's testtime_point; index 6 is blank, and a point outside 0 to 7
	 * throws ArrayIndexOutOfBoundsException in getView.
	 */
	String[] times = new String[] { "空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "", "睡前" };
	/**
	 * Height of one measured row, set in onCreateView; it stays 0 until then.
	 */
	int single_height = 0;
	/**
	 * Delete listeners cached per list position; each listener captures its position and acts on
	 * whatever reading sits there when confirmed.
	 */
	Map<Integer, OnClickListener> listeners = new HashMap();

	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			Intent intent = new Intent(getActivity(), MeasureGlucoseActivity.class);
			intent.putExtra("flag", 10);
			intent.putExtra("test_date", date);

			// Passes the tapped reading's id, value and time point so the opened screen can edit
			// that entry.
			intent.putExtra("test_value_id", values.get(position).getId());
			intent.putExtra("test_value", values.get(position).getValue());
			intent.putExtra("test_time_point", values.get(position).getTesttime_point());
			startActivity(intent);
			getActivity().finish();
		}
	};
	/**
	 * Deletion state: -1 means idle, an index of 0 or more marks the row whose delete is pending,
	 * and -2 means the day changed while a delete was pending.
	 */
	int select = -1;
	OnDataChanged dataChanged = new OnDataChanged() {

		@Override
		public void onDataChanged(List<GlucoseValue> gls, String date) {
			values = gls;

			adapter.notifyDataSetChanged();
			if (values != null && values.size() > 0) {
				// Example: 4 readings with a single_height of 120 give a list height of 480 px, so
				// every row shows without the list scrolling.
				glucose_list.getLayoutParams().height = values.size() * single_height;
				DataCalendarFragment.this.date = date;
				Log.d("DateChangedTo", date);
				add_data.setVisibility(View.GONE);
			} else if (values == null || values.size() == 0) {

				glucose_list.getLayoutParams().height = 0;
				DataCalendarFragment.this.date = date;
				add_data.setVisibility(View.VISIBLE);
			}
			// A day change during a pending delete sets -2, so onDeleteResult skips removing
			// values.get(select) from the new day's list and only resets select to -1.
			if (select > -1) {
				select = -2;
			}
		}

	};

	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches a ViewHolder only for a new row; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_glucose, null);
				holder = new ViewHolder();
				holder.glu_value = (GlucoseValueView) convertView.findViewById(R.id.glu_value);
				holder.glu_date = (TextView) convertView.findViewById(R.id.glu_date);
				holder.glu_time = (TextView) convertView.findViewById(R.id.glu_time);
				holder.glu_rem = (TextView) convertView.findViewById(R.id.glu_equ);
				holder.glu_delete = (ImageView) convertView.findViewById(R.id.glu_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.glu_value.setValue(values.get(position).getValue(), values.get(position).getValue_level());
			// test_time is in seconds; multiplying by the long literal 1000l gives milliseconds in
			// long arithmetic.
			holder.glu_date.setText(StringHandler.formatGlucoseDate(new Date(values.get(position).getTest_time() * 1000l)));
			holder.glu_time.setText(times[values.get(position).getTesttime_point()]);

			// A null or empty remark shows placeholder text instead.
			if (values.get(position).get_remarks() != null && !values.get(position).get_remarks().equals("")) {
				holder.glu_rem.setText(values.get(position).get_remarks());
			} else {
				holder.glu_rem.setText("无备注");
			}
			if (listeners.containsKey(position)) {
				holder.glu_delete.setOnClickListener(listeners.get(position));
			} else {
				final OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle("删除提示").setMessage("您确定要删除此数据吗？")
								.setPositiveButton("删除", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// values can be replaced while the dialog is open, so the
										// position is checked again against the current list size.
										if (position < values.size()) {
											// A second delete is refused with a toast until
											// onDeleteResult resets select to -1.
											if (select == -1) {
												GlucoseRequest.deleteGlucoseValue(getResources(), values.get(position).getId(), onDeleteResult);
												select = position;
											} else {
												Toast.makeText(getActivity(), "前一项删除任务尚未完成", Toast.LENGTH_SHORT).show();
											}
										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
						dialog.show();
					}
				};
				listeners.put(position, listener);
				holder.glu_delete.setOnClickListener(listener);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// Returns the position, not the reading; rows read their data straight from values.
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return values == null ? 0 : values.size();
		}
	};

	public interface OnSave {
		public void onSave(float value, int level);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A retained rootView is detached from its old parent and returned, so its views and
		// listeners survive view recreation.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
			return rootView;
		} else {
			rootView = inflater.inflate(R.layout.fragment_md_calendar, container, false);
			health_calendar = (HealthCalendarView) rootView.findViewById(R.id.health_calendar);
			glucose_list = (ListView) rootView.findViewById(R.id.glucose_list);
			add_data = (RelativeLayout) rootView.findViewById(R.id.add_data);
			iv_add_data = (ImageView) rootView.findViewById(R.id.iv_add_data);
			glucose_list.setAdapter(adapter);
			glucose_list.setOnItemClickListener(itemClickListener);
			health_calendar.setOnDataChanged(dataChanged);

			iv_add_data.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MeasureGlucoseActivity.class);
					intent.putExtra("test_date", date);
					intent.putExtra("flag", 10);
					startActivity(intent);
					getActivity().finish();
				}
			});

			add_data.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MeasureGlucoseActivity.class);
					intent.putExtra("test_date", date);
					intent.putExtra("flag", 10);
					startActivity(intent);
					getActivity().finish();
				}
			});
			// Inflates one row and measures it with unspecified specs (0, 0) to find the natural
			// height used for sizing the list.
			View v = inflater.inflate(R.layout.item_my_glucose, null);
			v.measure(0, 0);
			single_height = v.getMeasuredHeight();
			Log.d("single_height", "single_height:" + single_height);
			return rootView;
		}
	}

	OnResult onDeleteResult = new OnResult() {

		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {

			if (code == 200) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
				}
				if (select > -1) {
					// Removes the reading at the pending index through the calendar's hcd, then
					// refreshes the adapter.
					health_calendar.hcd.delGlucoseValue(values.get(select));
					adapter.notifyDataSetChanged();
				}
			} else {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}
			// Reset on both success and failure, so the next delete is allowed either way.
			select = -1;
		}
	};

	public static class ViewHolder {
		public GlucoseValueView glu_value;
		public ImageView glu_delete;
		public TextView glu_date, glu_time, glu_rem;
	}
}
