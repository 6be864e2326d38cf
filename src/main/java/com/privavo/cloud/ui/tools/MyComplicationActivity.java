/*
 * Lets the user tick complications from a fixed list and returns the choices to the screen that
 * started it. init parses the "complications" extra, a "|"-separated list of indices into coms,
 * into the selected list. The adapter and the click listener read and toggle that list, and Save
 * joins it back into the same format as the result.
 */
package com.privavo.cloud.ui.tools;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.testin.agent.TestinAgent;
import com.privavo.cloud.util.ImageResource;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.StringHandler;
import com.valvidor.tangguoyun.R;

import java.util.ArrayList;
import java.util.List;

public class MyComplicationActivity extends Activity{
	
	ListView content_list;
	ImageView back;
	TextView title;
	TextView right;
	List<Integer> selected;
	
	/**
	 * The index of each name is the value that gets stored, so reordering or inserting names
	 * changes what previously saved strings mean.
	 */
	String[] coms = {"视网膜病变", "双下肢动脉病变", "糖尿病足", "脂肪肝", "胆石炎",
						"胆囊炎", "高尿酸血症", "周围血管病变", "高血压", "高血脂", "冠心病", 
						"肥胖", "肾病", "尿酮", "甲状腺", "神经病变", "皮肤病变", "颈动脉", "其他"};
	String complications; // 获取用户并发症字符串
	
	LayoutInflater inflater;
	float density;
	Session session = Session.getSession();
	ImageResource ir = ImageResource.instance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_case_complication);
		init();
	}
	
	public void init(){
		back = (ImageView)findViewById(R.id.left_image);
		title = (TextView)findViewById(R.id.top_title);
		right = (TextView)findViewById(com.valvidor.tangguoyun.R.id.right_text);
		content_list = (ListView)findViewById(R.id.content_list);
		
		title.setText("并发症");
		right.setText("保存");
		// May be null when the caller passed nothing, which the isEmpty check below covers.
		complications = this.getIntent().getStringExtra("complications");
		back.setOnClickListener(listener);
		right.setOnClickListener(listener);
		inflater = this.getLayoutInflater();
		selected = new ArrayList<Integer>();
		if ( !StringHandler.isEmpty(complications) ) {
			// The "|" is escaped because split takes a regex, where a bare "|" would match the
			// empty string; for example, "2|5" marks the rows at indices 2 and 5 (糖尿病足 and 胆囊炎).
			String str[] = complications.split("\\|");
			if ( str.length > 0 ) {
				for (int i = 0; i < str.length; i++ ) {
					selected.add(Integer.parseInt(str[i]));
				}
			}
		}
		content_list.setAdapter(adapter);
		content_list.setOnItemClickListener(itemClickListener);
	}
	
	public static class ViewHolder {
		public ImageView com_select;
		public TextView com_name;
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_image:
				// Back finishes without calling setResult, so no complications string is returned.
				finish();
				break;
			case com.valvidor.tangguoyun.R.id.right_text:
				// Rebuilt from scratch in tap order rather than sorted; for example, tapping 5 and
				// then 2 gives "5|2".
				complications = "";
				if ( selected.size() > 0 ) {
					int len = selected.size();
					for (int i = 0; i < len; i++ ) {
						if ( i == len - 1 ) {
							complications += selected.get(i);
						} else {
							complications += selected.get(i) + "|";
						}
					}
				}
				// The launching intent is reused as the result, so any other extras it carried go
				// back along with it under result code 102.
				MyComplicationActivity.this.getIntent().putExtra("complications", complications);
				MyComplicationActivity.this.setResult(102, MyComplicationActivity.this.getIntent());
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if ( convertView == null ) {
				convertView = inflater.inflate(R.layout.item_mc_complication, null);
				holder = new ViewHolder();
				holder.com_select = (ImageView)convertView.findViewById(R.id.com_select);
				holder.com_name = (TextView)convertView.findViewById(R.id.com_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// A row is ticked when its index appears in selected.
			if ( selected.contains(position) ) {
				holder.com_select.setImageResource(R.drawable.case_pic_select);
			} else {
				holder.com_select.setImageResource(R.drawable.case_pic_unselect2);
			}
			holder.com_name.setText(coms[position]);
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public int getCount() {
			// The list always holds 19 rows, the length of coms.
			return coms == null ? 0 : coms.length;
		}
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if ( selected.contains(position) ) {
				// The cast selects remove(Object), so the index value itself is removed, not the
				// element at that position.
				selected.remove((Object)position);
			} else {
				selected.add(position);
			}
			adapter.notifyDataSetChanged();
		}		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		TestinAgent.onResume(MyComplicationActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(MyComplicationActivity.this);
	}
	
}
