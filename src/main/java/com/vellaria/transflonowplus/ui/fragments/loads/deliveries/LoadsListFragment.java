package com.vellaria.transflonowplus.ui.fragments.loads.deliveries;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.DirectionModel;
import com.vellaria.transflonowplus.data.model.loads.LoadShortListModel;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.data.model.notifications.NotificationModel;
import com.vellaria.transflonowplus.data.model.notifications.NotificationWrapperModel;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.ProcessorHelper;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.loads.SearchFieldsActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.ResolveNextUploadActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadSuccessfulActivity;
import com.vellaria.transflonowplus.ui.adapters.loads.LoadsAdapter;
import com.vellaria.transflonowplus.ui.fragments.BasePullToRefreshFragment;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.NetUtil;
import com.vellaria.transflonowplus.util.tracking.AddressUtil;

import java.util.ArrayList;

import rx.Observer;

/**
 * LoadsListFragment.java
 * Provides a list of loads for a recipient, optionally filtered.
 */
public class LoadsListFragment extends BasePullToRefreshFragment implements LoadsAdapter.LoadScanIconListener {

    public static final String DELIVERIES_FILTER_EXTRA = "delivery_filter_extra";
    public static final String DELIVERIES_FILTER_VALUE_EXTRA = "delivery_filter_value_extra";
    public static final String DELIVERIES_LIST_TITLE_EXTRA = "deliveries_list_title_extra";
    public static final String RECIPIENT_ID_EXTRA = "recipient_id_extra";
    private static final String TAG = LogUtils.makeLogTag(LoadsListFragment.class);
    // Current operation ID.
    private long mOperationId = -1;
    protected OnLoadListCallbacks mListener;
    protected LoadShortListModel mLoads;
    protected String mRecipientId;
    private String mDeliveryFilter;
    private String mDeliveryFilterValue;
    private Button mSearchButton;
    /***
     * A listener to set up the appropriate objects returned from the Command processor.
     */
    private Observer<LoadShortListModel> mLoadsListObserver = new Observer<LoadShortListModel>() {

        @Override
        public void onNext(LoadShortListModel loadShortModels) {
            // Stored in the field before building because the background task takes mLoads when it
            // starts; it must be non-null by then.
            mLoads = loadShortModels;
            buildLoadListView();
        }

        @Override
        public void onCompleted() {
            // After the first request finishes, the id taken in onCreate is dropped, so later
            // resume, refresh and network-change requests all pass -1 instead.
            mOperationId = -1;
            clearRefreshing();
        }

        @Override
        public void onError(Throwable throwable) {
            // Reset here too, so later requests pass -1 whether the last one finished or failed.
            mOperationId = -1;
            BaseActivity activity = getBaseActivity();
            // getString needs an attached fragment; when the activity is gone the error is dropped
            // and the refresh spinner is left as is.
            if (activity != null) {
                clearRefreshing();
                // Showing the footer also hides the search button through the override below.
                displayOfflineFooterMessage(true, LoadsListFragment.this.getString(R.string.backend_error_message_list_sync));
            }
        }
    };
    protected String emptyText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments to be set; missing keys fall back to empty strings, which disable
        // filtering or, for the recipient, all requests.
        mDeliveryFilter = getArguments().getString(DELIVERIES_FILTER_EXTRA, "");
        mDeliveryFilterValue = getArguments().getString(DELIVERIES_FILTER_VALUE_EXTRA, "");
        mRecipientId = getArguments().getString(RECIPIENT_ID_EXTRA, "");

        // Get an operation ID from the processor.
        mOperationId = Processor.getId();

