/*
 * Defines the contract between the app's hours-of-service tracking and a duty-status backend. The
 * contract covers status conversion, asynchronous duty-log, availability and session requests,
 * logout, and the notifications shown for sessions, status changes and violations.
 */
package com.vellaria.transflonowplus.eld;

import android.support.annotation.IntDef;
import android.support.annotation.WorkerThread;

import com.vellaria.transflonowplus.eld.geotab.model.SessionModel;
import com.vellaria.transflonowplus.eld.geotab.model.UserAvailabilityModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.HashMap;

import rx.Observer;

/**
 * Interface definitions for hours of service management.
 */
public interface ELDContract {

    /**
     * Hours of service manager and its possible statuses.
     */
    @SuppressWarnings("unused")
    interface HOSManager {

        /**
         * Source retention means lint checks these constants when the code is compiled, but
         * nothing checks them at runtime, so any int still compiles and runs.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({OFF, ON, SB, D, EXEMPTION, ADVERSE_WEATHER, CONNECTED, OTHERS})
        @interface HOSStatus { }

        int OFF = 0;
        int ON = 1;
        int SB = 2;
        int D = 3;
        int EXEMPTION = 4;
        int ADVERSE_WEATHER = 5;
        int CONNECTED = 6;
        int OTHERS = 7;

        int getELDStatus(String status);

        String getStatusKey(@HOSStatus int status);

        String getStatusName(@HOSStatus int status);

        /**
         * Returns an id for the asynchronous request; the resulting status string arrives through
         * the listener.
         */
        long sendUserLog(@HOSStatus int status, Date since, Observer<String> listener);

        long getUserPreviousLog(Observer<String> listener);

        long getUserAvailability(Observer<UserAvailabilityModel> listener);

        long getUserActiveSessionAsync(Observer<SessionModel> listener);

        /**
         * Blocking variant that may read persisted state, so it must run off the main thread.
         */
        @WorkerThread
        SessionModel getUserActiveSession();

        void clearSessionCache();

        long logoutUser(Observer<String> listener);

        void buildSessionWarningNotification();

        void removeELDNotification();

        void buildStatusChangeNotification(@HOSStatus int status);

        void buildViolationWarningNotification(HashMap<String, Integer> violations);
    }
}
