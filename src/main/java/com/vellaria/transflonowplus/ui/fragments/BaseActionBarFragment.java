package com.vellaria.transflonowplus.ui.fragments;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.widgets.actionbar.CustomActionBar;

/**
 * Class that implements base action bar functionality
 *
 */
public class BaseActionBarFragment extends Fragment implements CustomActionBar.OnActionsCallbacks {

    /**
     * Adds listener to the custom action bar events.
     */
    public void initActionListener() {
        // getActivity() is null while the fragment is detached, and every helper here then does
        // nothing. The cast assumes the host is a BaseActivity and throws ClassCastException
        // otherwise.
        BaseActivity baseActivity = (BaseActivity)getActivity();

        if (baseActivity != null) {
            baseActivity.setOnActionsCallbacks(this);
        }
    }

    /**
     * Removes custom action bar listener.
     */
    public void removeActionListener() {
        BaseActivity baseActivity = (BaseActivity)getActivity();

        if (baseActivity != null) {
            baseActivity.setOnActionsCallbacks(null);
        }
    }

    protected void setTitle(int titleResId) {
        BaseActivity baseActivity = (BaseActivity)getActivity();

        if (baseActivity != null) {
            baseActivity.setTitle(titleResId);
        }
    }

    protected void setTitleOnly(int titleResId){
        BaseActivity baseActivity = (BaseActivity)getActivity();

        if (baseActivity != null){
            baseActivity.setTitleOnly(titleResId);
        }
    }

    protected void setTitle(String title) {
        BaseActivity baseActivity = (BaseActivity)getActivity();

        if (baseActivity != null) {
            baseActivity.setTitle(title);
        }
    }

    /**
     * Adds custom action bar labeled button
     */
    public void addLabeledButton(int textResId) {
        BaseActivity baseActivity = (BaseActivity)getActivity();

        if (baseActivity != null) {
            baseActivity.addLabeledButton(textResId);
        }
    }

    /**
     * Removes custom action bar labeled button
     */
    public void removeLabeledButton() {
        BaseActivity baseActivity = (BaseActivity)getActivity();

        if (baseActivity != null) {
            baseActivity.removeLabeledButton();
        }
    }

    /**
     * Adds instructional button to custom action bar with given text
     * @param instructionalHtml - text which will describe button action
     */
    public void addInstructionalButton(String instructionalHtml){
        BaseActivity baseActivity = (BaseActivity)getActivity();

        if (baseActivity != null) {
            baseActivity.addInstructionalButton(instructionalHtml);
        }
    }

    @Override
    public void onUpButtonClicked() {
        // The up action is passed on to the host activity's own handling.
        BaseActivity baseActivity = (BaseActivity)getActivity();

        if (baseActivity != null) {
            baseActivity.onUpButtonClicked();
        }
    }

    // override this method in Fragment where you have similar button in BaseActivity
    @Override
    public void onLabeledButtonClicked() {

    }

    /**
     * The framework options-menu hooks are final no-ops, so a subclass cannot turn on the standard
     * menu. Action bar actions arrive through CustomActionBar callbacks instead.
     */
    @Deprecated
    @Override
    public final void setHasOptionsMenu(boolean hasMenu){

    }

    @Deprecated
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Deprecated
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Never consumes a menu item.
        return false;
    }

}
