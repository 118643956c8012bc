/*
 * Fetches the driver's current availability from Geotab and stores nothing locally. Using the
 * cached session, it maps the first object of the first result array into a UserAvailabilityModel.
 * It then records each type in the second result array as a violation.
 */
package com.vellaria.transflonowplus.eld.geotab.operations;

import android.content.Context;
import android.text.TextUtils;

import com.vellaria.transflonowplus.eld.geotab.model.SessionModel;
import com.vellaria.transflonowplus.eld.geotab.model.UserAvailabilityModel;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDutyStatusAvailabilityOperation extends GeotabOperation<UserAvailabilityModel> {
    private static final String TAG = Log.getNormalizedTag(GetDutyStatusAvailabilityOperation.class);

    public GetDutyStatusAvailabilityOperation(Context context) {
        super(context, "cloud_only");
    }

    @Override
    protected void updatePersisted(UserAvailabilityModel source) {
        // There is nothing to persist
    }

    /**
     * Always null, since updatePersisted keeps nothing.
     */
    @Override
    protected UserAvailabilityModel getPersisted() throws JustThrowable {
        return null;
    }

    /**
     * Throws the unauthorized code when no valid session is cached. Returns null when the driver
     * id is empty, the response is empty, or the first result array has no entries.
     */
    @Override
    protected UserAvailabilityModel doWork() throws JustThrowable {
        UserAvailabilityModel userAvailability = null;
        SessionModel session = getSession();
        if (session == null) {
            throw new JustThrowable(ErrorsFabric.UNAUTHORIZED_ERROR_CODE);
        }
        mGeotabApi.setRequestSession(session);
        if (!TextUtils.isEmpty(session.getDriverId())) {
            try {
                String jsonResponse = mGeotabApi.getUserStatusAvailability(mContext, session.getDriverId());
                if (!TextUtils.isEmpty(jsonResponse)) {
                    JSONArray result = new JSONObject(jsonResponse).getJSONArray("result");
                    // The result is read as two arrays: availability first, violations second.
                    if (result.length() > 0 && result.getJSONArray(0).length() > 0) {
                        JsonHandler<UserAvailabilityModel> jsonHandler = new JsonHandler<>();
                        userAvailability = jsonHandler.fromJsonObject(result.getJSONArray(0).getJSONObject(0), UserAvailabilityModel.class);
                        // Check for violations
                        if (result.getJSONArray(1).length() > 0) {
                            for (int i = 0; i < result.getJSONArray(1).length(); i++) {
                                userAvailability.getViolations().put(result.getJSONArray(1).getJSONObject(i).getString("type"), 1);
                            }
                        }
                    }
                }

            } catch (JSONException ex) {
                // Malformed JSON is reported as the parsing error code rather than as a partial
                // result.
                throw new JustThrowable(ErrorsFabric.JSON_PARSING_ERROR);
            }
        }

        return userAvailability;
    }
}
