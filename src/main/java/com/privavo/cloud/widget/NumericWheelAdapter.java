/*
 * Wheel adapter mapping each index to start + index * step, shown with a fixed unit label.
 * WheelPickerPopup builds it and turns the selected index back into a number.
 */
package com.privavo.cloud.widget;

import android.content.Context;

import java.math.BigDecimal;

import com.valvidor.tangguoyun.R;
import com.privavo.cloud.widget.wheel.adapter.BaseWheelTextAdapter;

/**
 * <p><strong>滚轮的Adapter</strong></p>
 *
 */
class NumericWheelAdapter extends BaseWheelTextAdapter {
	
	final WheelPickerPopup popup;
	
    // Values
    private final int end, start;
    private final double step;
    private final String unit;

    /**
     * Constructor
     * 
     * @param context The current context
     * @param start The value "from"
     * @param end The value "to"
     * @param step The value gap
     */
    protected NumericWheelAdapter(WheelPickerPopup popup,Context context, int start, int end, double step, String unit) {
        super(context);
        this.popup = popup;
        this.start = start;
        this.end = end;
        this.step = step;
        this.unit = unit;
        setItemResource(R.layout.widget_wheel_item);
        setItemTextResource(R.id.weight_num);
        setUnitTextResource(R.id.weight_unit);
    }

    @Override
    protected CharSequence getItemText(int index) {
    	// BigDecimal avoids binary drift in the text: 0.1 * 3 in double is 0.30000000000000004,
    	// while BigDecimal.valueOf(0.1) times 3 gives 0.3.
    	double val = BigDecimal.valueOf(step).multiply(BigDecimal.valueOf(index)).add(BigDecimal.valueOf(start)).doubleValue();
    	// Whole values drop the ".0", e.g. 5.0 becomes "5".
    	return val % 1.0 == 0.0?"" + (long)val:"" + val;
    }

    @Override
    protected CharSequence getUnitText() {
        return unit;
    }

    @Override
    public int getItemsCount() {
        // Counts both ends: start 0, end 10, step 0.5 gives 20 + 1 = 21 items.
        return (int)( (end - start) / step) + 1;
    }
    
    public double getItemValue(int pos){
    	// Computes the same start + pos * step in plain double arithmetic. WheelPickerPopup passes
    	// this result to its listener.
    	double value = start + pos * step;
    	return value;
    }


}
