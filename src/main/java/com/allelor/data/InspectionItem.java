/*
 * Holds inspection counts for one entry: an int id and title, a user_id string, and separate
 * total, regulatory and administrative counts.
 */
package com.allelor.data;

public class InspectionItem {
    private int id;
    private String title;
    /**
     * user_id is a string while id is an int, so the two cannot be swapped without conversion.
     */
    private String user_id;
    /**
     * The three counts are set independently, and nothing here makes the total equal the sum of
     * the other two. Setting regulatory to 5 and administrative to 3 leaves the total at whatever
     * was last set, or 0 by default.
     */
    private int total_inspections;
    private int regulatory_inspections;
    private int administrative_inspections;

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

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getTotal_inspections() {
        return total_inspections;
    }

    public void setTotal_inspections(int total_inspections) {
        this.total_inspections = total_inspections;
    }

    public int getRegulatory_inspections() {
        return regulatory_inspections;
    }

    public void setRegulatory_inspections(int regulatory_inspections) {
        this.regulatory_inspections = regulatory_inspections;
    }

    public int getAdministrative_inspections() {
        return administrative_inspections;
    }

    public void setAdministrative_inspections(int administrative_inspections) {
        this.administrative_inspections = administrative_inspections;
    }
}
