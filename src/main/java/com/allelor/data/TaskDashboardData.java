/*
 * Carries a flat set of integer task counts, all starting at 0, each read and written through its
 * own getter and setter. No count is derived from another inside the class, so the total, pending,
 * completed, overdue and sub-task figures hold only what the caller set.
 */
package com.allelor.data;

public class TaskDashboardData {
    /**
     * A count left unset reads 0, the same as a true zero.
     */
    private int total_task = 0;
    private int special_task = 0;
    private int common_task = 0;
    /**
     * total_task_2 and total_task are separate fields with no link in this class; setting one
     * never changes the other.
     */
    private int total_task_2 = 0;
    private int completed_task = 0;
    private int pending_task = 0;
    /**
     * total_pending, pending_task and pending_task_2 are likewise three independent counters;
     * nothing here requires them to agree.
     */
    private int total_pending = 0;
    private int pending_task_2 = 0;
    private int overdue_task = 0;
    /**
     * The sub-task counts are not folded into total_task, and pending_sub_task plus
     * completed_sub_task is not checked against total_sub_task.
     */
    private int total_sub_task = 0;
    private int pending_sub_task = 0;
    private int completed_sub_task = 0;

    public int getTotal_task() {
        return total_task;
    }

    public void setTotal_task(int total_task) {
        this.total_task = total_task;
    }

    public int getSpecial_task() {
        return special_task;
    }

    public void setSpecial_task(int special_task) {
        this.special_task = special_task;
    }

    public int getCommon_task() {
        return common_task;
    }

    public void setCommon_task(int common_task) {
        this.common_task = common_task;
    }

    public int getTotal_task_2() {
        return total_task_2;
    }

    public void setTotal_task_2(int total_task_2) {
        this.total_task_2 = total_task_2;
    }

    public int getCompleted_task() {
        return completed_task;
    }

    public void setCompleted_task(int completed_task) {
        this.completed_task = completed_task;
    }

    public int getPending_task() {
        return pending_task;
    }

    public void setPending_task(int pending_task) {
        this.pending_task = pending_task;
    }

    public int getTotal_pending() {
        return total_pending;
    }

    public void setTotal_pending(int total_pending) {
        this.total_pending = total_pending;
    }

    public int getPending_task_2() {
        return pending_task_2;
    }

    public void setPending_task_2(int pending_task_2) {
        this.pending_task_2 = pending_task_2;
    }

    public int getOverdue_task() {
        return overdue_task;
    }

    public void setOverdue_task(int overdue_task) {
        this.overdue_task = overdue_task;
    }

    public int getTotal_sub_task() {
        return total_sub_task;
    }

    public void setTotal_sub_task(int total_sub_task) {
        this.total_sub_task = total_sub_task;
    }

    public int getPending_sub_task() {
        return pending_sub_task;
    }

    public void setPending_sub_task(int pending_sub_task) {
        this.pending_sub_task = pending_sub_task;
    }

    public int getCompleted_sub_task() {
        return completed_sub_task;
    }

    /**
     * Accepts any int, including negatives, with no range check.
     */
    public void setCompleted_sub_task(int completed_sub_task) {
        this.completed_sub_task = completed_sub_task;
    }
}
