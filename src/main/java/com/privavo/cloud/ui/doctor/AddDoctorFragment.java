/*
 * Shows an empty-state screen whose picture and text both open DoctorSelectActivity. The inflated
 * view is kept in rootView and returned again on later onCreateView calls, so inflation, listener
 * wiring and the Session lookup happen only once per fragment instance.
 */
package com.privavo.cloud.ui.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.cloud.util.Session;
import com.valvidor.tangguoyun.R;

public class AddDoctorFragment  extends Fragment {
protected   Session session;
protected   View rootView;
protected  TextView no_doctor_click;
protected  ImageView no_doctor;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		  // Reuse the cached view, detaching it from its previous parent first
		  if (rootView != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				if (parent != null)
					parent.removeView(rootView);
			} else {
			   // attachToRoot is false because the fragment manager adds the returned view to the
			   // container itself.
			   rootView = inflater.inflate(R.layout.fragment_doctor_add,
					container, false);
				no_doctor_click=(TextView)rootView.findViewById(R.id.no_doctor_click);
				no_doctor=(ImageView)rootView.findViewById(R.id.no_doctor);
				// One listener is shared by the text and the image, so a tap on either launches
				// the same selection screen.
				View.OnClickListener listener=new View.OnClickListener(){
					@Override
					public void onClick(View v) {
                       Intent i=new Intent(getActivity(),DoctorSelectActivity.class);
                       startActivity(i);					
                        }					  
				};
				no_doctor_click.setOnClickListener(listener);
				no_doctor.setOnClickListener(listener);
				session=Session.getSession();
		}
		return rootView;
	}
	public void refresh(){
			
	}
	public static class ViewHolder{
	public    TextView   inro;
	public    TextView   detail;
	public    ImageView  icon;
	}
}
