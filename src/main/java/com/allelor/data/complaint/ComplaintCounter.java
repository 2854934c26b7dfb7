/*
 * Maps a JSON response of complaint and feedback tallies onto Java objects through Gson field
 * annotations. The root holds a success code and a Data object. Data carries overall complaint
 * counts by state and feedback counts by outcome, one SelectedDepartmentCounts with the same
 * tallies for a single department, and an untyped list for subordinate departments. None of the
 * classes has logic: Gson fills the private fields by reflection using the SerializedName keys,
 * and the getters and setters only read and write those fields. Every count is an Integer wrapper,
 * so any key missing from the JSON leaves its field null.
 */
package com.allelor.data.complaint;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Root of the response; it is a mutable holder with no validation, so a partly filled payload is
 * kept exactly as parsed.
 */
public class ComplaintCounter {

    /**
     * The annotation fixes the JSON key, so renaming the Java field is harmless but changing the
     * string breaks the mapping. As an Integer it reads null when the key is absent, and comparing
     * it with an int unboxes it and throws NullPointerException in that case.
     */
    @SerializedName("success")
    private Integer success;
    /**
     * Null when the response has no "data" key or carries JSON null there, so check it before
     * calling any Data getter.
     */
    @SerializedName("data")
    private Data data;

    /**
     * Returns the wrapper as stored, possibly null.
     */
    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    /**
     * May return null; see the field note above.
     */
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Declared as a non-static inner class, so plain Java code that builds one needs an enclosing
     * instance, as in counter.new Data().
     */
    public class Data {

        /**
         * Each of these tallies is stored independently; nothing checks that the parts add up, so
         * a total of 10 with 3 in process and 5 resolved is kept as given.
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
        @SerializedName("overall_complaints_new")
        private Integer overallComplaintsNew;
        /**
         * Feedback tallies use plural keys such as "overall_feedbacks", unlike the singular
         * "department_feedback_" keys in SelectedDepartmentCounts, so the two key sets cannot be
         * derived from each other by a prefix swap.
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
         * Typed as the sibling class declared on ComplaintCounter, not one nested inside Data.
         */
        @SerializedName("selected_department_counts")
        private SelectedDepartmentCounts selectedDepartmentCounts;
        /**
         * With element type Object, Gson turns each JSON object into a map and each JSON number
         * into a Double, so a count of 4 reads back as 4.0 and callers must cast each element. The
         * field stays null when the key is absent.
         */
        @SerializedName("subordinate_department_counts")
        private List<Object> subordinateDepartmentCounts = null;

        /**
         * Returns the stored reference itself, so changes a caller makes to the list are seen
         * through this object.
         */
        public List<Object> getSubordinateDepartmentCounts() {
            return subordinateDepartmentCounts;
        }

        /**
         * Stores the given reference unchanged and accepts null.
         */
        public void setSubordinateDepartmentCounts(List<Object> subordinateDepartmentCounts) {
            this.subordinateDepartmentCounts = subordinateDepartmentCounts;
        }

        /**
         * Null when the response omits the "selected_department_counts" object.
         */
        public SelectedDepartmentCounts getSelectedDepartmentCounts() {
            return selectedDepartmentCounts;
        }

        public void setSelectedDepartmentCounts(SelectedDepartmentCounts selectedDepartmentCounts) {
            this.selectedDepartmentCounts = selectedDepartmentCounts;
        }

        /**
         * Like every count getter here, it returns a wrapper; guard it, as in value != null ?
         * value : 0, before doing arithmetic.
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
         * Total feedback count; it is not computed from the resolved, satisfied or other feedback
         * fields below.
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
            this.overallFeedbacksUnsatisfied = overallFeedbacksUnsatisfied;
        }

    }

    /**
     * Also a non-static inner class of ComplaintCounter. It repeats the twelve tallies of Data
     * under "department_" keys and adds the department's id, parent id and title.
     */
    public class SelectedDepartmentCounts {

        /**
         * Numeric identifier as sent in the JSON. No lookup or range check happens here.
         */
        @SerializedName("department_id")
        private Integer departmentId;
        /**
         * Null when the key is absent, so an unboxing comparison with an int would throw.
         */
        @SerializedName("department_parent_id")
        private Integer departmentParentId;
        /**
         * The only text field in these classes; it is stored as received, with no trimming or
         * empty check.
         */
        @SerializedName("department_title")
        private String departmentTitle;
        /**
         * Department-level complaint counts, read from their own keys and independent of the
         * overall figures in Data.
         */
        @SerializedName("department_total_complaints")
        private Integer departmentTotalComplaints;
        @SerializedName("department_in_process_complaints")
        private Integer departmentInProcessComplaints;
        @SerializedName("department_escalated_complaints")
        private Integer departmentEscalatedComplaints;
        @SerializedName("department_super_escalated_complaints")
        private Integer departmentSuperEscalatedComplaints;
        @SerializedName("department_resolved_complaints")
        private Integer departmentResolvedComplaints;
        @SerializedName("department_new_complaints")
        private Integer departmentNewComplaints;
        /**
         * Uses the singular "department_feedback_total" key, whereas the overall count in Data
         * uses "overall_feedbacks".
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
         * The getters below return the parsed wrappers unchanged and may return null for keys the
         * JSON omitted.
         */
        public Integer getDepartmentId() {
            return departmentId;
        }

        /**
         * The setters overwrite a single field with no validation, so negative or null counts are
         * accepted.
         */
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
         * As with the other getters, null means the key was absent and not a zero count.
         */
        public Integer getDepartmentFeedbackUnsatisfied() {
            return departmentFeedbackUnsatisfied;
        }

        public void setDepartmentFeedbackUnsatisfied(Integer departmentFeedbackUnsatisfied) {
            this.departmentFeedbackUnsatisfied = departmentFeedbackUnsatisfied;
        }

    }
}
