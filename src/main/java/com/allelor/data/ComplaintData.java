/*
 * Holds one complaint as a flat set of fields. These cover identity and status, category and
 * free-text details, an address split into district, tehsil, province and country, a GPS address
 * with coordinates, two levels of titles each with an Urdu variant, feedback and rating, and two
 * nested lists of Attachment and ComplaintHistory objects. Every value is stored exactly as given
 * through getters and setters. Nothing is derived, validated or kept consistent between related
 * fields.
 */
package com.allelor.data;

import java.util.ArrayList;

public class ComplaintData {
    /**
     * Defaults to 0 when never set, so this class alone cannot tell a 0 id apart from a missing
     * one.
     */
    private int id;
    private String complaint_code;
    /**
     * The date stays text. Comparing or sorting two complaints by date means parsing this string
     * first.
     */
    private String complaint_date;
    private String complaint_status;
    /**
     * The color is kept as a string next to complaint_status. It is not turned into a color value
     * here, and nothing makes it match the status.
     */
    private String complaint_status_color;
    private String complaint_type;
    private String category;
    private String details;
    /**
     * address, district, tehsil, province and country are separate fields, and setting one never
     * changes the others.
     */
    private String address;
    private String district;
    private String tehsil;
    private String province;
    private String country;
    /**
     * gps_address is separate from address and from the coordinates below, and nothing keeps the
     * three consistent.
     */
    private String gps_address;
    /**
     * The coordinates are strings, so callers must parse them and handle null or text that is not
     * a number.
     */
    private String gps_latitude;
    private String gps_longitude;
    /**
     * Each level has a plain title and an Urdu title, set independently. Code that picks one by
     * language must handle either being null.
     */
    private String level_one_title;
    private String level_one_urdu_title;
    private String level_two_title;
    private String level_two_urdu_title;
    /**
     * This single path string is separate from attachments_list, and the two are not kept in sync.
     */
    private String attachments_path;
    private String citizen_feedback;
    private String resolution_status;
    private String satisfaction_status;
    /**
     * No range check is made, so any int is stored as given. 0 is also its value when never set.
     */
    private int rating_star;
    /**
     * Both lists are concrete ArrayLists, stored and returned by reference and null until set.
     * Changing a list obtained from a getter changes this object.
     */
    private ArrayList<Attachment> attachments_list;
    private ArrayList<ComplaintHistory> history_list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getComplaint_code() {
        return complaint_code;
    }

    public void setComplaint_code(String complaint_code) {
        this.complaint_code = complaint_code;
    }

    public String getComplaint_date() {
        return complaint_date;
    }

    public void setComplaint_date(String complaint_date) {
        this.complaint_date = complaint_date;
    }

    public String getComplaint_status() {
        return complaint_status;
    }

    public void setComplaint_status(String complaint_status) {
        this.complaint_status = complaint_status;
    }

    public String getComplaint_status_color() {
        return complaint_status_color;
    }

    public void setComplaint_status_color(String complaint_status_color) {
        this.complaint_status_color = complaint_status_color;
    }

    public void setComplaint_type(String complaint_type) {
        this.complaint_type = complaint_type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getTehsil() {
        return tehsil;
    }

    public void setTehsil(String tehsil) {
        this.tehsil = tehsil;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGps_address() {
        return gps_address;
    }

    public void setGps_address(String gps_address) {
        this.gps_address = gps_address;
    }

    public String getGps_latitude() {
        return gps_latitude;
    }

    public void setGps_latitude(String gps_latitude) {
        this.gps_latitude = gps_latitude;
    }

    public String getGps_longitude() {
        return gps_longitude;
    }

    public void setGps_longitude(String gps_longitude) {
        this.gps_longitude = gps_longitude;
    }

    public String getLevel_one_title() {
        return level_one_title;
    }

    public void setLevel_one_title(String level_one_title) {
        this.level_one_title = level_one_title;
    }

    public String getLevel_one_urdu_title() {
        return level_one_urdu_title;
    }

    public void setLevel_one_urdu_title(String level_one_urdu_title) {
        this.level_one_urdu_title = level_one_urdu_title;
    }

    public String getLevel_two_title() {
        return level_two_title;
    }

    public void setLevel_two_title(String level_two_title) {
        this.level_two_title = level_two_title;
    }

    public String getLevel_two_urdu_title() {
        return level_two_urdu_title;
    }

    public void setLevel_two_urdu_title(String level_two_urdu_title) {
        this.level_two_urdu_title = level_two_urdu_title;
    }

    public String getAttachments_path() {
        return attachments_path;
    }

    public void setAttachments_path(String attachments_path) {
        this.attachments_path = attachments_path;
    }

    public String getCitizen_feedback() {
        return citizen_feedback;
    }

    public void setCitizen_feedback(String citizen_feedback) {
        this.citizen_feedback = citizen_feedback;
    }

    public String getResolution_status() {
        return resolution_status;
    }

    public void setResolution_status(String resolution_status) {
        this.resolution_status = resolution_status;
    }

    public String getSatisfaction_status() {
        return satisfaction_status;
    }

    public void setSatisfaction_status(String satisfaction_status) {
        this.satisfaction_status = satisfaction_status;
    }

    public int getRating_star() {
        return rating_star;
    }

    public void setRating_star(int rating_star) {
        this.rating_star = rating_star;
    }

    public ArrayList<Attachment> getAttachments_list() {
        return attachments_list;
    }

    public void setAttachments_list(ArrayList<Attachment> attachments_list) {
        this.attachments_list = attachments_list;
    }

    public ArrayList<ComplaintHistory> getHistory_list() {
        return history_list;
    }

    public void setHistory_list(ArrayList<ComplaintHistory> history_list) {
        this.history_list = history_list;
    }
}
