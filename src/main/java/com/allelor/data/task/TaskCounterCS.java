/*
 * Gson model of a bare task-count object with no error or message wrapper. total and completed map
 * to ints (0 when absent), while in_progress and overdue map to Strings (null when absent).
 */
package com.allelor.data.task;

import com.google.gson.annotations.SerializedName;

public class TaskCounterCS {

    @SerializedName("total")
    private int total;
    @SerializedName("completed")
    private int completed;
    @SerializedName("in_progress")
    private String inProgress;
    @SerializedName("overdue")
    private String overdue;

    public int getTotal() {
        return total;
    }

    public int getCompleted() {
        return completed;
    }

    public String getInProgress() {
        return inProgress;
    }

    public String getOverdue() {
        return overdue;
    }
}
