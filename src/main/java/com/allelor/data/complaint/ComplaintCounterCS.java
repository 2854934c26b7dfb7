/*
 * Holds the parsed form of a JSON complaint and feedback summary that Gson fills by reflection,
 * matching each field to the JSON key in its @SerializedName annotation. The top-level object
 * carries a numeric success flag and a data block. The data block holds overall complaint and
 * feedback counts, one SelectedDepartmentCounts object and a list of SubordinateDepartmentCount
 * entries. Every number is a boxed Integer, so a key that is absent or null in the JSON stays null
 * after parsing. No method derives or checks a value; each getter and setter only reads or writes
 * its own field.
 */
package com.allelor.data.complaint;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Root of the parsed response: Gson fills success and data from the top-level JSON object, and
 * callers reach the counts only through getData().
 */
public class ComplaintCounterCS {

    /**
     * Holds the nested "data" object. It is null when the key is missing or null in the JSON, so a
     * chain such as getData().getOverallComplaintsTotal() throws NullPointerException unless data
     * is checked first.
     */
    @SerializedName("data")
    private Data data;
    /**
     * Read as a JSON number, not a boolean. Because it is a boxed Integer, an absent key leaves it
     * null, and unboxing it, as in int ok = getSuccess(), then throws NullPointerException.
     */
    @SerializedName("success")
    private Integer success;

    /**
     * Returns the parsed value as it is, with no default for a missing key.
     */
    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    public Data getData() {
        return data;
    }

    /**
     * Stores the given reference with no check, so passing null makes later getData() calls return
     * null.
     */
    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Groups the totals for the whole scope with the two department breakdowns. It is a non-static
     * inner class, so code that builds one by hand needs an outer instance, as in response.new
     * Data().
     */
    public class Data {

        /**
         * Gson matches fields by these key strings, not by the Java field names. Renaming a field
         * is harmless to parsing, but changing a string stops that field from being filled and
         * leaves it null.
         */
        @SerializedName("overall_complaints_total")
        private Integer overallComplaintsTotal;
        @SerializedName("overall_complaints_in_process")
        private Integer overallComplaintsInProcess;
        @SerializedName("overall_complaints_escalated")
        private Integer overallComplaintsEscalated;
        @SerializedName("overall_complaints_super_escalated")
        private Integer overallComplaintsSuperEscalated;
        @SerializedName("overall_complaints_resolved")
        private Integer overallComplaintsResolved;
        /**
         * Complaint counts end here; the keys below hold a separate set of feedback counts with
         * their own total.
         */
        @SerializedName("overall_complaints_new")
        private Integer overallComplaintsNew;
        /**
         * Total of feedback entries, kept apart from the complaint totals above.
         */
        @SerializedName("overall_feedbacks")
        private Integer overallFeedbacks;
        @SerializedName("overall_feedbacks_resolved")
        private Integer overallFeedbacksResolved;
        @SerializedName("overall_feedbacks_not_resolved")
        private Integer overallFeedbacksNotResolved;
        @SerializedName("overall_feedbacks_partially_resolved")
        private Integer overallFeedbacksPartiallyResolved;
        @SerializedName("overall_feedbacks_satisfied")
        private Integer overallFeedbacksSatisfied;
        @SerializedName("overall_feedbacks_unsatisfied")
        private Integer overallFeedbacksUnsatisfied;
        /**
         * Mapped from a single JSON object, not an array, into one SelectedDepartmentCounts
         * holding the counts for one department.
         */
        @SerializedName("selected_department_counts")
        private SelectedDepartmentCounts selectedDepartmentCounts;
        /**
         * Mapped from a JSON array. "subordinate_department_counts": [] gives a list of size 0,
         * while a missing key gives null, so callers that loop over it must handle both cases.
         */
        @SerializedName("subordinate_department_counts")
        private List<SubordinateDepartmentCount> subordinateDepartmentCounts;

        /**
         * Returns the stored list itself, so adding or removing entries through the result changes
         * this object's data.
         */
        public List<SubordinateDepartmentCount> getSubordinateDepartmentCounts() {
            return subordinateDepartmentCounts;
        }

