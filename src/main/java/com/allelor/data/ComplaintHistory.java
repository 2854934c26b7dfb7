/*
 * Holds one entry in a complaint's history: an int type, a date, from and to strings, a status
 * with its color string, remarks, and attachments given both as a single path and as a list.
 */
package com.allelor.data;

import java.util.ArrayList;

public class ComplaintHistory {
    /**
     * The int type has no named values in this class. 0 is both the default and a value a caller
     * could set, so an unset entry looks the same as a type-0 entry.
     */
    private int type;
    private String date;
    private String from;
    private String to;
    private String status;
    private String status_color;
    /**
     * Free text with no length or content check.
     */
    private String remarks;
    /**
     * attachment_path and list_attachments are independent, and setting one leaves the other
     * unchanged.
     */
    private String attachment_path;
    /**
     * The list is stored and returned by reference and is null until setList_attachments is
     * called.
     */
    private ArrayList<Attachment> list_attachments;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_color() {
        return status_color;
    }

    public void setStatus_color(String status_color) {
        this.status_color = status_color;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getAttachment_path() {
        return attachment_path;
    }

    public void setAttachment_path(String attachment_path) {
        this.attachment_path = attachment_path;
    }

    public ArrayList<Attachment> getList_attachments() {
        return list_attachments;
    }

    public void setList_attachments(ArrayList<Attachment> list_attachments) {
        this.list_attachments = list_attachments;
    }
}
