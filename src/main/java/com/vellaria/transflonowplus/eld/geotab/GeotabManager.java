/*
 * Implements the hours-of-service contract against a remote service by running operations on
 * Processor instances. Each asynchronous call takes a fresh id from Processor.getId, starts an
 * operation and returns the id, while results reach the caller's Observer. Sessions are cached in
 * static fields shared by all instances and count as fresh for one hour after caching, provided
 * GeotabOperation does not report them expired. Caching a session also stores its database name
 * and server path in Chest, and loginUser reuses them. Notifications open GTWebActivity; status
 * and session notices share one id, and each violation gets its own.
 */
package com.vellaria.transflonowplus.eld.geotab;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.eld.ELDContract;
import com.vellaria.transflonowplus.eld.geotab.model.SessionModel;
import com.vellaria.transflonowplus.eld.geotab.model.UserAvailabilityModel;
import com.vellaria.transflonowplus.eld.geotab.operations.GeotabOperation;
import com.vellaria.transflonowplus.eld.geotab.operations.GetDutyStatusAvailabilityOperation;
import com.vellaria.transflonowplus.eld.geotab.operations.GetPreviousDutyStatusLogOperation;
import com.vellaria.transflonowplus.eld.geotab.operations.GetUserSessionOperation;
import com.vellaria.transflonowplus.eld.geotab.operations.PostDutyStatusLogOperation;
import com.vellaria.transflonowplus.eld.geotab.operations.RemoveUserSessionOperation;
import com.vellaria.transflonowplus.eld.geotab.ui.GTWebActivity;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.notifications.NotificationAlertHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import rx.Observer;

public class GeotabManager implements ELDContract.HOSManager {

    /**
     * Chest keys written by cacheSession and read back by loginUser for the next cloud login.
     */
    public static final String GEOTAB_PREVIOUS_DATABASE_NAME_KEY = "geotab:previous:database:name";
    public static final String GEOTAB_PREVIOUS_SERVER_PATH_KEY = "geotab:previous:server:path";
    public static final String GEOTAB_REFRESH_WEBAPP = "geotab:refresh:webapp";
    public static final String GEOTAB_REFRESH_WEBAPP_ACTION = "geotab:refresh:webapp_action";

    /**
     * Status-change and session-warning notifications share this id, so each replaces the previous
     * one; removeELDNotification clears only this id.
     */
    private static final int ELD_NOTIFICATION_ID = 3456;
    /**
     * Violation notifications use this id plus the violation's 1-based position, e.g. 3458 and
     * 3459 for two violations.
     */
    private static final int WARNING_NOTIFICATION_ID = 3457;

    private static GeotabManager sInstance;
    /**
     * Static, so the cached session and its age are shared across instances of this class.
     */
    private static SessionModel sSession = null;
    /**
     * Time the session was last cached; cacheSession(null) leaves it unchanged.
     */
    private static Date sCacheAge = new Date();
    /**
     * Saved web URL, returned by getWebUrl when a cache reload is requested.
     */
    private static String sNavigationHistory = null;

    private final Context mContext;
    private final Calendar mCalendar;

    private Processor<String> mApiProcessor;
    private Processor<SessionModel> mLoginProcessor;
    private Processor<UserAvailabilityModel> mUserAvailabilityProcessor;

    public GeotabManager(Context context) {
        this.mContext = context;
        this.mApiProcessor = new Processor<>();
        this.mLoginProcessor = new Processor<>();
        this.mUserAvailabilityProcessor = new Processor<>();
        this.mCalendar = Calendar.getInstance();
    }

    /**
     * This method makes a call to a remote service to update the driver status.
     *
     * @param status The status to update.
     * @param observer      The observer that listen for the operation results.
     */
    @Override
    public long sendUserLog(@HOSStatus int status, Date since, Observer<String> observer) {
        // Posted on mApiProcessor, so removeListener with this id can unsubscribe the observer.
        final long id = Processor.getId();

        mApiProcessor.performOperation(
                id,
                new PostDutyStatusLogOperation(mContext, this, getStatusKey(status), since),
                observer
        );

        return id;
    }

    @Override
    public long getUserPreviousLog(Observer<String> listener) {
        final long id = Processor.getId();

        // Runs on its own Processor rather than mApiProcessor, which is the only processor
        // removeListener unsubscribes from.
        new Processor<String>().performOperation(
                id,
                new GetPreviousDutyStatusLogOperation(mContext),
                listener
        );

        return id;
    }