        // Hide the list if an adapter is already set.
        if (getListAdapter() != null) {
            setListShown(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host activity must implement OnLoadListCallbacks; otherwise attaching fails with
            // a ClassCastException.
            mListener = (OnLoadListCallbacks) getActivity();
        } catch (ClassCastException ex) {
            throw new ClassCastException("Activity must implement OnDeliveryListCallbacks interface.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_deliveries_list, container, false);
        // onResume and the footer override use this button unguarded, so the layout must contain
        // btn_search_load.
        mSearchButton = (Button) root.findViewById(R.id.btn_search_load);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String mCategoryTitle = getArguments().getString(DELIVERIES_LIST_TITLE_EXTRA);

        getBaseActivity().setTitle(mCategoryTitle);

        // Setup Pull to Refresh
        initPullToRefresh(view);

        // Choose the empty list text depending on whether a category filter is set.
        if (TextUtils.isEmpty(mDeliveryFilter)) {
            emptyText = getString(R.string.label_no_loads_without_cat);
        } else {
            // The category title is passed as the format argument, e.g. "Pending" fills the
            // placeholder in label_no_loads.
            emptyText = getString(R.string.label_no_loads, mCategoryTitle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null lets the data source follow current connectivity.
        startProperOperation(null);

        // Show search button only if user has proper access.
        if (Chest.getRecipientActived(getActivity()).getFeatures().canLoadSearch()) {
            // The button is only ever made visible here, never hidden; the click listener is set
            // again on every resume.
            mSearchButton.setVisibility(View.VISIBLE);
        }
        mSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchSearchView();
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        startProperOperation(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Bundle args = new Bundle();
        // Every item in this adapter is a ShortLoadInfoDataModel built by the task, so this cast
        // holds here.
        args.putParcelable(OnLoadListCallbacks.EXTRA_LOAD, ((LoadsAdapter.ShortLoadInfoDataModel) getItem(position)).getShortModel());
        args.putBoolean(OnLoadListCallbacks.EXTRA_FROM_LIST, true);
        mListener.onLoadSelected(args);
    }

    @Override
    public void networkOnline() {
        // Reconnecting forces a cache-plus-cloud request whatever the previous source.
        startProperOperation("cache_cloud_sources");
    }

    @Override
    public void networkOffline() {
        // Going offline switches to cache-only data and shows the offline footer.
        startProperOperation("cache_only");
    }

    // Based on the data source and the filter, request the loads from the processor.
    private void startProperOperation(String dataSource) {
        // An empty recipient id means no request is made and the offline footer is left as it was,
        // so a fragment created without RECIPIENT_ID_EXTRA never loads anything.
        if (!TextUtils.isEmpty(mRecipientId)) {
            // If the datasource is empty, choose based on network availability.
            if (TextUtils.isEmpty(dataSource)) {
                // A null or empty source means the caller left the choice open, so it follows
                // current connectivity.
                if (NetUtil.isNetworkAvailable(getBaseActivity())) {
                    dataSource = "cache_cloud_sources";
                } else {
                    dataSource = "cache_only";
                }
            }

            // Filtered deliveries.
            if (!TextUtils.isEmpty(mDeliveryFilter) && !TextUtils.isEmpty(mDeliveryFilterValue)) {
                // The filter applies only when both the filter key and its value are set; with
                // either missing the recipient's full delivery list is requested.
                ProcessorHelper.getInstance().getFilteredDeliveries(mOperationId, mRecipientId, dataSource, mDeliveryFilter, mDeliveryFilterValue, mLoadsListObserver);
            } else {
                ProcessorHelper.getInstance().getDeliveriesByRecipient(mOperationId, mRecipientId, dataSource, mLoadsListObserver);
            }

            // Notify the user that we are displaying cached data.
            if (dataSource.equals("cache_only")) {
                // The footer reflects the source actually used, and showing it hides the search
                // button.
                displayOfflineFooterMessage(true, getString(R.string.offline_message_list_sync));
            } else {
                displayOfflineFooterMessage(false, null);
            }
        }
    }

    /**
     * Called from onNext; protected so subclasses can build a different adapter from mLoads.
     */
    protected void buildLoadListView() {
        // Execute the AsyncTask
        new BuildLoadAndPopulateListAsyncTask().execute();
    }

    @Override
    public void ShowConfirmationNumber(String ConfNumber) {
        NotificationWrapperModel notification = new NotificationWrapperModel();
        NotificationModel model = new NotificationModel();
        // The confirmation number travels as the notification's object id.
        model.setObjectId(ConfNumber);
        notification.setNotification(model);
        UploadSuccessfulActivity.launch(getActivity(), notification, "go_to_load_list_view");
    }

    @Override
    public void startLoadScan(LoadShortModel load) {
        RecipientHelper recipient = Chest.getRecipientActived(getActivity());
        Intent uploadIntent = ResolveNextUploadActivity.getDocScanIntent(getActivity(), recipient, null, load.getId(), load.getScanLoadNumber(), load.getBolNumber(), load.getTo() != null ? load.getTo().getZip() : "");
        // Tags the upload with the screen to return to afterwards.
        uploadIntent.putExtra("extra_upload_source", "go_to_load_list_view");
        getActivity().startActivity(uploadIntent);
    }

    @Override
    protected void displayOfflineFooterMessage(boolean show, String msg) {
        super.displayOfflineFooterMessage(show, msg);

        if (show) {
            mSearchButton.setVisibility(View.GONE);
        } else {
            // Show search button only if user has proper access.
            if (Chest.getRecipientActived(getContext()).getFeatures().canLoadSearch()) {
                mSearchButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void launchSearchView() {
        // Launch activity.
        Intent goToSearch = new Intent(getActivity(), SearchFieldsActivity.class);
        getActivity().startActivity(goToSearch);
    }

    // Callbacks the host activity must implement.
    public interface OnLoadListCallbacks {

        // Constants.
        String EXTRA_LOAD = "load";
        String EXTRA_LOAD_ID = "load_id";
        String EXTRA_FROM_LIST = "from_list";
        String EXTRA_LEG = "leg_model";
        String EXTRA_FULL_LOAD = "full_load";
        String EXTRA_LOAD_RECIPIENT_ID = "load_recipient_id";

        void onLoadSelected(Bundle args);
    }

    private class BuildLoadAndPopulateListAsyncTask extends AsyncTask<Void, Void, Integer> {

        // Reference to the current base activity.
        private BaseActivity mActivity;
        // Loads taken on the UI thread when the task starts.
        private LoadShortListModel mTaskLoads;

        @Override
        protected void onPreExecute() {
            // Captured on the UI thread before the background work starts; a null here makes the
            // task report -1 instead of building.
            mActivity = getBaseActivity();
            mTaskLoads = mLoads;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The result status.
            int value = 0;
            int loadCount = mTaskLoads.size();

            // Create a list for the info data models;
            ArrayList<LoadsAdapter.ShortLoadInfoDataModel> loadList = new ArrayList<>(loadCount);

            // Check for valid activity.
            if (mActivity != null) {
                RecipientHelper recipient = new RecipientHelper();
                // Fetch recipient Helper to get recipient name.
                if (loadCount > 0) {
                    // The recipient is looked up from the first load only, so all loads are
                    // labelled with that one recipient; with zero loads it stays an empty helper,
                    // and the lookup may return null.
                    recipient = Chest.getUserHelper(mActivity).getRecipient(mTaskLoads.get(0).getRecipientId());
                }

                // Convert each load from the category list to viewer model for the list.
                for (LoadShortModel loadModel : mTaskLoads) {
                    // Create the model for this load
                    LoadsAdapter.ShortLoadInfoDataModel load = new LoadsAdapter.ShortLoadInfoDataModel(loadModel.getId());

                    // Set the confirmation number for the load
                    load.setConfirmationNumber(loadModel.getConfirmationNumber());

                    load.setShortModel(loadModel);

                    // Shown with a leading hash, e.g. load number 1234 becomes "#1234".
                    load.setLoadName("#" + loadModel.getLoadNumber());

                    // Set the call number is we have one.
                    String callNumber = loadModel.getCallNumber();
                    if (!TextUtils.isEmpty(callNumber)) {
                        load.setCallNumber(callNumber);
                    }

                    // Set the load's status if there is one.
                    String loadStatus = loadModel.getLoadStatus();
                    if (!TextUtils.isEmpty(loadStatus)) {
                        load.setStatus(loadStatus);
                    }

                    // The recipient label is added only when the user has more than one recipient
                    // and the lookup above found one.
                    if (recipient != null && Chest.getUserHelper(mActivity).getRecipients().size() > 1) {
                        String tempString = RecipientHelper.buildRecipientFullName(recipient.getRecipientName(), recipient.getRecipientId());
                        load.setmRecipientId(tempString);
                    }

                    load.setStopsCount(loadModel.getStopCount());

                    // Set stop number
                    load.setStopsCount(loadModel.getStopCount());

                    // Set load properties.
                    load.setIsAdhesive(loadModel.isAdhesive());
                    load.setIsFragile(loadModel.isFragile());
                    load.setIsHighValue(loadModel.isHighValue());

                    // Check if this is Free form loads.
                    if (loadModel.isFreeFormLoad()) {
                        // Indicate that this is Free form load.
                        load.setFreeForm(true);

                        // Set free form summary.
                        load.setFreeFormSummary(loadModel.getFreeFormSummary());

                        // Set free form summary width.
                        load.setFreeFormSummaryWith(loadModel.getFreeFormWidth());
                    } else {
                        // Set the rest for regular direction load.
                        DirectionModel direction = loadModel.getFrom();
                        // An em dash stands in when the origin or its company name is missing.
                        String tempString = "—";
                        if (direction != null && !TextUtils.isEmpty(direction.getCompany())) {
                            tempString = direction.getCompany();
                        }
                        load.setFromCompany(tempString);

                        tempString = AddressUtil.buildFullStreetAddress(direction);
                        load.setFromAddress(tempString);
                        tempString = AddressUtil.buildShortAddressWithZip(direction);
                        load.setFromCity(tempString);

                        // Set from contact information.
                        if (direction != null) {
                            load.setmFromContactName(direction.getName());
                            load.setmFromPhoneNumber(direction.getPhoneNumber());
                        }

                        direction = loadModel.getTo();
                        tempString = "—";
                        if (direction != null && !TextUtils.isEmpty(direction.getCompany())) {
                            tempString = direction.getCompany();
                        }
                        load.setToCompany(tempString);

                        // Set to direction address information.
                        tempString = AddressUtil.buildFullStreetAddress(direction);
                        load.setToAddress(tempString);
                        tempString = AddressUtil.buildShortAddressWithZip(direction);
                        load.setToCity(tempString);

                        // Set to contact information.
                        if (direction != null) {
                            load.setmToContactName(direction.getName());
                            load.setmToPhoneNumber(direction.getPhoneNumber());
                        }

                        // Set delivery dates information.
                        tempString = DateFormatter.formatShortLoadDate(loadModel.getDeliveryDate());
                        load.setDeliveryDate(tempString);
                        tempString = DateFormatter.formatShortLoadTime(loadModel.getDeliveryTime());
                        load.setDeliveryTime(tempString);

                        // Set shipping dates information.
                        tempString = DateFormatter.formatShortLoadDate(loadModel.getShippingDate());
                        load.setShippingDate(tempString);
                        tempString = DateFormatter.formatShortLoadTime(loadModel.getShippingTime());
                        load.setShippingTime(tempString);
                    }

                    // Add this to the list...
                    loadList.add(load);
                }

                // Create the ListAdapter with our array list.
                final LoadsAdapter adapter = new LoadsAdapter(mActivity, loadList, LoadsListFragment.this);

                // Set Adapter on UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setListAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });

            } else {
                // Set error status as the activity reference was invalid.
                value = -1;
            }

            // Return the operation value.
            return value;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Update display with any error.
            if (result != 0) {
                if (mActivity != null) {
                    mActivity.showToast(ErrorsFabric.getErrorString(mActivity, result));
                }
            }

            // Remove the progress dialog (no matter what).
            hideProgressDialog();

            // ListFragment now attached, set empty text if empty.
            if (LoadsListFragment.this.isVisible() && !LoadsListFragment.this.isRemoving() && mLoads.size() == 0) {
                setEmptyText(emptyText);
            }
        }
    }

}
