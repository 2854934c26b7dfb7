/*
 * Gson model of a pendency list reply: an error flag and a list of per-section rows, each holding
 * an id, a section name and its total pendency as a String.
 */
package com.allelor.data.fts;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FTSPendency {

    @SerializedName("error")
    private boolean error;
    @SerializedName("data")
    private List<Data> data;

    public boolean getError() {
        return error;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        @SerializedName("id")
        private String id;
        @SerializedName("section")
        private String section;
        @SerializedName("total_pendency")
        private String totalPendency;

        public String getId() {
            return id;
        }

        public String getSection() {
            return section;
        }

        public String getTotalPendency() {
            return totalPendency;
        }
    }
}
