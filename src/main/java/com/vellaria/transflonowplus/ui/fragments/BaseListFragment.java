package com.vellaria.transflonowplus.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.widgets.actionbar.CustomActionBar;

/**
 * Class that implements base list fragment functionality: the ListFragment twin of
 * BaseFragment and BaseActionBarFragment.
 */
public class BaseListFragment extends ListFragment implements CustomActionBar.OnActionsCallbacks {

    /**
     * Bundle key that keeps a pending progress-dialog hide across fragment recreation.
     */
    private static final String KEY_PENDING_DIALOG_HIDING = "pending_dialog_hiding_key";
    private boolean mPendingDialogHiding = false;

    /**
     * Returns null while detached. The cast throws if the host is not a BaseActivity.
     */
    protected BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        return (BaseActivity) activity;
    }

    /**
     * Returns the list adapter's item at the given position.
     */
    protected Object getItem(int position) {
        return getListAdapter().getItem(position);
    }

    /**
     * The layouts of the subclasses are custom content views, for which the stock method throws.
     * The text goes to the layout's own android.R.id.empty view when there is one.
     */
    @Override
    public void setEmptyText(CharSequence text) {
        View root = getView();
        View emptyView = root != null ? root.findViewById(android.R.id.empty) : null;

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(text);
        } else {
            super.setEmptyText(text);
        }
    }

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

    protected void showMessage(String title, String message, String btnText) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showMessageDialog(title, message, btnText);
        }
    }

    /**
     * True when any of the three Chest.BuildInfo checks holds.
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

    protected void hideProgressDialog() {
        BaseActivity baseActivity = getBaseActivity();
        // With no activity, or a finishing one, the hide cannot run now. It is recorded instead
        // and run again in onActivityCreated.
        if (baseActivity != null && !baseActivity.isFinishing()) {
            baseActivity.hideProgressDialog();
        } else {
            mPendingDialogHiding = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            mPendingDialogHiding = savedInstanceState.getBoolean(KEY_PENDING_DIALOG_HIDING, false);
        }

        if (mPendingDialogHiding) {
            hideProgressDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_PENDING_DIALOG_HIDING, mPendingDialogHiding);
    }

    /**
     * Adds listener to the custom action bar events.
     */
    public void initActionListener() {
        BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.setOnActionsCallbacks(this);
        }
    }

    /**
     * Removes custom action bar listener.
     */
    public void removeActionListener() {
        BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.setOnActionsCallbacks(null);
        }
    }

    protected void setTitle(int titleResId) {
        BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.setTitle(titleResId);
        }
    }

    protected void setTitleOnly(int titleResId) {
        BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.setTitleOnly(titleResId);
        }
    }

    protected void setTitle(String title) {
        BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.setTitle(title);
        }
    }

    /**
     * Adds custom action bar labeled button
     */
    public void addLabeledButton(int textResId) {
        BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.addLabeledButton(textResId);
        }
    }

    /**
     * Removes custom action bar labeled button
     */
    public void removeLabeledButton() {
        BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.removeLabeledButton();
        }
    }

    /**
     * Adds instructional button to custom action bar with given text
     * @param instructionalHtml - text which will describe button action
     */
    public void addInstructionalButton(String instructionalHtml) {
        BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.addInstructionalButton(instructionalHtml);
        }
    }

    @Override
    public void onUpButtonClicked() {
        BaseActivity baseActivity = getBaseActivity();

        if (baseActivity != null) {
            baseActivity.onUpButtonClicked();
        }
    }

    // override this method in Fragment where you have similar button in BaseActivity
    @Override
    public void onLabeledButtonClicked() {

    }

    /**
     * As in BaseActionBarFragment, the framework options-menu hooks are final no-ops; action bar
     * actions arrive through CustomActionBar callbacks instead.
     */
    @Deprecated
    @Override
    public final void setHasOptionsMenu(boolean hasMenu) {

    }

    @Deprecated
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Deprecated
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
