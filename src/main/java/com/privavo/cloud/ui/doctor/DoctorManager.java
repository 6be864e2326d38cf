/*
 * A lazily created process-wide singleton that caches the user's own doctors. loadMyDoctors
 * replaces the list asynchronously when the request returns code 200, taking it from the
 * "mydoctors" entry of the result map. addDoctor, removeDoctor and hasDoctor work on that same
 * list and match doctors by their hx_username. The list is null until a load or an add creates it,
 * and a later successful load replaces anything added before it.
 */
package com.privavo.cloud.ui.doctor;

import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.net.DoctorRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DoctorManager {
	String TAG =DoctorManager.class.getSimpleName();

	List<Doctor> doctors;
	private static DoctorManager instance;
	
	private DoctorManager() {
		
	}
	
	public static DoctorManager getInstance() {
		if (instance == null) {
			instance = new DoctorManager();
		}return instance;
	}
	
	public void loadMyDoctors() {
		DoctorRequest.loadMyDoctors(new OnResult() {
			
			@Override
			public void onResult(int code, String result, Map<String, Object> other) {
				if (code == 200) {
					doctors = (List<Doctor>) other.get("mydoctors");
					LogUtil.d(TAG,"my doctor count:"+doctors.size());
				}
			}
		});
	}
	
	/**
	 * The list is created on first use, so adding works before any load has finished; no duplicate
	 * check is made.
	 */
	public void addDoctor(Doctor d) {
		if (doctors ==null) {
			doctors = new ArrayList<Doctor>();
		}
	    doctors.add(d);
	}
	
	/**
	 * The break after removing is needed because the for-each iterator would throw on its next
	 * step once the list has been changed; only the first match is removed.
	 */
	public void removeDoctor(Doctor d) {
		if (doctors !=null) {
			for (Doctor doctor: doctors) {
				if (doctor.getHx_username().equals(d.getHx_username())) {
					doctors.remove(doctor);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns false when the list is null or empty, or when no hx_username equals the argument.
	 */
	public boolean hasDoctor(String hxUserName) {
		if (doctors!=null && !doctors.isEmpty()) {
			for (Doctor doctor: doctors) {
				if (doctor.getHx_username().equals(hxUserName)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
}
