/*
 * Adds swipe-to-refresh and an offline footer on top of BaseListFragment, and listens for
 * connectivity changes while started. onCreate builds the network receiver, which is registered in
 * onStart and unregistered in onStop. initPullToRefresh finds the refresh layout and footer views,
 * then wires the pullable view ids, the refresh listener and the spinner colours. startRefreshing
 * and clearRefreshing toggle the spinner; clearRefreshingWithError first shows the error, but only
 * for JustThrowable. onRefresh, networkOnline and networkOffline have no effect here beyond a log
 * line.
 */
package com.vellaria.transflonowplus.ui.fragments;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.receivers.CloudNetworkStateReceiver;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.widgets.TransfloSwipeRefreshLayout;
import com.vellaria.transflonowplus.util.LogUtils;

/**
 * Class for pull to refresh event
 *
 */

public class BasePullToRefreshFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener, CloudNetworkStateReceiver.NetworkConnectionChangeActions {
    private final static String TAG = LogUtils.makeLogTag(BasePullToRefreshFragment.class);

    /**
     * Registered and unregistered in matching onStart/onStop calls; unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    private CloudNetworkStateReceiver networkReceiver;

    protected TransfloSwipeRefreshLayout mPullToRefreshLayout;
    protected LinearLayout offlineFooterContainer;
    protected TextView offlineFooterMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Our Network State Listener needs context, so we create this now
        this.networkReceiver = new CloudNetworkStateReceiver(getBaseActivity(), this);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Receives system broadcasts whenever connectivity changes.
        getActivity().registerReceiver(this.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(this.networkReceiver);
    }

    protected void initPullToRefresh(View parent) {
        // Default layout: the refresh layout layout_ptr, with the list and the empty view as the
        // pullable children.
        initPullToRefresh(parent, R.id.layout_ptr, new int[]{android.R.id.list, R.id.internal_scroll_empty_view_refresh_compat});
    }

    /**
     * Must run before the int-varargs overload is called on its own, because that overload
     * dereferences mPullToRefreshLayout without a check.
     */
    protected void initPullToRefresh(View parent, int pullToRefreshLayoutId, int... pullableViewIds) {
        mPullToRefreshLayout = (TransfloSwipeRefreshLayout) parent.findViewById(pullToRefreshLayoutId);

        // Offline network footer
        offlineFooterContainer = (LinearLayout) parent.findViewById(R.id.ll_network_offline_footer_container);
        // These footer views may be absent from a layout; displayOfflineFooterMessage checks them
        // for null.
        offlineFooterMessage = (TextView) parent.findViewById(R.id.tv_offline_fotter_msg);

        initPullToRefresh(pullableViewIds);
    }

    protected void initPullToRefresh(int... pullableViewIds) {
        mPullToRefreshLayout.setPullableIds(pullableViewIds);
        mPullToRefreshLayout.setOnRefreshListener(this);
        // The spinner cycles through these four colours.
        mPullToRefreshLayout.setColorSchemeResources(R.color.blue_default,
                R.color.white, R.color.red_default, R.color.white);
    }

    protected void startRefreshing() {
        // Does nothing before initPullToRefresh has found the layout.
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshing(true);
        }
    }

    protected void clearRefreshingWithError(Throwable throwable) {
        // Shows the error first, then stops the spinner.
        handleThrowable(throwable);
        clearRefreshing();
    }

    private void handleThrowable(Throwable throwable) {

        BaseActivity activity = getBaseActivity();
        // Other throwable types only end the refresh, with no message shown.
        if ((activity != null) && (throwable instanceof JustThrowable)) {
            JustThrowable justThrowable = (JustThrowable) throwable;
            activity.showError(justThrowable);
        }
    }

    protected void clearRefreshing() {
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Base behaviour only logs the refresh.
        Log.d(TAG, "onRefresh");
    }

    protected void displayOfflineFooterMessage(boolean show, String msg) {
        if ((offlineFooterContainer != null) && (offlineFooterMessage != null)) {
            // Hiding collapses the container only, while showing makes both the container and the
            // message visible and sets the text.
            if (!show) {
                offlineFooterContainer.setVisibility(View.GONE);
            } else {
                offlineFooterContainer.setVisibility(View.VISIBLE);
                offlineFooterMessage.setVisibility(View.VISIBLE);
                offlineFooterMessage.setText(msg);
            }
        }
    }

    // Network State Listeners
    @Override
    public void networkOnline() {

    }

    /**
     * Empty here, like networkOnline above, so connectivity changes have no effect in this class.
     */
    @Override
    public void networkOffline() {

    }
}
