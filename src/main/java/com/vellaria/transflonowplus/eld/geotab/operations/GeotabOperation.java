/*
 * Base for the Geotab operations. It gives each subclass the shared API instance and a session
 * stored as JSON in the "geotab"/"auth" file cache. getSession loads that file, deletes it once it
 * is older than the live period, and returns null on any failure, so subclasses read null as not
 * signed in. saveSession writes a session back. checkForSessionError detects an
 * InvalidUserException in a response.
 */
package com.vellaria.transflonowplus.eld.geotab.operations;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.vellaria.transflonowplus.eld.geotab.api.GeotabApi;
import com.vellaria.transflonowplus.eld.geotab.model.SessionModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.operations.base.CachedOperation;
import com.vellaria.transflonowplus.util.FileBasedCacheHelper;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GeotabOperation<T> extends CachedOperation<T> {

    private static final String TAG = "GeotabOperation";
    /**
     * Session lifetime in hours, applied through Calendar.HOUR in isExpired.
     */
    private static final int SESSION_LIVE_PERIOD = 312;

    protected final GeotabApi mGeotabApi;

    public GeotabOperation(Context context, String dataSource) {
        super(context, dataSource);
        this.mGeotabApi = GeotabApi.getInstance();
    }

    /**
     * Parse errors and expiry both return null. Only the expired case deletes the cache entry; a
     * file that fails to parse stays in place.
     */
    @WorkerThread
    protected SessionModel getSession() {
        SessionModel session = null;
        try {
            String serializedSession = FileBasedCacheHelper.getCache(mContext, "geotab", "auth");
            if (!TextUtils.isEmpty(serializedSession)) {
                JsonHandler<SessionModel> jsonHandler = new JsonHandler<>();
                session = jsonHandler.fromJsonString(serializedSession, SessionModel.class);
                if (isExpired(session)) {
                    Log.d(TAG, "getSession: Expired session in file. Removing it");
                    FileBasedCacheHelper.removeCache(mContext, "geotab", "auth");
                    session = null;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "getSession: ", e);
            session = null;
        }

        return session;
    }

    /**
     * Synchronized on this operation instance. Failures are only logged, so the caller is not told
     * the save was lost.
     */
    protected synchronized void saveSession(SessionModel session) {
        try {
            JsonHandler<SessionModel> jsonHandler = new JsonHandler<>();
            FileBasedCacheHelper.saveCache(mContext, "geotab", "auth", jsonHandler.toJsonString(session));
        } catch (Exception e) {
            Log.e(TAG, "saveSession: ", e);
        }
    }

    /**
     * Only the name of the first entry in error.errors is checked. A response without an error
     * object throws JSONException here, which is swallowed and reads as no session error.
     */
    protected boolean checkForSessionError(JSONObject object) throws JustThrowable {
        boolean hasSessionError = false;
        try {
            if (object != null) {
                JSONObject mError = object.getJSONObject("error");
                if (mError != null) {
                    if (mError.getJSONArray("errors").getJSONObject(0).getString("name").equals("InvalidUserException")) {
                        hasSessionError = true;
                    }
                }
            }
        } catch (JSONException ignore) {
        }

        return hasSessionError;
    }

    /**
     * A null session counts as expired. Example: for a timestamp 313 hours old, now minus 312
     * hours is later, so before returns true.
     */
    public static boolean isExpired(SessionModel sessionModel) {
        Log.d(TAG, "isExpired() called with: sessionModel = [" + sessionModel + "]");
        Calendar now = Calendar.getInstance();
        now.add(Calendar.HOUR, -SESSION_LIVE_PERIOD);
        return sessionModel == null || sessionModel.getTimestamp().before(now.getTime());
    }
}
