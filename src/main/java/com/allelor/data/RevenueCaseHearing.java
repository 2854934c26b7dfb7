/*
 * Groups one hearing's details: two dates, a presiding officer, a stage and an order sheet held as
 * text, plus two separate attendance sheets for the two sides of a case. Every member is a plain
 * getter and setter pair, and nothing links next_hearing_date to hearing_date or checks their
 * order.
 */
package com.allelor.data;

public class RevenueCaseHearing {
    /**
     * Both dates are unparsed strings, so any ordering or format rule must be kept by callers.
     */
    private String hearing_date = null;
    private String next_hearing_date = null;
    private String presiding_officer = null;
    private String stage = null;
    private String order_sheet = null;
    /**
     * Each hearing builds its own pair of empty sheets, so both getters return non-null objects
     * until a setter replaces them.
     */
    private RevenueAttendenceSheet revenueAttendenceSheet_byParty = new RevenueAttendenceSheet();
    private RevenueAttendenceSheet revenueAttendenceSheet_againstParty = new RevenueAttendenceSheet();

    public String getHearing_date() {
        return hearing_date;
    }

    public void setHearing_date(String hearing_date) {
        this.hearing_date = hearing_date;
    }

    public String getNext_hearing_date() {
        return next_hearing_date;
    }

    public void setNext_hearing_date(String next_hearing_date) {
        this.next_hearing_date = next_hearing_date;
    }

    public String getPresiding_officer() {
        return presiding_officer;
    }

    public void setPresiding_officer(String presiding_officer) {
        this.presiding_officer = presiding_officer;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getOrder_sheet() {
        return order_sheet;
    }

    public void setOrder_sheet(String order_sheet) {
        this.order_sheet = order_sheet;
    }

    public RevenueAttendenceSheet getRevenueAttendenceSheet_byParty() {
        return revenueAttendenceSheet_byParty;
    }

    /**
     * Replaces the sheet reference outright; the previous sheet is dropped and null is accepted.
     */
    public void setRevenueAttendenceSheet_byParty(RevenueAttendenceSheet revenueAttendenceSheet_byParty) {
        this.revenueAttendenceSheet_byParty = revenueAttendenceSheet_byParty;
    }

    public RevenueAttendenceSheet getRevenueAttendenceSheet_againstParty() {
        return revenueAttendenceSheet_againstParty;
    }

    public void setRevenueAttendenceSheet_againstParty(RevenueAttendenceSheet revenueAttendenceSheet_againstParty) {
        this.revenueAttendenceSheet_againstParty = revenueAttendenceSheet_againstParty;
    }

}
