/*
 * Collects the app's endpoint addresses as string constants. A few base addresses (SERVER_IP,
 * IPMS_SERVER_IP, PMDU_SERVER_IP, ATS_SERVER_IP, FTS_SERVER_IP, GGF_SERVER_IP, CP_SERVER_IP) are
 * joined with path suffixes to build many endpoints, while many others are written out in full as
 * literals. Every initializer is a compile-time constant, so Java inlines these values into the
 * classes that read them, and changing one means recompiling those classes too.
 */
package com.allelor.others;

public class Config {

    /**
     * Only constants built from VERSION follow it (URL_GET_SUBTASK_LIST, FTS_SERVER_IP,
     * GGF_SERVER_IP and the URLs derived from those two); literals such as URL_USER_LOGIN and
     * URL_GET_TASKS spell v1 out and would not change with it.
     */
    public final static String VERSION = "v1";
    /**
     * Ends with a slash, so suffixes appended to it begin without one, and it carries no version:
     * URL_CHANGE_PASSWORD resolves to .../api/employees/portal/users/change_password.
     */
    public final static String SERVER_IP = "https://portal.backend.example/api/employees/portal/";
    /**
     * Also ends with a slash; URL_GET_DASHBOARD_INSPECTION appends inspectionsv2/dc-dashboard,
     * giving the same inspectionsv2 prefix that the literal inspection URLs below write out in
     * full.
     */
    public final static String IPMS_SERVER_IP = "https://portal.backend.example/api/";
    /**
     * A separate host from the other bases, used in this class only by the URL_GET_COMPLAINTS_CS_*
     * constants; it ends with a slash, so their suffixes start with kpapps/ and no leading slash.
     */
    public final static String PMDU_SERVER_IP = "https://grievance.service.example/api/";
    /**
     * ATS_SERVER_IP_CS holds the same string as ATS_SERVER_IP; the ATS endpoints below are built
     * from ATS_SERVER_IP, while URL_GET_ATS_DASHBOARD, URL_ATS_EDIT_TASK and URL_ATS_STORE_TASK
     * repeat that prefix as literals.
     */
    public final static String ATS_SERVER_IP = "https://portal.backend.example/api/atrack/";
    public final static String ATS_SERVER_IP_CS = "https://portal.backend.example/api/atrack/";
    /**
     * Upload roots sit under /uploads/ rather than /api/, so they address stored files; the two
     * attachment roots below are one folder deeper beneath this one.
     */
    public final static String ATS_SERVER_IP_UPLOADS = "https://portal.backend.example/uploads/activity_tracking/";
    /**
     * Unlike SERVER_IP this has no trailing slash: the portal text plus VERSION gives
     * .../portal/v1, so every FTS suffix must begin with a slash, as /fts/dashboard gives
     * .../portal/v1/fts/dashboard.
     */
    public final static String FTS_SERVER_IP = "https://portal.backend.example/api/employees/portal/" + VERSION;
    /**
     * Extends the FTS-style base with /sifkp, so URL_GGF_REPORT_EXTRAS becomes
     * .../portal/v1/sifkp/entry-period-list; its suffixes likewise need a leading slash.
     */
    public final static String GGF_SERVER_IP = "https://portal.backend.example/api/employees/portal/" + VERSION + "/sifkp";

    /**
     * Both attachment roots end in a slash, so a stored file name can be concatenated straight
     * onto them.
     */
    public final static String ACTIVITY_ATTACHMENT_UPLOADS = "https://portal.backend.example/uploads/activity_tracking/activity_attachments/";
    public final static String COMMENT_ATTACHMENT_UPLOADS = "https://portal.backend.example/uploads/activity_tracking/comment_attachments/";

    /**
     * Resolves under SERVER_IP with no version segment, to .../portal/apk/ followed by the file
     * name.
     */
    public final static String URL_APP_APK = SERVER_IP + "apk/kp_gov.apk";
    /**
     * The only address on this host; it names a JSON document rather than an API path.
     */
    public final static String URL_APP_UPDATE = "https://updates.mock.example/update.json";

