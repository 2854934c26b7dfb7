/*
 * Holds one business entry: an id, title, check flag, lab string and reference date string.
 */
package com.allelor.data;

public class BusinessItem {
    private int id;
    private String title;
    /**
     * Starts false and changes only through setCheck, so each object holds its own checked state.
     */
    private boolean check;
    private String lab;
    /**
     * Stored as the text given, with no date format enforced.
     */
    private String reference_date;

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

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getLab() {
        return lab;
    }

    public void setLab(String lab) {
        this.lab = lab;
    }

    public String getReference_date() {
        return reference_date;
    }

    public void setReference_date(String reference_date) {
        this.reference_date = reference_date;
    }
}
