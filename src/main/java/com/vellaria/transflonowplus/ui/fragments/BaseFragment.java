/*
 * Forwards toast, error, message and progress-dialog requests to the hosting BaseActivity,
 * dropping each one when the fragment has no activity. Hiding the progress dialog is the
 * exception: if the activity is missing or finishing, a pending flag is set instead. That flag is
 * saved with the instance state and retried in onActivityCreated, so a dialog is not left showing
 * after recreation. It also answers build-type questions through Chest.BuildInfo.
 */
package com.vellaria.transflonowplus.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;

/**
 * Class that implements base fragment functionality.
 */
public class BaseFragment extends BaseActionBarFragment {

    /**
     * Bundle key under which mPendingDialogHiding survives recreation.
     */
    private static final String KEY_PENDING_DIALOG_HIDING = "pending_dialog_hiding_key";
    /**
     * True when a hide request could not reach the activity and must be retried.
     */
    private boolean mPendingDialogHiding = false;

    /**
     * Returns the host cast to BaseActivity, or null when detached; a host of another type makes
     * the cast throw ClassCastException.
     */
    protected BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity = (BaseActivity) activity;
        } else {
            activity = null;
        }
        return (BaseActivity) activity;
    }

    /**
     * Every forwarding method below is a no-op while getBaseActivity returns null.
     */
    protected void showToast(String msg) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showToast(msg);
        }
    }

    protected void showToast(int resId) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showToast(resId);
        }
    }

    protected void showError(Throwable throwable) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showError(throwable);
        }
    }

    protected void showError(String message) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showError(message);
        }
    }

    protected void showError(int resId) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showError(resId);
        }
    }

    protected void showMessage(String title, String Message, String btnText) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showMessageDialog(title, Message, btnText);
        }
    }

    /**
     * True when any one of the three Chest.BuildInfo checks passes.
     */
    protected final boolean isReleaseBuild() {
        return Chest.BuildInfo.isPeopleNetBuild() ||
                Chest.BuildInfo.isRandMacnallyBuild() ||
                Chest.BuildInfo.isReleaseBuild();
    }

    protected final boolean isDebugBuild() {
        return Chest.BuildInfo.isDebugBuild();
    }

    protected void showProgressDialog(String message) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showProgressDialog(message);
        }
    }

    protected void showProgressDialog(int messageResId) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showProgressDialog(messageResId);
        }
    }

    /**
     * A finishing activity is treated like a missing one, so the request is remembered rather than
     * sent.
     */
    protected void hideProgressDialog() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null && !baseActivity.isFinishing()) {
            baseActivity.hideProgressDialog();
            // Clears the flag only once the hide has actually been forwarded.
            mPendingDialogHiding = false;
        } else {
            mPendingDialogHiding = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores a hide request left pending before the fragment was recreated.
        if (savedInstanceState != null) {
            mPendingDialogHiding = savedInstanceState.getBoolean(KEY_PENDING_DIALOG_HIDING, false);
        }

        // Retries the deferred hide now that an activity is attached again.
        if (mPendingDialogHiding) {
            hideProgressDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_PENDING_DIALOG_HIDING, mPendingDialogHiding);
    }
}