    /**
     * SERVER_IP + VERSION + the suffix yields .../portal/v1/activities/users, the same string
     * URL_GET_TASKS writes as a literal, but only this constant follows VERSION.
     */
    public final static String URL_GET_SUBTASK_LIST = SERVER_IP + VERSION + "/activities/users";            // GET-SubTask List
    public final static String URL_GET_DASHBOARD_INSPECTION = IPMS_SERVER_IP + "inspectionsv2/dc-dashboard";   // GET-Getting Inspection dash board data
    /**
     * URL_ADD_COMMENT, URL_TASK_COMPLETE and URL_GET_TASKS_DETAIL are the identical address, so
     * any difference between those calls must come from what the caller adds or sends.
     */
    public final static String URL_ADD_COMMENT = "https://portal.backend.example/api/employees/portal/v1/activities";
    public final static String URL_TASK_COMPLETE = "https://portal.backend.example/api/employees/portal/v1/activities";
    public final static String URL_RETIREMENT_CASE = SERVER_IP + "users/retirement_case";
    public final static String URL_SERVICE_HISTORY = SERVER_IP + "users/service_history";
    /**
     * Dashboard and login are full literals with v1 fixed in the text, so they keep that version
     * whatever VERSION holds.
     */
    public final static String URL_GET_DASHBOARD_DATA_TASK = "https://portal.backend.example/api/employees/portal/v1/dashboard";
    public final static String URL_USER_LOGIN = "https://portal.backend.example/api/employees/portal/v1/login";
    public final static String URL_CHANGE_PASSWORD = SERVER_IP + "users/change_password";

    public final static String URL_GET_TASKS = "https://portal.backend.example/api/employees/portal/v1/activities/users";
    public final static String URL_GET_TASKS_DETAIL = "https://portal.backend.example/api/employees/portal/v1/activities";

    public final static String URL_ADD_FACILITY_STEP_ONE = "https://portal.backend.example/api/inspectionsv2/administrative/inspections/step1/create";
    public final static String URL_ADD_FACILITY_STEP_TWO = "https://portal.backend.example/api/inspectionsv2/administrative/inspections/inspection_step2_create";
    public final static String URL_ADD_FACILITY_STEP_THREE = "https://portal.backend.example/api/inspectionsv2/administrative/inspections/inspection_step_final_create";

    public final static String URL_ADD_REGULATORY_STEP_ONE = "https://portal.backend.example/api/inspectionsv2/regulatory/inspections/step1/create";
    public final static String URL_ADD_REGULATORY_STEP_TWO = "https://portal.backend.example/api/inspectionsv2/regulatory/inspections/inspection_step2_create";

    public final static String URL_ADD_SHOP = "https://portal.backend.example/api/inspectionsv2/shop/create";
    public final static String URL_ADD_MARKET = "https://portal.backend.example/api/inspectionsv2/market/create";
    public final static String URL_ADD_BAZAR = "https://portal.backend.example/api/inspectionsv2/bazar/create";

    public final static String URL_GET_SHOP_LIST = "https://portal.backend.example/api/inspectionsv2/shop/list";
    public final static String URL_GET_MARKET_LIST = "https://portal.backend.example/api/inspectionsv2/market/list";
    /**
     * The _NEW variants use a plural resource path (markets, bazars) with no /list suffix, so they
     * are separate endpoints from the list URLs beside them rather than aliases.
     */
    public final static String URL_GET_MARKET_LIST_NEW = "https://portal.backend.example/api/inspectionsv2/markets";
    public final static String URL_GET_BAZAR_LIST = "https://portal.backend.example/api/inspectionsv2/bazar/list";
    public final static String URL_GET_BAZAR_LIST_NEW = "https://portal.backend.example/api/inspectionsv2/bazars";

    public final static String URL_GET_FACILITY_ENTITIES = "https://portal.backend.example/api/inspectionsv2/administrative/inspections/adm_entities";
    public final static String URL_GET_REGULATORY_FUNCTION_DETAIL = "https://portal.backend.example/api/inspectionsv2/regulatory/inspections/inspection_shops";
    public final static String URL_GET_REGULATORY_FUNCTION_LIST = "https://portal.backend.example/api/inspectionsv2/regulatory/inspections/list";
    public final static String URL_GET_FACILITY_FUNCTION_LIST = "https://portal.backend.example/api/inspectionsv2/administrative/inspections/list";
    public final static String URL_GET_INSPECTION_DASHBOARD_COUNTER = "https://portal.backend.example/api/inspectionsv2/provincial-dashboard";
    public final static String URL_GET_INSPECTION_DISTRICT_COUNTER = "https://portal.backend.example/api/inspectionsv2/divisional-counts";

    public final static String URL_GET_FACILITY_INSPECTION_EXTRAS = "https://portal.backend.example/api/inspectionsv2/adm-general-info";
    public final static String URL_GET_INSPECTION_EXTRAS = "https://portal.backend.example/api/inspectionsv2/general-info";


