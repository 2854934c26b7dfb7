/*
 * Describes one task with its ids, text fields and dates held as strings, a completion flag, lists
 * of tags, attachments, comments and assigned users, and an optional linked Deliverable. Fields
 * are set and read only through getter and setter pairs with no derived state: the completion
 * flag, status string and completed date are each set separately and nothing keeps them in step.
 * The four lists start empty and are handed out by reference, so callers can fill them in place.
 */
package com.allelor.data;

import java.util.ArrayList;
import java.util.List;

public class Task {
    private int task_id = 0;
    private String task_title = null;
    private String task_due_date = null;
    /**
     * Plain int defaulting to 0, so a fresh task reads parent id 0; the class attaches no other
     * behaviour to that value.
     */
    private int task_parent_id = 0;
    private String task_description = null;
    private int task_user_id = 0;
    private String task_created_date = null;
    /**
     * These fields have no initializer, so Java defaults apply: 0 for task_type_id and null for
     * the strings.
     */
    private int task_type_id;
    private String cs_task_id;
    private String task_deliverable_id;
    private String task_status;
    private String task_assignment_date;
    private String task_completed_date;
    /**
     * Independent of task_status and task_completed_date; setting one leaves the others unchanged.
     */
    private boolean is_completed = false;

    /**
     * Each list starts as an empty ArrayList, so getters on a fresh task return empty lists, not
     * null.
     */
    private List<Tag> task_tags = new ArrayList<>();
    private List<Attachment> task_attachments = new ArrayList<>();
    private List<Comment> task_comments = new ArrayList<>();
    private List<User> task_users = new ArrayList<>();
    /**
     * Separate from task_deliverable_id and from the deliverable object; setting any of the three
     * does not update the others.
     */
    private String deliverable_id = null;
    private Deliverable deliverable = null;

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public String getTask_title() {
        return task_title;
    }

    public void setTask_title(String task_title) {
        this.task_title = task_title;
    }

    public String getTask_due_date() {
        return task_due_date;
    }

    public void setTask_due_date(String task_due_date) {
        this.task_due_date = task_due_date;
    }

    public int getTask_parent_id() {
        return task_parent_id;
    }

    public void setTask_parent_id(int task_parent_id) {
        this.task_parent_id = task_parent_id;
    }

    public String getTask_description() {
        return task_description;
    }

    public void setTask_description(String task_description) {
        this.task_description = task_description;
    }

    public int getTask_user_id() {
        return task_user_id;
    }

    public void setTask_user_id(int task_user_id) {
        this.task_user_id = task_user_id;
    }

    /**
     * Returns the held list itself, so additions by the caller land in this task.
     */
    public List<Comment> getTask_comments() {
        return task_comments;
    }

    /**
     * Keeps the passed list reference without copying; null is stored as given.
     */
    public void setTask_comments(List<Comment> task_comments) {
        this.task_comments = task_comments;
    }

    public List<Attachment> getTask_attachments() {
        return task_attachments;
    }

    public void setTask_attachments(List<Attachment> task_attachments) {
        this.task_attachments = task_attachments;
    }

    public List<User> getTask_users() {
        return task_users;
    }

    public void setTask_users(List<User> task_users) {
        this.task_users = task_users;
    }

    public String getTask_created_date() {
        return task_created_date;
    }

    public void setTask_created_date(String task_created_date) {
        this.task_created_date = task_created_date;
    }

    public int getTask_type_id() {
        return task_type_id;
    }

    public void setTask_type_id(int task_type_id) {
        this.task_type_id = task_type_id;
    }

    public String getCs_task_id() {
        return cs_task_id;
    }

    public void setCs_task_id(String cs_task_id) {
        this.cs_task_id = cs_task_id;
    }

    public String getTask_deliverable_id() {
        return task_deliverable_id;
    }

    public void setTask_deliverable_id(String task_deliverable_id) {
        this.task_deliverable_id = task_deliverable_id;
    }

    public String getTask_assignment_date() {
        return task_assignment_date;
    }

    public void setTask_assignment_date(String task_assignment_date) {
        this.task_assignment_date = task_assignment_date;
    }

    public Deliverable getDeliverable() {
        return deliverable;
    }

    /**
     * Stores the object reference only; deliverable_id is not read from it or changed.
     */
    public void setDeliverable(Deliverable deliverable) {
        this.deliverable = deliverable;
    }

    public String getDeliverable_id() {
        return deliverable_id;
    }

    public void setDeliverable_id(String deliverable_id) {
        this.deliverable_id = deliverable_id;
    }

    public List<Tag> getTask_tags() {
        return task_tags;
    }

    public void setTask_tags(List<Tag> task_tags) {
        this.task_tags = task_tags;
    }

    public String getTask_completed_date() {
        return task_completed_date;
    }

    public void setTask_completed_date(String task_completed_date) {
        this.task_completed_date = task_completed_date;
    }

    public String getTask_status() {
        return task_status;
    }

    public void setTask_status(String task_status) {
        this.task_status = task_status;
    }

    /**
     * Reads the completion flag, which is false until setIs_completed is called.
     */
    public boolean is_completed() {
        return is_completed;
    }

    public void setIs_completed(boolean is_completed) {
        this.is_completed = is_completed;
    }
}
