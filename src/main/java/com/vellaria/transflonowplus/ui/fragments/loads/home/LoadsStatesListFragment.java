/*
 * Shows a list of load states (available, accepted, in transit, delivered, declined), each with a
 * counter, for the active recipient, and hands the chosen state to the host activity. Each start
 * or pull-to-refresh asks ProcessorHelper for the home page counters. It reads cache plus cloud
 * when the network is up and the cache alone when it is not. The shared observer stores the
 * returned CountersModel and starts PopulateListAsyncTask. That task builds the adapter rows from
 * the recipient's category customization. The counters and operation ids are written to the saved
 * state Bundle and read back in onCreate.
 */
package com.vellaria.transflonowplus.ui.fragments.loads.home;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.configs.load.LoadCategories;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.CountersModel;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.processor.ProcessorHelper;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.loads.SearchFieldsActivity;
import com.vellaria.transflonowplus.ui.adapters.loads.LoadCategoriesListAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.HeaderDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.BaseCategoriesDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.textWithCounters.TextWithCounterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.fragments.BasePullToRefreshFragment;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.NetUtil;

import java.util.ArrayList;

import rx.Observer;

public class LoadsStatesListFragment extends BasePullToRefreshFragment {

    /**
     * Log tag used by the LogUtils and Log calls in this fragment.
     */
    private static final String TAG = LogUtils.makeLogTag(LoadsStatesListFragment.class);
    /**
     * Bundle keys for the two operation ids, written in onSaveInstanceState and read back in
     * onCreate with a default of -1.
     */
    private static final String KEY_UPDATE_OPERATION_ID = "update_operation_id_key";
    private static final String KEY_GET_IN_TRANSIT_OPERATION_ID = "get_in_transit_operation_id_key";
    /**
     * The serialization (saved instance state) Bundle key representing the counter model
     */
    private static final String KEY_COUNTERS = "counters";

    /**
     * Reference to counters model
     */
    private CountersModel mCounters;

    /**
     * Operation id for loading the home page counters
     */
    private long mUpdateCountersOperationId = -1;

    /**
     * Starts at -1 and is carried through the saved state Bundle with the same -1 default as the
     * counters operation id.
     */
    private long mInTransitDeliveryOperationId = -1;

    /**
     * A {@link OnCategoriesCallbacks} interface that the activity using this fragment must implement to handle
     * various UX events.
     */
    protected OnCategoriesCallbacks mListener;

    /**
     * Root container of the inflated layout; it is re-enabled in onPostExecute once a list build
     * finishes.
     */
    private RelativeLayout layoutContainer;

    /**
     * Active recipient, read from Chest in onCreate; its id goes into every counters request and
     * into the click Bundle, and its features and category customization drive the search button
     * and the rows.
     */
    private RecipientHelper recipient;
    private Button mSearchLoadButton;