        /**
         * Keeps the caller's list reference as given, so later changes the caller makes to that
         * list show up through the getter.
         */
        public void setSubordinateDepartmentCounts(List<SubordinateDepartmentCount> subordinateDepartmentCounts) {
            this.subordinateDepartmentCounts = subordinateDepartmentCounts;
        }

        public SelectedDepartmentCounts getSelectedDepartmentCounts() {
            return selectedDepartmentCounts;
        }

        public void setSelectedDepartmentCounts(SelectedDepartmentCounts selectedDepartmentCounts) {
            this.selectedDepartmentCounts = selectedDepartmentCounts;
        }

        /**
         * A boxed value: int total = data.getOverallComplaintsTotal() throws NullPointerException
         * when "overall_complaints_total" was absent, so check for null before unboxing.
         */
        public Integer getOverallComplaintsTotal() {
            return overallComplaintsTotal;
        }

        public void setOverallComplaintsTotal(Integer overallComplaintsTotal) {
            this.overallComplaintsTotal = overallComplaintsTotal;
        }

        public Integer getOverallComplaintsInProcess() {
            return overallComplaintsInProcess;
        }

        public void setOverallComplaintsInProcess(Integer overallComplaintsInProcess) {
            this.overallComplaintsInProcess = overallComplaintsInProcess;
        }

        public Integer getOverallComplaintsEscalated() {
            return overallComplaintsEscalated;
        }

        public void setOverallComplaintsEscalated(Integer overallComplaintsEscalated) {
            this.overallComplaintsEscalated = overallComplaintsEscalated;
        }

        public Integer getOverallComplaintsSuperEscalated() {
            return overallComplaintsSuperEscalated;
        }

        public void setOverallComplaintsSuperEscalated(Integer overallComplaintsSuperEscalated) {
            this.overallComplaintsSuperEscalated = overallComplaintsSuperEscalated;
        }

        public Integer getOverallComplaintsResolved() {
            return overallComplaintsResolved;
        }

        public void setOverallComplaintsResolved(Integer overallComplaintsResolved) {
            this.overallComplaintsResolved = overallComplaintsResolved;
        }

        public Integer getOverallComplaintsNew() {
            return overallComplaintsNew;
        }

        public void setOverallComplaintsNew(Integer overallComplaintsNew) {
            this.overallComplaintsNew = overallComplaintsNew;
        }

        /**
         * Like each feedback getter here, this returns null rather than 0 when its key was absent.
         */
        public Integer getOverallFeedbacks() {
            return overallFeedbacks;
        }

        public void setOverallFeedbacks(Integer overallFeedbacks) {
            this.overallFeedbacks = overallFeedbacks;
        }

        public Integer getOverallFeedbacksResolved() {
            return overallFeedbacksResolved;
        }

        public void setOverallFeedbacksResolved(Integer overallFeedbacksResolved) {
            this.overallFeedbacksResolved = overallFeedbacksResolved;
        }

        public Integer getOverallFeedbacksNotResolved() {
            return overallFeedbacksNotResolved;
        }

        public void setOverallFeedbacksNotResolved(Integer overallFeedbacksNotResolved) {
            this.overallFeedbacksNotResolved = overallFeedbacksNotResolved;
        }

        public Integer getOverallFeedbacksPartiallyResolved() {
            return overallFeedbacksPartiallyResolved;
        }

        public void setOverallFeedbacksPartiallyResolved(Integer overallFeedbacksPartiallyResolved) {
            this.overallFeedbacksPartiallyResolved = overallFeedbacksPartiallyResolved;
        }

        public Integer getOverallFeedbacksSatisfied() {
            return overallFeedbacksSatisfied;
        }

        public void setOverallFeedbacksSatisfied(Integer overallFeedbacksSatisfied) {
            this.overallFeedbacksSatisfied = overallFeedbacksSatisfied;
        }

        public Integer getOverallFeedbacksUnsatisfied() {
            return overallFeedbacksUnsatisfied;
        }

