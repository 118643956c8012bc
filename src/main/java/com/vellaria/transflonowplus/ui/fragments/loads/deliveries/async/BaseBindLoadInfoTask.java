/*
 * Fills a caller-owned list of row models for a load-details screen and then tells the list
 * adapter to redraw. The constructor stores the load, the row list and the adapter. On the UI
 * thread, onPostExecute runs bindFields, which clears the list and appends rows in a fixed order,
 * then calls notifyDataSetChanged. Subclasses supply the legs and carrier-instructions rows and
 * may override any other add step. bindFields sets the free-form flag before any add step runs, so
 * overrides can read it.
 */
package com.vellaria.transflonowplus.ui.fragments.loads.deliveries.async;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.crashlytics.android.Crashlytics;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.DirectionModel;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.adapters.loads.LoadInfoAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.WithSubtitleDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.CallNumberDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.ContentImageTypesDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.DirectionalDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.HeaderButtonsDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.WithBulletAndSubtitleDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.tracking.AddressUtil;

import java.util.List;

/**
 * Abstract Async task for binding load object into adapter.
 * <p/>
 * Simply calls {@link #bindFields()} within {@link #onPostExecute(Integer)}
 */
public abstract class BaseBindLoadInfoTask<T extends LoadShortModel> extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = Log.getNormalizedTag(BindFullInfoTask.class);

    // <editor-fold defaultstate="collapsed" desc="Fields">
    protected final T mLoad;
    private final Resources mResources;
    /**
     * Row list passed in by the caller; bindFields clears and refills it in place, and mAdapter is
     * notified afterwards.
     */
    protected final List<DelegateAdapterDataModel> mAdapterList;
    /**
     * Optional recipient; when null, addRecipientField looks it up by the load's recipient id and
     * keeps the result here for later binds.
     */
    private RecipientHelper mRecipient;
    protected final Context mContext;
    private LoadInfoAdapter.OnLoadViewEvents listener;
    private final BaseAdapter mAdapter;
    /**
     * Set from the load at the start of each bind; free-form loads get a shorter row set, and
     * subclass steps read this flag while building rows.
     */
    protected boolean mIsFreeFormLoad;
    /**
     * Used as the header buttons row's disable flag, but only for loads that are not free-form.
     */
    protected boolean isFromCache;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Lifecycle">
    BaseBindLoadInfoTask(
            Context context,
            LoadInfoAdapter.OnLoadViewEvents listener,
            T load,
            BaseAdapter adapter,
            List<DelegateAdapterDataModel> adapterList,
            RecipientHelper recipient,
            boolean isFromCache
    ) {
        mLoad = load;
        mContext = context;
        // Resources are fetched once here, so the context must be non-null at construction;
        // getString reads from them.
        mResources = context.getResources();
        mAdapterList = adapterList;
        mRecipient = recipient;
        mAdapter = adapter;
        this.listener = listener;
        this.isFromCache = isFromCache;
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="AsyncTask lifecycle">
    @Override
    protected void onPreExecute() {
    }

    /**
     * Returns 0, meaning no error, so onPostExecute binds without a toast unless a subclass
     * overrides this.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        //nothing to do in background
        return 0;
    }

    /**
     * Calls {@link #bindFields()} and shows message on error
     * notifys adapter
     */
    @Override
    protected void onPostExecute(Integer result) {
        bindFields();
        // Any nonzero result from doInBackground is turned into a message by ErrorsFabric and
        // shown as a toast; the cast requires mContext to be a BaseActivity.
        if (result != 0) {
            ((BaseActivity)mContext).showToast(ErrorsFabric.getErrorString(mContext, result));
        }
        // Notify after binding so the adapter redraws the refilled list, even when binding stopped
        // early.
        mAdapter.notifyDataSetChanged();
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Methods">
    // <editor-fold defaultstate="collapsed" desc="Field population">
    private Integer bindFields() {
        // Builds rows in display order and returns 0 on success or -1 when there is no context or
        // a step throws.
        Log.d(TAG, "bindFields() called()");
        if (mContext == null) {
            return -1;
        }

        try {
            // Clearing first keeps a repeated bind from duplicating rows.
            mAdapterList.clear();

            mIsFreeFormLoad = mLoad.isFreeFormLoad();
            // Free-form loads always disable the load view button; other loads disable it only
            // when the data came from cache.
            if (mIsFreeFormLoad) {
                addMapAndMessagesButtons(true);
            } else {
                addMapAndMessagesButtons(isFromCache);
            }
            addLoadPropertiesInfo();
            addCallButton();
            addLoadStatus();
            // The recipient row is added only when the user has more than one recipient.
            if (Chest.getUserHelper(mContext).getRecipients().size() > 1) {
                addRecipientField();
            }
            addLoadNumber();
            // Free-form loads end here with only instructions and metadata after the load number;
            // BOL, directions, dates and legs are skipped.
            if (mIsFreeFormLoad) {
                addCarrierSpecialInstructions();
                addLoadMetadata();
                return 0;
            }
            addBolNumber();
            addDirections();
            addShippingDateAndTime();
            addDeliveryDateAndTime();
            addCarrierSpecialInstructions();
            addLoadMetadata();
            addLegs();
            return 0;
        } catch (Throwable tr) {
            tr.printStackTrace();
            Crashlytics.logException(tr);
            return -1;
        }
    }

    protected abstract void addLegs();

    protected abstract void addCarrierSpecialInstructions();

    protected void addDeliveryDateAndTime() {
        // Row text is the formatted delivery date, then a comma and space, then the raw delivery
        // time string.
        String tempString = DateFormatter.formatDeliveryDate(mLoad.getDeliveryDate());
        tempString += ", " + mLoad.getDeliveryTime();
        mAdapterList.add(
                new WithBulletAndSubtitleDelegateAdapter.WithBulletSubtitleDataModel(
                        getString(R.string.label_load_date), tempString, R.drawable.ic_loads_date_delivery
                )
        );
    }

    protected void addShippingDateAndTime() {
        String tempString = DateFormatter.formatDeliveryDate(mLoad.getShippingDate());
        tempString += ", " + mLoad.getShippingTime();
        mAdapterList.add(new WithBulletAndSubtitleDelegateAdapter.WithBulletSubtitleDataModel(
                getString(R.string.label_shipping_date), tempString, R.drawable.ic_loads_date_shipping
        ));
    }

    protected void addDirections() {
        DirectionModel fromDirection = mLoad.getFrom();
        DirectionModel toDirection = mLoad.getTo();
        // One directional row is always added; a null origin or destination leaves that side's
        // fields unset.
        DirectionalDelegateAdapter.DirectionalDataModel directionalModel = new DirectionalDelegateAdapter.DirectionalDataModel();
        String tempString;
        if (fromDirection != null) {
            directionalModel.setCompanyFromName(fromDirection.getCompany());
            // Each side gets a full street address plus a shorter city line with zip, both built
            // by AddressUtil.
            tempString = AddressUtil.buildFullStreetAddressByRaws(fromDirection);
            directionalModel.setAddressFrom(tempString);
            tempString = AddressUtil.buildShortAddressWithZip(fromDirection);
            directionalModel.setCityFrom(tempString);
            directionalModel.setContactFrom(fromDirection.getName());
            directionalModel.setPhoneFrom(fromDirection.getPhoneNumber());
        }
        if (toDirection != null) {
            directionalModel.setCompanyToName(toDirection.getCompany());
            tempString = AddressUtil.buildFullStreetAddressByRaws(toDirection);
            directionalModel.setAddressTo(tempString);
            tempString = AddressUtil.buildShortAddressWithZip(toDirection);
            directionalModel.setCityTo(tempString);
            directionalModel.setContactTo(toDirection.getName());
            directionalModel.setPhoneTo(toDirection.getPhoneNumber());
        }
        mAdapterList.add(directionalModel);
    }

    protected void addCallButton() {
        String callNumber = mLoad.getCallNumber();
        // No call row when the number is null or empty.
        if (!TextUtils.isEmpty(callNumber)) {
            mAdapterList.add(new CallNumberDelegateAdapter.CallNumberDataModel(callNumber));
        }
    }

    protected void addBolNumber() {
        if (!TextUtils.isEmpty(mLoad.getBolNumber())) {
            mAdapterList.add(new WithSubtitleDelegateAdapter.WithSubtitleDataModel(
                    getString(R.string.label_bol), mLoad.getBolNumber()
            ));
        }
    }

    protected void addLoadNumber() {
        if (!TextUtils.isEmpty(mLoad.getLoadNumber())) {
            mAdapterList.add(new WithSubtitleDelegateAdapter.WithSubtitleDataModel(
                    getString(R.string.label_load_number), mLoad.getLoadNumber()
            ));
        }
    }

    protected void addLoadStatus() {
        // Shown as its own row; isUILoadMetadata excludes this key so addLoadMetadata does not
        // list it again.
        if (mLoad.getLoadMetadata() != null && mLoad.getLoadMetadata().containsKey("LoadStatus")) {
            mAdapterList.add(
                    new WithSubtitleDelegateAdapter.WithSubtitleDataModel(
                            getString(R.string.load_status_label),
                            mLoad.getLoadMetadata().get("LoadStatus")
                    )
            );
        }
    }

    protected void addLoadMetadata() {
        if (mLoad.getLoadMetadata() != null) {
            // Every other metadata entry becomes a row with the key as label and its value as
            // text, in the map's key order.
            for (String key : mLoad.getLoadMetadata().keySet()) {
                if (isUILoadMetadata(key)) {
                    continue;
                }
                mAdapterList.add(
                        new WithSubtitleDelegateAdapter.WithSubtitleDataModel(
                                key,
                                mLoad.getLoadMetadata().get(key)
                        )
                );
            }
        }
    }

    protected void addRecipientField() {
        // Lazy lookup by the load's recipient id; the result is cached in mRecipient, and an
        // unknown id adds no row.
        if (mRecipient == null) {
            mRecipient = Chest.getUserHelper(mContext).getRecipient(mLoad.getRecipientId());
        }
        if (mRecipient == null) {
            return;
        }
        mAdapterList.add(
                new WithSubtitleDelegateAdapter.WithSubtitleDataModel(
                        getString(R.string.label_assigned_from),
                        getRecipientString(mRecipient.getRecipientName(), mRecipient.getRecipientId())
                )
        );
    }

    protected void addLoadPropertiesInfo() {
        // A stop count above 2 marks the load as multi-stop; e.g. 2 stops and no flags add no row,
        // while 3 stops add it even with all flags false.
        boolean isMultyStop = mLoad.getStopCount() > 2;
        int stops = mLoad.getStopCount();
        boolean isHighValue = mLoad.isHighValue();
        boolean isAdhesive = mLoad.isAdhesive();
        boolean isFragile = mLoad.isFragile();
        if (stops > 2 || isAdhesive || isFragile || isHighValue) {
            mAdapterList.add(
                    new ContentImageTypesDelegateAdapter.ContentImageTypesDataModel(
                            isMultyStop, stops, isAdhesive, isFragile, isHighValue
                    )
            );
        }
    }

    protected void addMapAndMessagesButtons(boolean disableLoadViewBtn) {
        // Header row carrying the recipient id, the load and the event listener so its buttons can
        // act on this load.
        mAdapterList.add(
                new HeaderButtonsDelegateAdapter.HeaderButtonsDataModel(
                        mLoad.getRecipientId(),
                        mLoad, listener, disableLoadViewBtn
                )
        );
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Text formatting">
    protected String getString(int stringResId) {
        return mResources.getString(stringResId);
    }

    private String getRecipientString(String recipientId, String recipientName) {
        // Puts the first argument before the second in parentheses; addRecipientField passes name
        // then id, so name Depot with id 42 gives "Depot (42)".
        return String.format("%s (%s)", recipientId, recipientName);
    }
    // </editor-fold>

    protected boolean isUILoadMetadata(String metadataKey) {
        // Null or empty keys are not treated as UI keys, so addLoadMetadata lists them like any
        // other entry.
        if (!TextUtils.isEmpty(metadataKey)) {
            // Keys matched here are kept out of the generic metadata list; LoadStatus gets its own
            // row from addLoadStatus.
            return "LoadStatus".equals(metadataKey)
                    || "CallNumber".equals(metadataKey)
                    || "NumberOfStops".equals(metadataKey)
                    || "HighValue".equals(metadataKey)
                    || "FreeFormLoad".equals(metadataKey)
                    || "FreeFormLoadSummary".equals(metadataKey)
                    || "ScanLoadNumber".equals(metadataKey)
                    || "FixedWidth".equals(metadataKey);
        }
        return false;
    }

    // </editor-fold>
}
