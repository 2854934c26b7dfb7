/*
 * Holds one row of assignment and submission figures tied to a user, a department and a district
 * title. It carries assigned and submitted counts, each with an evidence subset, a pending count,
 * and a submission's date, value and data point title, along with an is_user flag. All values pass
 * through accessors unchanged, and none is derived from another.
 */
package com.allelor.data;

public class GGFItem {
	private int user_id;
	private String user_title;
	private int department_id;
	private String department_title;
	private String district_title;
	/**
	 * assigned_with_evidence is not checked against assigned_total, nor submit_with_evidence
	 * against submit_total, so a subset larger than its total is accepted.
	 */
	private int assigned_total;
	private int assigned_with_evidence;
	private int submit_total;
	private int submit_with_evidence;
	/**
	 * pending is stored, not computed. For example, 10 assigned and 6 submitted still leave
	 * pending at 0 on a fresh object unless the caller sets 4.
	 */
	private int pending;
	private String submitted_date;
	/**
	 * The date and the value are both strings, so a numeric submitted value must be parsed by
	 * whoever reads it.
	 */
	private String submitted_value;
	private String data_point_title;
	private boolean is_user;

	public GGFItem() {
		this.user_id = 0;
		this.user_title = null;
		this.department_id = 0;
		this.department_title = null;
		this.district_title = null;
		this.assigned_total = 0;
		this.assigned_with_evidence = 0;
		this.submit_total = 0;
		this.submit_with_evidence = 0;
		this.pending = 0;
		this.submitted_date = null;
		this.submitted_value = null;
		this.data_point_title = null;
		this.is_user = false;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUser_title() {
		return user_title;
	}

	public void setUser_title(String user_title) {
		this.user_title = user_title;
	}

	public int getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(int department_id) {
		this.department_id = department_id;
	}

	public String getDepartment_title() {
		return department_title;
	}

	public void setDepartment_title(String department_title) {
		this.department_title = department_title;
	}

	public String getDistrict_title() {
		return district_title;
	}

	public void setDistrict_title(String district_title) {
		this.district_title = district_title;
	}

	public int getAssigned_total() {
		return assigned_total;
	}

	public void setAssigned_total(int assigned_total) {
		this.assigned_total = assigned_total;
	}

	public int getAssigned_with_evidence() {
		return assigned_with_evidence;
	}

	public void setAssigned_with_evidence(int assigned_with_evidence) {
		this.assigned_with_evidence = assigned_with_evidence;
	}

	public int getSubmit_total() {
		return submit_total;
	}

	public void setSubmit_total(int submit_total) {
		this.submit_total = submit_total;
	}

	public int getSubmit_with_evidence() {
		return submit_with_evidence;
	}

	public void setSubmit_with_evidence(int submit_with_evidence) {
		this.submit_with_evidence = submit_with_evidence;
	}

	public int getPending() {
		return pending;
	}

	public void setPending(int pending) {
		this.pending = pending;
	}

	public String getSubmitted_date() {
		return submitted_date;
	}

	public void setSubmitted_date(String submitted_date) {
		this.submitted_date = submitted_date;
	}

	public String getSubmitted_value() {
		return submitted_value;
	}

	public void setSubmitted_value(String submitted_value) {
		this.submitted_value = submitted_value;
	}

	public String getData_point_title() {
		return data_point_title;
	}

	public void setData_point_title(String data_point_title) {
		this.data_point_title = data_point_title;
	}

	/**
	 * Named isIs_user because the field already starts with is_ and the accessor adds the
	 * JavaBeans is- prefix; renaming the field renames this method as well.
	 */
	public boolean isIs_user() {
		return is_user;
	}

	public void setIs_user(boolean is_user) {
		this.is_user = is_user;
	}

}
