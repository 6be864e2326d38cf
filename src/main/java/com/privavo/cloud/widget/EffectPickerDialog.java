/*
 * Dialog that lists strings under an optional title. Callers set the items, title and click
 * listener. onCreate reads the title and listener once, so those two only take effect if set
 * before the dialog is first shown. The adapter reads the items field each time it is asked, so
 * setItems swaps the array it draws from.
 */
package com.privavo.cloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;

public class EffectPickerDialog extends Dialog {
    String title;
    ListView listView;
    TextView titleView;
    AdapterView.OnItemClickListener itemClickListener;

    /**
     * Default labels, shown until setItems replaces the array.
     */
    String[] items = new String[] { "无效果", "冰冻", "调亮", "黑白", "浮雕", "木刻", "油画" };
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// Rows are reused: padding, colour and size are set only on newly made TextViews, and a
		// reused row only gets its text changed.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if (convertView == null) {
				tv = new TextView(parent.getContext());
				tv.setPadding(15, 10, 15, 10);
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(18);
			} else {
				tv = (TextView) convertView;
			}

			tv.setText(items[position]);
			return tv;
		}

	};
	public EffectPickerDialog(Context context) {
		// Uses the app's custom_dialog theme instead of the default dialog style.
		super(context, R.style.custom_dialog);
		this.context=context;
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);

	}

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.picker_dialog);
		titleView=(TextView)findViewById(R.id.titleView);
		listView=(ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		// A null listener simply leaves rows unclickable.
		listView.setOnItemClickListener(itemClickListener);
        // With no title set, the title view keeps whatever the layout gives it.
        if (this.title!=null)
            titleView.setText(this.title);
	}

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        this.itemClickListener=listener;
    }

    public void setItems(String[] items){
        this.items=items;
    }

    public void setDialogTitle(String title){
        this.title=title;

    }
}
