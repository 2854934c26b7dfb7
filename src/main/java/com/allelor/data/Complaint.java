/*
 * Gathers one complaint's values: date, details, a numeric status with a separate status text,
 * location, category, strings for two images, an audio and a video, pending days, assignee,
 * citizen and officer resolve statuses and remarks, and the officer's name. Every value passes
 * through a getter and setter unchanged. Nothing links the int status to its text, and nothing
 * parses the string dates or day counts. The object is always built empty and then filled field by
 * field.
 */
package com.allelor.data;

public class Complaint {

	/**
	 * A fresh object also carries 0 here, so an id of 0 cannot be told apart from an id that was
	 * never set.
	 */
	private int complaint_id;
	private String complaint_date;
	private String complaint_details;
	/**
	 * Kept as an int beside complaint_status_text, and setting one does not update the other, so a
	 * caller that changes the status must set both to keep them matching.
	 */
	private int complaint_status;
	private String complaint_status_text;
	private String complaint_location;
	private String complaint_category;
	private String complaint_image_one;
	private String complaint_image_two;
	private String complaint_audio;
	private String complaint_video;
	/**
	 * Stored as a String rather than a number, so any arithmetic on it needs parsing by the
	 * caller; it starts as null.
	 */
	private String pending_days;
	private String assign_to;
	/**
	 * The citizen and officer resolve statuses are independent strings, and nothing here compares
	 * them or picks one over the other.
	 */
	private String citizen_resolve_status;
	private String officer_resolve_status;
	private String citizen_remarks;
	private String officer_remarks;
	private String officer_name;

	/**
	 * Sets every string to null and both ints to 0. This is the only constructor, so all values
	 * come in through the setters.
	 */
	public Complaint() {
		this.complaint_id = 0;
		this.complaint_date = null;
		this.complaint_details = null;
		this.complaint_status_text = null;
		this.complaint_status = 0;
		this.complaint_location = null;
		this.complaint_category = null;
		this.complaint_image_one = null;
		this.complaint_image_two = null;
		this.complaint_audio = null;
		this.complaint_video = null;
		this.pending_days = null;
		this.assign_to = null;
		this.citizen_resolve_status = null;
		this.officer_resolve_status = null;
		this.citizen_remarks = null;
		this.officer_remarks = null;
		this.officer_name = null;
	}

	public int getComplaint_id() {
		return complaint_id;
	}

	public void setComplaint_id(int complaint_id) {
		this.complaint_id = complaint_id;
	}

	public String getComplaint_date() {
		return complaint_date;
	}

	public void setComplaint_date(String complaint_date) {
		this.complaint_date = complaint_date;
	}

	public String getComplaint_details() {
		return complaint_details;
	}

	public void setComplaint_details(String complaint_details) {
		this.complaint_details = complaint_details;
	}

	public int getComplaint_status() {
		return complaint_status;
	}

	public void setComplaint_status(int complaint_status) {
		this.complaint_status = complaint_status;
	}

	public String getComplaint_status_text() {
		return complaint_status_text;
	}

	public void setComplaint_status_text(String complaint_status_text) {
		this.complaint_status_text = complaint_status_text;
	}

	public String getComplaint_category() {
		return complaint_category;
	}

	public void setComplaint_category(String complaint_category) {
		this.complaint_category = complaint_category;
	}

	public String getComplaint_image_one() {
		return complaint_image_one;
	}

	public void setComplaint_image_one(String complaint_image_one) {
		this.complaint_image_one = complaint_image_one;
	}

	public String getComplaint_image_two() {
		return complaint_image_two;
	}

	public void setComplaint_image_two(String complaint_image_two) {
		this.complaint_image_two = complaint_image_two;
	}

	public String getComplaint_audio() {
		return complaint_audio;
	}

	public void setComplaint_audio(String complaint_audio) {
		this.complaint_audio = complaint_audio;
	}

	public String getComplaint_video() {
		return complaint_video;
	}

	public void setComplaint_video(String complaint_video) {
		this.complaint_video = complaint_video;
	}

	public String getComplaint_location() {
		return complaint_location;
	}

	public void setComplaint_location(String complaint_location) {
		this.complaint_location = complaint_location;
	}

	public String getPending_days() {
		return pending_days;
	}

	public void setPending_days(String pending_days) {
		this.pending_days = pending_days;
	}

	/**
	 * assign_to is a String, unlike the int ids, so whatever text the caller stores is returned as
	 * is.
	 */
	public String getAssign_to() {
		return assign_to;
	}

	public void setAssign_to(String assign_to) {
		this.assign_to = assign_to;
	}

	public String getCitizen_resolve_status() {
		return citizen_resolve_status;
	}

	public void setCitizen_resolve_status(String citizen_resolve_status) {
		this.citizen_resolve_status = citizen_resolve_status;
	}

	public String getOfficer_resolve_status() {
		return officer_resolve_status;
	}

	public void setOfficer_resolve_status(String officer_resolve_status) {
		this.officer_resolve_status = officer_resolve_status;
	}

	public String getCitizen_remarks() {
		return citizen_remarks;
	}

	public void setCitizen_remarks(String citizen_remarks) {
		this.citizen_remarks = citizen_remarks;
	}

	public String getOfficer_remarks() {
		return officer_remarks;
	}

	public void setOfficer_remarks(String officer_remarks) {
		this.officer_remarks = officer_remarks;
	}

	public String getOfficer_name() {
		return officer_name;
	}

	public void setOfficer_name(String officer_name) {
		this.officer_name = officer_name;
	}

}
