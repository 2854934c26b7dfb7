/*
 * Holds one department's id and title with the same integer case counters as RevenueCourt and
 * RevenueUser, each defaulting to 0 and read or set through plain getter and setter pairs. Only
 * the id and title field names differ from those classes, so code filling one can be mirrored for
 * the others.
 */
package com.allelor.data;

public class RevenueDepartment {
    /**
     * Left at 0 until a caller sets it; the class never assigns an id.
     */
    private int department_id = 0;
    private String department_title = null;
    /**
     * These four counters are stored apart from pending_cases; setting them changes no other
     * field, so keeping pending_cases and total_cases consistent is up to the caller.
     */
    private int pending_one = 0;
    private int pending_two = 0;
    private int pending_three = 0;
    private int pending_four = 0;
    private int suspended_cases = 0;
    private int inappeal_cases = 0;
    private int dispose_off_cases = 0;
    private int pending_cases = 0;
    private int total_cases = 0;

    public int getDepartment_id() {
        return department_id;
    }

    public void setDepartment_id(int department_id) {
        this.department_id = department_id;
    }

    public String getDepartment_title() {
        return department_title;
    }

    public void setDepartment_title(String department_title) {
        this.department_title = department_title;
    }

    public int getPending_one() {
        return pending_one;
    }

    public void setPending_one(int pending_one) {
        this.pending_one = pending_one;
    }

    public int getPending_two() {
        return pending_two;
    }

    public void setPending_two(int pending_two) {
        this.pending_two = pending_two;
    }

    public int getPending_three() {
        return pending_three;
    }

    public void setPending_three(int pending_three) {
        this.pending_three = pending_three;
    }

    public int getPending_four() {
        return pending_four;
    }

    public void setPending_four(int pending_four) {
        this.pending_four = pending_four;
    }

    public int getSuspended_cases() {
        return suspended_cases;
    }

    public void setSuspended_cases(int suspended_cases) {
        this.suspended_cases = suspended_cases;
    }

    public int getInappeal_cases() {
        return inappeal_cases;
    }

    public void setInappeal_cases(int inappeal_cases) {
        this.inappeal_cases = inappeal_cases;
    }

    public int getDispose_off_cases() {
        return dispose_off_cases;
    }

    public void setDispose_off_cases(int dispose_off_cases) {
        this.dispose_off_cases = dispose_off_cases;
    }

    public int getPending_cases() {
        return pending_cases;
    }

    public void setPending_cases(int pending_cases) {
        this.pending_cases = pending_cases;
    }

    public int getTotal_cases() {
        return total_cases;
    }

    /**
     * Takes any int as given, with no check against the other counters or for negative values.
     */
    public void setTotal_cases(int total_cases) {
        this.total_cases = total_cases;
    }
}
