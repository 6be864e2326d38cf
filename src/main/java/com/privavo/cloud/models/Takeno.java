/*
 * Groups an id, a long takeno_time, an int status and a memo with the Doctor, Duty and Hospital
 * objects they relate to. Setters store references as given, not copies, so a Doctor passed in
 * stays shared with the caller. The class gives status and takeno_time no unit or range.
 */
package com.privavo.cloud.models;

public class Takeno {
	private int id;
	private Doctor doctor_info;
	private Duty duty_info;
	private Hospital hospital_info;
	private String memo;
	private long takeno_time;
	private int status;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getTakeno_time() {
		return takeno_time;
	}
	public void setTakeno_time(long takeno_time) {
		this.takeno_time = takeno_time;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public Doctor getDoctor_info() {
		return doctor_info;
	}
	public void setDoctor_info(Doctor doctor_info) {
		this.doctor_info = doctor_info;
	}
	public Duty getDuty_info() {
		return duty_info;
	}
	public void setDuty_info(Duty duty_info) {
		this.duty_info = duty_info;
	}
	public Hospital getHospital_info() {
		return hospital_info;
	}
	public void setHospital_info(Hospital hospital_info) {
		this.hospital_info = hospital_info;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
