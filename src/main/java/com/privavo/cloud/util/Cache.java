package com.privavo.cloud.util;

/**
 * One row of the picture cache table: the remote picture and the local file holding it.
 */
public class Cache {
	private int id;
	private String picture;
	private String local;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}
}
