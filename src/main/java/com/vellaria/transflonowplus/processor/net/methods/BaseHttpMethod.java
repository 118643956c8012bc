/*
 * Builds and sends one HTTP request to the configured server and returns the response body as a
 * string. perform checks connectivity, then on each attempt assembles the URL from scheme,
 * authority, path segments and query parameters. It opens and configures a connection with fixed
 * headers, connects, writes the body and reads the response through getResponse, which maps error
 * status codes to JustThrowable errors. Subclasses set requestMethod in their constructors and
 * override configureConnection or writeToOpenedConnection; all steps share the connection field of
 * the current attempt.
 */
package com.vellaria.transflonowplus.processor.net.methods;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonSyntaxException;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.ErrorModel;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.NetUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public abstract class BaseHttpMethod implements HttpMethod {
    private static final String TAG = Log.getNormalizedTag(BaseHttpMethod.class);
    /**
     * Both timeouts are 20 seconds: this one bounds each wait for response data, CONNECT_TIMEOUT
     * bounds opening the socket.
     */
    private static final int TIMEOUT_MILLIS = 20000;
    private static final int CONNECT_TIMEOUT = 20000;
    private static final int MAX_RETRY_CONNECT_ATTEMPTS_ALLOWED = 3;

    /**
     * Header key for client application ID
     */
    private static final String HEADER_CLIENT_APP_ID = "X-TransfloMobile-Client-Application-Id";

    /**
     * Header key for application ID
     */
    private static final String HEADER_APPLICATION_ID = "X-TransfloMobile-ApplicationId";
    /**
     * Header key for client version
     */
    private static final String HEADER_CLIENT_VERSION = "X-TransfloMobile-ClientVersion";
    /**
     * Header key for instance ID
     */
    private static final String HEADER_INSTANCE_ID = "X-TransfloMobile-InstanceId";

    /**
     * Header value for application id
     */
    private static final String HEADER_PARAM_APPLICATION_ID = "19";

    /**
     * Header keys for location latitude
     */
    private static final String HEADER_LOCATION_LATITUDE = "X-TransfloMobile-Location-Latitude";
    /**
     * Header keys for location longitude
     */
    private static final String HEADER_LOCATION_LONGITUDE = "X-TransfloMobile-Location-Longitude";

    /**
     * Pair with DEVICE OS
     */
    private static final String HEADER_DEVICE_OS = "X-TransfloMobile-DeviceOSVersion";
    /**
     * Pair with Device Model
     */
    private static final String HEADER_DEVICE_MODEL = "X-TransfloMobile-DeviceModel";
    /**
     * Pair with Platform
     */
    private static final String HEADER_PLATFORM = "X-TransfloMobile-Platform";

    /**
     * Authorization header
     */
    public static final String HEADER_AUTHORIZATION = "Authorization";

    /**
     * Request body written as is by writeToOpenedConnection; null for methods built from query
     * parameters, so nothing is written for them.
     */
    protected final String entity;
    protected final String[] apiPaths;
    /**
     * Query parameters appended to the URL in the map's iteration order; null for methods built
     * from an entity.
     */
    protected final Map<String, String> params;
    protected String requestMethod;
    /**
     * Connection of the current attempt; replaced by each configureConnection call and used by the
     * subclass hooks and getResponse.
     */
    protected HttpURLConnection connection;

    private String responseEntity;
    /**
     * Status code stored by getResponse; stays 0 until a response code has been read.
     */
    private int responseCode;
    /**
     * Set only through SendLocationHeaders; when true, addHeaders adds the last known latitude and
     * longitude.
     */
    protected boolean sendLocationHeaders;


    /**
     * Creates a method that sends the given entity as the request body.
     * @param entity
     * @param apiPath
     */
    protected BaseHttpMethod(String entity, String... apiPath) {
        this.entity = entity;
        this.params = null;
        this.apiPaths = apiPath;
        this.requestMethod = "";
        this.sendLocationHeaders = false;
    }

    /**
     * Creates a method whose data travels only as URL query parameters, with no body; the subclass
     * must set requestMethod.
     */
    protected BaseHttpMethod(Map<String, String> params, String... apiPath) {
        this.params = params;
        this.entity = null;
        this.apiPaths = apiPath;
        this.sendLocationHeaders = false;
    }

    public void SendLocationHeaders() {
        this.sendLocationHeaders = true;
    }

    /**
     * Makes up to MAX_RETRY_CONNECT_ATTEMPTS_ALLOWED attempts and returns the body of the first
     * that connects and writes without an IOException; a JustThrowable from URL assembly or from
     * getResponse ends the call at once without another attempt.
     */
    @Override
    public String perform(Context context) throws JustThrowable {
        assert context != null;
        if (!NetUtil.isNetworkAvailable(context)) {
            throw new JustThrowable(ErrorsFabric.NET_PROBLEM_ERROR_CODE, 2000);
        }
        URL mUrl = null;

        for (int retryConnectAttempt = 0; retryConnectAttempt < MAX_RETRY_CONNECT_ATTEMPTS_ALLOWED; retryConnectAttempt++) {
            try {
                mUrl = assembleUrl(apiPaths);
                Log.d(TAG, "url = " + mUrl);
                configureConnection(mUrl);
                connection.connect();
                writeToOpenedConnection(entity);
                responseEntity = getResponse();
                return responseEntity;
            } catch (IOException e) {
                // stack traces are printed from the second attempt on
                if (retryConnectAttempt >= 1) {
                    e.printStackTrace();
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        throw new JustThrowable(ErrorsFabric.NET_PROBLEM_ERROR_CODE);
    }

    @Override
    public int getResponseCode() {
        return this.responseCode;
    }

    @Override
    public String getResponseEntity() {
        return responseEntity;
    }

    /**
     * Subclasses may override the scheme and authority to target another server; by default both
     * come from ConnectionUtilsInsecure.
     */
    protected String getScheme() {
        return ConnectionUtilsInsecure.getHttpScheme();
    }

    protected String getAuthority() {
        return ConnectionUtilsInsecure.getHostUrl();
    }

    /**
     * Example: authority host:8443/svc, segments users and 42 and params {q=a b} yield the path
     * /svc/users/42 with query q=a%20b, because appendPath and appendQueryParameter percent-encode
     * each value while the authority is inserted verbatim.
     */
    protected URL assembleUrl(String... apiPath) throws JustThrowable {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(getScheme());
        uriBuilder.encodedAuthority(getAuthority());

        if (apiPath != null) {
            for (String pathSegment : apiPath) {
                uriBuilder.appendPath(pathSegment);
            }
        }
        if (params != null) {
            for (Map.Entry<String, String> query : params.entrySet()) {
                uriBuilder.appendQueryParameter(query.getKey(), query.getValue());
            }
        }
        try {
            return new URL(uriBuilder.build().toString());
        } catch (Throwable e) {
            throw new JustThrowable(-1, "Can't create URL.");
        }
    }

    /**
     * Runs before connection.connect() in perform, so it and subclass overrides can still set
     * request properties and the method.
     */
    protected void configureConnection(URL postUrl) throws IOException {
        connection = (HttpURLConnection) postUrl.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setRequestMethod(requestMethod);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        addHeaders(connection);
    }

    /**
     * The auth header comes first through the overridable addAuthHeader; the remaining headers
     * carry build, registration and device values from Chest plus fixed application and platform
     * values.
     */
    protected void addHeaders(HttpURLConnection connection) {

        addAuthHeader(connection);

        connection.addRequestProperty(HEADER_APPLICATION_ID, HEADER_PARAM_APPLICATION_ID);
        connection.addRequestProperty(HEADER_CLIENT_VERSION, Chest.BuildInfo.getClientVersion());
        connection.addRequestProperty(HEADER_INSTANCE_ID, Chest.RegistrationInfo.getInstanceId());
        connection.addRequestProperty(HEADER_DEVICE_MODEL, Chest.BuildInfo.getDeviceModel());
        connection.addRequestProperty(HEADER_DEVICE_OS, Chest.BuildInfo.getDeviceOsVersion());
        connection.addRequestProperty(HEADER_CLIENT_APP_ID, "0");
        connection.addRequestProperty(HEADER_PLATFORM, "Android");

        if (sendLocationHeaders) {
            addLocationHeaders(connection);
        }
    }

    private void addLocationHeaders(HttpURLConnection connection)
    {
        if (Chest.getLastKnowLatLng() != null) {
            LatLng location = Chest.getLastKnowLatLng();
            connection.addRequestProperty(HEADER_LOCATION_LATITUDE, String.valueOf(location.latitude));
            connection.addRequestProperty(HEADER_LOCATION_LONGITUDE, String.valueOf(location.longitude));
        }
    }

    protected void addAuthHeader(HttpURLConnection connection) {
        connection.addRequestProperty(HEADER_AUTHORIZATION, Chest.RegistrationInfo.getAuthorizationHeader());
    }

    private String readResponse(HttpURLConnection connection) throws IOException {
        return readString(connection.getInputStream());
    }

    /**
     * getErrorStream returns null when the server sent no error body, which is read as an empty
     * string.
     */
    private String readError(HttpURLConnection connection) throws IOException {
        InputStream errorStream = connection.getErrorStream();
        return errorStream == null ? "" : readString(errorStream);
    }

    private String readString(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Line terminators are dropped, so a body of two lines a and b comes back as ab;
            // characters are decoded with the platform default charset.
            total.append(line);
        }
        reader.close();
        return total.toString();
    }

    /**
     * Writes with the platform default charset, the same one MethodPost and MethodPut use to count
     * Content-Length bytes; closing the writer closes the request stream.
     */
    protected void writeToOpenedConnection(String entity) throws IOException {
        if (entity != null) {
            Log.d(TAG, "json = " + entity);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
            writer.write(entity);
            writer.flush();
            writer.close();
        }
    }

    /**
     * Reads the status code into responseCode and returns the body for codes below 400 and for
     * 406; any other status becomes a JustThrowable.
     */
    private String getResponse() throws JustThrowable {
        try {
            responseCode = connection.getResponseCode();
            Log.i(TAG, "Response code: " + responseCode);
            if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                return readResponse(connection);
            } else {
                switch (responseCode) {
                    // 406 is treated as a normal result: its error body goes back to the caller as
                    // the response string.
                    case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                        return readError(connection);
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        throw new JustThrowable(ErrorsFabric.UNAUTHORIZED_ERROR_CODE);
                    default:
                        String error = readError(connection);
                        Log.w(TAG, "error = " + error);
                        try {
                            JsonHandler<ErrorModel> handler = new JsonHandler<ErrorModel>();
                            // Example: a 500 whose body parses to an ErrorModel becomes
                            // TRANSFLO_SERVER_ERROR carrying that model's error; a body that
                            // parses to null gives NET_PROBLEM_ERROR_CODE with the status;
                            // malformed JSON gives JSON_PARSING_ERROR.
                            ErrorModel errorModel = handler.fromJsonString(error, ErrorModel.class);
                            if (errorModel != null) {
                                throw new JustThrowable(ErrorsFabric.TRANSFLO_SERVER_ERROR, errorModel.getError());
                            } else {
                                throw new JustThrowable(ErrorsFabric.NET_PROBLEM_ERROR_CODE, responseCode);
                            }
                        } catch (JsonSyntaxException ex) {
                            ex.printStackTrace();
                            throw new JustThrowable(ErrorsFabric.JSON_PARSING_ERROR);
                        }
                }
            }
        } catch (IOException e) {
            // An IOException while reading the status or body is not retried by perform; it
            // carries whatever responseCode holds, e.g. 200 if reading a successful body failed.
            throw new JustThrowable(ErrorsFabric.NET_PROBLEM_ERROR_CODE, responseCode);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
