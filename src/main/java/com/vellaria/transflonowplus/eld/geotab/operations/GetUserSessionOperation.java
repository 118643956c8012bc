/*
 * Signs a user in to Geotab and keeps the resulting session in the shared file cache. doWork
 * authenticates, builds a SessionModel from the credentials, stamps the current time, settles the
 * server path and looks up the driver id. updatePersisted then saves the session. getPersisted
 * returns the cached session only after a live getUser call confirms it still matches the stored
 * driver.
 */
package com.vellaria.transflonowplus.eld.geotab.operations;

import android.content.Context;
import android.text.TextUtils;

import com.vellaria.transflonowplus.eld.geotab.model.SessionModel;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.util.FileBasedCacheHelper;
import com.vellaria.transflonowplus.util.Log;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserSessionOperation extends GeotabOperation<SessionModel> {
    private static final String TAG = Log.getNormalizedTag(GetUserSessionOperation.class);

    private final String mUsername;
    private final String mPassword;
    private final String mServer;
    private final String mDatabase;
    final JsonHandler<SessionModel> mJsonHandler;


    /**
     * Passes cache_only with null credentials, so only getPersisted has the data it needs.
     */
    public GetUserSessionOperation(Context context) {
        this(context, "cache_only", null, null, null, null);
    }

    public GetUserSessionOperation(Context context, String dataSourceRqeuest, String username, String password, String server, String database) {
        super(context, dataSourceRqeuest);
        mUsername = username;
        mPassword = password;
        mServer = server;
        mDatabase = database;
        mJsonHandler = new JsonHandler<>();
    }

    @Override
    protected void updatePersisted(SessionModel source) {
        saveSession(source);
    }

    /**
     * Returns null both when nothing is cached and when the server rejects or cannot confirm the
     * session, so an unconfirmed session is not returned.
     */
    @Override
    public SessionModel getPersisted() throws JustThrowable {
        SessionModel session = getSession();
        boolean validSession = session != null;

        // validate
        if (validSession) {
            validSession = validateCurrentSession(session);
        }

        if (!validSession) {
            session = null;
        }

        return session;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected SessionModel doWork() throws JustThrowable {
        // setRequestServerPath returns the API object, so the server is set before authenticate
        // runs.
        String authResponse = mGeotabApi.setRequestServerPath(mServer)
                .authenticate(mContext, mUsername, mPassword, mDatabase);

        // Getting the session from the response
        try {
            JSONObject result = new JSONObject(authResponse).getJSONObject("result");
            SessionModel sessionModel = mJsonHandler.fromJsonObject(result.getJSONObject("credentials"), SessionModel.class);
            if (sessionModel != null) {
                sessionModel.setTimestamp(Calendar.getInstance().getTime());
                // A path of ThisServer, in any case, means the server just used, so mServer is
                // stored. Any other value is stored as given.
                if (!result.getString("path").equalsIgnoreCase("ThisServer")) {
                    sessionModel.setPath(result.getString("path"));
                } else {
                    sessionModel.setPath(mServer);
                }
                // Runs last because getUser is signed with this model's credentials. A
                // JSONException here fails the whole sign-in as a parsing error.
                setDriverId(sessionModel);
            }
            return sessionModel;
        } catch (JSONException ex) {
            throw new JustThrowable(ErrorsFabric.JSON_PARSING_ERROR);
        }
    }

    /**
     * On a session error the cached session is deleted. A JSON parse failure is logged, and the
     * session does not count as valid.
     */
    private boolean validateCurrentSession(SessionModel session) throws JustThrowable {
        boolean validSession = true;
        try {
            String response = mGeotabApi.setRequestSession(session)
                    .getUser(mContext);

            JSONObject responseJson = new JSONObject(response);

            if (checkForSessionError(responseJson)) {
                FileBasedCacheHelper.removeCache(mContext, "geotab", "auth");
                validSession = false;
            } else {
                // The first returned user must have a non-empty id equal to the cached driver id,
                // ignoring case.
                String id = responseJson.getJSONArray("result").getJSONObject(0).getString("id");
                validSession = !TextUtils.isEmpty(id) && id.equalsIgnoreCase(session.getDriverId());
            }
        } catch (JSONException ex) {
            Log.w(TAG, "validateCurrentSession: Invalid driver information /" + ex.getMessage());
            validSession = false;
        }

        return validSession;
    }

    /**
     * Takes the first entry of result as the signed-in user. A response without that entry throws
     * JSONException to doWork.
     */
    private void setDriverId(SessionModel credentials) throws JSONException, JustThrowable {
        String response = mGeotabApi.setRequestSession(credentials)
                .getUser(mContext);
        JSONObject responseJson = new JSONObject(response);
        String id = responseJson.getJSONArray("result").getJSONObject(0).getString("id");
        credentials.setDriverId(id);
    }

}
