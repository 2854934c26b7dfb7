/*
 * Constants only: the preference file name and the keys stored in it, the credential pair sent
 * with requests, and JSON array and field names. Field arrays are read by index, so the order
 * inside each array is part of its meaning; inserting a name shifts every later index.
 */
package com.allelor.others;

/**
 * Shared-preference file and keys, request credentials and the JSON field names of the replies
 * parsed by index.
 */
public class UserDetails {

    /**
     * Every preference key below lives in this one private file, and Utils.logout clears the whole
     * file at once.
     */
    public static final String USER_PREFERENCES = "user_preferences";

    // boolean preference keys
    public static final String IS_USER_LOGIN = "is_user_login";
    public static final String IS_CS = "is_cs";
    public static final String IS_COMMISSIONER = "is_commissioner";

    // session and identity
    public static final String USER_ID = "user_id";
    /**
     * The _ATS keys are separate entries from USER_ID and USER_NAME; TagsActivity sends the
     * USER_ID_ATS value as the user_id field.
     */
    public static final String USER_ID_ATS = "user_id_ats";
    public static final String USER_NAME = "user_name";
    public static final String USER_NAME_ATS = "user_name_ats";
    public static final String LOGIN_USER_NAME = "login_user_name";
    public static final String USER_PASSWORD = "user_password";
    public static final String JWT_TOKEN = "jwt_token";
    public static final String PLAYER_ID = "player_id";
    public static final String USER_LOGIN_DATETIME = "user_login_datetime";
    public static final String USER_LOGOUT_DATETIME = "user_logout_datetime";

    // profile
    public static final String USER_PERSONNEL_NO = "user_personnel_no";
    public static final String USER_SERVICE_GROUP_ID = "user_service_group_id";
    public static final String USER_SERVICE_GROUP_PARENT = "user_service_group_parent";
    public static final String USER_SERVICE_GROUP_PARENT_ID = "user_service_group_parent_id";
    public static final String USER_SERVICE_GROUP_TITLE = "user_service_group_title";
    public static final String USER_SERVICE_GROUP_TITLE_EXT = "user_service_group_title_ext";
    public static final String USER_FATHER_NAME = "user_father_name";
    public static final String USER_DISTRICT = "user_district";
    public static final String USER_DOB = "user_dob";
    public static final String USER_MOBILE = "user_mobile";
    public static final String USER_CNIC = "user_cnic";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_JOINING_DATE = "user_joining_date";
    public static final String USER_PRESENT_ADDRESS = "user_present_address";
    public static final String USER_PERMANENT_ADDRESS = "user_permanent_address";
    public static final String USER_STATUS = "user_status";
    public static final String USER_IMAGE = "user_image";
    public static final String USER_CURRENT_DESIGNATION = "user_current_designation";
    public static final String USER_CURRENT_DESIGNATION_ID = "user_current_designation_id";
    public static final String USER_CURRENT_POSTED = "user_current_posted";
    public static final String USER_CURRENT_POSTED_DEPARTMENT_ID = "user_current_posted_department_id";
    public static final String USER_CALCUALTED_SERVICE = "user_calculated_service";
    public static final String USER_ARRAY = "user_array";
    /**
     * Holds a JSON array of user objects, which Utils.getIPMSUserTitle searches using the
     * ATS_USER_ARRAY field names.
     */
    public static final String ALL_USERS_IPMS_JSON = "all_users_ipms_json";
    public static final String SERVICE_HISTORY = "service_history_list";

    // caches and counters
    public static final String RESPONSE_OFFLINE_TASK = "response_offline_task";
    public static final String RESPONSE_OFFLINE_FTS = "response_offline_fts";
    public static final String NOTIFICATION_COUNTER_ATS = "notification_counter_ats";
    public static final String NOTIFICATION_DATE_TIME = "notification_date_time";

