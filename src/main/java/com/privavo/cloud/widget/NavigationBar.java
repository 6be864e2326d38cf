/*
 * A top bar that inflates one layout into itself and offers setters for its title, left image
 * button and right text. Setting a text or image also makes that child visible. The visibility
 * setters hide with INVISIBLE, so hidden children keep their space in the bar.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;

public class NavigationBar extends LinearLayout{
	private TextView titleView;
	private TextView rightTextView;
	private ImageView leftButton;
	/**
	 * Stored before initViews runs, because initViews needs it to get the inflater.
	 */
	private Context context;
	public NavigationBar(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	private void initViews(){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached to this bar, so the findViewById calls below search the inflated
		// children.
		inflater.inflate(R.layout.fragment_top, this);
		leftButton = (ImageView)findViewById(R.id.left_button);
		titleView = (TextView)findViewById(R.id.title_textview);
		rightTextView = (TextView)findViewById(R.id.right_textview);
	}
	
	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public void setTitle(CharSequence text){
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(text);
	}
	
	public void setRightText(CharSequence text){
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText(text);
	}
	
	public void setTitle(int text){
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(text);
	}

	public void setLeftButton(int ressourceId){
		leftButton.setImageResource(ressourceId);
		leftButton.setVisibility(View.VISIBLE);
	}
	
	public void setLeftButtonClickedListener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}
	
	public void setLeftButtonVisibility(boolean visibility){
		// true shows the button; false hides it but keeps its slot.
		leftButton.setVisibility(visibility?View.VISIBLE:View.INVISIBLE);
	}
	
	public void setRightTextViewOnClickListener(View.OnClickListener listener) {
		rightTextView.setOnClickListener(listener);
	}

	public void setRightButtonVisibility(boolean b){
		// Controls the right text view, the only right-hand child this bar holds.
		rightTextView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
	}
}
