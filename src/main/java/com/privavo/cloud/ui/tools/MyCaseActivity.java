/*
 * Shows the signed-in user's dynamic records as a list of creation times, and lets the user open,
 * add or batch-delete them. init loads the records, either from the server through GlucoseRequest
 * with onResult, or from the local RecordHandler store when offline. The adapter draws them, with
 * an extra footer row for adding a record. The field flag switches the item-click listener and
 * getView between browsing and selecting. Deleting sends the selected ids, and onDeleteResult then
 * asks the server for the list again, which lands in onResult. When the static refresh flag is
 * true, onResume starts one reload.
 */
package com.privavo.cloud.ui.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.testin.agent.TestinAgent;
import com.privavo.cloud.database.RecordHandler;
import com.privavo.cloud.models.DynamicRecord;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.HttpHandler;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.ImageResource;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.StringHandler;
import com.valvidor.tangguoyun.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyCaseActivity extends Activity {

	ListView content_list;
	ImageView back;
	TextView title;
	TextView right;
	/**
	 * Holds list positions, not record ids, in the order they were tapped; the ids are only looked
	 * up at delete time.
	 */
	List<Integer> selected; // 被选中
	LayoutInflater inflater;
	float density;
	/**
	 * Stays null until the first load finishes, and each load replaces the whole list instead of
	 * merging into it.
	 */
	List<DynamicRecord> records;
	Session session = Session.getSession();
	ImageResource ir = ImageResource.instance();
	/**
	 * 0 means browsing, where a tap opens a record; 1 means manage mode, where a tap toggles its
	 * selection and the delete bar is visible.
	 */
	int flag = 0; // 用来表示管理键切换为取消键
	LinearLayout case_delete; // 删除按钮
	RelativeLayout footer;
	TextView foot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_case);
		init();
	}

	public void init(){
		selected = new ArrayList<Integer>();
		back = (ImageView)findViewById(R.id.left_image);
		title = (TextView)findViewById(R.id.top_title);
		right = (TextView)findViewById(com.valvidor.tangguoyun.R.id.right_text);
		content_list = (ListView)findViewById(R.id.content_list);
		case_delete = (LinearLayout)findViewById(R.id.case_delete);
		
		title.setText("电子档案");
		right.setText("管理");
		back.setOnClickListener(listener);
		right.setOnClickListener(listener);
		case_delete.setOnClickListener(listener);
		inflater = this.getLayoutInflater();
		// The footer comes after every record row, so its position equals records.size(); the
		// item-click listener relies on this to treat it as "add new".
		footer = (RelativeLayout) inflater.inflate(R.layout.footer_button, null);
		foot = (TextView) footer.findViewById(R.id.doctor_loading);
		foot.setText("继续添加");
		content_list.addFooterView(footer, null, true);
		content_list.setAdapter(adapter);
		content_list.setOnItemClickListener(itemClickListener);
		// The online load is asynchronous and fills records later in onResult; the offline branch
		// reads the local store for the session user's id and redraws at once.
		if ( HttpHandler.isNetworkConnected(getApplicationContext())) {
			GlucoseRequest.getDynamicRecords(this.getResources(), onResult);
		} else {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
			User user = (User)session.get("USER");
			records = RecordHandler.getDynamicRecords(user.getUser_id());
			adapter.notifyDataSetChanged();
		}
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.case_delete:
				// Joins the ids of the selected records with "|" in tap order; for example,
				// positions [2, 0] whose records have ids 7 and 4 give "7|4".
				String selectes = "";
				if ( selected.size() > 0 ) {
					int len = selected.size();
					for ( int i = 0; i < len; i++ ) {
						if ( i == len - 1 ) {
							selectes += records.get(selected.get(i)).get_id();
						} else {
							selectes += records.get(selected.get(i)).get_id() + "|";
						}
					}
				}
				if ( selectes.length() > 0 ) {
					// The request is asynchronous, so the selection and manage mode are reset
					// right away rather than when the server answers.
					GlucoseRequest.deleteDetailRecord(MyCaseActivity.this.getResources(), selectes, onDeleteResult);
					Toast.makeText(MyCaseActivity.this, "正在删除", Toast.LENGTH_SHORT).show();
					// 列表刷新后原来的位置不再有效
					selected.clear();
					flag = 0;
					case_delete.setVisibility(View.GONE);
					right.setText("管理");
				} else {
					Toast.makeText(MyCaseActivity.this, "你还没有选择要删除的选项", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.left_image:
				finish();
				break;
			case com.valvidor.tangguoyun.R.id.right_text:
				if ( flag == 0 ) {
					flag = 1;
					case_delete.setVisibility(View.VISIBLE);
					right.setText("取消");
				} else {
					selected.clear();
					flag = 0;
					case_delete.setVisibility(View.GONE);
					right.setText("管理");
				}
				// Redraws every row so that the icons switch between arrows and selection boxes.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if ( flag == 0 ) {
				// The footer, and any tap while records is still null, fall through to the else
				// branch, which opens the detail screen without an mdr_id.
				if ( records != null && position < records.size() ) {
					Intent intent = new Intent(MyCaseActivity.this, MyCaseDetailActivity.class);
					intent.putExtra("mdr_id", records.get(position).get_id());
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyCaseActivity.this, MyCaseDetailActivity.class);
					startActivity(intent);
				}
			} else {
				// The footer is ignored in manage mode, so it can never enter the selection.
				if ( records != null && position < records.size() ) {
					if ( selected.contains(position) ) {
						// The cast to Object makes this call remove(Object), which drops the
						// position's value instead of the element at index position.
						selected.remove((Object)position);
					} else {
						selected.add(position);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
		
	};
	
	/**
	 * Cached in each row's tag, so a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		public ImageView right;
		public TextView time;
	}
	
	BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if ( convertView == null ) {
				convertView = inflater.inflate(R.layout.item_my_case, null);
				holder = new ViewHolder();
				holder.right = (ImageView)convertView.findViewById(R.id.right_arrow);
				holder.time = (TextView)convertView.findViewById(R.id.case_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// The icon depends only on flag and on whether this position is selected.
			if ( flag == 0 ) {
				holder.right.setImageResource(R.drawable.details_right_arrow);
			} else {
				if ( selected.contains(position) ) {
					holder.right.setImageResource(R.drawable.case_pic_select);
				} else {
					holder.right.setImageResource(R.drawable.case_pic_unselect2);
				}
			}
			// The stored create time is in seconds, and multiplying by 1000L turns it into the
			// milliseconds that Date expects without int overflow.
			holder.time.setText(StringHandler.formatWXDate(new Date(records.get(position).getCreate_time_stamp() * 1000L)));
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the record.
			return position;
		}
		
		@Override
		public int getCount() {
			// Counts only the records; the footer is added by the ListView on top of this count.
			return records == null ? 0 : records.size();
		}
	};
	
	OnResult onResult = new OnResult() {
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {
			// On any code other than 200, the server message is shown and the current list is
			// kept.
			if ( code != 200 ) {
				Toast.makeText(MyCaseActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else {
				// Raw cast: getView later reads these elements as DynamicRecord objects.
				records = (List)data.get("records");
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	OnResult onDeleteResult = new OnResult() {  // 用于删除数据
		
		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {
			if ( code != 200 ) {
				Toast.makeText(MyCaseActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyCaseActivity.this, "删除成功，正在刷新数据", Toast.LENGTH_SHORT).show();
				// On success, the list is fetched again and arrives in onResult, which redraws it.
				GlucoseRequest.getDynamicRecords(MyCaseActivity.this.getResources(), onResult);
			}
		}
	};

	/**
	 * Public and static, so it can be set without an instance; it is checked when this screen
	 * resumes.
	 */
	public static boolean refresh = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		TestinAgent.onResume(this);
		if ( refresh ) {
			// Cleared before the request, so each time it is set it causes one reload.
			refresh = false;
			GlucoseRequest.getDynamicRecords(MyCaseActivity.this.getResources(), onResult);
			Toast.makeText(MyCaseActivity.this, "正在刷新数据", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(this);
	}
}
