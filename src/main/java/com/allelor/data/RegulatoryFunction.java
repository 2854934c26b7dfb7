/*
 * Carries one record of an id, a title, a date kept as text, a creator string, several integer
 * counts and a list of officer strings, each exposed by a plain getter and setter pair. Nothing is
 * computed or checked here: every total is whatever a caller last set, none is derived from
 * another, so callers fill each field themselves.
 */
package com.allelor.data;

import java.util.ArrayList;
import java.util.List;

public class RegulatoryFunction {
    /**
     * Stays 0 until set; nothing in this class assigns ids, so a fresh instance reads 0.
     */
    private int id = 0;
    private String title = null;
    /**
     * Held as free text; no date format is parsed or enforced by this class.
     */
    private String date = null;
    private int shops_inspected = 0;
    private String created_by = null;
    private int total_inspections = 0;
    private int total_fir = 0;
    private int total_imprisonment = 0;
    private int total_business_sealed = 0;
    private int total_warning_issued = 0;
    private int total_fine_imposed = 0;
    /**
     * Starts as an empty ArrayList, so getOfficers on a fresh instance returns an empty list
     * rather than null.
     */
    private List<String> officers = new ArrayList<>();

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getShops_inspected() {
        return shops_inspected;
    }

    public void setShops_inspected(int shops_inspected) {
        this.shops_inspected = shops_inspected;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public int getTotal_inspections() {
        return total_inspections;
    }

    public void setTotal_inspections(int total_inspections) {
        this.total_inspections = total_inspections;
    }

    public int getTotal_fir() {
        return total_fir;
    }

    public void setTotal_fir(int total_fir) {
        this.total_fir = total_fir;
    }

    public int getTotal_imprisonment() {
        return total_imprisonment;
    }

    public void setTotal_imprisonment(int total_imprisonment) {
        this.total_imprisonment = total_imprisonment;
    }

    public int getTotal_business_sealed() {
        return total_business_sealed;
    }

    public void setTotal_business_sealed(int total_business_sealed) {
        this.total_business_sealed = total_business_sealed;
    }

    public int getTotal_warning_issued() {
        return total_warning_issued;
    }

    public void setTotal_warning_issued(int total_warning_issued) {
        this.total_warning_issued = total_warning_issued;
    }

    public int getTotal_fine_imposed() {
        return total_fine_imposed;
    }

    public void setTotal_fine_imposed(int total_fine_imposed) {
        this.total_fine_imposed = total_fine_imposed;
    }

    /**
     * Returns the held list itself, not a copy, so adding to it changes this record.
     */
    public List<String> getOfficers() {
        return officers;
    }

    /**
     * Stores the given reference as is; passing null makes later getOfficers calls return null.
     */
    public void setOfficers(List<String> officers) {
        this.officers = officers;
    }
}