    /**
     * The complaint base has no trailing slash, so each path appended to it starts with a slash;
     * the media folders and the .php endpoints all sit under /cms/.
     */
    public final static String CP_SERVER_IP = "https://complaints.backend.example";
    public final static String CP_SERVER_IMAGES = CP_SERVER_IP + "/cms/complaint_media_files/complaint_images";
    public final static String CP_SERVER_VIDEOS = CP_SERVER_IP + "/cms/complaint_media_files/complaint_videos";
    public final static String CP_SERVER_AUDIOS = CP_SERVER_IP + "/cms/complaint_media_files/complaint_audios";

    /**
     * These point at PHP scripts under /cms/Mobile_APP_Files/ rather than REST-style paths, and
     * carry no parameters; any the request needs are left to the caller.
     */
    public final static String URL_GET_COMPLAINTS_LIST = CP_SERVER_IP + "/cms/Mobile_APP_Files/getlist.php";
    public final static String URL_GET_PENDING_COMPLAINTS = CP_SERVER_IP + "/cms/Mobile_APP_Files/getpendingcomplaints.php";
    public final static String URL_GET_COMPLAINTS_COUNT = CP_SERVER_IP + "/cms/Mobile_APP_Files/getcounters.php";
    public final static String URL_GET_COMPLAINTS_SATISFACTION = CP_SERVER_IP + "/cms/Mobile_APP_Files/getcomplaintssatisfaction.php";
    public final static String URL_GET_COMPLAINT_DETAIL = CP_SERVER_IP + "/cms/Mobile_APP_Files/getdetails.php";
    public final static String URL_GET_OFFICER_COMPLAINTS_LIST = CP_SERVER_IP + "/cms/Mobile_APP_Files/getofficerscomplaints.php";
    public final static String URL_GET_OFFICER_PENDENCY = CP_SERVER_IP + "/cms/Mobile_APP_Files/getpendency.php";


    public final static String GET_USER_BY_DEPT_DESIG = "https://portal.backend.example/api/users/id_by_dept_desig";

    public final static String URL_GET_KNOWLEDGEBASE_LIST = "https://portal.backend.example/api/gov-notifications/my-notifications-list";
    public final static String URL_GET_KNOWLEDGEBASE_COUNT = "https://portal.backend.example/api/gov-notifications/my-notifications-counts";
    public final static String URL_GET_KNOWLEDGEBASE_DETAIL = "https://portal.backend.example/api/gov-notifications/my-notifications-details";

    public final static String URL_GET_REVENUE_COUNT = "https://portal.backend.example/api/revts/my-cases-counts";
    public final static String URL_GET_REVENUE_CASES_LIST = "https://portal.backend.example/api/revts/my-caselist-by-status";
    public final static String URL_GET_REVENUE_CASES_DETAIL = "https://portal.backend.example/api/revts/my-case-details";
    public final static String URL_GET_REVENUE_PENDENCY_BREAKUP = "https://portal.backend.example/api/revts/my-pendency-breakup";
    public final static String URL_GET_REVENUE_CS_DASHBOARD_COURT_WISE = "https://portal.backend.example/api/revts/court-wise-pendency";
    public final static String URL_GET_REVENUE_CS_DASHBOARD_COURT_DEPT_WISE = "https://portal.backend.example/api/revts/court-department-pendency";
    public final static String URL_GET_REVENUE_CS_DASHBOARD_COURT_DEPT_USER_WISE = "https://portal.backend.example/api/revts/department-officer-pendency";
    public final static String URL_GET_REVENUE_OFFICER_CASE_LIST = "https://portal.backend.example/api/revts/officer-case-list";

    public final static String URL_GET_COMPLAINTS_CS_DASHBOARD = PMDU_SERVER_IP + "kpapps/employee-portal/get/dashboard-by-department";
    public final static String URL_GET_COMPLAINTS_CS_LIST_ALL = PMDU_SERVER_IP + "kpapps/employee-portal/get/dashboard/complaints-lists";
    public final static String URL_GET_COMPLAINTS_CS_LIST_NEW = PMDU_SERVER_IP + "kpapps/employee-portal/get/dashboard/complaints-new";
    public final static String URL_GET_COMPLAINTS_CS_LIST_IN_PROCESS = PMDU_SERVER_IP + "kpapps/employee-portal/get/dashboard/complaints-inprocess";
    public final static String URL_GET_COMPLAINTS_CS_LIST_RESOLVED = PMDU_SERVER_IP + "kpapps/employee-portal/get/dashboard/complaints-resolved";
    public final static String URL_GET_COMPLAINTS_CS_LIST_ESCALATED = PMDU_SERVER_IP + "kpapps/employee-portal/get/dashboard/complaints-escalated";
    public final static String URL_GET_COMPLAINTS_CS_LIST_SUPER_ESCALATED = PMDU_SERVER_IP + "kpapps/employee-portal/get/dashboard/complaints-super-escalated";
    public final static String URL_GET_COMPLAINTS_CS_LIST_SATISFIED = PMDU_SERVER_IP + "kpapps/employee-portal/get/dashboard/complaints-feedback-satisfied";
    public final static String URL_GET_COMPLAINTS_CS_LIST_UNSATISFIED = PMDU_SERVER_IP + "kpapps/employee-portal/get/dashboard/complaints-feedback-unsatisfied";
    public final static String URL_GET_COMPLAINTS_CS_DETAILS = PMDU_SERVER_IP + "kpapps/employee-portal/get/dashboard/complaints-details";

