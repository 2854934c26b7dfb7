/*
 * Holds a user id and title together with one task assignment's activity id, numeric status,
 * status title, assigned date and completion date; it is the element type of Task's task_users
 * list. Each field is an independent getter and setter pair.
 */
package com.allelor.data;

public class User {
    /**
     * Defaults to 0 until set.
     */
    private int user_id = 0;
    private String user_title = null;
    private int activity_id = 0;
    /**
     * The numeric status and task_status_title are stored apart; setting one does not update the
     * other.
     */
    private int task_status = 0;
    /**
     * Both dates are free text that stays null until set.
     */
    private String task_completion_date = null;
    private String task_assigned_date = null;
    private String task_status_title = null;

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

    public int getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(int activity_id) {
        this.activity_id = activity_id;
    }

    public int getTask_status() {
        return task_status;
    }

    public void setTask_status(int task_status) {
        this.task_status = task_status;
    }

    public String getTask_completion_date() {
        return task_completion_date;
    }

    public void setTask_completion_date(String task_completion_date) {
        this.task_completion_date = task_completion_date;
    }

    public String getTask_assigned_date() {
        return task_assigned_date;
    }

    public void setTask_assigned_date(String task_assigned_date) {
        this.task_assigned_date = task_assigned_date;
    }

    public String getTask_status_title() {
        return task_status_title;
    }

    public void setTask_status_title(String task_status_title) {
        this.task_status_title = task_status_title;
    }
}
