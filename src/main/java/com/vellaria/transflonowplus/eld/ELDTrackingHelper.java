/*
 * Infers driving and on-duty changes from location speed samples and reports them to the
 * hours-of-service manager obtained from GeotabManager. The helper starts out initializing:
 * location samples request the previous duty log, and its answer records the last status, ends
 * initializing and requests availability. Later samples go to processEvent, which posts D after
 * two consecutive driving samples and ON after five non-driving minutes following D. It waits for
 * each post to finish before deciding again. The last sent status, the previous driving state and
 * the since-time are static, so all instances share them.
 */
package com.vellaria.transflonowplus.eld;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.vellaria.transflonowplus.eld.geotab.GeotabManager;
import com.vellaria.transflonowplus.eld.geotab.model.UserAvailabilityModel;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import rx.Observer;

public class ELDTrackingHelper {

    /**
     * A speed at or above this value counts as driving, so a sample of exactly 12 is driving.
     */
    public static final double SPEED_BORDER = 12;
    private static final String TAG = Log.getNormalizedTag(ELDTrackingHelper.class);

    /**
     * Start of the current driving or non-driving stretch, sent as the since-time of each status
     * change.
     */
    private static Date sSince;
    /**
     * Last status known from the server as an HOSStatus int; it stays 0 (OFF) until a log says
     * otherwise.
     */
    private static int sPreviousSent;
    /**
     * Driving state of the previous sample, compared with the new one to detect a flip.
     */
    private static boolean sPreviousState  = false;


    private ELDContract.HOSManager mHOSManager;
    private Calendar mCalendar;
    /**
     * True while a status post is in flight; processEvent ignores samples until the status
     * observer clears it.
     */
    private boolean mSendingStatus;
    /**
     * While true, every location sample reissues the previous-log and availability requests.
     */
    private boolean mInitializing;
    private UserAvailabilityModel mUserAvailability;
    /**
     * Warning hash taken when availability last arrived, compared in onNewLocation to decide on a
     * refresh.
     */
    private String mViolationsHash;

    private Observer<String> mStatusLogObserver = new SimpleObserver<String>() {
        @Override
        public void onNext(String status) {
            mSendingStatus = false;

            // Notifies only when the returned status differs from the last one, so a repeated
            // answer produces no notification.
            if (!TextUtils.isEmpty(status) && sPreviousSent != mHOSManager.getELDStatus(status)) {
                sPreviousSent = mHOSManager.getELDStatus(status);
                mCalendar.setTimeInMillis(System.currentTimeMillis());
                mHOSManager.buildStatusChangeNotification(sPreviousSent);
            }
        }

        @Override
        public void onError(Throwable error) {
            mSendingStatus = false;

            // An unauthorized answer warns the user and drops the cached session, so later lookups
            // don't reuse it.
            if (error instanceof JustThrowable && ((JustThrowable) error).getErrorCode() == ErrorsFabric.UNAUTHORIZED_ERROR_CODE) {
                mHOSManager.buildSessionWarningNotification();
                mHOSManager.clearSessionCache();
            }
        }
    };

    private Observer<UserAvailabilityModel> mUserAvailabilityObserver = new SimpleObserver<UserAvailabilityModel>() {
        @Override
        public void onNext(UserAvailabilityModel model) {
            processUserAvailability(model);
        }
    };

    private Observer<String> mPreviousStatusLogObserver = new SimpleObserver<String>() {
        @Override
        public void onNext(String status) {
            if (!TextUtils.isEmpty(status)) {
                sPreviousSent = mHOSManager.getELDStatus(status);
            }

            // Availability is requested only after the previous status is known, because
            // processUserAvailability suppresses violation warnings while the last status is OFF.
            mInitializing = false;
            mHOSManager.getUserAvailability(mUserAvailabilityObserver);
        }

        @Override
        public void onError(Throwable error) {
            // Initialization also ends on error, so tracking continues with the status it already
            // had.
            mInitializing = false;
        }
    };

    public ELDTrackingHelper(Context context) {
        mHOSManager = GeotabManager.getInstance(context);
        mCalendar = Calendar.getInstance();
        mInitializing = true;
    }