    @Override
    public long getUserActiveSessionAsync(Observer<SessionModel> listener) {
        final long id = Processor.getId();

        // A stale cache or a null listener starts a session operation in its cache_only mode
        // without credentials; otherwise the cached session is delivered at once.
        if (!isNotExpiredSessionOnMemory(sSession) || listener == null) {

            mLoginProcessor.performOperation(
                    id,
                    new GetUserSessionOperation(mContext, "cache_only", null, null, null, null),
                    listener
            );
        } else {
            // Delivered synchronously on the caller's thread through onNext only; onCompleted is
            // not called here.
            listener.onNext(sSession);
        }
        return id;
    }

    @Override
    @WorkerThread
    public SessionModel getUserActiveSession() {
        SessionModel session = null;

        // A fresh in-memory session is returned directly; otherwise the persisted one is loaded
        // and cached, which restamps its age, or the cache is cleared when none is stored.
        if (isNotExpiredSessionOnMemory(sSession)) {
            session = sSession;
        } else {
            try {
                SessionModel geotabSession = new GetUserSessionOperation(mContext).getPersisted();
                if (geotabSession != null) {
                    cacheSession(geotabSession);
                } else {
                    clearSessionCache();
                }

                // Read back from sSession after caching, so a thrown JustThrowable leaves the
                // result null.
                session = sSession;
            } catch (JustThrowable throwable) {
                //ignored
            }
        }

        return session;
    }

    @Override
    public void clearSessionCache() {
        cacheSession(null);
    }

    public long loginUser(final String user, final String password, Observer<SessionModel> listener) {
        final long id = Processor.getId();

        // With a fresh cached session and a listener, the credentials are not used and the cached
        // session is returned.
        if (!isNotExpiredSessionOnMemory(sSession) || listener == null) {

            // Cloud login combines the given credentials with the server path and database saved
            // by the last cacheSession.
            mLoginProcessor.performOperation(
                    id,
                    new GetUserSessionOperation(
                            mContext,
                            "cloud_only",
                            user,
                            password,
                            Chest.getString(GEOTAB_PREVIOUS_SERVER_PATH_KEY),
                            Chest.getString(GEOTAB_PREVIOUS_DATABASE_NAME_KEY)
                    ),
                    listener
            );
        } else {
            listener.onNext(sSession);
        }
        return id;
    }

    @Override
    public long logoutUser(Observer<String> listener) {
        final long id = Processor.getId();

        // The in-memory session is dropped before the remote removal runs, and the notification is
        // removed without waiting for its result.
        sSession = null;

        mApiProcessor.performOperation(
                id,
                new RemoveUserSessionOperation(mContext),
                listener
        );

        removeELDNotification();

        return id;
    }

    public void removeListener(long id) {
        // Only ids from mApiProcessor, i.e. from sendUserLog and logoutUser, are affected.
        mApiProcessor.unsubscribe(id);
    }

    public synchronized void saveNavigationHistory(String url) {
        sNavigationHistory = url;
    }

