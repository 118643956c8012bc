/*
 * Drives the Geotab web screen by sending requests through the manager and turning the answers
 * into view calls. The constructor asks for a cached session, and authenticateUser asks for a
 * fresh login. Both routes report to one shared observer, which tells the view to load the
 * dashboard URL or to show the login dialog. mExistingSession records which route is in flight.
 * removeAllListeners detaches any pending observers and, if a result was still due, marks the
 * request to be sent again by the next registerListeners, so the two must be called in pairs
 * around the view's visible lifetime.
 */
package com.vellaria.transflonowplus.eld.geotab.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.eld.geotab.GeotabContract;
import com.vellaria.transflonowplus.eld.geotab.GeotabManager;
import com.vellaria.transflonowplus.eld.geotab.model.SessionModel;
import com.vellaria.transflonowplus.processor.SimpleObserver;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class GeotabPresenter implements GeotabContract.GTPresenter {

    private static final String TAG = "GeotabPresenter";

    private Context mContext;

    private GeotabContract.GTView mView;

    private GeotabManager mManager;

    /**
     * True while the current request is a cached-session lookup and false for a fresh login. It is
     * handed to the manager and the view together with the URL.
     */
    private boolean mExistingSession;

    private List<Long> mPendingOperationIds;

    /**
     * Set when a request is sent and cleared by either observer callback. removeAllListeners reads
     * it to decide whether the request must be replayed.
     */
    private boolean mAwaitingResult;

    private boolean mResumePending;

    /**
     * Kept so that a login interrupted by removeAllListeners can be sent again with the same
     * credentials.
     */
    private String mPendingEmail;

    private String mPendingPassword;

    /**
     * Reloads the view on the refresh broadcast and clears the stored refresh flag, so
     * checkActivityLaunch does not reload a second time.
     */
    private BroadcastReceiver mStatusUpdatedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(mView != null) {
                mView.refreshView();
                Chest.putBoolean("geotab:refresh:webapp", false);
            }
        }
    };

    /**
     * Shared by the session lookup and the login. onError treats any failure as rejected
     * credentials. A null session means nothing usable is cached, so browser storage is wiped
     * before the user is asked to log in.
     */
    private Observer<SessionModel> mCredentialsObserver = new SimpleObserver<SessionModel>() {
        @Override
        public void onError(Throwable e) {
            mAwaitingResult = false;
            mView.onUnauthorizedCredentials();
        }

        @Override
        public void onNext(SessionModel sessionModel) {
            Log.d(TAG, "onNext() called with: session = [" + sessionModel + "]");
            mAwaitingResult = false;
            if(sessionModel == null) {
                mView.cleanBrowserData();
                mView.showAuthenticationDialog();
            } else {
                mView.loadUrl(mManager.getWebUrl(sessionModel, mExistingSession), mExistingSession);
            }
        }
    };

    public GeotabPresenter(Context context, GeotabContract.GTView view) {
        mContext = context;
        mView = view;

        mPendingOperationIds = new ArrayList<>();
        mManager = GeotabManager.getInstance(context);
        loadCachedSession();
    }

    @Override
    public void authenticateUser(String email, String password) {
        Log.d(TAG, "authenticateUser() called");
        mExistingSession = false;
        mPendingEmail = email;
        mPendingPassword = password;
        mAwaitingResult = true;
        long asyncId = mManager.loginUser(email, password, mCredentialsObserver);
        // Ids are kept so removeAllListeners can detach this observer. The list is cleared when
        // the listeners are removed.
        mPendingOperationIds.add(asyncId);
    }

    @Override
    public void logoutUser() {
        Log.d(TAG, "logoutUser() called");
        // No observer is passed, so the logout outcome is not reported back here.
        mManager.logoutUser(null);
    }

    @Override
    public void registerListeners() {
        // Replays the request that removeAllListeners interrupted: a cached lookup if that was in
        // flight, otherwise the login with the saved credentials.
        if (mResumePending) {
            mResumePending = false;
            if (mExistingSession) {
                loadCachedSession();
            } else {
                authenticateUser(mPendingEmail, mPendingPassword);
            }
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("geotab:refresh:webapp_action");
        mContext.registerReceiver(mStatusUpdatedReceiver, intentFilter);
    }

    @Override
    public void removeAllListeners() {
        // Must be read before the observers are detached. A result that is still due would
        // otherwise be lost, because the detached observer never sees it.
        mResumePending = mAwaitingResult;
        for (long asyncId : mPendingOperationIds) {
            mManager.removeListener(asyncId);
        }
        mPendingOperationIds.clear();
        mContext.unregisterReceiver(mStatusUpdatedReceiver);
    }

    @Override
    public void storeLastUrl(String urlNavigation) {
        mManager.saveNavigationHistory(urlNavigation);
    }

    @Override
    public void checkActivityLaunch(Intent intent) {
        // Each flag is cleared before it is acted on, so one launch consumes it only once.
        if(Chest.getBoolean(Chest.RegistrationInfo.ELD_RESET, false)) {
            Chest.putBoolean(Chest.RegistrationInfo.ELD_RESET, false);
            mView.restartActivity(intent);
        }

        if(Chest.getBoolean("geotab:refresh:webapp", false)) {
            Chest.putBoolean("geotab:refresh:webapp", false);
            mView.refreshView();
        }
    }

    private void loadCachedSession() {
        mExistingSession = true;
        mAwaitingResult = true;
        long asyncId = mManager.getUserActiveSessionAsync(mCredentialsObserver);
        mPendingOperationIds.add(asyncId);
    }
}
