/*
 * Describes one file record: its id, the sending department and section, the receiving section, a
 * date-time, bar code, type, subject, a flag, a day count as text, a track id and a blink switch.
 * Objects are either built empty and filled through setters, or built whole through the
 * fifteen-argument constructor. No method derives or checks any value.
 */
package com.allelor.data;

/**
 * Shares its simple name with java.io.File, so code that needs both classes must write one of them
 * fully qualified.
 */
public class File{
	
	private int file_id;
	private int from_department_id;
	private String from_department_name;
	private int from_section_id;
	private String from_section_name;
	/**
	 * Only the receiving section is held here; there is no receiving department id or name.
	 */
	private int to_section_id;
	private String to_section_name;
	private String date_time;
	private String bar_code;
	private String file_type;
	private String subject;
	private String flag;
	/**
	 * days and flag are strings, so any comparison or arithmetic on them needs the caller to parse
	 * them first; both start null.
	 */
	private String days;
	private int track_id;
	/**
	 * A primitive boolean, so it is false on a fresh object and can never be null.
	 */
	private boolean blink;

	public File(){
		this.file_id = 0;
		this.from_department_id = 0;
		this.from_department_name = null;
		this.from_section_id = 0;
		this.from_section_name = null;
		this.to_section_id = 0;
		this.to_section_name = null;
		this.date_time = null;
		this.bar_code = null;
		this.file_type = null;
		this.subject = null;
		this.flag = null;
		this.days = null;
		this.track_id = 0;
		this.blink = false;
	}

	/**
	 * The arguments follow the field order exactly. With so many adjacent ints and strings,
	 * swapping two of the same type still compiles, so check positions when calling.
	 */
	public File(int file_id, int from_department_id,
			String from_department_name, int from_section_id,
			String from_section_name, int to_section_id,
			String to_section_name, String date_time, String bar_code,
			String file_type, String subject, String flag, String days,
			int track_id, boolean blink) {
		super();
		this.file_id = file_id;
		this.from_department_id = from_department_id;
		this.from_department_name = from_department_name;
		this.from_section_id = from_section_id;
		this.from_section_name = from_section_name;
		this.to_section_id = to_section_id;
		this.to_section_name = to_section_name;
		this.date_time = date_time;
		this.bar_code = bar_code;
		this.file_type = file_type;
		this.subject = subject;
		this.flag = flag;
		this.days = days;
		this.track_id = track_id;
		this.blink = blink;
	}

	public int getFile_id() {
		return file_id;
	}

	public void setFile_id(int file_id) {
		this.file_id = file_id;
	}

	public int getFrom_department_id() {
		return from_department_id;
	}

	public void setFrom_department_id(int from_department_id) {
		this.from_department_id = from_department_id;
	}

	public String getFrom_department_name() {
		return from_department_name;
	}

	public void setFrom_department_name(String from_department_name) {
		this.from_department_name = from_department_name;
	}

	public int getFrom_section_id() {
		return from_section_id;
	}

	public void setFrom_section_id(int from_section_id) {
		this.from_section_id = from_section_id;
	}

	public String getFrom_section_name() {
		return from_section_name;
	}

	public void setFrom_section_name(String from_section_name) {
		this.from_section_name = from_section_name;
	}

	public int getTo_section_id() {
		return to_section_id;
	}

	public void setTo_section_id(int to_section_id) {
		this.to_section_id = to_section_id;
	}

	public String getTo_section_name() {
		return to_section_name;
	}

	public void setTo_section_name(String to_section_name) {
		this.to_section_name = to_section_name;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public String getBar_code() {
		return bar_code;
	}

	public void setBar_code(String bar_code) {
		this.bar_code = bar_code;
	}

	public String getFile_type() {
		return file_type;
	}

	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	/**
	 * Uses the is- prefix, the JavaBeans form for a boolean property.
	 */
	public boolean isBlink() {
		return blink;
	}

	public void setBlink(boolean blink) {
		this.blink = blink;
	}

	public int getTrack_id() {
		return track_id;
	}

	public void setTrack_id(int track_id) {
		this.track_id = track_id;
	}
}
