/*
 * Posts a duty-status change for the signed-in driver to Geotab after lookups that decide whether
 * the change is allowed. doWork finds the device from the driver's latest status change, asks
 * isReadyToSwitch, then sends a DutyStatusLog with the given start time and signals a web app
 * refresh. The readiness check combines the vehicle's position, speed and driving flag with the
 * phone's last location and the driver's previous status. It returns the posted status, or null
 * when any step declines.
 */
package com.vellaria.transflonowplus.eld.geotab.operations;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.eld.geotab.GeotabManager;
import com.vellaria.transflonowplus.eld.geotab.model.DutyStatusLog;
import com.vellaria.transflonowplus.eld.geotab.model.SessionModel;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.Log;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDutyStatusLogOperation extends GeotabOperation<String> {
    private static final String TAG = Log.getNormalizedTag(PostDutyStatusLogOperation.class);

    private final String mStatus;
    private final Date mSince;
    private final GeotabManager mManager;

    public PostDutyStatusLogOperation(Context context, GeotabManager manager, String status, Date since) {
        super(context, "cloud_only");
        this.mStatus = status;
        this.mManager = manager;
        this.mSince = since;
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
     * Throws only for a missing session, a session error in the post response, or malformed JSON.
     * An empty driver id, no device, or a refused switch all return null.
     */
    @Override
    protected String doWork() throws JustThrowable {
        SessionModel session = getSession();
        String status = null;

        if (session == null) {
            throw new JustThrowable(ErrorsFabric.UNAUTHORIZED_ERROR_CODE);
        }
        mGeotabApi.setRequestSession(session);
        if (!TextUtils.isEmpty(session.getDriverId())) {
            try {
                String deviceId = getDeviceId(session.getDriverId());
                // getDeviceId returns null for an empty response and an empty string when there
                // are no changes, and both skip the post.
                if (!TextUtils.isEmpty(deviceId)) {
                    if (isReadyToSwitch(session, deviceId, mStatus)) {
                        DutyStatusLog statusLog = new DutyStatusLog();
                        statusLog.setStatus(mStatus);
                        statusLog.setDevice(deviceId);
                        statusLog.setDriver(session.getDriverId());

                        String response = mGeotabApi.sendDriverDutyLog(mContext, statusLog, mSince);
                        JSONObject jsonObject = new JSONObject(response);
                        // Runs before the session-error check, so a refresh is signalled even when
                        // the post was rejected.
                        notifyEvent();
                        if (checkForSessionError(jsonObject)) {
                            throw new JustThrowable(ErrorsFabric.UNAUTHORIZED_ERROR_CODE);
                        }
                        // getString throws if result is absent, which becomes the parsing error. A
                        // present result makes mStatus the return value.
                        if (jsonObject.getString("result") != null) {
                            status = mStatus;
                        }
                    }
                }

            } catch (JSONException ex) {
                throw new JustThrowable(ErrorsFabric.JSON_PARSING_ERROR);
            }
        }

        return status;
    }

    /**
     * Marks the refresh both as a stored boolean and as a broadcast intent.
     */
    private void notifyEvent() {
        Chest.putBoolean("geotab:refresh:webapp", true);
        Intent intent = new Intent("geotab:refresh:webapp_action");
        mContext.sendBroadcast(intent);
    }

    /**
     * isDriverInTruck runs first on every call, so its request is made even when the target status
     * does not map to 3. Only a target mapping to 3 needs the driver in the truck. The switch is
     * then refused when the previous status maps to 7. Example: target maps to 3 and the driver is
     * not in the truck, so false is returned without fetching the previous status.
     */
    private boolean isReadyToSwitch(SessionModel session, String deviceId, String toStatus) throws JustThrowable, JSONException {
        boolean validStatus = false;
        boolean inSeatDriver = isDriverInTruck(deviceId);
        if (mManager.getELDStatus(toStatus) != 3 || inSeatDriver) {
            String fromStatus = getPreviousStatus(session.getDriverId());
            if (mManager.getELDStatus(fromStatus) != 7) {
                validStatus = true;
            }
        }
        return validStatus;
    }

    /**
     * Reads the device id from the driver's last status change. A missing device object throws,
     * while a device without an id gives an empty string.
     */
    private String getDeviceId(String driverId) throws JustThrowable, JSONException {
        String deviceId;

        String jsonResponse = mGeotabApi.getDriverStatusChanges(mContext, driverId);
        if (TextUtils.isEmpty(jsonResponse)) {
            deviceId = null;
        } else {
            JSONArray result = new JSONObject(jsonResponse).getJSONArray("result");
            if (result.length() > 0) {
                deviceId = result.getJSONObject(result.length() - 1).getJSONObject("device").optString("id");
            } else {
                deviceId = "";
            }
        }

        return deviceId;
    }

    /**
     * Compares the driver id on the device's last status change with selectedDriver. Returns false
     * when the response is empty or has no changes.
     */
    private boolean isUserInDriverSeat(String selectedDriver, String deviceId) throws JustThrowable, JSONException {
        boolean inSeat = false;

        String jsonResponse = mGeotabApi.getDeviceStatusChanges(mContext, deviceId);
        if (!TextUtils.isEmpty(jsonResponse)) {
            JSONArray result = new JSONObject(jsonResponse).getJSONArray("result");
            if (result.length() > 0) {
                String driverId = result.getJSONObject(result.length() - 1).getJSONObject("driver").optString("id");
                inSeat = selectedDriver.equals(driverId);
            }
        }

        return inSeat;
    }

    private String getPreviousStatus(String driverId) throws JustThrowable, JSONException {
        String previousStatus;

        String jsonResponse = mGeotabApi.getLastDutyStatus(mContext, driverId);
        if (TextUtils.isEmpty(jsonResponse)) {
            previousStatus = "";
        } else {
            JSONArray result = new JSONObject(jsonResponse).getJSONArray("result");
            if (result.length() > 0) {
                previousStatus = result.getJSONObject(result.length() - 1).optString("status");
            } else {
                previousStatus = "";
            }
        }

        return previousStatus;
    }

    /**
     * True only when the device reports a nonzero position, a speed of at least 12, isDriving set,
     * and the phone's last location within the configured distance. Missing fields default to 0 or
     * false. Example: speed 15, driving, phone 80 m away with a threshold of 100 gives true.
     */
    private boolean isDriverInTruck(String deviceId) throws JustThrowable, JSONException {
        boolean isClose;
        String jsonResponse = mGeotabApi.getDeviceStatusInfo(mContext, deviceId);
        if (TextUtils.isEmpty(jsonResponse)) {
            isClose = false;
        } else {
            JSONArray result = new JSONObject(jsonResponse).getJSONArray("result");
            if (result.length() > 0) {
                double latitude = result.getJSONObject(0).optDouble("latitude", 0);
                double longitude = result.getJSONObject(0).optDouble("longitude", 0);
                double speed = result.getJSONObject(0).optDouble("speed", 0);
                boolean isDriving = result.getJSONObject(0).optBoolean("isDriving", false);

                // A latitude or longitude of exactly 0 is treated as no position.
                if (latitude != 0 && longitude != 0) {
                    Location lastMobileKnowLocation = Chest.getLastKnowLocation();
                    Location lastDeviceKnowLocation = new Location("lastDeviceKnowLocation");
                    lastDeviceKnowLocation.setLatitude(latitude);
                    lastDeviceKnowLocation.setLongitude(longitude);

                    Log.d(TAG, "Location: " + latitude + "," + longitude + " IsDriving: " + isDriving + " speed: " + speed + " distance: "
                            + (lastMobileKnowLocation != null ? String.valueOf(lastMobileKnowLocation.distanceTo(lastDeviceKnowLocation)) : "unknown"));
                    isClose = speed >= 12f && isDriving && compareLocations(lastMobileKnowLocation, lastDeviceKnowLocation);
                } else {
                    isClose = false;
                }
            } else {
                isClose = false;
            }
        }

        return isClose;
    }

    /**
     * distanceTo returns metres, so the threshold is compared in metres, and a distance equal to
     * it counts as close. A null phone location gives false.
     */
    private boolean compareLocations(Location lastMobileKnowLocation, Location lastDeviceKnownLocation) {
        boolean isClose = false;
        if (lastMobileKnowLocation != null && lastDeviceKnownLocation != null) {
            final float distanceBetweenLocations = lastMobileKnowLocation.distanceTo(lastDeviceKnownLocation);

            Log.d(TAG, "compareLocations: distance " + distanceBetweenLocations);

            isClose = distanceBetweenLocations <= BehaviorHelper.getGeotabActiveDistanceThreshold();
        }

        return isClose;
    }
}
