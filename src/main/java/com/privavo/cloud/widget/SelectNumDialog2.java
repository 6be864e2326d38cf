/*
 * Shows a dialog with three pickers for year, month and day of a date. Years run from 120 years
 * before the current year up to the current one. A date given to setContent before showing
 * replaces the default start, and its month's length caps the day picker. Changing year or month
 * resets the day maximum by month length; confirm passes {year, month, day} to OnResult.setTime,
 * close calls OnResult.close, and both dismiss.
 */
package com.privavo.cloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import net.simonvt.numberpicker.NumberPicker;

public class SelectNumDialog2 extends Dialog {

	Context context;
	TextView btn_close,title,btn_yes;
	NumberPicker select_year,select_month,select_date;
	/**
	 * A _year of 0 means no start date was given and the defaults stay.
	 */
	int _year,_month,_date;
	int _minYear,_maxYear,_minMonth,_maxMonth,_maxDate,_minDate;
	Calendar calendar;
	String _title;
	
	OnResult onResult;
	
	public SelectNumDialog2(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	public SelectNumDialog2(Context context) {
		super(context,R.style.Dialog);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_select_num2);
		
		title = (TextView) this.findViewById(R.id.warning_title);
		
		btn_close = (TextView) this.findViewById(R.id.btn_close);
		btn_yes = (TextView) this.findViewById(R.id.btn_yes);
		select_year = (NumberPicker) this.findViewById(R.id.select_year);
		select_month = (NumberPicker) this.findViewById(R.id.select_month);
		select_date = (NumberPicker) this.findViewById(R.id.select_date);
		
		calendar = Calendar.getInstance(TimeZone.getDefault());
		select_year.setMaxValue(calendar.get(Calendar.YEAR));
		select_year.setMinValue(calendar.get(Calendar.YEAR)-120); // 120年
		// Starts at year 1970, month 7, day 15, or at the date given to setContent.
		select_year.setValue(1970);
		select_month.setMaxValue(12);
		select_month.setMinValue(1);
		select_month.setValue(7);
		select_date.setMaxValue(31);
		select_date.setMinValue(1);
		select_date.setValue(15);
		if (_year > 0) {
			select_year.setValue(_year);
			select_month.setValue(_month);
			// GregorianCalendar takes a 0-based month, hence the -1; for example year 2024 and
			// month 2 give February 2024 with 29 days.
			select_date.setMaxValue(new GregorianCalendar(_year, _month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
			select_date.setValue(_date);
		}
		
		// February gets 29 days when the year is divisible by 4 and 28 otherwise (2023 gives 28);
		// months 4, 6, 9 and 11 get 30, all others 31.
		select_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Reads both pickers instead of newVal, so this listener and the month listener
				// run the same rule on the current year and month.
				int val = getMonthValue();
				if(val == 2){
					if((getYearValue()%4)==0){
						select_date.setMaxValue(29);
					}else{
						select_date.setMaxValue(28);
					}
				}else{
					if(val == 4 || val == 6 || val == 9 || val == 11){
						select_date.setMaxValue(30);
					}else{
						select_date.setMaxValue(31);
					}
				}
			}});
		select_month.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				int val = getMonthValue();
				if(val == 2){
					if((getYearValue()%4)==0){
						select_date.setMaxValue(29);
					}else{
						select_date.setMaxValue(28);
					}
				}else{
					if(val == 4 || val == 6 || val == 9 || val == 11){
						select_date.setMaxValue(30);
					}else{
						select_date.setMaxValue(31);
					}
				}
			}
		});
		
		
		if(_title != null) title.setText(_title);
		
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onResult != null) onResult.close();
				dismiss();
			}
		});
		
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onResult != null) {
					// The month here is 1 to 12 as shown in the picker, not Calendar's 0-based
					// month.
					int[] results = new int[]{getYearValue(),getMonthValue(),getDayValue()};
					onResult.setTime(results);
				}
				dismiss();
			}
		});
	}

	public void setTitle(String s1){
		_title = s1;
	}
	/**
	 * Month is 1-based; call this before the dialog is shown, since only onCreate reads it.
	 */
	public void setContent(int year,int month,int date){
		_year = year;
		_month = month;
		_date = date;
	}
	
	private int getDayValue(){
		return select_date.getValue();
	}
	
	private int getMonthValue(){
		return select_month.getValue();
	}
	
	public int getYearValue(){
		return select_year.getValue();
	}
	
	public void setOnResult(OnResult result){
		onResult = result;
	}
	
	public interface OnResult {
		public void setTime(int[] values);
		public void close();
	}
}
