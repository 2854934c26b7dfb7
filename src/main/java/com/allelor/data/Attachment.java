/*
 * Carries one attachment's id, title, file and url as plain mutable fields with accessors; nothing
 * is checked or computed.
 */
package com.allelor.data;

public class Attachment{
	
	private int attachment_id;
	private String attachment_title;
	private String attachment_file;
	private String attachment_url;

	public Attachment(){
		this.attachment_id = 0;
		this.attachment_title = null;
		this.attachment_file = null;
		this.attachment_url = null;
	}

	/**
	 * Takes the file first and the id second, which is not the order of the fields. attachment_url
	 * is not set here and stays null until setAttachment_url is called.
	 */
	public Attachment(String attachment_file, int attachment_id,
			String attachment_title) {
		super();
		this.attachment_file = attachment_file;
		this.attachment_id = attachment_id;
		this.attachment_title = attachment_title;
	}

	public int getAttachment_id() {
		return attachment_id;
	}

	public void setAttachment_id(int attachment_id) {
		this.attachment_id = attachment_id;
	}

	public String getAttachment_title() {
		return attachment_title;
	}

	public void setAttachment_title(String attachment_title) {
		this.attachment_title = attachment_title;
	}

	public String getAttachment_file() {
		return attachment_file;
	}

	public void setAttachment_file(String attachment_file) {
		this.attachment_file = attachment_file;
	}

	/**
	 * Returns null for an object built by either constructor unless a url was set afterwards.
	 */
	public String getAttachment_url() {
		return attachment_url;
	}

	public void setAttachment_url(String attachment_url) {
		this.attachment_url = attachment_url;
	}
}
