/*
 * A list row for one Doctor that inflates doctor_list_item_layout into itself and fills its child
 * views from the model. Both constructors run initViews, so the cached views exist before setModel
 * is called. setModel stores the model through the base class and then writes the avatar, name,
 * title and hospital texts and the badge visibility.
 */
package com.privavo.cloud.ui.doctor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.adapter.ModelItemView;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.util.ImageLoader2;

public class DoctorItemView extends ModelItemView<Doctor> {

	private SimpleDraweeView avatarView;
	private TextView nameView;
	private TextView titleView;
	private TextView hospitalView;
	private View myDoctorBadge;

	public DoctorItemView(Context context) {
        this(context,null);
	}

    public DoctorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    /**
     * Inflation attaches the layout to this view, because the third argument is true, so
     * findViewById can then find the children on this view itself.
     */
    public void initViews() {

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.doctor_list_item_layout, this, true);
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar_view);
        nameView = (TextView) findViewById(R.id.name_view);
        titleView = (TextView) findViewById(R.id.title_view);
        hospitalView = (TextView) findViewById(R.id.hospital_name_view);
        myDoctorBadge = findViewById(R.id.my_doctor_badge);

	}

	@Override
	public void setModel(Doctor model) {
		super.setModel(model);
		// The avatar value is appended to CloudApplication.urlDomain, so the model is expected to
		// hold a path relative to that domain.
		ImageLoader2.displayImage(avatarView,CloudApplication.urlDomain+model.getAvatar());
		nameView.setText(model.getName());
		titleView.setText(model.getTechtitle());
		hospitalView.setText(model.getTeamNameOrHosptialname());
		// The badge is shown only when is_mydoctor is exactly 1; any other value, including 0,
		// hides it and frees its layout space.
		myDoctorBadge.setVisibility(model.is_mydoctor==1?View.VISIBLE:View.GONE);
	}
}
