/*
 * Chooses the row view for a list model by its runtime type: SportRecord, Doctor and WikiListItem
 * each get their own view class. Any other object gets a plain ModelItemView, and so does null,
 * because instanceof is false for null.
 */
package com.privavo.cloud.adapter;

import android.content.Context;

import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.models.SportRecord;
import com.privavo.cloud.models.WikiListItem;
import com.privavo.cloud.ui.doctor.DoctorItemView;
import com.privavo.cloud.ui.sport.SportRecordItemView;
import com.privavo.cloud.widget.WikiListItemView;

public class ItemViewFactory {

    public static <T> ModelItemView create(Context context, T t) {
        if (t instanceof SportRecord) {
            return new SportRecordItemView(context);
        } else if (t instanceof Doctor) {
            return new DoctorItemView(context);
        } else if (t instanceof WikiListItem){
            return new WikiListItemView(context);
        } else {
            return new ModelItemView<T>(context);
        }
    }
}
