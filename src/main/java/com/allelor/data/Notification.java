/*
 * Summary of one notification: an id, title, category, publish, issue and viewed dates as strings,
 * and an int viewed value.
 */
package com.allelor.data;

public class Notification {
    private int id;
    private String title;
    private String category;
    /**
     * All three dates are plain strings set independently. Nothing ties viewed_date to viewed or
     * checks any date format.
     */
    private String publish_date;
    private String issue_date;
    private String viewed_date;
    /**
     * An int, not a boolean. This class gives its values no meaning, and it is 0 until setViewed
     * is called.
     */
    private int viewed;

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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public void setPublish_date(String publish_date) {
        this.publish_date = publish_date;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public void setIssue_date(String issue_date) {
        this.issue_date = issue_date;
    }

    public void setViewed_date(String viewed_date) {
        this.viewed_date = viewed_date;
    }

    public int getViewed() {
        return viewed;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }
}