        public void setOverallFeedbacksUnsatisfied(Integer overallFeedbacksUnsatisfied) {
            // Plain assignment with no range check, so negative or null counts are stored as
            // given.
            this.overallFeedbacksUnsatisfied = overallFeedbacksUnsatisfied;
        }
    }

    /**
     * Counts for one department, read from "selected_department_counts". The keys mirror the
     * overall ones with a department_ prefix, plus the department's id, parent id and title. Like
     * Data, it is an inner class and needs an outer ComplaintCounterCS instance to be built by
     * hand.
     */
    public class SelectedDepartmentCounts {

        @SerializedName("department_id")
        private Integer departmentId;
        /**
         * Boxed, so a JSON null or a missing parent id reads as null rather than 0.
         */
        @SerializedName("department_parent_id")
        private Integer departmentParentId;
        /**
         * Plain text taken from the JSON as it is, with no trimming or check for empty strings.
         */
        @SerializedName("department_title")
        private String departmentTitle;
        @SerializedName("department_total_complaints")
        private Integer departmentTotalComplaints;
        @SerializedName("department_in_process_complaints")
        private Integer departmentInProcessComplaints;
        /**
         * The escalated and super-escalated counts exist on this class but not on
         * SubordinateDepartmentCount, so code that treats both classes alike cannot read these two
         * counts from list entries.
         */
        @SerializedName("department_escalated_complaints")
        private Integer departmentEscalatedComplaints;
        @SerializedName("department_super_escalated_complaints")
        private Integer departmentSuperEscalatedComplaints;
        @SerializedName("department_resolved_complaints")
        private Integer departmentResolvedComplaints;
        @SerializedName("department_new_complaints")
        private Integer departmentNewComplaints;
        @SerializedName("department_feedback_total")
        private Integer departmentFeedbackTotal;
        @SerializedName("department_feedback_resolved")
        private Integer departmentFeedbackResolved;
        @SerializedName("department_feedback_not_resolved")
        private Integer departmentFeedbackNotResolved;
        @SerializedName("department_feedback_partially_resolved")
        private Integer departmentFeedbackPartiallyResolved;
        @SerializedName("department_feedback_satisfied")
        private Integer departmentFeedbackSatisfied;
        @SerializedName("department_feedback_unsatisfied")
        private Integer departmentFeedbackUnsatisfied;

        /**
         * Compare ids with equals, not ==: two Integer objects holding 200 can be different
         * objects, so == may be false even though the values match. Only values from -128 to 127
         * are cached by Integer.valueOf.
         */
        public Integer getDepartmentId() {
            return departmentId;
        }

        public void setDepartmentId(Integer departmentId) {
            this.departmentId = departmentId;
        }

        public Integer getDepartmentParentId() {
            return departmentParentId;
        }

        public void setDepartmentParentId(Integer departmentParentId) {
            this.departmentParentId = departmentParentId;
        }

        public String getDepartmentTitle() {
            return departmentTitle;
        }

        public void setDepartmentTitle(String departmentTitle) {
            this.departmentTitle = departmentTitle;
        }

        /**
         * Returns null rather than 0 when "department_total_complaints" was absent for the
         * selected department.
         */
        public Integer getDepartmentTotalComplaints() {
            return departmentTotalComplaints;
        }

        public void setDepartmentTotalComplaints(Integer departmentTotalComplaints) {
            this.departmentTotalComplaints = departmentTotalComplaints;
        }

        public Integer getDepartmentInProcessComplaints() {
            return departmentInProcessComplaints;
        }

        public void setDepartmentInProcessComplaints(Integer departmentInProcessComplaints) {
            this.departmentInProcessComplaints = departmentInProcessComplaints;
        }

        public Integer getDepartmentEscalatedComplaints() {
            return departmentEscalatedComplaints;
        }

        public void setDepartmentEscalatedComplaints(Integer departmentEscalatedComplaints) {
            this.departmentEscalatedComplaints = departmentEscalatedComplaints;
        }

        public Integer getDepartmentSuperEscalatedComplaints() {
            return departmentSuperEscalatedComplaints;
        }

        public void setDepartmentSuperEscalatedComplaints(Integer departmentSuperEscalatedComplaints) {
            this.departmentSuperEscalatedComplaints = departmentSuperEscalatedComplaints;
        }

