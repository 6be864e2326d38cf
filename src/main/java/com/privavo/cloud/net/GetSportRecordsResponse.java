/*
 * Holds a reply listing sport records and pedometer records, plus a prev_time_point date. Both
 * lists start empty, so if nothing fills them the getters return empty lists rather than null.
 */
package com.privavo.cloud.net;

import com.privavo.cloud.models.PedometerRecord;
import com.privavo.cloud.models.SportRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetSportRecordsResponse {

	private List<SportRecord> sport_records = new ArrayList<SportRecord>();

	private Date prev_time_point;
	
	private List<PedometerRecord> pedometer = new ArrayList<PedometerRecord>();

	public List<SportRecord> getSport_records() {
		return sport_records;
	}

	public Date getPrev_time_point() {
		return prev_time_point;
	}

	public List<PedometerRecord> getPedometer() {
		return pedometer;
	}
	
}
