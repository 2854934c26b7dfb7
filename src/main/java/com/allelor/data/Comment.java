/*
 * Holds one comment: its text, a date-time string, the author's id and name, and a list of
 * attachments. Each value is read and written through plain accessors with no checks.
 */
package com.allelor.data;

import java.util.ArrayList;
import java.util.List;

public class Comment {
	
	private int comment_id;
	private String comment;
	private String comment_date_time;
	private int comment_user_id;
	private String comment_user_name;
	private List<Attachment> comment_attachments;
	
	/**
	 * Gives the attachment list a fresh empty ArrayList so callers can append at once; every other
	 * field starts at 0 or null.
	 */
	public Comment() {
		this.comment_id = 0;
		this.comment = null;
		this.comment_date_time = null;
		this.comment_user_id = 0;
		this.comment_user_name = null;
		this.comment_attachments = new ArrayList<Attachment>();
	}

	/**
	 * Takes no user name, so comment_user_name stays null until setComment_user_name is called.
	 * The attachment list is kept by reference, so passing null leaves the field null.
	 */
	public Comment(int comment_id, String comment, String comment_date_time,
			int comment_user_id, List<Attachment> comment_attachments) {
		super();
		this.comment_id = comment_id;
		this.comment = comment;
		this.comment_date_time = comment_date_time;
		this.comment_user_id = comment_user_id;
		this.comment_attachments = comment_attachments;
	}

	public int getComment_id() {
		return comment_id;
	}

	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment_date_time() {
		return comment_date_time;
	}

	public void setComment_date_time(String comment_date_time) {
		this.comment_date_time = comment_date_time;
	}

	public int getComment_user_id() {
		return comment_user_id;
	}

	public void setComment_user_id(int comment_user_id) {
		this.comment_user_id = comment_user_id;
	}

	/**
	 * Returns the stored list itself, so changes made through it show on this Comment.
	 */
	public List<Attachment> getComment_attachments() {
		return comment_attachments;
	}

	public void setComment_attachments(List<Attachment> comment_attachments) {
		this.comment_attachments = comment_attachments;
	}

	public String getComment_user_name() {
		return comment_user_name;
	}

	public void setComment_user_name(String comment_user_name) {
		this.comment_user_name = comment_user_name;
	}
}