        public Integer getDepartmentResolvedComplaints() {
            return departmentResolvedComplaints;
        }

        public void setDepartmentResolvedComplaints(Integer departmentResolvedComplaints) {
            this.departmentResolvedComplaints = departmentResolvedComplaints;
        }

        public Integer getDepartmentNewComplaints() {
            return departmentNewComplaints;
        }

        public void setDepartmentNewComplaints(Integer departmentNewComplaints) {
            this.departmentNewComplaints = departmentNewComplaints;
        }

        public Integer getDepartmentFeedbackTotal() {
            return departmentFeedbackTotal;
        }

        public void setDepartmentFeedbackTotal(Integer departmentFeedbackTotal) {
            this.departmentFeedbackTotal = departmentFeedbackTotal;
        }

        /**
         * The feedback counts for this department use keys separate from the complaint counts, so
         * one group can be present while the other is null.
         */
        public Integer getDepartmentFeedbackResolved() {
            return departmentFeedbackResolved;
        }

        public void setDepartmentFeedbackResolved(Integer departmentFeedbackResolved) {
            this.departmentFeedbackResolved = departmentFeedbackResolved;
        }

        public Integer getDepartmentFeedbackNotResolved() {
            return departmentFeedbackNotResolved;
        }

        public void setDepartmentFeedbackNotResolved(Integer departmentFeedbackNotResolved) {
            this.departmentFeedbackNotResolved = departmentFeedbackNotResolved;
        }

        public Integer getDepartmentFeedbackPartiallyResolved() {
            return departmentFeedbackPartiallyResolved;
        }

        public void setDepartmentFeedbackPartiallyResolved(Integer departmentFeedbackPartiallyResolved) {
            this.departmentFeedbackPartiallyResolved = departmentFeedbackPartiallyResolved;
        }

        public Integer getDepartmentFeedbackSatisfied() {
            return departmentFeedbackSatisfied;
        }

        public void setDepartmentFeedbackSatisfied(Integer departmentFeedbackSatisfied) {
            this.departmentFeedbackSatisfied = departmentFeedbackSatisfied;
        }

        public Integer getDepartmentFeedbackUnsatisfied() {
            return departmentFeedbackUnsatisfied;
        }

        /**
         * Stores the value with no check, matching every other setter in this class.
         */
        public void setDepartmentFeedbackUnsatisfied(Integer departmentFeedbackUnsatisfied) {
            this.departmentFeedbackUnsatisfied = departmentFeedbackUnsatisfied;
        }

    }

    /**
     * One entry of the "subordinate_department_counts" array. It has a type id instead of a parent
     * id and has no escalated or super-escalated fields, and Gson skips JSON keys that no field
     * matches, so such keys in an entry are ignored.
     */
    public class SubordinateDepartmentCount {

        @SerializedName("department_id")
        private Integer departmentId;
        @SerializedName("department_title")
        private String departmentTitle;
        /**
         * Found only on list entries; SelectedDepartmentCounts has no field for this key.
         */
        @SerializedName("department_type_id")
        private Integer departmentTypeId;
        /**
         * Uses the same key strings as SelectedDepartmentCounts, but the two classes are separate,
         * so a key change made in one must be repeated by hand in the other.
         */
        @SerializedName("department_total_complaints")
        private Integer departmentTotalComplaints;
        @SerializedName("department_new_complaints")
        private Integer departmentNewComplaints;
        @SerializedName("department_in_process_complaints")
        private Integer departmentInProcessComplaints;
        @SerializedName("department_resolved_complaints")
        private Integer departmentResolvedComplaints;
        /**
         * Feedback total for this entry; like every count here it is null when the key is absent.
         */
        @SerializedName("department_feedback_total")
        private Integer departmentFeedbackTotal;
        @SerializedName("department_feedback_resolved")
        private Integer departmentFeedbackResolved;
        @SerializedName("department_feedback_not_resolved")
        private Integer departmentFeedbackNotResolved;
        @SerializedName("department_feedback_partially_resolved")
        private Integer departmentFeedbackPartiallyResolved;
        @SerializedName("department_feedback_satisfied")
        private Integer departmentFeedbackSatisfied;
        @SerializedName("department_feedback_unsatisfied")
        private Integer departmentFeedbackUnsatisfied;

