/*
 * Builds request bodies for the Geotab API and posts them to one server URL. Each public method
 * fills a RequestModel with a method name and a params map, serializes it with Gson, and sends it
 * through GeoTabPost to mApiServer, returning the raw response string unparsed. Callers get an
 * instance from getInstance with no session and the default host, call authenticate, and then hand
 * a SessionModel to setRequestSession. From then on that session is attached as "credentials" to
 * every other request, and its path can switch the server. All dates go through one shared
 * formatter.
 */
package com.vellaria.transflonowplus.eld.geotab.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vellaria.transflonowplus.eld.geotab.api.methods.GeoTabPost;
import com.vellaria.transflonowplus.eld.geotab.model.DutyStatusLog;
import com.vellaria.transflonowplus.eld.geotab.model.RequestModel;
import com.vellaria.transflonowplus.eld.geotab.model.SessionModel;
import com.vellaria.transflonowplus.errors.JustThrowable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeotabApi {
    public static final String API_PARAM_NAME = "name";
    public static final String API_PARAM_PATH = "path";
    public static final String API_PARAM_ID = "id";
    public static final String API_PARAM_USERNAME = "userName";
    public static final String API_PARAM_PASSWORD = "password";
    public static final String API_PARAM_DATABASE = "database";
    public static final String API_PARAM_CREDENTIALS = "credentials";
    public static final String API_PARAM_SEARCH = "search";
    public static final String API_PARAM_DRIVER = "driver";
    public static final String API_PARAM_DEVICE = "device";
    public static final String API_PARAM_STATUS = "status";
    public static final String API_ENTITY_DRIVER_CHANGE = "DriverChange";
    public static final String API_PARAM_TYPE_NAME = "typeName";
    public static final String API_PARAM_USER_SEARCH = "userSearch";
    public static final String API_PARAM_DEVICE_SEARCH = "deviceSearch";
    public static final String API_PARAM_FROM_DATE = "fromDate";
    public static final String API_PARAM_ENTITY = "entity";
    public static final String API_PARAM_RESULTS_LIMIT = "resultsLimit";
    public static final String API_PARAM_CALLS = "calls";
    public static final String API_PARAM_RESULT = "result";
    public static final String API_PARAM_ERRORS = "errors";
    public static final String API_PARAM_ERROR = "error";
    public static final String API_PARAM_AVAILABILITY = "availabilities";
    public static final String API_PARAM_CURRENT_SERVER = "ThisServer";
    public static final String API_PARAM_INVALID_USER_EXCEPTION = "InvalidUserException";
    public static final String API_PARAM_INCLUDE_BOUNDARY = "includeBoundaryLogs";
    public static final String API_PARAM_STATUSES = "statuses";
    public static final String API_PARAM_IS_DRIVING = "isDriving";
    public static final String API_PARAM_LATITUDE = "latitude";
    public static final String API_PARAM_LONGITUDE = "longitude";
    public static final String API_PARAM_SPEED = "speed";
    public static final String API_PARAM_TYPE = "type";

    public static final String API_URL = "https://<path>/apiv1";
    public static final String API_DEFAULT_PATH = "my.geotab.com";
    public static final String API_ENTITY_USER = "User";
    public static final String API_ENTITY_DEVICE_STATUS_INFO = "DeviceStatusInfo";
    public static final String API_ENTITY_DUTY_STATUS_LOG = "DutyStatusLog";
    public static final String API_ENTITY_DUTY_STATUS_VIOLATIONS = "DutyStatusViolation";
    public static final String API_ENTITY_DUTY_STATUS_AVAILABILITY = "DutyStatusAvailability";

    public static final String API_METHOD_AUTHENTICATE = "Authenticate";
    public static final String API_METHOD_GET = "Get";
    public static final String API_METHOD_ADD = "Add";
    public static final String API_METHOD_MULTICALLS = "ExecuteMultiCall";

    /**
     * Sent as the "credentials" param by every request except authenticate; it stays null until
     * setRequestSession is called, and only getUser and the two status-change methods check for
     * that.
     */
    private SessionModel mRequestSession;
    /**
     * The full endpoint URL each GeoTabPost is built with; only buildApiUrl writes it.
     */
    private String mApiServer;
    /**
     * Shared by every date param and by the duty log's dateTime; the Z pattern letter writes a
     * numeric offset such as +0000, and Locale.US keeps the digits ASCII.
     */
    private final SimpleDateFormat mDateInstance;
    private Gson mGson = new Gson();
    private RequestModel userViolationCall;

    private GeotabApi(String path, SessionModel session) {
        mRequestSession = session;
        // Passing a null path here makes buildApiUrl choose the default host, so mApiServer is
        // never null after construction.
        buildApiUrl(path);
        mDateInstance = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    }

    /**
     * Must get a non-null session, since its path is read at once. Only a non-empty path repoints
     * the server; an empty one leaves whatever server was set before rather than resetting to the
     * default. Returns this for chaining.
     */
    public GeotabApi setRequestSession(SessionModel session) {
        mRequestSession = session;

        if (!TextUtils.isEmpty(mRequestSession.getPath())) {
            buildApiUrl(mRequestSession.getPath());
        }

        return this;
    }


    public GeotabApi setRequestServerPath(String serverPath) {

        // A null or empty path is ignored, so the current server stays in place.
        if (!TextUtils.isEmpty(serverPath)) {
            buildApiUrl(serverPath);
        }

        return this;
    }

    /**
     * Needs no session and sends the credentials as plain params. Nothing from the response is
     * stored here, so the caller must build the SessionModel from the returned string and pass it
     * to setRequestSession before the other calls.
     */
    public String authenticate(Context context,
                               String username,
                               String password,
                               String database) throws JustThrowable {
        RequestModel request = new RequestModel();
        request.setMethod(API_METHOD_AUTHENTICATE);
        request.getParams().put(API_PARAM_PASSWORD, password);
        request.getParams().put(API_PARAM_USERNAME, username);
        request.getParams().put(API_PARAM_DATABASE, database);

        GeoTabPost geoTabPost = new GeoTabPost(mApiServer, mGson.toJson(request));

        return geoTabPost.perform(context);
    }

    public String getUser(Context context) throws JustThrowable {

        // getUser dereferences the session for its user name, so this guard turns a missing
        // session into a JustThrowable instead of a NullPointerException.
        if (mRequestSession == null) {
            throw new JustThrowable("You should call authenticateUser first");
        }

        RequestModel request = new RequestModel();
        request.setMethod(API_METHOD_GET);
        request.getParams().put(API_PARAM_TYPE_NAME, API_ENTITY_USER);
        request.getParams().put(API_PARAM_CREDENTIALS, mRequestSession);

        Map<String, String> userSearch = new HashMap<>();
        // The search matches User entities by name, using the session's own user name, so the
        // result describes the signed-in user.
        userSearch.put(API_PARAM_NAME, mRequestSession.getUserName());

        request.getParams().put(API_PARAM_SEARCH, userSearch);

        GeoTabPost geoTabPost = new GeoTabPost(mApiServer, mGson.toJson(request));

        return geoTabPost.perform(context);
    }

    /**
     * Asks for DriverChange records for the given user id, starting from the session's timestamp.
     */
    public String getDriverStatusChanges(Context context, @NonNull final String driverID) throws JustThrowable {

        if (mRequestSession == null) {
            throw new JustThrowable("You should call authenticateUser first");
        }

        RequestModel request = new RequestModel();
        request.setMethod(API_METHOD_GET);
        request.getParams().put(API_PARAM_TYPE_NAME, API_ENTITY_DRIVER_CHANGE);
        request.getParams().put(API_PARAM_CREDENTIALS, mRequestSession);

        Map<String, String> userSearch = new HashMap<>();
        userSearch.put(API_PARAM_ID, driverID);

        Map<String, Object> search = new HashMap<>();
        search.put(API_PARAM_USER_SEARCH, userSearch);
        // The search window starts at the session's timestamp rather than at a fixed offset from
        // now, so its length depends on when that timestamp was set.
        search.put(API_PARAM_FROM_DATE, mDateInstance.format(mRequestSession.getTimestamp()));

        request.getParams().put(API_PARAM_SEARCH, search);

        GeoTabPost geoTabPost = new GeoTabPost(mApiServer, mGson.toJson(request));

        return geoTabPost.perform(context);
    }

    /**
     * Uses the same DriverChange type and fromDate as getDriverStatusChanges, but it filters with
     * deviceSearch by device id instead of userSearch.
     */
    public String getDeviceStatusChanges(Context context, @NonNull final String deviceID) throws JustThrowable {

        if (mRequestSession == null) {
            throw new JustThrowable("You should call authenticateUser first");
        }

        RequestModel request = new RequestModel();
        request.setMethod(API_METHOD_GET);
        request.getParams().put(API_PARAM_TYPE_NAME, API_ENTITY_DRIVER_CHANGE);
        request.getParams().put(API_PARAM_CREDENTIALS, mRequestSession);

        Map<String, String> deviceSearch = new HashMap<>();
        deviceSearch.put(API_PARAM_ID, deviceID);

        Map<String, Object> search = new HashMap<>();
        search.put(API_PARAM_DEVICE_SEARCH, deviceSearch);
        search.put(API_PARAM_FROM_DATE, mDateInstance.format(mRequestSession.getTimestamp()));

        request.getParams().put(API_PARAM_SEARCH, search);

        GeoTabPost geoTabPost = new GeoTabPost(mApiServer, mGson.toJson(request));

        return geoTabPost.perform(context);
    }

    /**
     * Unlike the methods above, this one has no session guard; the session is dereferenced for the
     * timestamp, so a null session ends in a NullPointerException rather than a JustThrowable.
     */
    public String getLastDutyStatus(Context context, String userID) throws JustThrowable {

        RequestModel request = new RequestModel();
        request.setMethod(API_METHOD_GET);
        request.getParams().put(API_PARAM_TYPE_NAME, API_ENTITY_DUTY_STATUS_LOG);
        request.getParams().put(API_PARAM_CREDENTIALS, mRequestSession);
        Map<String, String> userSearch = new HashMap<>();
        userSearch.put(API_PARAM_ID, userID);

        Map<String, Object> search = new HashMap<>();
        search.put(API_PARAM_USER_SEARCH, userSearch);
        search.put(API_PARAM_FROM_DATE, mDateInstance.format(mRequestSession.getTimestamp()));
        // This is passed as the string "true", so Gson writes it as a JSON string, not a boolean.
        search.put(API_PARAM_INCLUDE_BOUNDARY, "true");
        // Only logs whose status is one of these codes are requested; Arrays.asList gives a
        // fixed-size list that Gson serializes as a JSON array.
        search.put(API_PARAM_STATUSES, Arrays.asList(
                "ON",
                "OFF",
                "D",
                "SB",
                "Exemption16H",
                "AdverseWeather",
                "PC",
                "YM",
                "WT"
        ));
        request.getParams().put(API_PARAM_SEARCH, search);

        GeoTabPost geoTabPost = new GeoTabPost(mApiServer, mGson.toJson(request));

        return geoTabPost.perform(context);
    }

    /**
     * Changes the caller's logData in place, overwriting its dateTime with the formatted date, and
     * then sends the whole object as the "entity" of an Add call. A null dateTime would make
     * format throw before anything is sent.
     */
    public String sendDriverDutyLog(Context context,
                                    @NonNull DutyStatusLog logData,
                                    Date dateTime) throws JustThrowable {
        RequestModel request = new RequestModel();
        logData.setDateTime(mDateInstance.format(dateTime));
        request.setMethod(API_METHOD_ADD);
        request.getParams().put(API_PARAM_TYPE_NAME, API_ENTITY_DUTY_STATUS_LOG);
        request.getParams().put(API_PARAM_CREDENTIALS, mRequestSession);
        request.getParams().put(API_PARAM_ENTITY, logData);

        GeoTabPost geoTabPost = new GeoTabPost(mApiServer, mGson.toJson(request));

        return geoTabPost.perform(context);
    }

    /**
     * Asks for at most one DeviceStatusInfo for the device, with no date bound, and with no
     * session guard either.
     */
    public String getDeviceStatusInfo(Context context, @NonNull final String deviceID) throws JustThrowable {
        RequestModel request = new RequestModel();
        request.setMethod(API_METHOD_GET);
        request.getParams().put(API_PARAM_TYPE_NAME, API_ENTITY_DEVICE_STATUS_INFO);
        request.getParams().put(API_PARAM_CREDENTIALS, mRequestSession);
        request.getParams().put(API_PARAM_RESULTS_LIMIT, 1);

        Map<String, String> deviceSearch = new HashMap<>();
        deviceSearch.put(API_PARAM_ID, deviceID);

        Map<String, Object> search = new HashMap<>();
        search.put(API_PARAM_DEVICE_SEARCH, deviceSearch);

        request.getParams().put(API_PARAM_SEARCH, search);

        GeoTabPost geoTabPost = new GeoTabPost(mApiServer, mGson.toJson(request));

        return geoTabPost.perform(context);
    }

    /**
     * Bundles two Get calls into a single ExecuteMultiCall: availability first, then violations
     * for the last five days. Credentials go only on the outer request, because the inner calls
     * built below carry none.
     */
    public String getUserStatusAvailability(Context context, @NonNull String driverID) throws JustThrowable {
        RequestModel request = new RequestModel();
        request.setMethod(API_METHOD_MULTICALLS);

        List<RequestModel> calls = new ArrayList<>();
        calls.add(getUserAvailabilityCall(driverID));
        calls.add(getUserViolationCall(driverID));
        request.getParams().put(API_PARAM_CREDENTIALS, mRequestSession);
        request.getParams().put(API_PARAM_CALLS, calls);

        GeoTabPost geoTabPost = new GeoTabPost(mApiServer, mGson.toJson(request));

        return geoTabPost.perform(context);
    }

    // Fills the "<path>" placeholder of the API URL with the given server, or the default one
    private void buildApiUrl(String path) {

        // Both null and "" take the default host; any other value is inserted verbatim, so it must
        // be a bare host without a scheme.
        if (TextUtils.isEmpty(path)) {
            mApiServer = API_URL.replace("<path>", API_DEFAULT_PATH);
        } else {
            mApiServer = API_URL.replace("<path>", path);
        }
    }

    /**
     * Get a new instance of {@link GeotabApi}
     */
    public static GeotabApi getInstance() {
        // Each call builds a fresh instance, so session and server settings are never shared
        // between instances.
        return new GeotabApi(null, null);
    }

    /**
     * Builds an inner call with no credentials and no fromDate, meant to be nested in the calls
     * list of a multi-call request.
     */
    private RequestModel getUserAvailabilityCall(String driverID) {
        RequestModel request = new RequestModel();
        request.setMethod(API_METHOD_GET);
        request.getParams().put(API_PARAM_TYPE_NAME, API_ENTITY_DUTY_STATUS_AVAILABILITY);

        Map<String, String> driverSearch = new HashMap<>();
        driverSearch.put(API_PARAM_ID, driverID);

        Map<String, Object> deviceSearch = new HashMap<>();
        deviceSearch.put(API_PARAM_USER_SEARCH, driverSearch);

        request.getParams().put(API_PARAM_SEARCH, deviceSearch);

        return request;
    }

    /**
     * Builds an inner call with no credentials, asking for DutyStatusViolation records for the
     * user from five days before now.
     */
    private RequestModel getUserViolationCall(String driverID) {
        RequestModel violationCall = new RequestModel();
        violationCall.setMethod(API_METHOD_GET);
        violationCall.getParams().put(API_PARAM_TYPE_NAME, API_ENTITY_DUTY_STATUS_VIOLATIONS);

        Map<String, String> driverSearch = new HashMap<>();
        driverSearch.put(API_PARAM_ID, driverID);

        Map<String, Object> deviceSearch = new HashMap<>();
        deviceSearch.put(API_PARAM_USER_SEARCH, driverSearch);

        Calendar calendar = Calendar.getInstance();
        // Calendar.add moves across month boundaries and keeps the current time of day in the
        // default time zone; for example, the 3rd of a month becomes the 27th, 28th or 29th of the
        // month before, depending on that month's length.
        calendar.add(Calendar.DAY_OF_MONTH, -5);

        deviceSearch.put(API_PARAM_FROM_DATE, mDateInstance.format(calendar.getTime()));

        violationCall.getParams().put(API_PARAM_SEARCH, deviceSearch);

        return violationCall;
    }
}