    public final static String URL_GGF_REPORT_DATA = GGF_SERVER_IP + "/department-wise-pendency";
    public final static String URL_GGF_REPORT_DATA_USERS = GGF_SERVER_IP + "/department-user-pendency";
    public final static String URL_GGF_REPORT_DATA_USERS_SUBMITTED = GGF_SERVER_IP + "/user-data-report";
    public final static String URL_GGF_REPORT_EXTRAS = GGF_SERVER_IP + "/entry-period-list";
    public final static String URL_GGF_REPORT_EXTRAS_TWO = GGF_SERVER_IP + "/compliance-report-departments-by-hi";

    public final static String URL_GET_BUSINESS_ITEM_LIST = "https://portal.backend.example/api/inspectionsv2/regulatory/inspections/business_items_history";

    /**
     * ATS_SERVER_IP ends in a slash, so this yields
     * .../api/atrack/mobile-reports/department-by-type-wise-counts.
     */
    public final static String URL_GET_ATS_DEPT_COUNT = ATS_SERVER_IP + "mobile-reports/department-by-type-wise-counts";
    public final static String URL_GET_ATS_DEPT_TASK_LIST = ATS_SERVER_IP + "mobile-reports/department-tasks-list";
    public final static String URL_GET_ATS_DEPT_WISE = ATS_SERVER_IP + "mobile-reports/department-type-wise-counts";
    public final static String URL_GET_ATS_DASHBOARD = "https://portal.backend.example/api/atrack/mobile-reports/overall-counts";
    /**
     * This and URL_ATS_GET_TASK_EXTRAS are not under the atrack base: they resolve to
     * .../api/reports/... and .../api/activities/... on the same host.
     */
    public final static String URL_DISTRICT_LOOKUP_ATS = "https://portal.backend.example/api/reports/department_overview_mobile";
    public final static String URL_GET_ACTIVITIES = ATS_SERVER_IP + "activities";
    /**
     * URL_ATS_EDIT_TASK and URL_ATS_STORE_TASK are the same store_task address, so edit and create
     * reach one endpoint and differ only in the request the caller builds.
     */
    public final static String URL_ATS_EDIT_TASK = "https://portal.backend.example/api/atrack/activities/store_task";
    public final static String URL_ATS_STORE_TASK = "https://portal.backend.example/api/atrack/activities/store_task";
    public final static String URL_GET_TAGS_LIST = ATS_SERVER_IP + "tags/list";
    public final static String URL_ATS_GET_TASK_EXTRAS = "https://portal.backend.example/api/activities/sub_task_extra_mobile";
    public final static String URL_ATS_ADD_FILE = ATS_SERVER_IP + "activities/add_file";
    public final static String URL_ATS_GET_NOTIFICATIONS = ATS_SERVER_IP + "notification_tasks";
    public final static String URL_ATS_GET_NOTIFICATIONS_DETAIL = ATS_SERVER_IP + "notification_tasks_detail";

    public final static String URL_GET_FTS_DASHBOARD = FTS_SERVER_IP + "/fts/dashboard";
    public final static String URL_GET_FTS_DEPARTMENT_PENDENCY = FTS_SERVER_IP + "/fts/pendencylist";
    public final static String URL_GET_FTS_FILES_DETAILS = FTS_SERVER_IP + "/fts/pendencydetail";
    /**
     * Ends with a question mark, so a query string is appended directly: adding a=1 gives
     * .../portal/v1/dsr_today_inoutdetail.php?a=1; unlike the /fts/ paths around it, this is a
     * .php script.
     */
    public final static String URL_GET_TODAY_RECEIVED_FORWARD_FTS_FILES = FTS_SERVER_IP + "/dsr_today_inoutdetail.php?";
    public final static String URL_GET_TRACK_FTS_FILES = FTS_SERVER_IP + "/fts/detailtrack";


    /**
     * SERVER_IP + users gives .../portal/users, the bare collection path; the other users/...
     * endpoints above add a further segment.
     */
    public final static String URL_EDIT_PROFILE = SERVER_IP + "users";
}
