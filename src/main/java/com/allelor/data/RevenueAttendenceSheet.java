/*
 * A titled attendance sheet holding a list of AttendenceMember entries.
 */
package com.allelor.data;

import java.util.ArrayList;

public class RevenueAttendenceSheet {
    private String title;
    /**
     * Starts as an empty list, so getMembers returns a usable list unless setMembers was given
     * null. The list is shared with callers, not copied.
     */
    private ArrayList<AttendenceMember> members = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<AttendenceMember> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<AttendenceMember> members) {
        this.members = members;
    }
}
