/*
 * Holds the list of sport types from a reply; it stays null if unset.
 */
package com.privavo.cloud.net;

import com.privavo.cloud.models.Sport;

import java.util.List;

public class GetSportTypeListResponse {

	private List<Sport> sport_types;

	public List<Sport> getSport_types() {
		return sport_types;
	}

}
