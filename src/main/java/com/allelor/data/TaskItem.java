package com.allelor.data;

public class TaskItem {
    private int id;
    private String title;
    private int total_tasks;
    private int completed_tasks;
    private int pending_tasks;
    private int overdue_tasks;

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

    public int getTotal_tasks() {
        return total_tasks;
    }

    public void setTotal_tasks(int total_tasks) {
        this.total_tasks = total_tasks;
    }

    public int getCompleted_tasks() {
        return completed_tasks;
    }

    public void setCompleted_tasks(int completed_tasks) {
        this.completed_tasks = completed_tasks;
    }

    public int getPending_tasks() {
        return pending_tasks;
    }

    public void setPending_tasks(int pending_tasks) {
        this.pending_tasks = pending_tasks;
    }

    public int getOverdue_tasks() {
        return overdue_tasks;
    }

    public void setOverdue_tasks(int overdue_tasks) {
        this.overdue_tasks = overdue_tasks;
    }
}
