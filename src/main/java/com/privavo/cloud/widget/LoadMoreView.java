/*
 * Footer view that inflates program_load_more into itself and switches between a load-more button
 * and an empty-list text. Callers drive it with setStatue.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;

public class LoadMoreView extends LinearLayout {
	
	private Button button;
	private Context context;
	private TextView emptyText;
	
	public LoadMoreView(Context context){
		super(context);
		this.context=context;
		initView();
	}
	
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.program_load_more, this);
		button = (Button)findViewById(R.id.load_more_button);
		emptyText =(TextView)findViewById(R.id.empty_text);
	}
	
	/**
	 * 1 shows an enabled load-more button, 2 shows a disabled loading button, and 3 hides the
	 * button and shows the empty text. INVISIBLE keeps layout space. Any other value leaves the
	 * views unchanged.
	 */
	public void setStatue(int statue){
		if(statue==1){
			emptyText.setVisibility(View.INVISIBLE);
			button.setVisibility(View.VISIBLE);
			button.setText("加载更多");
			button.setEnabled(true);
		}else if(statue==2){
			emptyText.setVisibility(View.INVISIBLE);
			button.setVisibility(View.VISIBLE);
			button.setText("加载中...");
			button.setEnabled(false);
		}else if(statue==3){
			emptyText.setVisibility(View.VISIBLE);
			button.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The button is found in the constructor via initView, so this can be called any time after
	 * construction.
	 */
	public void setListener(View.OnClickListener buttonClickListener){
		button.setOnClickListener(buttonClickListener);
	}


}
