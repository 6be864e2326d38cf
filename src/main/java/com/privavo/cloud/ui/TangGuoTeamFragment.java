/*
 * Lists team doctors on the team tab. The view is built once and reused, and the list is filled
 * only when refresh asks the server for doctors; the callback then feeds the adapter. Tapping a
 * row opens DoctorDetailActivity for that doctor.
 */
package com.privavo.cloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseFragment;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.adapter.ModelAdapter;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.models.DoctorType;
import com.privavo.cloud.net.DoctorRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.ui.doctor.DoctorDetailActivity;
import com.privavo.cloud.ui.mine.NewInfoActivity;
import com.privavo.cloud.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TangGuoTeamFragment extends CloudBaseFragment {
	private ListView listView;
	ModelAdapter<Doctor> adapter;
	List<Doctor> doctors;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A cached view is detached from its previous parent before it is returned, because a view
		// cannot be added to a second parent.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
			return rootView;
		}

		rootView = inflater.inflate(R.layout.fragment_tangguo_team, container,
				false);

		listView = (ListView) rootView.findViewById(R.id.listView);
		adapter = new ModelAdapter<Doctor>(CloudApplication.getInstance());

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CloudApplication.getInstance(),
						DoctorDetailActivity.class);
				intent.putExtra("extra_doctor_type", DoctorType.TANG_GUO);
				// Reads from doctors, the same list handed to the adapter, so row positions match;
				// the doctor is passed as a Serializable extra.
				intent.putExtra("extra_doctor", (Serializable) doctors
						.get(position));
				getActivity().startActivity(intent);
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	OnResult doctorsCallback = new OnResult() {
		@Override
		public void onResult(int statusCode, String message,
				Map<String, Object> data) {
			// On 200 with data, a missing doctors entry becomes an empty list, so the adapter
			// never gets null. On 200 without data, the current rows are cleared. On any other
			// status only a toast is shown and the rows stay as they were.
			if (statusCode == 200) {
				if (data != null) {
					doctors = (List<Doctor>) data.get("doctors");
					if (doctors == null) {
						doctors = new ArrayList<Doctor>();
					}
					adapter.setItems(doctors);
				} else {
					if (doctors != null)
						doctors.clear();
					adapter.notifyDataSetChanged();
					Log.i("doctorsTeam", "doctorsTeam is null");
				}
			} else {
				ToastUtils.showShortToast("获取医生失败");
			}
		}
	};

	private void loadDoctors() {
		DoctorRequest.loadDoctorsTeam(doctorsCallback);
	}

	/**
	 * Not called from onResume; TeamFragment starts the loads through this method.
	 */
	public void refresh() {
		loadDoctors();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 3422) {
            startActivity(new Intent(CloudApplication.getInstance(), NewInfoActivity.class));
        }
    }

}
