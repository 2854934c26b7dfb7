/*
 * Holds one user's id and title with the same integer case counters as RevenueCourt and
 * RevenueDepartment, all starting at 0 and handled by plain getter and setter pairs. It is a
 * separate type from User, which carries per-task assignment data instead of case counts.
 */
package com.allelor.data;

public class RevenueUser {
    private int user_id = 0;
    /**
     * Starts null, so callers reading the title before it is set must handle null.
     */
    private String user_title = null;
    /**
     * Each counter is independent; no setter recomputes pending_cases or total_cases, so those two
     * hold only what was set last.
     */
    private int pending_one = 0;
    private int pending_two = 0;
    private int pending_three = 0;
    private int pending_four = 0;
    private int suspended_cases = 0;
    private int inappeal_cases = 0;
    /**
     * Stored separately from suspended_cases and inappeal_cases; the class neither keeps these
     * categories apart nor adds them up.
     */
    private int dispose_off_cases = 0;
    private int pending_cases = 0;
    private int total_cases = 0;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_title() {
        return user_title;
    }

    public void setUser_title(String user_title) {
        this.user_title = user_title;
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

    public void setTotal_cases(int total_cases) {
        this.total_cases = total_cases;
    }
}
