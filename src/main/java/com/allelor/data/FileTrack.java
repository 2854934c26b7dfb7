/*
 * Holds a source department and section, a target department and section, a date-time and a status
 * string for one file track entry. Unlike File, it names its fields in camelCase and keeps both
 * the sending and the receiving department. Its only constructor takes no arguments, so every
 * value arrives through a setter, and none is checked.
 */
package com.allelor.data;

public class FileTrack {
	
	private int id;
	private int fromDepartmentId;
	private String fromDepartmentName;
	private int fromSectionId;
	private String fromSectionName;
	private int toDepartmentId;
	private String toDepartmentName;
	private int toSectionId;
	private String toSectionName;
	/**
	 * dateTime is kept as a String and never parsed, so its format is whatever the caller stores.
	 */
	private String dateTime;
	/**
	 * fileStatus is free text; nothing restricts which values it may hold.
	 */
	private String fileStatus;

	/**
	 * Sets each id to 0 and each string to null, so a name that was never set reads back as null,
	 * not as empty text.
	 */
	public FileTrack() {
		this.id = 0;
		this.fromDepartmentId = 0;
		this.fromDepartmentName = null;
		this.fromSectionId = 0;
		this.fromSectionName = null;
		this.toDepartmentId = 0;
		this.toDepartmentName = null;
		this.toSectionId = 0;
		this.toSectionName = null;
		this.dateTime = null;
		this.fileStatus = null;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFromDepartmentId() {
		return fromDepartmentId;
	}

	public void setFromDepartmentId(int fromDepartmentId) {
		this.fromDepartmentId = fromDepartmentId;
	}

	public String getFromDepartmentName() {
		return fromDepartmentName;
	}

	public void setFromDepartmentName(String fromDepartmentName) {
		this.fromDepartmentName = fromDepartmentName;
	}

	public int getFromSectionId() {
		return fromSectionId;
	}

	public void setFromSectionId(int fromSectionId) {
		this.fromSectionId = fromSectionId;
	}

	public String getFromSectionName() {
		return fromSectionName;
	}

	public void setFromSectionName(String fromSectionName) {
		this.fromSectionName = fromSectionName;
	}

	public int getToDepartmentId() {
		return toDepartmentId;
	}

	public void setToDepartmentId(int toDepartmentId) {
		this.toDepartmentId = toDepartmentId;
	}

	public String getToDepartmentName() {
		return toDepartmentName;
	}

	public void setToDepartmentName(String toDepartmentName) {
		this.toDepartmentName = toDepartmentName;
	}

	public int getToSectionId() {
		return toSectionId;
	}

	public void setToSectionId(int toSectionId) {
		this.toSectionId = toSectionId;
	}

	public String getToSectionName() {
		return toSectionName;
	}

	public void setToSectionName(String toSectionName) {
		this.toSectionName = toSectionName;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getFileStatus() {
		return fileStatus;
	}

	public void setFileStatus(String fileStatus) {
		this.fileStatus = fileStatus;
	}

}