    // inspection wizard
    public static final String EXTRA_INSPECTION = "extra_inspection";
    public static final String INSPECTION_MARKETS_LIST = "inspection_markets_list";
    public static final String INSPECTION_BAZARS_LIST = "inspection_bazars_list";
    public static final String INSPECTION_DISTRICT_ID = "inspection_district_id";
    public static final String INSPECTION_DISTRICT_TITLE = "inspection_district_title";
    public static final String INSPECTION_DISTRICT_LATITUDE = "inspection_district_latitude";
    public static final String INSPECTION_DISTRICT_LONGITUDE = "inspection_district_longitude";
    public static final String INSPECTION_ID_STEP_ONE = "inspection_id_step_one";
    public static final String INSPECTION_FACILITY_ID_STEP_ONE = "inspection_facility_id_step_one";

    // request credentials: IPMS_AUTHENTICATION is the same pair as {PUBLIC_KEY, HASH}
    public static final String PUBLIC_KEY = "3f9a1c7e52b84d06a9e1f2c3b4d5e6f7";
    public static final String HASH = "8b2e4d6f1a3c5e7092b4d6f8a1c3e5f7";
    /**
     * TagsActivity sends index 0 as the public_key field and index 1 as hash.
     */
    public static final String[] IPMS_AUTHENTICATION = {PUBLIC_KEY, HASH};

    // JSON array names and field names
    public static final String USER_DEAITL_JSON_ARRAY = "user_detail";
    /**
     * 25 names read by position, running from 0 employee_id through 7 name and 17 password to 24
     * photo; the constant name is used as spelled.
     */
    public static final String[] USER_DETAIL_ARRAY = {"employee_id", "personnel_number", "service_group_id",
            "service_group_parent", "service_group_title_ext", "service_group_title", "service_group_parent_id",
            "name", "father_name", "district", "dob", "mobile", "cnic", "joining_date", "present_address",
            "permanent_address", "email", "password", "status", "designation", "department",
            "calculated_service", "department_id", "designation_id", "photo"};

    public static final String ATS_USER_ARRAY_NAME = "current_user";
    /**
     * Index 0 is the id field and 1 the title; Utils.getIPMSUserTitle applies the same pair to
     * objects in the stored all-users array.
     */
    public static final String[] ATS_USER_ARRAY = {"id", "title"};
    public static final String IPMS_ALL_USERS_ARRAY_NAME = "all_users";

    /**
     * ACTIVITY_ARRAY and TASK_ARRAY list the same six names in the same order, so one index means
     * the same field in both.
     */
    public static final String[] ACTIVITY_ARRAY = {"id", "parent_id", "title", "description", "user_id", "due_date"};

    public static final String TASK_ARRAY_NAME = "tasks";
    public static final String[] TASK_ARRAY = {"id", "parent_id", "title", "description", "user_id", "due_date"};

    public static final String TASK_USER_ARRAY_NAME = "activity_users";
    /**
     * Index 3 names the status field, which holds the numeric status that Utils compares with its
     * completed value of 2.
     */
    public static final String[] TASK_USER_ARRAY = {"id", "activity_id", "user_id", "status_id", "completed_at"};

    public static final String TAG_ARRAY_NAME = "tags";
    /**
     * TagsActivity uses these two names both to read server tags and to write the stored
     * selection, so both hold objects of the same shape.
     */
    public static final String[] TAG_ARRAY = {"tag_id", "tag_title"};

    public static final String ATTACHMENT_ARRAY_NAME = "attachments";
    /**
     * Index 3 names the file field, with its type under index 2.
     */
    public static final String[] ATTACHMENT_ARRAY = {"id", "title", "file_type", "file"};

    public static final String COMMENT_ARRAY_NAME = "comments";
    public static final String[] COMMENT_ARRAY = {"id", "user_id", "comment", "created_at"};

    /**
     * The two FTS arrays differ only in their middle name, so index 0 is the id and index 2 the
     * pendency count in both.
     */
    public static final String[] FTS_DEPARTMENT_ARRAY = {"id", "department", "total_pendency"};
    public static final String[] FTS_SECTION_ARRAY = {"id", "section", "total_pendency"};

    public static final String USER_SERVICE_HISTORY_JSON_ARRAY = "service_history";
    public static final String USER_RETIREMENT_CASE_JSON_ARRAY = "retirement_case";
}
