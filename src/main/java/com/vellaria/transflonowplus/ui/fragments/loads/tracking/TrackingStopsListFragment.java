/*
 * Shows the stops of one load as a numbered list under a header for the next stop, and opens a
 * stop detail screen when a stop or the header is tapped. On first creation the load id and
 * category id come from the host activity's intent. After recreation they come from saved state,
 * which also holds the whole load. When no load object is at hand, onCreate asks ProcessorHelper
 * for it and mSampleCallback hands any result to updateDelivery, which rebuilds the adapter and
 * the header. Returning from the stop screen either applies the load it sends back or repeats the
 * cache request.
 */
package com.vellaria.transflonowplus.ui.fragments.loads.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.loads.LegModel;
import com.vellaria.transflonowplus.data.model.loads.LoadFullModel;
import com.vellaria.transflonowplus.data.model.loads.StopModel;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.ProcessorHelper;
import com.vellaria.transflonowplus.ui.activities.loads.LoadStopActivity;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.tracking.AddressUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class TrackingStopsListFragment extends ListFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(TrackingStopsListFragment.class);

    /**
     * Keys for saving the load, its id and the category id across recreation; EXTRA_DELIVERY also
     * carries the load to the stop screen and back from it.
     */
    private static final String DELIVERY_OUT_STATE = "delivery_out_state";
    private static final String DELIVERY_ID_OUT_STATE = "delivery_id_out_state";
    private static final String CATEGORY_ID_OUT_STATE = "category_id_out_state";
    public static final String EXTRA_DELIVERY = "extra_delivery";

    /**
     * Tags the stop-screen launch so onActivityResult handles only results carrying this code.
     */
    private static final int TRACKED_STOPS_REQUEST_CODE = 1000;
    /**
     * Current load; null until it is restored, delivered by the callback or returned by the stop
     * screen, and the header tap does nothing while it is null.
     */
    private LoadFullModel mDelivery;
    private TextView mNextStopTextView;
    private TextView mNextStopsLabel;
    private long mDeliveryId;
    private String mCategoryId;
    private StopsAdapter mAdapter;

    /**
     * Id returned by ProcessorHelper for the latest cache request; it is only stored.
     */
    private long mOperationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getActivity().getIntent().getExtras();
        // Intent extras are read in both cases but used only when there is no saved state.
        if (savedInstanceState == null) {
            mDeliveryId = bundle.getLong("delivery_id");
            mCategoryId = bundle.getString("category_id");
        } else {
            mDeliveryId = savedInstanceState.getLong(DELIVERY_ID_OUT_STATE);
            mCategoryId = savedInstanceState.getString(CATEGORY_ID_OUT_STATE);
            mDelivery = savedInstanceState.getParcelable(DELIVERY_OUT_STATE);
        }
        // Also runs after recreation if the saved load was null, so the list is then filled from
        // the request's callback.
        if (mDelivery == null) {
            // The result or error arrives through mSampleCallback.
            mOperationId = ProcessorHelper.getInstance().getDeliveryById(mDeliveryId, "cache_only", mSampleCallback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stops_list, container, false);
        rootView.findViewById(R.id.ll_clickable_next_stop).setOnClickListener(this);
        mNextStopTextView = (TextView) rootView.findViewById(R.id.tv_next_stop);
        mNextStopsLabel = (TextView) rootView.findViewById(R.id.label_next_stop);
        // Default header label; updateDelivery switches it to the next-stop label once a next stop
        // exists.
        mNextStopsLabel.setText(R.string.label_stops);
        // Only a restored load is applied here, because updateDelivery writes to the header views
        // found just above.
        if (mDelivery != null) {
            updateDelivery(mDelivery);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list view exists only after onCreateView, so the item listener is attached here.
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(DELIVERY_ID_OUT_STATE, mDeliveryId);
        outState.putString(CATEGORY_ID_OUT_STATE, mCategoryId);
        // The whole load is saved so that recreation can skip the cache request in onCreate.
        outState.putParcelable(DELIVERY_OUT_STATE, mDelivery);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items come from the StopsAdapter set in updateDelivery, so each one is a StopModel.
        StopModel stop = (StopModel) getListAdapter().getItem(position);
        // Skips the launch while detached, since building the intent needs the activity.
        if (getActivity() != null) {
            startDeliveryStopActivity(stop);
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick " + v);
        switch (v.getId()) {
            case R.id.ll_clickable_next_stop:
                // The header opens a stop only when both the load and its next stop are known.
                if (mDelivery != null && mDelivery.getNextStop() != null) {
                    startDeliveryStopActivity(mDelivery.getNextStop());
                }
                break;
        }
    }

    private void startDeliveryStopActivity(StopModel stop) {
        // The stop screen gets the tapped stop, the whole load and the category id, and is started
        // from the host activity with TRACKED_STOPS_REQUEST_CODE.
        Intent intent = new Intent(getActivity(), LoadStopActivity.class);
        intent.putExtra("extra_stop", stop);
        intent.putExtra(EXTRA_DELIVERY, mDelivery);
        intent.putExtra("category_id", mCategoryId);
        getActivity().startActivityForResult(intent, TRACKED_STOPS_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.LOGE(TAG, "onActivityResult =" + requestCode + "; " + resultCode);
        if (requestCode == TRACKED_STOPS_REQUEST_CODE) {
            // Cancel carries no load, so the list is refreshed by a new cache request; OK carries
            // the updated load under EXTRA_DELIVERY, which is applied directly; other result codes
            // are ignored.
            if (resultCode == Activity.RESULT_CANCELED) {

                mOperationId = ProcessorHelper.getInstance().getDeliveryById(mDeliveryId,
                        "cache_only", mSampleCallback);
            } else if (resultCode == Activity.RESULT_OK) {
                final LoadFullModel updatedDelivery = (LoadFullModel) (data.getParcelableExtra(EXTRA_DELIVERY));
                updateDelivery(updatedDelivery);
            }
        }
    }

    private void updateDelivery(LoadFullModel updatedDelivery) {
        //Update delivery
        mDelivery = updatedDelivery;
        LogUtils.LOGD(TAG, "stops" + mDelivery.getStops());
        // Copies the stops so the adapter owns its own list, and clearing it below leaves the
        // load's stops intact.
        List<StopModel> stops = new ArrayList<>(mDelivery.getStops());
        // For a delivered load the adapter skips the completed or pending styling of every row.
        mAdapter = new StopsAdapter(getActivity(), R.layout.fragment_stops_list, stops, mDelivery.getState().equals("delivered"));
        // A load with stops fills the list and the header; otherwise the else branch shows an
        // empty list.
        if (mDelivery.getStops() != null && mDelivery.getStops().size() != 0) {
            for (StopModel stop : stops) {
                Log.d(TAG, " stop id = " + stop.getId() + "; pickups: " + stop.getPickups() + "; dropoffs: " + stop.getDropoffs());
            }

            for (LegModel leg : mDelivery.getLegs()) {
                Log.d(TAG, " leg id = " + leg.getId() + "; pickups: " + leg.isInPickups() + "; dropoffs: " + leg.isInDropoffs());
            }

            // With a next stop the header shows its short address under the next-stop label;
            // without one the text is blanked and the plain stops label returns.
            if (mDelivery.getNextStop() != null) {
                mNextStopsLabel.setText(R.string.label_next_stop);
                mNextStopTextView.setText(AddressUtil.buildShortAddress(mDelivery.getNextStop().getAddress()));
            } else {
                mNextStopTextView.setText(null);
                mNextStopsLabel.setText(R.string.label_stops);
            }
            // The list adapter is replaced in both branches. In the other branch the new adapter
            // is emptied before it is attached.
            setListAdapter(mAdapter);
        } else {
            LogUtils.LOGD(TAG, "There are no stops");
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            setListAdapter(mAdapter);
        }
    }

    /**
     * Adapter for stop rows: each row shows an ordinal counter plus a localized suffix and the
     * stop's short address, and for undelivered loads it marks stops whose leg operation is
     * completed.
     */
    static class StopsAdapter extends ArrayAdapter<StopModel> {

        private final LayoutInflater mInflater;
        private final Resources mResources;
        private final String mStopSuff;
        private final boolean mIsDelivered;

        public StopsAdapter(Context context, int resource, List<StopModel> objects, boolean isDelivered) {
            super(context, resource, objects);

            mInflater = LayoutInflater.from(context);
            mResources = context.getResources();
            // Built once per adapter; the leading space separates it from the ordinal, as in "2nd"
            // followed by the suffix text.
            mStopSuff = " " + mResources.getString(R.string.label_stop_counter);
            mIsDelivered = isDelivered;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            StopModel item = getItem(position);

            ViewHolder holder;
            // Rows are inflated only when no recycled view is passed in; recycled views keep their
            // ViewHolder in the tag, so the lookup below serves both cases.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_stop, parent, false);
                holder = new ViewHolder();
                holder.stopCounterTextView = (TextView) convertView.findViewById(R.id.tv_next_stop_item_counter);
                holder.stopShortAddressTextView = (TextView) convertView.findViewById(R.id.tv_next_stop_item_short_address);
                holder.checkImageView = (ImageView) convertView.findViewById(R.id.iv_stop_check);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();

            // Positions are zero-based, so the first row reads "1st".
            String count = getPositionSuffix(position + 1) + mStopSuff;
            holder.stopCounterTextView.setText(count);
            FontUtil.setMediumTypeface(holder.stopShortAddressTextView);
            AddressUtil.setShortAddress(holder.stopShortAddressTextView, item.getAddress());
            // Completed stops are dimmed with the check shown, and pending stops get normal colors
            // with the check hidden, which also resets recycled rows.
            if (!mIsDelivered) {
                if (item.isLegOperationCompleted()) {
                    StringUtils.setLighterTextColor(holder.stopCounterTextView);
                    StringUtils.setLighterTextColor(holder.stopShortAddressTextView);
                    holder.checkImageView.setVisibility(View.VISIBLE);
                } else {
                    StringUtils.setLightGrayTextColor(holder.stopCounterTextView);
                    StringUtils.setBlackTextColor(holder.stopShortAddressTextView);
                    holder.checkImageView.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }

        static class ViewHolder {
            TextView stopCounterTextView;
            TextView stopShortAddressTextView;
            ImageView checkImageView;
        }

        /**
         * The range 11 to 13 always takes "th"; otherwise the last digit picks the ending, so 1
         * gives "1st", 22 gives "22nd", 13 gives "13th" and 24 gives "24th".
         */
        String getPositionSuffix(int num) {
            String st;
            if (num >= 11 && num <= 13)
                st = num + "th";
            else {
                switch (num % 10) {
                    case 1:
                        st = num + "st";
                        break;
                    case 2:
                        st = num + "nd";
                        break;
                    case 3:
                        st = num + "rd";
                        break;
                    default:
                        st = num + "th";
                }
            }
            return st;
        }
    }

    /**
     * Receives the results of the cache requests from onCreate and from a cancelled stop screen.
     */
    private Observer<LoadFullModel> mSampleCallback = new Observer<LoadFullModel>() {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            // Shows a long toast only while attached, only for JustThrowable, and never for
            // geocoder errors; all other errors are only printed.
            if (getActivity() != null) {
                if (e instanceof JustThrowable) {
                    if (((JustThrowable) e).getErrorCode() != ErrorsFabric.GEOCODER_EXCEPTION) {
                        Toast.makeText(getActivity(), ErrorsFabric.getErrorString(getActivity(), e),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @Override
        public void onNext(LoadFullModel delivery) {
            // Null results are ignored and leave the current list as it is.
            if (delivery != null) {
                updateDelivery(delivery);
            }
        }
    };
}