    public String getWebUrl(SessionModel session, boolean reloadCache) {
        // The given session becomes the cached one; it must be non-null when the template branch
        // runs, since its fields fill the URL.
        cacheSession(session);

        // A reload with saved history returns that URL unchanged; otherwise each placeholder in
        // the configured template, such as <sessionId>, is replaced with the session's value.
        return reloadCache && !TextUtils.isEmpty(sNavigationHistory) ? sNavigationHistory :
                BehaviorHelper.getGeoTabWebUrl()
                        .replace("<path>", sSession.getPath())
                        .replace("<database>", sSession.getDatabase())
                        .replace("<username>", sSession.getUserName())
                        .replace("<sessionId>", sSession.getSessionId());
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public String getStatusKey(int status) {
        String key;

        // Only OFF, ON, SB and D have keys; EXEMPTION, ADVERSE_WEATHER, CONNECTED and OTHERS yield
        // an empty string, which sendUserLog would then post. OFF maps to "OFF" and back through
        // getELDStatus.
        switch (status) {
            case OFF:
                key = "OFF";
                break;
            case ON:
                key = "ON";
                break;
            case SB:
                key = "SB";
                break;
            case D:
                key = "D";
                break;
            default:
                key = "";
        }

        return key;
    }

    @HOSStatus
    @Override
    public int getELDStatus(String status) {
        int eldStatus;
        // A string switch throws NullPointerException on null, so callers check for emptiness
        // first; unknown strings, including the empty string, map to OTHERS.
        switch (status) {
            case "OFF":
                eldStatus = OFF;
                break;
            case "ON":
                eldStatus = ON;
                break;
            case "SB":
                eldStatus = SB;
                break;
            case "D":
                eldStatus = D;
                break;
            case "Exemption16H":
                eldStatus = EXEMPTION;
                break;
            case "AdverseWeather":
                eldStatus = ADVERSE_WEATHER;
                break;
            case "Connected":
                eldStatus = CONNECTED;
                break;
            default:
                eldStatus = OTHERS;
        }
        return eldStatus;
    }

    @Override
    public long getUserAvailability(Observer<UserAvailabilityModel> listener) {
        final long id = Processor.getId();

        mUserAvailabilityProcessor.performOperation(
                id,
                new GetDutyStatusAvailabilityOperation(mContext),
                listener
        );

        return id;
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public String getStatusName(@HOSStatus int status) {
        String name;

        // Display names used in the status-change notification text; statuses other than the base
        // four give an empty name.
        switch (status) {
            case OFF:
                name = "OFF DUTY";
                break;
            case ON:
                name = "ON DUTY";
                break;
            case SB:
                name = "SB";
                break;
            case D:
                name = "DRIVING";
                break;
            default:
                name = "";
        }

        return name;
    }

    @Override
    public void buildSessionWarningNotification() {
        // The session warning passes true as the silent flag; status changes pass false.
        buildNotification(
                mContext.getString(R.string.eld_notification_sesstion_warning_title),
                mContext.getString(R.string.eld_notification_sesstion_warning_text),
                true
        );
    }

    @Override
    public void removeELDNotification() {
        NotificationAlertHelper.removeNotification(mContext, ELD_NOTIFICATION_ID);
    }

    @Override
    public void buildStatusChangeNotification(@HOSStatus int status) {
        buildNotification(
                mContext.getString(R.string.eld_notification_status_change_title),
                mContext.getString(R.string.eld_notification_status_change_text, getStatusName(status)),
                false);
    }

    @Override
    public void buildViolationWarningNotification(HashMap<String, Integer> violations) {

        Intent notificationIntent = GTWebActivity.getComponentIntent(mContext);
        // Request code 0 with FLAG_UPDATE_CURRENT yields one PendingIntent per intent, updated
        // rather than duplicated on each call.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int counter = 0;
        for (String key : violations.keySet()) {
            Integer time = violations.get(key);
            // The minute count selects the plural form and is also a format argument, after the
            // violation key.
            String message = mContext.getResources().getQuantityString(R.plurals.hos_warnings_alert,
                    time, key, time);
            NotificationAlertHelper.showNotification(mContext, WARNING_NOTIFICATION_ID + ++counter,
                    "HOS Alert", message, pi, true);
        }
    }

    private void buildNotification(String title, String message, boolean silent) {
        Intent notificationIntent = GTWebActivity.getComponentIntent(mContext);
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationAlertHelper.showNotification(mContext, ELD_NOTIFICATION_ID,
                title, message, pi, silent);
    }

    /**
     * Fresh means not expired per GeotabOperation and cached within the last hour. Example: cached
     * at 10:00, a check at 10:59 has a cutoff of 9:59 and passes; at 11:01 the cutoff is 10:01 and
     * it fails. The age tested is always sCacheAge, whatever session is passed.
     */
    private synchronized boolean isNotExpiredSessionOnMemory(SessionModel walter) {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mCalendar.add(Calendar.HOUR, -1);

        return !GeotabOperation.isExpired(walter) && sCacheAge.after(mCalendar.getTime());

    }

    private synchronized void cacheSession(SessionModel session) {
        // Null clears the session but keeps the old age and the Chest values.
        sSession = session;

        if (sSession != null) {
            sCacheAge = new Date();
            Chest.putString(GEOTAB_PREVIOUS_DATABASE_NAME_KEY, sSession.getDatabase());
            Chest.putString(GEOTAB_PREVIOUS_SERVER_PATH_KEY, sSession.getPath());
        }
    }

    public static GeotabManager getInstance(Context context) {
        // Lazy and unsynchronized; the context from the first call is kept and later contexts are
        // ignored.
        if (sInstance == null) {
            sInstance = new GeotabManager(context);
        }
        return sInstance;
    }
}
