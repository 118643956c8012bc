/*
 * Reads the status of the driver's latest duty-status log from Geotab and keeps nothing locally.
 */
package com.vellaria.transflonowplus.eld.geotab.operations;

import android.content.Context;
import android.text.TextUtils;

import com.vellaria.transflonowplus.eld.geotab.model.SessionModel;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPreviousDutyStatusLogOperation extends GeotabOperation<String> {
    private static final String TAG = Log.getNormalizedTag(GetPreviousDutyStatusLogOperation.class);

    public GetPreviousDutyStatusLogOperation(Context context) {
        super(context, "cloud_only");
    }

    @Override
    protected void updatePersisted(String source) {
        // There is nothing to persist
    }

    @Override
    protected String getPersisted() throws JustThrowable {
        return null;
    }

    /**
     * Throws unauthorized when no session is cached. Returns null when the session has no driver
     * id. Otherwise returns a status that is empty when the response is empty or contains no logs.
     */
    @Override
    protected String doWork() throws JustThrowable {
        SessionModel session = getSession();

        if (session == null) {
            throw new JustThrowable(ErrorsFabric.UNAUTHORIZED_ERROR_CODE);
        }

        mGeotabApi.setRequestSession(session);
        if (TextUtils.isEmpty(session.getDriverId())) {
            return null;
        }

        String previousStatus = null;
        try {
            String jsonResponse = mGeotabApi.getLastDutyStatus(mContext, session.getDriverId());
            if (TextUtils.isEmpty(jsonResponse)) {
                previousStatus = "";
            } else {
                JSONArray result = new JSONObject(jsonResponse).getJSONArray("result");
                if (result.length() > 0) {
                    // The last array entry is taken as the latest log. optString yields an empty
                    // string if that entry has no status.
                    previousStatus = result.getJSONObject(result.length() - 1).optString("status");
                } else {
                    previousStatus = "";
                }
            }

        } catch (JSONException ex) {
            throw new JustThrowable(ErrorsFabric.JSON_PARSING_ERROR);
        }

        return previousStatus;
    }

}
