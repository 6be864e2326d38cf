package com.privavo.cloud.widget;

/**
 * Called by SelectTimeView when a tap changes the selected label.
 */
public interface OnTimeChangedListener {

	/**
	 * 时间决策点改变
	 * 
	 * @param timePoint
	 *            0表示决策点前，1表示决策点后, 2表示随时
	 */
	public void onTimePointChanged(int timePoint);
}
