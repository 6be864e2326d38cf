/*
 * Holds one duty slot as plain fields: an int id, the date both as a long stamp and as a string,
 * int type and time codes, and a week string. Each setter stores its value as given, so
 * duty_date_stamp and duty_date can disagree; nothing here converts one into the other.
 */
package com.privavo.cloud.models;

public class Duty {
	private int id;
	private long duty_date_stamp;
	private String duty_date;
	private int duty_type;
	private int duty_time;
	private String duty_week;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDuty_date() {
		return duty_date;
	}
	public void setDuty_date(String duty_date) {
		this.duty_date = duty_date;
	}
	public long getDuty_date_stamp() {
		return duty_date_stamp;
	}
	public void setDuty_date_stamp(long duty_date_stamp) {
		this.duty_date_stamp = duty_date_stamp;
	}
	public int getDuty_type() {
		return duty_type;
	}
	public void setDuty_type(int duty_type) {
		this.duty_type = duty_type;
	}
	public int getDuty_time() {
		return duty_time;
	}
	public void setDuty_time(int duty_time) {
		this.duty_time = duty_time;
	}
	public String getDuty_week() {
		return duty_week;
	}
	public void setDuty_week(String duty_week) {
		this.duty_week = duty_week;
	}
}
