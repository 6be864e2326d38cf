/*
 * Holds an int named except and a ranking string from a reply.
 */
package com.privavo.cloud.net;

public class GetWalkExceptAndRankResponse {
	
	public int except;
	
	public String ranking;
}
