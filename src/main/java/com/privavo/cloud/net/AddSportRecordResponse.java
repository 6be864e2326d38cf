/*
 * Carries the record id read from a reply after adding a sport record.
 */
package com.privavo.cloud.net;

public class AddSportRecordResponse {

	private long record_id;

	public long getRecord_id() {
		return record_id;
	}

}