    /**
     * One observer is shared by the cloud and the cache requests, so both paths end in the same
     * list rebuild. onNext stores the counters and rebuilds the list, and onCompleted stops the
     * refresh indicator.
     */
    private Observer<CountersModel> mUpdateCountersObserver = new Observer<CountersModel>() {
        @Override
        public void onCompleted() {
            clearRefreshing();
        }

        @Override
        public void onError(Throwable throwable) {
            BaseActivity activity = getBaseActivity();
            if (null != activity) {
                // getString needs the fragment to be attached, hence the activity check; when it
                // is detached the error is dropped without rebuilding.
                displayOfflineFooterMessage(true,
                        getString(R.string.backend_error_message_list_sync));
                clearRefreshing();
                // Rebuilds with whatever mCounters already holds, which may be the restored value
                // or null; with null every counter shows "-".
                new PopulateListAsyncTask().execute();
            }
        }

        @Override
        public void onNext(CountersModel countersModel) {
            LogUtils.LOGD(TAG, "counters " + countersModel);
            // The refresh indicator is left running here; it is cleared in onCompleted.
            mCounters = countersModel;
            new PopulateListAsyncTask().execute();
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g.
     * upon screen orientation changes).
     */
    public LoadsStatesListFragment() {
    }

    /*
     * LifeCycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before onStart, which reads its features and passes its id into the counters
        // request.
        recipient = Chest.getRecipientActived(getActivity());
        if (savedInstanceState != null) {
            mUpdateCountersOperationId = savedInstanceState.getLong(KEY_UPDATE_OPERATION_ID, -1);
            mInTransitDeliveryOperationId = savedInstanceState
                    .getLong(KEY_GET_IN_TRANSIT_OPERATION_ID, -1L);
            // Restored counters let a later failed request still list the last known values
            // instead of "-".
            mCounters = savedInstanceState.getParcelable(KEY_COUNTERS);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails at attach time rather than at the
            // first click.
            mListener = (OnCategoriesCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Activity must implement OnDeliveryCallbacks interface.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_delivery_categories, container, false);

        // Only checked when Java assertions are enabled; otherwise a null root fails at
        // findViewById.
        assert root != null;
        layoutContainer = (RelativeLayout) root.findViewById(R.id.layout_container);
        mSearchLoadButton = (Button) root.findViewById(R.id.btn_search_load);

        initPullToRefresh(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start triggers a fetch, so returning to this screen always refreshes the counters.
        startRefreshing();
        getLoadCounter();

        mSearchLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSearchView();
            }
        });
        // This is the only place the button is made visible on start; displayOfflineFooterMessage
        // hides it again while the footer shows.
        if(recipient.getFeatures().canLoadSearch()){
            mSearchLoadButton.setVisibility(View.VISIBLE);
        }
    }

    private void launchSearchView() {
        Intent it = new Intent(getActivity(), SearchFieldsActivity.class);
        getActivity().startActivity(it);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the ids and the parcelable counters so that onCreate can restore them after
        // recreation.
        outState.putLong(KEY_UPDATE_OPERATION_ID, mUpdateCountersOperationId);
        outState.putLong(KEY_GET_IN_TRANSIT_OPERATION_ID, mInTransitDeliveryOperationId);
        outState.putParcelable(KEY_COUNTERS, mCounters);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Pull-to-refresh takes the same network check path as onStart.
        getLoadCounter();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (null != mListener) {
            // Assumes the adapter is the LoadCategoriesListAdapter set by PopulateListAsyncTask
            // and that each row is a BaseCategoriesDataModel.
            BaseCategoriesDelegateAdapter.BaseCategoriesDataModel item =
                    (BaseCategoriesDelegateAdapter.BaseCategoriesDataModel)
                            ((LoadCategoriesListAdapter) l.getAdapter()).getItem(position);

            /*
             Depending on the category of the list item, take appropriate action when clicked.
            */
            switch (item.getData()) {
                // Only these five category ids reach the listener; any other row data falls to the
                // default branch and the click is ignored.
                case "available":
                case "accepted":
                case "declined":
                case "intransit":
                case "delivered":

                    final TextWithCounterDataModel dataModel = (TextWithCounterDataModel) item;

                    final Bundle data = new Bundle();
                    // The row label goes in as the category name and the row data as the category
                    // id, matching the keys in OnCategoriesCallbacks.
                    data.putString(OnCategoriesCallbacks.EXTRA_CATEGORY_NAME, dataModel.getLabel());
                    data.putString(OnCategoriesCallbacks.EXTRA_CATEGORY_ID, item.getData());
                    data.putString(OnCategoriesCallbacks.EXTRA_RECIPIENT_ID, recipient.getRecipientId());

                    mListener.onDeliveryCategorySelected(data);

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void displayOfflineFooterMessage(boolean isVisible, String message) {
        super.displayOfflineFooterMessage(isVisible, message);
        // While the offline or error footer is visible the search button is hidden. When the
        // footer goes away, the active recipient is read again from Chest rather than from the
        // field before the button is shown.
        if(isVisible) {
            mSearchLoadButton.setVisibility(View.GONE);
        }else{
            if(Chest.getRecipientActived(getContext()).getFeatures().canLoadSearch()){
                mSearchLoadButton.setVisibility(View.VISIBLE);
            }

        }

    }

    private void getLoadCounter() {
        // Picks the data source: online gives cache plus cloud, offline gives cache only.
        if (NetUtil.isNetworkAvailable(getBaseActivity()))
            networkOnline();
        else
            networkOffline();
    }

    /*
        // ========================================================== //
        // =======================NETWORK STATE====================== //
        // ========================================================== //
        */
    @Override
    public void networkOnline() {
        Log.d(TAG, "ONLINE CONNECTION");
        // The request starts first, then the footer is cleared, which can make the search button
        // visible again.
        updateDataFromCloud();
        displayOfflineFooterMessage(false, null);
    }

    @Override
    public void networkOffline() {
        Log.d(TAG, "OFFLINE CONNECTION");
        updateDataFromCache();
        displayOfflineFooterMessage(true, getString(R.string.offline_message_list_sync));
    }

    // ========================================================== //
    // ============LOAD DATA FROM DATABASE OPERATION============= //
    // ========================================================== //

    private void updateDataFromCloud() {
        startRefreshing();
        // Each request overwrites the stored operation id, so it refers only to the latest
        // counters request.
        mUpdateCountersOperationId = ProcessorHelper.getInstance()
                .getHomePageCounters(recipient.getRecipientId(),
                        "cache_cloud_sources",
                        mUpdateCountersObserver);
    }

    private void updateDataFromCache() {
        startRefreshing();
        // Same request as updateDataFromCloud, but limited to the "cache_only" source; the offline
        // footer is shown by networkOffline.
        mUpdateCountersOperationId = ProcessorHelper.getInstance()
                .getHomePageCounters(recipient.getRecipientId(),
                        "cache_only",
                        mUpdateCountersObserver);
    }

    // ========================================================== //
    // ================POPULATES LIST========================= //
    // ========================================================== //
    private class PopulateListAsyncTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // A detached fragment returns -1. onPostExecute checks the activity again and toasts
            // the matching ErrorsFabric message only if one is attached by then.
            final Activity activity = getActivity();
            if (activity == null)
                return -1;

            // Room for the header plus the five category rows.
            ArrayList<DelegateAdapterDataModel> data = new ArrayList<>(8);

            final LoadCategoriesListAdapter adapter;

            final boolean hasCounters = mCounters != null;

            // The header row is always first, so the header and the categories share one adapter.
            data.add(new HeaderDelegateAdapter
                    .HeaderDataModel(activity.getString(R.string.label_states)));

            //Recipient is null
            if(recipient == null){
                return 0;
            }

            // Each category is looked up by its id, and rows marked hidden are left out; the
            // visible rows keep the fixed order available, accepted, in transit, delivered,
            // declined. For example, if getInbox() returns 3 the available row shows "3", and with
            // no counters it shows "-".
            LoadCategories categories =  recipient.getLoadWorkflowCustomization().getCategories();

            //Available Category
            if(!categories.getLoadCategoryByCategoryId(
                    "available").isHidden())
            data.add(new TextWithCounterDataModel(
                    "available",
                    categories.getLoadCategoryByCategoryId(
                            "available").getLabel(),
                    R.drawable.ic_loads_cat_available,
                    hasCounters ? String.valueOf(mCounters.getInbox()) : "-"));

            //Accepted Category
            if(!categories.getLoadCategoryByCategoryId(
                    "accepted").isHidden())
                data.add(new TextWithCounterDataModel(
                        "accepted",
                        categories.getLoadCategoryByCategoryId(
                            "accepted").getLabel(),
                        R.drawable.ic_loads_cat_accepted,
                        hasCounters ? String.valueOf(mCounters.getAccepted()) : "-"));

            // InTransit Category
            if(!categories.getLoadCategoryByCategoryId(
                    "intransit").isHidden())
                data.add(new TextWithCounterDataModel(
                        "intransit",
                        categories.getLoadCategoryByCategoryId(
                                "intransit").getLabel(),
                        R.drawable.ic_loads_cat_in_transit,
                        hasCounters ? String.valueOf(mCounters.getInTransit()) : "-"));

            //Delivered Category
            if(!categories.getLoadCategoryByCategoryId(
                    "delivered").isHidden())
                data.add(new TextWithCounterDataModel(
                        "delivered",
                        categories.getLoadCategoryByCategoryId(
                                "delivered").getLabel(),
                        R.drawable.ic_loads_cat_delivered,
                        hasCounters ? String.valueOf(mCounters.getDelivered()) : "-"));

            //Declined Category
            if(!categories.getLoadCategoryByCategoryId(
                    "declined").isHidden())
                data.add(new TextWithCounterDataModel(
                        "declined",
                        categories.getLoadCategoryByCategoryId(
                                "declined").getLabel(),
                        R.drawable.ic_loads_cat_declined,
                        hasCounters ? String.valueOf(mCounters.getDeclined()) : "-"));

            // The adapter is built on the background thread, but setListAdapter must run on the UI
            // thread, hence runOnUiThread.
            adapter = new LoadCategoriesListAdapter(activity, data);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips installing the adapter if the list view is not there when the runnable
                    // runs.
                    if (LoadsStatesListFragment.this.getListView() != null) {
                        setListAdapter(adapter);
                    }
                }
            });
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread after doInBackground; the container is re-enabled whatever the
            // result was.
            if (LoadsStatesListFragment.this.getActivity() != null) {
                if (layoutContainer != null) {
                    layoutContainer.setEnabled(true);
                }

                // Any non-zero result, which here can only be -1, is shown as a toast with the
                // string ErrorsFabric maps it to.
                if (result != 0 && LoadsStatesListFragment.this.getActivity() != null) {
                    ((BaseActivity) LoadsStatesListFragment.this.getActivity()).showToast(ErrorsFabric.getErrorString(getActivity(), result));
                }
            }
        }
    }

    /**
     * The callbacks interface that all activities using this fragment must implement to
     * handle the selection of a load category.
     */
    public interface OnCategoriesCallbacks {

        /**
         * Argument key for category identifier. {@link String}.
         */
        String EXTRA_CATEGORY_ID = "category_id";
        /**
         * Keys for the category label and the recipient id, filled in by onListItemClick next to
         * EXTRA_CATEGORY_ID.
         */
        String EXTRA_CATEGORY_NAME = "category_name";
        String EXTRA_RECIPIENT_ID = "recipient_id";

        /**
         * <p>Called when a load category is selected in the list.</p>
         *
         * @param extras The {@link android.os.Bundle} with keys:
         *               {@link #EXTRA_CATEGORY_ID}, {@link #EXTRA_CATEGORY_NAME},
         *               {@link #EXTRA_RECIPIENT_ID}
         */
        void onDeliveryCategorySelected(Bundle extras);
    }
}