    public boolean isThereAnActiveSession() {
        // Goes through getUserActiveSession, which is marked WorkerThread, so call this off the
        // main thread.
        return mHOSManager.getUserActiveSession() != null;
    }

    public void onNewLocation(Location location, double speed) {
        Log.d(TAG, "onNewLocation() called with: newLocation = [" + location + "], speed = [" + speed + "]");

        // Each sample during initialization re-requests both, so a slow or failed answer is
        // retried on the next location; the first stretch starts at this sample.
        if (mInitializing) {
            mHOSManager.getUserPreviousLog(mPreviousStatusLogObserver);
            mHOSManager.getUserAvailability(mUserAvailabilityObserver);

            mCalendar.setTimeInMillis(System.currentTimeMillis());
            sSince = mCalendar.getTime();
        } else {
            // No availability yet, or a current warning hash that no longer matches the stored
            // one, triggers a previous-log request, which then requests availability again.
            if (mUserAvailability == null || !mViolationsHash.equals(mUserAvailability.getWarningHash(30, 2))) {
                mHOSManager.getUserPreviousLog(mPreviousStatusLogObserver);
            }

            mCalendar.setTimeInMillis(System.currentTimeMillis());
            processEvent(mCalendar, isDrivingSpeed(speed));
        }
    }

    /**
     * Returns to the initial state: OFF as last sent, not driving, since-time now, and the next
     * sample starts initialization again.
     */
    public void resetCurrentTracking() {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        sSince = mCalendar.getTime();
        sPreviousState = false;
        sPreviousSent = 0;
        mInitializing = true;
    }

    private void processEvent(Calendar current, boolean isDriving) {
        Log.d(TAG, "processEvent() called with: isDriving = [" + isDriving + "]");
        Calendar past;

        // While a post is pending, samples are dropped entirely, including the state update at the
        // end.
        if (!mSendingStatus) {

            if (sPreviousState != isDriving) {
                mCalendar.setTimeInMillis(System.currentTimeMillis());
                sSince = mCalendar.getTime();
            }

            switch (sPreviousSent) {

                case ELDContract.HOSManager.D:
                    // past aliases current, which is mCalendar, so subtracting five minutes moves
                    // the shared calendar; every other use resets it to now first. Example: the
                    // last status sent is D, a non-driving sample arrives at 10:07, and the
                    // stretch began at 10:01; 10:01 is before 10:02, so ON is posted with since
                    // 10:01.
                    past = current;
                    past.add(Calendar.MINUTE, -5);
                    if (!isDriving && sSince.before(past.getTime())) {
                        switchToState(ELDContract.HOSManager.ON, sSince);
                    }
                    break;
                default:
                    // Covers ON, SB and every other status. D is posted only when this sample and
                    // the previous one are both driving: a first sample at 15 flips the state and
                    // resets sSince but sends nothing; the next sample at 15 posts D, dated from
                    // the first.
                    if (isDriving && sPreviousState) {
                        switchToState(ELDContract.HOSManager.D, sSince);
                    }
            }

            sPreviousState = isDriving;
        }
    }

    private void processUserAvailability(UserAvailabilityModel availability) {
        mUserAvailability = availability;
        if (availability != null) {
            // The model is stamped with its arrival time before its hash and warning map are read.
            mUserAvailability.setDateTime(Calendar.getInstance().getTime());
            mViolationsHash = availability.getWarningHash(30, 2);
            HashMap<String, Integer> violationsMap = mUserAvailability.getWarningsFor(30, 2);
            // Warnings are shown only for a non-empty map and a last status other than OFF.
            if (violationsMap.size() != 0 && sPreviousSent != ELDContract.HOSManager.OFF) {
                mHOSManager.buildViolationWarningNotification(violationsMap);
            }
        }

    }

    private boolean isDrivingSpeed(double speed) {
        return speed >= SPEED_BORDER;
    }

    private void switchToState(int state, Date since) {
        Log.d(TAG, "switchToState() called with: state = [" + state + "]");
        mHOSManager.sendUserLog(state, since, mStatusLogObserver);
        // The flag is set after dispatch and cleared by mStatusLogObserver on either outcome.
        mSendingStatus = true;
    }
}
