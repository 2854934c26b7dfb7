/*
 * Holds one activity record as mutable fields with a getter and setter for each, including its
 * tags and attachments as lists. Callers either build it empty and fill it through setters, or
 * build it with the seven-argument constructor. No method validates or derives anything, so every
 * value read back is exactly what was last stored.
 */
package com.allelor.data;

import java.util.ArrayList;
import java.util.List;

public class Activity{
	
	private int activity_id;
	private int activity_parent_id;
	private String activity_title;
	private String activity_description;
	private int activity_user_id;
	private String activity_due_date;
	private List<Tag> activity_tags_list;
	private List<Attachment> activity_attachments;
	
	/**
	 * Starts every int at 0 and every string at null, but gives both lists a fresh empty
	 * ArrayList, so callers can add tags or attachments at once without a null check.
	 */
	public Activity() {
		this.activity_id = 0;
		this.activity_parent_id = 0;
		this.activity_title = null;
		this.activity_description = null;
		this.activity_user_id = 0;
		this.activity_due_date = null;
		this.activity_tags_list = new ArrayList<Tag>();
		this.activity_attachments = new ArrayList<Attachment>();
	}

	/**
	 * Keeps the given tag list by reference. Attachments are not assigned here, so
	 * getActivity_attachments returns null until setActivity_attachments is called.
	 */
	public Activity(int activity_id, int activity_parent_id,
			String activity_title, String activity_description,
			int activity_user_id, String activity_due_date,
			List<Tag> activity_tags_list) {
		super();
		this.activity_id = activity_id;
		this.activity_parent_id = activity_parent_id;
		this.activity_title = activity_title;
		this.activity_description = activity_description;
		this.activity_user_id = activity_user_id;
		this.activity_due_date = activity_due_date;
		this.activity_tags_list = activity_tags_list;
	}

	public int getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(int activity_id) {
		this.activity_id = activity_id;
	}

	public int getActivity_parent_id() {
		return activity_parent_id;
	}

	public void setActivity_parent_id(int activity_parent_id) {
		this.activity_parent_id = activity_parent_id;
	}

	public String getActivity_title() {
		return activity_title;
	}

	public void setActivity_title(String activity_title) {
		this.activity_title = activity_title;
	}

	public String getActivity_description() {
		return activity_description;
	}

	public void setActivity_description(String activity_description) {
		this.activity_description = activity_description;
	}

	public int getActivity_user_id() {
		return activity_user_id;
	}

	public void setActivity_user_id(int activity_user_id) {
		this.activity_user_id = activity_user_id;
	}

	public String getActivity_due_date() {
		return activity_due_date;
	}

	public void setActivity_due_date(String activity_due_date) {
		this.activity_due_date = activity_due_date;
	}

	/**
	 * Returns the stored list itself rather than a copy, so adding a Tag to the result changes
	 * this Activity.
	 */
	public List<Tag> getActivity_tags_list() {
		return activity_tags_list;
	}

	public void setActivity_tags_list(List<Tag> activity_tags_list) {
		this.activity_tags_list = activity_tags_list;
	}

	public List<Attachment> getActivity_attachments() {
		return activity_attachments;
	}

	public void setActivity_attachments(List<Attachment> activity_attachments) {
		this.activity_attachments = activity_attachments;
	}
}
