/*
 * The full form of one notification: an id, title, description, category, notification type,
 * publish and issue dates as strings, and a list of Attachment objects.
 */
package com.allelor.data;

import java.util.List;

public class NotificationDetail {
    private int id;
    private String title;
    private String description;
    private String category;
    /**
     * notification_type and category are separate free-text strings, and nothing here limits their
     * values or ties one to the other.
     */
    private String notification_type;
    /**
     * The dates are stored as the text given, with no parsing or ordering check between publish
     * and issue.
     */
    private String publish_date;
    private String issue_date;
    /**
     * The list is held by reference and is null until setAttachmentList is called. The getter
     * returns that same list, so callers that iterate it must handle null, and edits through it
     * change this object.
     */
    private List<Attachment> attachmentList;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNotification_type() {
        return notification_type;
    }

    public void setNotification_type(String notification_type) {
        this.notification_type = notification_type;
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

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }
}