        /**
         * As with the selected department, compare this id with equals when matching list entries
         * against SelectedDepartmentCounts.getDepartmentId().
         */
        public Integer getDepartmentId() {
            return departmentId;
        }

        public void setDepartmentId(Integer departmentId) {
            this.departmentId = departmentId;
        }

        public String getDepartmentTitle() {
            return departmentTitle;
        }

        public void setDepartmentTitle(String departmentTitle) {
            this.departmentTitle = departmentTitle;
        }

        /**
         * Returns the raw type id with no mapping to any named kind, and null when the key was
         * absent.
         */
        public Integer getDepartmentTypeId() {
            return departmentTypeId;
        }

        public void setDepartmentTypeId(Integer departmentTypeId) {
            this.departmentTypeId = departmentTypeId;
        }

        public Integer getDepartmentTotalComplaints() {
            return departmentTotalComplaints;
        }

        public void setDepartmentTotalComplaints(Integer departmentTotalComplaints) {
            this.departmentTotalComplaints = departmentTotalComplaints;
        }

        public Integer getDepartmentNewComplaints() {
            return departmentNewComplaints;
        }

        public void setDepartmentNewComplaints(Integer departmentNewComplaints) {
            this.departmentNewComplaints = departmentNewComplaints;
        }

        public Integer getDepartmentInProcessComplaints() {
            return departmentInProcessComplaints;
        }

        public void setDepartmentInProcessComplaints(Integer departmentInProcessComplaints) {
            this.departmentInProcessComplaints = departmentInProcessComplaints;
        }

        /**
         * Boxed like the other counts, so adding entries up, as in sum +=
         * e.getDepartmentResolvedComplaints(), throws NullPointerException on an entry without
         * this key.
         */
        public Integer getDepartmentResolvedComplaints() {
            return departmentResolvedComplaints;
        }

        public void setDepartmentResolvedComplaints(Integer departmentResolvedComplaints) {
            this.departmentResolvedComplaints = departmentResolvedComplaints;
        }

        public Integer getDepartmentFeedbackTotal() {
            return departmentFeedbackTotal;
        }

        public void setDepartmentFeedbackTotal(Integer departmentFeedbackTotal) {
            this.departmentFeedbackTotal = departmentFeedbackTotal;
        }

        public Integer getDepartmentFeedbackResolved() {
            return departmentFeedbackResolved;
        }

        public void setDepartmentFeedbackResolved(Integer departmentFeedbackResolved) {
            this.departmentFeedbackResolved = departmentFeedbackResolved;
        }

        public Integer getDepartmentFeedbackNotResolved() {
            return departmentFeedbackNotResolved;
        }

        public void setDepartmentFeedbackNotResolved(Integer departmentFeedbackNotResolved) {
            this.departmentFeedbackNotResolved = departmentFeedbackNotResolved;
        }

        public Integer getDepartmentFeedbackPartiallyResolved() {
            return departmentFeedbackPartiallyResolved;
        }

        public void setDepartmentFeedbackPartiallyResolved(Integer departmentFeedbackPartiallyResolved) {
            this.departmentFeedbackPartiallyResolved = departmentFeedbackPartiallyResolved;
        }

        public Integer getDepartmentFeedbackSatisfied() {
            return departmentFeedbackSatisfied;
        }

        public void setDepartmentFeedbackSatisfied(Integer departmentFeedbackSatisfied) {
            this.departmentFeedbackSatisfied = departmentFeedbackSatisfied;
        }

        /**
         * Last count of the entry; no getter on this class computes anything from the other
         * fields.
         */
        public Integer getDepartmentFeedbackUnsatisfied() {
            return departmentFeedbackUnsatisfied;
        }

        public void setDepartmentFeedbackUnsatisfied(Integer departmentFeedbackUnsatisfied) {
            this.departmentFeedbackUnsatisfied = departmentFeedbackUnsatisfied;
        }

    }
}
