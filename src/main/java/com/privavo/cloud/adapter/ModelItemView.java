/*
 * Base LinearLayout row for ModelAdapter. setModel and setIsSelected are empty here, so a row
 * shows data only through a subclass that overrides them.
 */
package com.privavo.cloud.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ModelItemView<T> extends LinearLayout {

    public ModelItemView(Context context) {
        super(context);
    }

    public ModelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModel(T t) {
    }

    public void setIsSelected(boolean state) {
    }
}
