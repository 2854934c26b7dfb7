/*
 * Holds the task counts for one district (total, completed, pending and overdue) beside its id and
 * title, all set and read through plain accessors.
 */
package com.allelor.data;

public class DistrictTasking {

	private int district_id;
	private String district_title;
	/**
	 * total_tasks is stored, not summed from the other counts. For example, completed 4 and
	 * pending 3 do not make the total 7 unless the caller sets it.
	 */
	private int total_tasks;
	private int completed_tasks;
	private int pending_tasks;
	private int overdue_tasks;

	/**
	 * Starts each count at 0 and the title at null.
	 */
	public DistrictTasking() {
		this.district_id = 0;
		this.district_title = null;
		this.total_tasks = 0;
		this.completed_tasks = 0;
		this.pending_tasks = 0;
		this.overdue_tasks = 0;
	}

	public int getDistrict_id() {
		return district_id;
	}

	public void setDistrict_id(int district_id) {
		this.district_id = district_id;
	}

	public String getDistrict_title() {
		return district_title;
	}

	public void setDistrict_title(String district_title) {
		this.district_title = district_title;
	}

	public int getTotal_tasks() {
		return total_tasks;
	}

	public void setTotal_tasks(int total_tasks) {
		this.total_tasks = total_tasks;
	}

	public int getCompleted_tasks() {
		return completed_tasks;
	}

	public void setCompleted_tasks(int completed_tasks) {
		this.completed_tasks = completed_tasks;
	}

	public int getPending_tasks() {
		return pending_tasks;
	}

	public void setPending_tasks(int pending_tasks) {
		this.pending_tasks = pending_tasks;
	}

	public int getOverdue_tasks() {
		return overdue_tasks;
	}

	public void setOverdue_tasks(int overdue_tasks) {
		this.overdue_tasks = overdue_tasks;
	}
}
