/*
 * Holds one revenue case: an int id, and the case number, title, type and status as strings.
 */
package com.allelor.data;

public class RevenueCase {
    private int id;
    /**
     * The case number is text, separate from the numeric id, and the class does not link one to
     * the other.
     */
    private String case_no;
    private String case_title;
    /**
     * Type and status are free strings; no allowed set of values is enforced here.
     */
    private String case_type;
    private String case_status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCase_no() {
        return case_no;
    }

    public void setCase_no(String case_no) {
        this.case_no = case_no;
    }

    public String getCase_title() {
        return case_title;
    }

    public void setCase_title(String case_title) {
        this.case_title = case_title;
    }

    public String getCase_type() {
        return case_type;
    }

    public void setCase_type(String case_type) {
        this.case_type = case_type;
    }

    public String getCase_status() {
        return case_status;
    }

    public void setCase_status(String case_status) {
        this.case_status = case_status;
    }
}
