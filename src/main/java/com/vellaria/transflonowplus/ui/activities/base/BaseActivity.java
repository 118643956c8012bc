/*
 * Shared base for the app's screens that keeps window overlays, background polling and remote
 * configuration in step with the activity lifecycle. Each onStart clears cached alerts, fetches
 * configuration when the first recipient has none, resumes message and notification polling after
 * a return from background, checks Google Play services, then adds full-screen layers on the decor
 * view for missing location services, excess speed and an integration app lock. Broadcast
 * receivers registered in onStart drive the speed and lock layers, and onStop unregisters them.
 * Which layer is showing is judged by the decor view's last child, so the order layers are added
 * in matters. Fragment placement and tagged error, message and progress dialogs are also provided
 * here.
 */
package com.vellaria.transflonowplus.ui.activities.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.TransFloApp;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.AlertCache;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.model.notifications.AlertCacheWrapperObject;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.operations.impl.registration.GetConfigOperation;
import com.vellaria.transflonowplus.receivers.MessagingBroadcastReceiver;
import com.vellaria.transflonowplus.receivers.NotificationsBroadcastReceiver;
import com.vellaria.transflonowplus.services.location.LegacyTrackingService;
import com.vellaria.transflonowplus.ui.dialogs.ErrorDialogFragment;
import com.vellaria.transflonowplus.ui.dialogs.MessageDialogFragment;
import com.vellaria.transflonowplus.ui.widgets.loads.mrl.IntegrationAppLockedLayout;
import com.vellaria.transflonowplus.ui.widgets.loads.mrl.LocationServiceRestrictionLayout;
import com.vellaria.transflonowplus.ui.widgets.loads.mrl.MotionRestrictionLayout;
import com.vellaria.transflonowplus.ui.widgets.loads.stu.SlideToUnlock;
import com.vellaria.transflonowplus.util.LegacyMotionDetectionSettings;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.notifications.NotificationAlertHelper;
import com.squareup.picasso.Picasso;

import rx.Observer;

/** Base Activity. Shared functionality */
@SuppressWarnings({"WeakerAccess", "unused"})
public class BaseActivity extends BaseActionBarActivity implements SlideToUnlock.OnUnlockListener {

    // Boolean extra of ACTIVITY_APP_LOCK_ACTION broadcasts: true adds the lock layer, and false or
    // a missing extra removes it.
    public static final String EXTRA_APP_LOCK = "com.vellaria.transflonowplus.cloudlogistics::extra_app_lock";
    // Boolean extra of ACTIVITY_RECOGNIZED_ACTION broadcasts: true shows the motion restriction
    // layer, and false or a missing extra animates it away.
    public static final String EXTRA_SPEED_IS_MORE_THEN_MAX = "com.vellaria.transflonowplus.cloudlogistics::speed_is_more_then_max_extra";
    // Action matched by the receiver that startTracking registers.
    public static final String ACTIVITY_RECOGNIZED_ACTION = "com.vellaria.transflonowplus.cloudlogistics::activity_recognized_action";
    // Action matched by appLockReceiver, which is registered only when the user allows integration
    // app lock.
    public static final String ACTIVITY_APP_LOCK_ACTION = "com.vellaria.transflonowplus.cloudlogistics::activity_app_lock_action";
    // Request code given to the Play services error dialog, so its resolution activity returns a
    // result under this code.
    protected static final int GOOGLE_PLAY_MARKET_REQUEST_CODE = 9165;
    // Chest flag set when an activity stops while the app is in background;
    // startNotificationMsgServices reads and clears it, so polling restarts once per return to the
    // foreground.
    public static final String APP_CAME_FROM_BACKGROUND = "app_came_from_background";
    // Created by the first activity's onCreate and then kept in this static field, so every later
    // activity uses the same loader.
    public static Picasso sImageLoader;
    private static final String TAG = Log.getNormalizedTag(BaseActivity.class);
    // Captured in onStart. Overlays are added as its last child so they cover the content, and the
    // add and remove logic tells which overlay is showing by checking that last child.
    protected ViewGroup mDecorView;
    // Holds the motion layer being shown or animated out; onAnimationEnd removes whichever
    // instance this field holds at that moment.
    protected MotionRestrictionLayout mMotionRestrictionLayout;
    protected LocationServiceRestrictionLayout mLocationRestrictionLayout;
    // Result of the last availability check, -1 until isGooglePlayServicesAvailable runs;
    // getGooglePlayServicesErrorDialog reads it, so the check must come first.
    private int mGooglePlayServicesAvailabilityResultCode = -1;
    // Looked up again by tag in onStart, so a dialog restored after recreation can still be
    // dismissed.
    private ProgressDialog mProgressDialog;
    // Speed broadcast receiver; replaced by each startTracking call and not cleared after it is
    // unregistered.
    private BroadcastReceiver receiver;
    private BroadcastReceiver appLockReceiver;
    // Kept so onDestroy can cancel the dialog if it is still showing.
    private AlertDialog enableLocationServicesDlg;
    // Refreshed from Chest on each onStart. When null, polling is not resumed and the lock screen
    // is not set up.
    private UserHelper userHelper;

