/*
 * Holds one row of complaint and feedback figures, keyed by an id, a title and a type id. It
 * carries six complaint counts split by stage and six feedback counts split by outcome. Each count
 * is set and read independently, and the class never sums, checks or derives one count from
 * another. The totals therefore agree with their parts only if the code that fills the row keeps
 * them so.
 */
package com.allelor.data;

public class ComplaintItem {
	
	private int id;
	private String title;
	/**
	 * Kept separate from id; both are plain ints that start at 0.
	 */
	private int type_id;
	
	/**
	 * total_complaints is not computed from the five stage counts below. For example, setting new
	 * to 3 and resolved to 2 leaves the total at whatever was last set, which is 0 on a fresh
	 * object.
	 */
	private int total_complaints;
	private int new_complaints;
	private int in_process_complaints;
	private int resolved_complaints;
	private int escalated_complaints;
	private int super_escalated_complaints;
	
	/**
	 * In the same way, total_feedbacks is stored rather than derived from the five feedback counts
	 * after it.
	 */
	private int total_feedbacks;
	private int resolved_feedbacks;
	private int not_resolved_feedbacks;
	private int partially_feedbacks;
	private int satisfied_feedbacks;
	private int unsatisfied_feedbacks;

	/**
	 * Zeroes every count and sets the title to null, so an item with no data set reads as all
	 * zeros instead of failing.
	 */
	public ComplaintItem() {
		this.id = 0;
		this.title = null;
		this.type_id = 0;
		this.total_complaints = 0;
		this.new_complaints = 0;
		this.in_process_complaints = 0;
		this.resolved_complaints = 0;
		this.escalated_complaints = 0;
		this.super_escalated_complaints = 0;
		this.total_feedbacks = 0;
		this.resolved_feedbacks = 0;
		this.not_resolved_feedbacks = 0;
		this.partially_feedbacks = 0;
		this.satisfied_feedbacks = 0;
		this.unsatisfied_feedbacks = 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public int getTotal_complaints() {
		return total_complaints;
	}

	/**
	 * Accepts any int, including a negative one; no range is checked.
	 */
	public void setTotal_complaints(int total_complaints) {
		this.total_complaints = total_complaints;
	}

	public int getNew_complaints() {
		return new_complaints;
	}

	public void setNew_complaints(int new_complaints) {
		this.new_complaints = new_complaints;
	}

	public int getIn_process_complaints() {
		return in_process_complaints;
	}

	public void setIn_process_complaints(int in_process_complaints) {
		this.in_process_complaints = in_process_complaints;
	}

	public int getResolved_complaints() {
		return resolved_complaints;
	}

	public void setResolved_complaints(int resolved_complaints) {
		this.resolved_complaints = resolved_complaints;
	}

	public int getEscalated_complaints() {
		return escalated_complaints;
	}

	public void setEscalated_complaints(int escalated_complaints) {
		this.escalated_complaints = escalated_complaints;
	}

	public int getSuper_escalated_complaints() {
		return super_escalated_complaints;
	}

	public void setSuper_escalated_complaints(int super_escalated_complaints) {
		this.super_escalated_complaints = super_escalated_complaints;
	}

	public int getTotal_feedbacks() {
		return total_feedbacks;
	}

	public void setTotal_feedbacks(int total_feedbacks) {
		this.total_feedbacks = total_feedbacks;
	}

	public int getResolved_feedbacks() {
		return resolved_feedbacks;
	}

	public void setResolved_feedbacks(int resolved_feedbacks) {
		this.resolved_feedbacks = resolved_feedbacks;
	}

	public int getNot_resolved_feedbacks() {
		return not_resolved_feedbacks;
	}

	public void setNot_resolved_feedbacks(int not_resolved_feedbacks) {
		this.not_resolved_feedbacks = not_resolved_feedbacks;
	}

	public int getPartially_feedbacks() {
		return partially_feedbacks;
	}

	public void setPartially_feedbacks(int partially_feedbacks) {
		this.partially_feedbacks = partially_feedbacks;
	}

	public int getSatisfied_feedbacks() {
		return satisfied_feedbacks;
	}

	public void setSatisfied_feedbacks(int satisfied_feedbacks) {
		this.satisfied_feedbacks = satisfied_feedbacks;
	}

	public int getUnsatisfied_feedbacks() {
		return unsatisfied_feedbacks;
	}

	public void setUnsatisfied_feedbacks(int unsatisfied_feedbacks) {
		this.unsatisfied_feedbacks = unsatisfied_feedbacks;
	}
	
}
