/*
 * Gson model of a task-count reply: an error flag, a numeric status, a message and a data object
 * with total, completed, pending and overdue counts.
 */
package com.allelor.data.task;

import com.google.gson.annotations.SerializedName;

public class TaskCounter {

    @SerializedName("error")
    private boolean error;
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private Data data;

    public boolean getError() {
        return error;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * All four counts arrive as Strings. Callers have to parse them, and a missing key leaves
         * null rather than 0.
         */
        @SerializedName("total_tasks")
        private String totalTasks;
        @SerializedName("completed_tasks")
        private String completedTasks;
        @SerializedName("pending_tasks")
        private String pendingTasks;
        @SerializedName("overdue_tasks")
        private String overdueTasks;

        public String getTotalTasks() {
            return totalTasks;
        }

        public String getCompletedTasks() {
            return completedTasks;
        }

        public String getPendingTasks() {
            return pendingTasks;
        }

        public String getOverdueTasks() {
            return overdueTasks;
        }
    }
}
