package com.privavo.cloud.util;

import android.os.Handler;
import android.os.Message;

class PickerView$1 extends Handler
{
				
				PickerView$1(PickerView pickerview)
				{
				 	super();
				 	pickerView = pickerview;
				}
				@Override
				public void handleMessage(Message msg)
				{
								// Within 2 px the offset snaps to 0, the task stops, and selection
								// is reported once, since scrollTask is cleared.
								if (Math.abs(pickerView.scrollOffset) < 2.0F)
								{
												pickerView.scrollOffset = 0.0F;
												if (pickerView.scrollTask != null)
												{
																pickerView.scrollTask.cancel();
																pickerView.scrollTask = null;
																pickerView.notifySelected();
												}
								} else
								{
												// offset/|offset| is the sign, so each message moves
												// 2 px toward zero.
												pickerView.scrollOffset = pickerView.scrollOffset - pickerView.scrollOffset / Math.abs(pickerView.scrollOffset) * 2.0F;
								}
								pickerView.invalidate();
				}
				
				final PickerView pickerView;
}
