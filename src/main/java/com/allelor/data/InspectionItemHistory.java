/*
 * Holds one inspection history entry as eight strings: date, time, officers, and the fir, fine,
 * warning, sealed and imprisonment values. Each is read and written through plain accessors.
 */
package com.allelor.data;

public class InspectionItemHistory {
	
	/**
	 * Date and time are separate strings that are never parsed, so combining or sorting them is
	 * left to the caller.
	 */
	private String inspection_date;
	private String inspection_time;
	private String officers;
	private String fir;
	/**
	 * fine is a String like the rest, so any amount must be parsed before arithmetic; every field
	 * starts null.
	 */
	private String fine;
	private String warning;
	private String sealed;
	private String imprisonment;

	public InspectionItemHistory() {
		this.inspection_date = null;
		this.inspection_time = null;
		this.officers = null;
		this.fir = null;
		this.fine = null;
		this.warning = null;
		this.sealed = null;
		this.imprisonment = null;
	}

	public String getInspection_date() {
		return inspection_date;
	}

	public void setInspection_date(String inspection_date) {
		this.inspection_date = inspection_date;
	}

	public String getInspection_time() {
		return inspection_time;
	}

	public void setInspection_time(String inspection_time) {
		this.inspection_time = inspection_time;
	}

	public String getOfficers() {
		return officers;
	}

	public void setOfficers(String officers) {
		this.officers = officers;
	}

	public String getFir() {
		return fir;
	}

	public void setFir(String fir) {
		this.fir = fir;
	}

	public String getFine() {
		return fine;
	}

	public void setFine(String fine) {
		this.fine = fine;
	}

	public String getWarning() {
		return warning;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public String getSealed() {
		return sealed;
	}

	public void setSealed(String sealed) {
		this.sealed = sealed;
	}

	public String getImprisonment() {
		return imprisonment;
	}

	public void setImprisonment(String imprisonment) {
		this.imprisonment = imprisonment;
	}

}