    // Shared by onUnlock and removeMotionLockLayer. When the exit animation ends it detaches the
    // motion layer, and also the layer held in mLocationRestrictionLayout.
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            // mDecorView is only set in onStart, hence the guard.
            if (mDecorView != null) {
                mDecorView.removeView(mMotionRestrictionLayout);
                mDecorView.removeView(mLocationRestrictionLayout);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first activity creates the loader.
        if (sImageLoader == null) {
            sImageLoader = Picasso.with(this);
        }

        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayUseLogoEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Saving an empty cache and removing the status-bar notification treats pending alerts as
        // seen whenever any screen comes to the front.
        AlertCache.SaveAlerts(getApplicationContext(), new AlertCacheWrapperObject());
        NotificationAlertHelper.removeNotification(getApplicationContext());
        // check config
        checkConfig();

        // Read after checkConfig, which reads Chest directly and does not depend on this field.
        userHelper = Chest.getUserHelper(this);
        if (userHelper != null) {
            startNotificationMsgServices();
        }
        // Re-binds a progress dialog fragment that survived recreation, so hideProgressDialog can
        // dismiss it.
        mProgressDialog = (ProgressDialog) findFragmentByTag("progress_dialog");
        // Must be set before checkLocationServices and initLockScreen, which add their overlays to
        // it.
        mDecorView = (ViewGroup) getWindow().getDecorView();
        // The error dialog depends on the result code stored by this check.
        if (!isGooglePlayServicesAvailable()) {
            showGooglePlayServicesErrorDialog();

        }
        //Track Speed
        //Show alertMode lock
        checkLocationServices();
        // Runs after checkLocationServices so the lock layer ends up on top.
        // addIntegrationLockLayer removes a location layer left underneath, and
        // checkLocationServices does nothing while the app is locked.
        initLockScreen();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes what onStart registered; each onStart registers fresh receivers.
        stopTracking();
        // Polling only stops when the whole app has left the foreground, so moving between
        // activities keeps it running.
        stopNotificationMsgServices();
        unregisterIntegrationAppLockReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the location prompt if it is still open as the activity goes away.
        if (enableLocationServicesDlg != null && enableLocationServicesDlg.isShowing()) {
            enableLocationServicesDlg.cancel();
        }
    }

    @Override
    public void onUnlock() {
        // Called by the slider on the motion layer. The layer is animated out, and the listener
        // removes it once the animation ends.
        Animation transition = AnimationUtils
                .loadAnimation(this, R.anim.transition_motion_restriction);
        transition.setAnimationListener(mAnimationListener);
        // mMotionRestrictionLayout is set by addMotionLockLayer, the only place this activity is
        // registered as the unlock listener.
        mMotionRestrictionLayout.startAnimation(transition);
        LegacyMotionDetectionSettings motionDetectionSettings = LegacyMotionDetectionSettings.getInstance();
        if (motionDetectionSettings != null) {
            // Clears the detected-motion flag and marks the user as a passenger in the shared
            // settings.
            motionDetectionSettings.setMotionDetected(false);
            motionDetectionSettings.setPassenger(true);
        }
    }

    protected boolean isGooglePlayServicesAvailable() {
        // Stored in the field so a later error dialog can be built from the same code.
        mGooglePlayServicesAvailabilityResultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getApplicationContext());

        String gmsAvailability;
        // Maps the code to a readable label; an unlisted code n is recorded as "code: n".
        switch (mGooglePlayServicesAvailabilityResultCode) {
            case ConnectionResult.SUCCESS:
                gmsAvailability = "available";
                break;
            case ConnectionResult.SERVICE_MISSING:
                gmsAvailability = "missing";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                gmsAvailability = "update required";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                gmsAvailability = "disabled";
                break;
            default:
                gmsAvailability = "code: " + mGooglePlayServicesAvailabilityResultCode;
                break;
        }

