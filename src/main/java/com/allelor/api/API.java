/*
 * Declares Retrofit calls for login, FTS dashboard and pendency data, task counters and complaint
 * counters, each next to a base URL constant. Relative paths in the annotations resolve against
 * the base URL the Retrofit client was built with. Each method therefore only reaches its intended
 * endpoint when called through a client made from the matching constant. For example, "dashboard"
 * means the FTS dashboard under BASE_URL_FTS but the task counters under BASE_URL_TASK_COUNTERS.
 */
package com.allelor.api;

import com.allelor.data.complaint.ComplaintCounter;
import com.allelor.data.fts.FTSDashboard;
import com.allelor.data.fts.FTSPendency;
import com.allelor.data.login.LoginResponse;
import com.allelor.data.task.TaskCounter;
import com.allelor.data.task.TaskCounterCS;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface API {

    /**
     * Login posts identity, password and fcm_token as form-encoded fields.
     */
    public static final String BASE_URL_LOGIN = "https://ipms.kpdata.gov.pk/api/employees/portal/v1/";

    //Login Endpoints
    @FormUrlEncoded
    @POST("login")
    Call<LoginResponse> login(
            @Field("identity") String username,
            @Field("password") String password,
            @Field("fcm_token") String fcmtoken
    );

    /**
     * Extends the login base with an fts/ segment, so FTS paths sit one level deeper.
     */
    public static final String BASE_URL_FTS = "https://ipms.kpdata.gov.pk/api/employees/portal/v1/fts/";

    //FTS Endpoints
    @GET("dashboard")
    Call<FTSDashboard> ftsDashboardCounters(@Header("Authorization") String bearer_token);

    /**
     * Retrofit places the token string in the Authorization header as given, so the caller must
     * include any scheme prefix such as "Bearer ".
     */
    @GET("pendencylist")
    Call<FTSPendency> ftsPendencyList(@Header("Authorization") String bearer_token);

    public static final String BASE_URL_TASK_COUNTERS = "https://ipms.kpdata.gov.pk/api/employees/portal/v1/";

    //Task Counter Endpoints
    @GET("dashboard")
    Call<TaskCounter> taskCounters(@Header("Authorization") String bearer_token);

    /**
     * This counter call sends public_key, hash and user_id as query parameters even though it is a
     * POST with no body.
     */
    public static final String BASE_URL_CS_TASK = "https://ipms.kpdata.gov.pk/api/atrack/";

    //Task Counter Endpoints CS
    @POST("mobile-reports/overall-counts")
    Call<TaskCounterCS> taskCounters_cs(
            @Query("public_key") String public_key,
            @Query("hash") String hash,
            @Query("user_id") String user_id
    );

    public static final String BASE_URL_REVENUE = "https://ipms.kpdata.gov.pk/api/";

    /**
     * Complaint counters use a separate host from the other constants and identify the employee
     * only by the ipms_id query parameter.
     */
    public static final String BASE_URL_COMPLAINTS_COUNTERS = "https://api.pmdu.gov.pk/api/kpapps/employee-portal/";

    //Complaints Counter Endpoints
    @POST("get/dashboard-by-department")
    Call<ComplaintCounter> complaintCounters(@Query("ipms_id") String ipms_id);
}
