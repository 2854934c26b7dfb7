/*
 * Gson model of the login reply: an error flag, a message and a LoginData holding the user's
 * profile, token, district, current and past postings, account object and a raw all_users array.
 * Each nested JSON object maps to one of the static nested types. ServiceHistory and IpmsUser
 * reuse fields by inheritance, which works because Gson also fills fields declared in
 * superclasses. There is no logic here: every getter returns what Gson stored, which is null,
 * false or 0 for any key the reply lacks.
 */
package com.allelor.data.login;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginResponse {

    @SerializedName("error")
    private boolean error;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private LoginData data;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public LoginData getData() {
        return data;
    }

    public static class LoginData {

        /**
         * userId is the only int id at this level, so an absent user_id reads as 0.
         * personnel_number and service_group_id are kept as Strings just as they arrive.
         */
        @SerializedName("user_id")
        private int userId;
        @SerializedName("personnel_number")
        private String personnelNumber;
        @SerializedName("service_group_id")
        private String serviceGroupId;
        @SerializedName("name")
        private String name;
        @SerializedName("father_name")
        private String fatherName;
        /**
         * A nested object of which only its title is mapped; any other keys in it are ignored.
         */
        @SerializedName("district")
        private District district;
        /**
         * Kept as the raw string from the server. No date parsing is done here, and the same holds
         * for joining_date.
         */
        @SerializedName("dob")
        private String dob;
        @SerializedName("mobile")
        private String mobile;
        @SerializedName("cnic")
        private String cnic;
        @SerializedName("joining_date")
        private String joiningDate;
        @SerializedName("present_address")
        private String presentAddress;
        @SerializedName("email")
        private String email;
        @SerializedName("status")
        private String status;
        @SerializedName("photo")
        private String photo;
        /**
         * Carried as a plain string. This class neither reads nor checks the token.
         */
        @SerializedName("jwt_token")
        private String jwtToken;
        /**
         * A single object, while service_history below is an array of the same shape plus extra
         * keys.
         */
        @SerializedName("current_service_history")
        private CurrentServiceHistory currentServiceHistory;
        /**
         * Entries keep the JSON array's order. The field is null, not an empty list, when the key
         * is absent.
         */
        @SerializedName("service_history")
        private List<ServiceHistory> serviceHistory;
        @SerializedName("ipms_user")
        private IpmsUser ipmsUser;
        @SerializedName("username")
        private String username;
        @SerializedName("permanent_address")
        private String permanentAddress;
        @SerializedName("calculated_service")
        private String calculatedService;
        /**
         * Left as a Gson JsonArray tree rather than mapped to a type, so its elements must be read
         * through JsonElement accessors.
         */
        @SerializedName("all_users")
        private JsonArray allUsers;

        public int getUserId() {
            return userId;
        }

        public String getPersonnelNumber() {
            return personnelNumber;
        }

        public String getServiceGroupId() {
            return serviceGroupId;
        }

        public String getName() {
            return name;
        }

        public String getFatherName() {
            return fatherName;
        }

        public District getDistrict() {
            return district;
        }

        public String getDob() {
            return dob;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCnic() {
            return cnic;
        }

        public String getJoiningDate() {
            return joiningDate;
        }

        public String getPresentAddress() {
            return presentAddress;
        }

        public String getEmail() {
            return email;
        }

        public String getStatus() {
            return status;
        }

        public String getPhoto() {
            return photo;
        }

        public String getJwtToken() {
            return jwtToken;
        }

        public CurrentServiceHistory getCurrentServiceHistory() {
            return currentServiceHistory;
        }

        public List<ServiceHistory> getServiceHistory() {
            return serviceHistory;
        }

        public IpmsUser getIpmsUser() {
            return ipmsUser;
        }

        public String getUsername() {
            return username;
        }

        public String getPermanentAddress() {
            return permanentAddress;
        }

        public String getCalculatedService() {
            return calculatedService;
        }

        public JsonArray getAllUsers() {
            return allUsers;
        }
    }

    /**
     * Maps the district object, reading only its title.
     */
    public static class District {

        @SerializedName("title")
        private String title;

        public String getTitle() {
            return title;
        }
    }

    /**
     * Holds the designation and department objects of a posting. It is also the base class of
     * ServiceHistory, so its two keys are read for every history entry as well.
     */
    public static class CurrentServiceHistory {

        @SerializedName("designation")
        private Designation designation;
        @SerializedName("department")
        private Department department;

        public Designation getDesignation() {
            return designation;
        }

        public Department getDepartment() {
            return department;
        }
    }

    /** A posting of the service history: the current posting's designation and department, with its details. */
    public static class ServiceHistory extends CurrentServiceHistory {

        @SerializedName("details")
        private String details;
        /**
         * This is the joining date of each posting entry, separate from LoginData's own top-level
         * joining_date.
         */
        @SerializedName("joining_date")
        private String joiningDate;

        public String getDetails() {
            return details;
        }

        public String getJoiningDate() {
            return joiningDate;
        }
    }

    public static class Designation {

        /**
         * An int, so an absent designation_id reads as 0, while the title stays null.
         */
        @SerializedName("designation_id")
        private int designationId;
        @SerializedName("designation_title")
        private String designationTitle;

        public int getDesignationId() {
            return designationId;
        }

        public String getDesignationTitle() {
            return designationTitle;
        }
    }

    public static class Department {

        /**
         * The same id and title keys are read for ipms_user, because IpmsUser inherits these
         * fields.
         */
        @SerializedName("id")
        private int id;
        @SerializedName("title")
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    /** The user's tasking account: an id and title, as a department has. */
    public static class IpmsUser extends Department {
    }
}
