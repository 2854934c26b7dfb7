/*
 * Gson model of the dashboard reply: an error flag, a message and one data object of pendency and
 * in/out totals. Gson fills the private fields by their SerializedName keys. A key missing from
 * the JSON leaves null for objects and Strings, false or 0 for primitives, and the getters return
 * exactly what was stored.
 */
package com.allelor.data.fts;

import com.google.gson.annotations.SerializedName;

public class FTSDashboard {

    @SerializedName("error")
    private boolean error;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private FTSData data;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public FTSData getData() {
        return data;
    }

    public static class FTSData {

        @SerializedName("total_pendency")
        private String totalPendency;
        @SerializedName("summary_pending")
        private String summaryPending;
        @SerializedName("note_pending")
        private String notePending;
        /**
         * other_pending is the only int here. Every other count in FTSData is a String, so callers
         * must parse it before doing arithmetic, and a missing key gives null rather than 0.
         */
        @SerializedName("other_pending")
        private int otherPending;
        @SerializedName("total_in")
        private String totalIn;
        @SerializedName("total_out")
        private String totalOut;

        public String getTotalPendency() {
            return totalPendency;
        }

        public String getSummaryPending() {
            return summaryPending;
        }

        public String getNotePending() {
            return notePending;
        }

        public int getOtherPending() {
            return otherPending;
        }

        public String getTotalIn() {
            return totalIn;
        }

        public String getTotalOut() {
            return totalOut;
        }
    }
}
