/*
 * Carries the server-assigned food id read from an add-food reply.
 */
package com.privavo.cloud.net;

public class AddFoodResponse {

	private long food_id;

	public long getFood_id() {
		return food_id;
	}

}
