/*
 * Holds one court's id and title with a fixed set of integer case counters, all defaulting to 0
 * and exposed through getter and setter pairs. The counter fields match those of RevenueDepartment
 * and RevenueUser one for one, so the same figures can be filled for a court, a department or a
 * user.
 */
package com.allelor.data;

public class RevenueCourt {
    private int court_id = 0;
    private String court_title = null;
    /**
     * pending_one through pending_four are independent counters; no setter updates pending_cases
     * or total_cases from them, so any sum must be computed and set by the caller.
     */
    private int pending_one = 0;
    private int pending_two = 0;
    private int pending_three = 0;
    private int pending_four = 0;
    private int suspended_cases = 0;
    private int inappeal_cases = 0;
    private int dispose_off_cases = 0;
    /**
     * Set directly like every other counter; a value of 0 can mean either none or never filled,
     * since the default is also 0.
     */
    private int pending_cases = 0;
    private int total_cases = 0;

    public int getCourt_id() {
        return court_id;
    }

    public void setCourt_id(int court_id) {
        this.court_id = court_id;
    }

    public String getCourt_title() {
        return court_title;
    }

    public void setCourt_title(String court_title) {
        this.court_title = court_title;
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
     * Stores any int, including negatives; no range or consistency check is made.
     */
    public void setTotal_cases(int total_cases) {
        this.total_cases = total_cases;
    }
}
