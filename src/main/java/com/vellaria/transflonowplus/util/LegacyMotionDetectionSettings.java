/*
 * Holds process-wide motion-safeguard state in a lazily created singleton: a passenger flag that
 * expires after the motion timeout, a motion-detected flag, and an activity used to send
 * broadcasts. setPassenger(true) records a start time and schedules a timer that later calls
 * setPassenger(false). isPassenger also checks the time window itself. setMotionDetected
 * broadcasts the new flag through the registered activity unless a passenger selection is active.
 * The timeout and the enabled flag come from BehaviorHelper.
 */
package com.vellaria.transflonowplus.util;

import android.content.Intent;

import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LegacyMotionDetectionSettings {

    private static LegacyMotionDetectionSettings instance;
    private static final String TAG = Log.getNormalizedTag(LegacyMotionDetectionSettings.class);

    /**
     * Starts as true and is not changed by reset.
     */
    private boolean askLocationServices = true;

    private boolean passenger;
    private boolean motionDetected;
    private Date passengerSelectionStartTime;

    private BaseActivity motionAwareActivity;

    private Timer mTimer;

    private LegacyMotionDetectionSettings() {
        reset();
    }

    public static LegacyMotionDetectionSettings getInstance() {
        if (instance == null) {
            instance = new LegacyMotionDetectionSettings();
        }
        return instance;
    }

    public boolean isAskLocationServices() {
        return askLocationServices;
    }

    public void setAskLocationServices(boolean askLocationServices) {
        this.askLocationServices = askLocationServices;
    }

    /**
     * The start time is set a day in the past, so the passenger window counts as already expired
     * for any timeout up to a day.
     */
    public void reset() {
        this.passenger = false;
        this.motionDetected = false;
        this.passengerSelectionStartTime = getNowMinusOneDay();
    }

    private Date getNowMinusOneDay() {
        Date result = new Date();
        long time = result.getTime();
        time -= MILLISECONDS_IN_A_DAY;
        result.setTime(time);
        return result;
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000, which fits in an int.
     */
    static final int MILLISECONDS_IN_A_DAY = 86400000;

    public int getPassengerAllowedTimeInMilliseconds() {
        return BehaviorHelper.getMotionTimeoutMillis();
    }

    /**
     * For example, with a timeout of 300000 ms and a selection at time T, at T+200000 the
     * threshold is T−100000, which is before T, so the selection is recent. At T+400000 the
     * threshold is T+100000, so it is not. The comparison is strict, so a selection exactly at the
     * timeout has expired.
     */
    private boolean isPassengerSelectionRecent() {
        int passengerAllowedTimeInMilliseconds = getPassengerAllowedTimeInMilliseconds();
        final long thresholdDate = new Date().getTime() - passengerAllowedTimeInMilliseconds;
        return thresholdDate < passengerSelectionStartTime.getTime();
    }

    public boolean isPassenger() {
        return passenger && isPassengerSelectionRecent();
    }

    public void setPassenger(boolean passenger) {
        this.passenger = passenger;
        if (this.passenger) {
            this.passengerSelectionStartTime = new Date();
            // Cancelling the earlier timer makes a repeated true restart the countdown, instead of
            // letting the older task clear the flag early.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
            }
            Log.i(TAG, "I'm a passenger!");
            // A daemon timer does not keep the process alive. Its task runs on the timer's own
            // thread, not on the UI thread.
            mTimer = new Timer("PassengerTimer", true);
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.i(TAG, "Passenger status was cleared.");
                    setPassenger(false);
                }
            }, new Date(this.passengerSelectionStartTime.getTime() + BehaviorHelper.getMotionTimeoutMillis()));
        } else {
            Log.i(TAG, "I'm not a passenger! :(");
            // Clearing the flag also moves the start time back a day, so
            // isPassengerSelectionRecent reports false as well.
            this.passengerSelectionStartTime = getNowMinusOneDay();
        }
    }

    public boolean isMotionDetected() {
        return motionDetected;
    }

    /**
     * Method to set motion safeguard functionality status
     *
     * @param motionDetected status of motion detection. TRUE if phone is moving faster than allowed.
     */
    public void setMotionDetected(boolean motionDetected) {
        this.motionDetected = motionDetected;
        checkMotionDetected();
    }

    /**
     * Method to set {@link BaseActivity} that implements motion safeguard functionality
     *
     * @param motionActivity activity implementing motion safeguard functionality
     */
    public void setMotionAwareActivity(BaseActivity motionActivity) {
        motionAwareActivity = motionActivity;
    }

    /**
     * Check if motion detected. Then send broadcast only if current activity implements motion safeguard functionality
     */
    private void checkMotionDetected() {
        // Nothing is sent while no activity is registered or while passenger status is active.
        // Otherwise the broadcast goes out for both true and false.
        if (motionAwareActivity != null && !isPassenger()) {
            Intent extras = new Intent("com.vellaria.transflonowplus.cloudlogistics::activity_recognized_action");
            extras.putExtra("com.vellaria.transflonowplus.cloudlogistics::speed_is_more_then_max_extra",
                    isMotionDetected());
            motionAwareActivity.sendBroadcast(extras);
        }
    }

    public boolean isMotionDetectionEnabled(){
        return BehaviorHelper.isMotionSafeguardEnabled();
    }
}