        // Attached as a custom key to crash reports sent after this point.
        Crashlytics.setString("GMS availability", gmsAvailability);

        return mGooglePlayServicesAvailabilityResultCode == ConnectionResult.SUCCESS;
    }

    protected Dialog getGooglePlayServicesErrorDialog() {
        // getErrorDialog can return null, for example when the code needs no resolution; in that
        // case showGooglePlayServicesErrorDialog shows nothing.
        Dialog dialog = GooglePlayServicesUtil
                .getErrorDialog(mGooglePlayServicesAvailabilityResultCode, this,
                        GOOGLE_PLAY_MARKET_REQUEST_CODE);
        if (dialog != null) {
            // The dialog cannot be dismissed by back or by touching outside, so the user has to
            // act on it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        return dialog;
    }

    protected void showGooglePlayServicesErrorDialog() {
        final Dialog dialog = getGooglePlayServicesErrorDialog();
        if (dialog != null) {
            dialog.show();
        }
    }

    @NonNull
    protected MotionRestrictionLayout getMotionRestrictionLayout() {
        // Hook for subclasses to supply their own motion layer; a new instance is created on each
        // call.
        return new MotionRestrictionLayout(this);
    }

    protected Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected void placeProperFragment(String instantiatedType) {
        // Defaults to no arguments and to back stack use when it applies.
        placeProperFragment(instantiatedType, null);
    }

    protected void placeProperFragment(String instantiatedType, Bundle params) {
        // Adds the transaction to the back stack unless the container is empty.
        placeProperFragment(instantiatedType, params, true);
    }

    /**
     * Reuses a fragment already added with the given tag or instantiates a new one, puts it into
     * the container and, if the container was not empty, adds the transaction to the Back Stack.
     */
    protected Fragment placeProperFragment(String instantiatedType, Bundle params,
            boolean addToBackIfApply) {
        Log.d(TAG, "placeProperFragment " + instantiatedType);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Computed before the replace, so it reflects the fragment currently shown. The first
        // fragment put into an empty container is never added to the back stack, so Back from it
        // leaves the activity.
        boolean shouldAddToBackStack = !isFragmentContainerEmpty(fragmentManager);
        // The tag is the class name, so an existing instance is reused and params are ignored for
        // it.
        Fragment fragment = fragmentManager.findFragmentByTag(instantiatedType);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, instantiatedType);
            if (params != null) {
                fragment.setArguments(params);
            }
        }
        // Tagging with the class name lets the findFragmentByTag call above find this fragment
        // next time.
        fragmentTransaction.replace(R.id.fragments_container, fragment, instantiatedType);
        if (shouldAddToBackStack && addToBackIfApply) {
            fragmentTransaction.addToBackStack(instantiatedType);
        }
        fragmentTransaction.commit();
        return fragment;
    }

    // Unlike placeProperFragment, this always creates a new instance even when a fragment with
    // that tag exists, and it returns nothing.
    protected void addOrReplaceFragment(String instantiatedType, Bundle params,
            boolean addToBackIfApply) {
        Log.d(TAG, "placeProperFragment " + instantiatedType);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        boolean shouldAddToBackStack = !isFragmentContainerEmpty(fragmentManager);
        Fragment fragment = Fragment.instantiate(this, instantiatedType);
        if (params != null) {
            fragment.setArguments(params);
        }
        fragmentTransaction.replace(R.id.fragments_container, fragment, instantiatedType);
        if (shouldAddToBackStack && addToBackIfApply) {
            fragmentTransaction.addToBackStack(instantiatedType);
        }
        fragmentTransaction.commit();
    }

    protected boolean isFragmentContainerEmpty(FragmentManager fragmentManager) {
        Fragment prevFragment = fragmentManager.findFragmentById(R.id.fragments_container);
        // A detached fragment counts as empty, so replacing it is not put on the back stack.
        return prevFragment == null || prevFragment.isDetached();
    }

    public void showToast(int messageResId) {
        showToast(getString(messageResId));
    }

    public void showToast(String message) {
        // Long duration, centered on screen.
        final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // Prints the stack trace and shows the text ErrorsFabric derives from the throwable.
    public void showError(Throwable throwable) {
        throwable.printStackTrace();

        final FragmentManager fm = getSupportFragmentManager();
        final Fragment oldDialog = fm.findFragmentByTag("error_dialog");
        // Any earlier dialog under the "error_dialog" tag is removed before the new one is shown,
        // so only one error dialog stays up.
        if (oldDialog != null) fm.beginTransaction().remove(oldDialog).commit();

        final ErrorDialogFragment dialog = ErrorDialogFragment
                .getInstance(ErrorsFabric.getErrorString(this, throwable));
        dialog.show(fm, "error_dialog");
    }

    public void showError(String message) {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment oldDialog = fm.findFragmentByTag("error_dialog");
        if (oldDialog != null)
            fm.beginTransaction().remove(oldDialog).commit();
        final ErrorDialogFragment dialog = ErrorDialogFragment.getInstance(message);
        dialog.show(fm, "error_dialog");
    }

    // Same as showError(String) with the text read from a string resource.
    public void showError(int msgRef) {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment oldDialog = fm.findFragmentByTag("error_dialog");
        if (oldDialog != null) fm.beginTransaction().remove(oldDialog).commit();

        final ErrorDialogFragment dialog = ErrorDialogFragment.getInstance(getString(msgRef));
        dialog.show(fm, "error_dialog");
    }

    // Variant with separate title and message resources.
    public void showError(int titleRef, int msgRef) {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment oldDialog = fm.findFragmentByTag("error_dialog");
        if (oldDialog != null)
            fm.beginTransaction().remove(oldDialog).commit();
        final ErrorDialogFragment dialog = ErrorDialogFragment
                .getInstance(getString(titleRef), getString(msgRef));
        dialog.show(fm, "error_dialog");
    }

    // Same replace-then-show pattern under its own "message_dialog" tag.
    public void showMessageDialog(String title, String msgText, String buttonText) {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment oldDialog = fm.findFragmentByTag("message_dialog");
        if (oldDialog != null) fm.beginTransaction().remove(oldDialog).commit();

        final MessageDialogFragment dialog = MessageDialogFragment
                .getInstance(title, msgText, buttonText);
        dialog.show(fm, "message_dialog");
    }

    public void showProgressDialog(int messageResId) {
        // Resolves the resource and delegates to showProgressDialog(String).
        showProgressDialog(getString(messageResId));
    }

    public void showProgressDialog(String message) {
        // Hiding first lets a new message replace the old dialog. If the hide leaves
        // mProgressDialog set, for example after an IllegalStateException, no new dialog is shown.
        // Nothing is shown while finishing.
        hideProgressDialog();
        if (!isFinishing() && mProgressDialog == null) {
            final Bundle args = new Bundle();
            args.putString("message", message);
            mProgressDialog = new ProgressDialog();
            mProgressDialog.setArguments(args);
            mProgressDialog.setCancelable(false);
            // The tag matches the lookups in onStart and hideProgressDialog.
            mProgressDialog.show(getSupportFragmentManager(), "progress_dialog");
        }
    }

    public void hideProgressDialog() {
        // IllegalStateException, for example from dismissing after the activity state was saved,
        // is swallowed; the field then keeps its value.
        try {
            if (!isFinishing()) {
                // When the field is null, falls back to the fragment registered under the tag.
                if (mProgressDialog == null) {
                    mProgressDialog = (ProgressDialog) getSupportFragmentManager()
                            .findFragmentByTag("progress_dialog");
                }
                if (mProgressDialog != null && !mProgressDialog.isDetached()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        } catch (IllegalStateException e) {}
    }

    /**
     * Sets up the integration app lock screen if the user allows it.
     */
    private void initLockScreen() {
        // The receiver is registered only when the user allows the lock, then the overlay is
        // synced to the lock state stored in Chest.
        if (userHelper != null && userHelper.isIntegrationAppLockAllowed()) {
            registerIntegrationAppLockReceiver();

            if (Chest.isAppLocked()) {
                appLocked(true);
            } else {
                appLocked(false);
            }
        }
    }

    /**
     * Checks location services.
     */
    private void checkLocationServices() {

        // While the app is locked nothing here runs, so the lock layer takes precedence over the
        // location and motion layers.
        if (!Chest.isAppLocked()) {
            LegacyMotionDetectionSettings motionDetectionSettings = LegacyMotionDetectionSettings.getInstance();
            if (isLocationEnabled()) {
                // With location available, a location layer on top is removed, this activity is
                // registered with the motion settings, and when motion detection is on tracking
                // starts and the last known motion state is applied at once.
                View v = mDecorView.getChildAt(mDecorView.getChildCount() - 1);
                if (v != null && v instanceof LocationServiceRestrictionLayout) {
                    mDecorView.removeView(v);
                }
                motionDetectionSettings.setMotionAwareActivity(this);
                if (motionDetectionSettings.isMotionDetectionEnabled()) {
                    startTracking();
                    processMotionRestrictionView(motionDetectionSettings.isMotionDetected());
                }
            } else if (userHelper != null && userHelper.isThereAnyRecipientsWithRequireLocationServices()) {
                if (mLocationRestrictionLayout != null) {
                    mDecorView.removeView(mLocationRestrictionLayout);
                }
                mLocationRestrictionLayout = new LocationServiceRestrictionLayout(this);
                mDecorView.addView(mLocationRestrictionLayout, mDecorView.getChildCount(),
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        ));
            } else if (motionDetectionSettings.isAskLocationServices()) {
                askUserToEnableGPS();
            }
        }
    }

    // Builds and shows the location prompt and keeps it in enableLocationServicesDlg so onDestroy
    // can cancel it.
    private void askUserToEnableGPS() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage("Location service is disabled");
        b.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LegacyMotionDetectionSettings motionDetectionSettings = LegacyMotionDetectionSettings.getInstance();
                if (motionDetectionSettings != null) {
                    motionDetectionSettings.setAskLocationServices(false);
                }
            }
        });
        b.setPositiveButton("Configure", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings; on return, onStart runs
                // checkLocationServices again.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        enableLocationServicesDlg = b.create();
        // Touching outside does not dismiss it, but the dialog remains cancelable with back.
        enableLocationServicesDlg.setCanceledOnTouchOutside(false);
        enableLocationServicesDlg.show();
    }

    /**
     * Process motion restriction view.
     *
     * @param isMoreThenMaxSpeed
     *         the is more then max speed
     */
    private void processMotionRestrictionView(boolean isMoreThenMaxSpeed) {
        // Called from checkLocationServices and from the speed receiver. Only the decor view's
        // topmost child is checked for an existing motion layer.
        if (mDecorView != null) {
            View motionRestrictionLayout = mDecorView
                    .getChildAt(mDecorView.getChildCount() - 1);
            boolean motionRestrictionIsAdded = false;
            if (motionRestrictionLayout != null && motionRestrictionLayout instanceof MotionRestrictionLayout) {

                motionRestrictionIsAdded = true;

            }
            // Over the maximum speed the layer is added unless already on top; otherwise a layer
            // on top is animated out.
            if (isMoreThenMaxSpeed) {
                addMotionLockLayer(motionRestrictionIsAdded);
            } else {
                if (motionRestrictionIsAdded)
                    removeMotionLockLayer(motionRestrictionLayout);
            }
        }
    }

    /**
     * Add motion lock layer.
     */
    private void addMotionLockLayer(boolean motionRestrictionIsAdded) {
        Log.d(TAG, "addMotionLockLayer");
        // Skips adding when a motion layer is already on top, so no duplicate is stacked.
        if (!motionRestrictionIsAdded) {
            mMotionRestrictionLayout = getMotionRestrictionLayout();
            mMotionRestrictionLayout.setOnUnlockListener(this);
            if (userHelper != null) {
                // When any recipient disables passenger unlock, the slider is hidden and a hint
                // for that case is shown; otherwise the slider is visible with the normal hint.
                if (userHelper.isThereAnyRecipientsWithPassengerUnlockDisabled()) {
                    mMotionRestrictionLayout.setSliderVisibility(View.INVISIBLE);
                    mMotionRestrictionLayout
                            .setTextView(R.string.label_motion_restriction_hint_passanger_disabled);
                } else {
                    mMotionRestrictionLayout
                            .setTextView(R.string.label_motion_restriction_hint);
                    mMotionRestrictionLayout.setSliderVisibility(View.VISIBLE);
                }
            } else {
                mMotionRestrictionLayout.setTextView(R.string.label_motion_restriction_hint);
                mMotionRestrictionLayout.setSliderVisibility(View.VISIBLE);
            }
            FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            // The bottom margin equals the soft navigation bar height, so the layer stops above
            // that bar. For example, a real height of 1920 and a usable height of 1794 give a
            // margin of 126.
            lparam.setMargins(0, 0, 0, getSoftButtonsBarSizePort(this));
            // Add View
            mDecorView.addView(mMotionRestrictionLayout, mDecorView.getChildCount(),
                    lparam);
        }
    }

    private void removeMotionLockLayer(View motionRestrictionLayout) {
        Log.d(TAG, "Motion Restriction was removed");
        // Adopts the found view so the animation listener removes this exact instance.
        mMotionRestrictionLayout = (MotionRestrictionLayout) motionRestrictionLayout;
        // Load the animation from the XML layout file
        Animation transition = AnimationUtils
                .loadAnimation(this, R.anim.transition_motion_restriction);
        // Set listener for the animation
        transition.setAnimationListener(mAnimationListener);
        // Start the animation
        mMotionRestrictionLayout.startAnimation(transition);
    }

    // Only the topmost child is checked: the layer is added when locked and not already on top,
    // and removed when unlocked and on top.
    private void appLocked(boolean appLock) {
        Log.d(TAG, "appLocked() called with: " + "locked = [" + appLock + "]");
        if (mDecorView != null) {
            View locationServiceRestrictionLayout = mDecorView
                    .getChildAt(mDecorView.getChildCount() - 1);

            boolean appLockIsAdded = locationServiceRestrictionLayout != null && locationServiceRestrictionLayout instanceof IntegrationAppLockedLayout;

            if (appLock) {
                if (!appLockIsAdded) {
                    addIntegrationLockLayer(locationServiceRestrictionLayout);
                }
            } else {
                if (appLockIsAdded) {
                    removeIntegrationLockLayer(locationServiceRestrictionLayout);
                }
            }
        }
    }

    // The topmost view is passed in so a location layer sitting there is removed before the lock
    // layer goes on top; the text comes from Chest.getAppLockedMsg.
    private void addIntegrationLockLayer(View locationServiceRestrictionLayout) {
        IntegrationAppLockedLayout mIntegrationAppLockedLayout = new IntegrationAppLockedLayout(this);
        mIntegrationAppLockedLayout.MsgSetText(Chest.getAppLockedMsg());
        if (locationServiceRestrictionLayout != null && locationServiceRestrictionLayout instanceof LocationServiceRestrictionLayout) {
            mDecorView.removeView(locationServiceRestrictionLayout);
        }
        mDecorView.addView(mIntegrationAppLockedLayout, mDecorView.getChildCount(),
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
    }

    private void removeIntegrationLockLayer(View locationServiceRestrictionLayout) {
        if (locationServiceRestrictionLayout instanceof IntegrationAppLockedLayout) {
            mDecorView.removeView(locationServiceRestrictionLayout);
            // After unlocking, the location check runs again so the location or motion layer comes
            // back as needed.
            checkLocationServices();
        }
    }

    /**
     * Is location enabled.
     *
     * @return the boolean
     */
    private boolean isLocationEnabled() {
        // Returns true only when the GPS provider is on and fine location is granted; network-only
        // location counts as disabled.
        int permissionCheck = PermissionChecker
                .checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        LocationManager locationManager = (LocationManager) getSystemService(
                Context.LOCATION_SERVICE);

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && permissionCheck
                == PermissionChecker.PERMISSION_GRANTED;
    }


    /**
     * Start tracking.
     */
    private void startTracking() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTIVITY_RECOGNIZED_ACTION);
        // The earlier receiver is unregistered first, so repeated onStart calls do not leave two
        // receivers driving the motion layer.
        unregisterTrackingReceiver();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                processMotionRestrictionView(
                        intent.getBooleanExtra(EXTRA_SPEED_IS_MORE_THEN_MAX, false));
            }
        };

        registerReceiver(receiver, filter);
        // The tracking service is sent a START_MONITORING action; the broadcasts it sends feed
        // processMotionRestrictionView.
        Intent i = new Intent(this, LegacyTrackingService.class);
        i.setAction("com.vellaria.transflonowplus.START_MONITORING");
        startService(i);
    }

    /**
     * Stop tracking.
     */
    private void stopTracking() {
        // Sent through startService, which starts the service if it is not running, with the
        // STOP_MONITORING action.
        Intent i = new Intent(this, LegacyTrackingService.class);
        i.setAction("com.vellaria.transflonowplus.STOP_MONITORING");
        startService(i);

        unregisterTrackingReceiver();
    }

    // The field is not cleared, so a second call unregisters an already removed receiver; the
    // IllegalArgumentException that follows is logged and ignored.
    private void unregisterTrackingReceiver() {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                android.util.Log.i("MotionAwareActivity",
                        "error in unregisterReceiver: " + e.getMessage());
            }
        }
    }

    // A new receiver is registered on each onStart when the lock is allowed, and unregistered in
    // onStop.
    private void registerIntegrationAppLockReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTIVITY_APP_LOCK_ACTION);
        appLockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("APP LOCKED!!!",String.valueOf(intent.getBooleanExtra(EXTRA_APP_LOCK,false)));
                // A missing extra reads as false, which removes the lock layer.
                appLocked(intent.getBooleanExtra(EXTRA_APP_LOCK, false));
            }
        };

        registerReceiver(appLockReceiver, filter);

    }

    // Tolerates a receiver that was already unregistered, just like unregisterTrackingReceiver.
    private void unregisterIntegrationAppLockReceiver() {
        if (appLockReceiver != null) {
            try {
                unregisterReceiver(appLockReceiver);
            } catch (IllegalArgumentException e) {
                android.util.Log.i("App Lock Activity",
                        "error in unregisterReceiver: " + e.getMessage());
            }
        }

    }


    private void stopNotificationMsgServices() {
        // Cancels polling only when the whole app is in background, and records that fact for the
        // next foreground start.
        if (!TransFloApp.isAppInForeground()) {
            Log.i(TAG, "StoppingNotificationMsgServices");
            MessagingBroadcastReceiver.cancelUpdate(BaseActivity.this);
            NotificationsBroadcastReceiver.cancelUpdate(BaseActivity.this);
            Chest.putBoolean(APP_CAME_FROM_BACKGROUND, true);
        }
    }

    private void startNotificationMsgServices() {
        boolean appFromBackground = Chest
                .getBoolean(APP_CAME_FROM_BACKGROUND, false);
        // Resets polling to normal mode only when the app is in the foreground and came back from
        // background; clearing the flag makes this happen once per return.
        if (TransFloApp.isAppInForeground() && appFromBackground) {
            Log.i(TAG, "StartingNotificationMsgServices");
            MessagingBroadcastReceiver.setUpdateModeNormal(BaseActivity.this);
            NotificationsBroadcastReceiver.setUpdateModeNormal(BaseActivity.this);
            Chest.putBoolean(APP_CAME_FROM_BACKGROUND, false);
        }
    }

    private void checkConfig() {
        // check config
        if (Chest.RegistrationInfo.isEmailConfirmed() &&
                (Chest.getUserHelper(this).getRecipients().size() == 0
                        || Chest.getUserHelper(this).getRecipients().get(0)
                        .getMenuConfiguration() == null
                )) {
            Processor<Boolean> mProcessor = new Processor<>();
            mProcessor.performOperation(Processor.getId(),
                    new GetConfigOperation(this, null),
                    new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {
                            // On success, this activity's own intent is relaunched with a cleared
                            // task, so every screen is rebuilt with the new configuration.
                            hideProgressDialog();
                            // restart the activity so it picks up the new configuration
                            Intent intent = getIntent();
                            // NEW_TASK together with CLEAR_TASK finishes the activities in the
                            // current task before the new one starts; NO_ANIMATION hides the
                            // switch.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION |
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the progress dialog is closed and the error is shown in
                            // the shared error dialog.
                            hideProgressDialog();
                            showError(e);
                        }

                        @Override
                        public void onNext(Boolean args) {
                        }
                    }
            );
            // The progress dialog is shown after the operation is started.
            showProgressDialog(R.string.updating_config_msg);
        }
    }

    // Fragment wrapper around the platform indeterminate progress dialog, so it survives
    // recreation; its text comes from the "message" argument set by showProgressDialog.
    public static class ProgressDialog extends DialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final android.app.ProgressDialog dialog = new android.app.ProgressDialog(getActivity());
            dialog.setMessage(getArguments().getString("message"));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

    // Height of the soft navigation bar, taken as real display height minus usable height; 0 below
    // API 17 or when the two heights are equal.
    public static int getSoftButtonsBarSizePort(Activity activity) {
        // getRealMetrics is only available with API 17 and +
        int softBarHeight =0;
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                softBarHeight= realHeight - usableHeight;
        }
         return softBarHeight;
    }

}
