/*
 * Narrows a recipient's stored deliveries by a filter type and value when they are read from local
 * storage. Only getPersisted is overridden. The network fetch and storage update come from
 * GetDeliveriesByRecipientOperation, so the full unfiltered list is downloaded and stored, and the
 * filter applies only on the local read.
 */
package com.vellaria.transflonowplus.processor.operations.impl.load;

import android.content.Context;

import com.vellaria.transflonowplus.data.model.loads.LoadShortListModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.util.LogUtils;

/**
 * Operation used to load a filtered delivery list
 *
 */
public class GetFilteredDeliveriesOperation extends GetDeliveriesByRecipientOperation {

    private static final String TAG =
            LogUtils.makeLogTag(GetFilteredDeliveriesOperation.class);

    /**
     * Filter type, passed through unchanged to the provider query.
     */
    private final String mFilter;

    private final String mFilterValue;

    /**
     * Class constructor
     *
     * @param context           Context
     * @param recipientId       Recipient id
     * @param dataSource        Data source
     * @param filter            Filter type
     * @param filterValue       Filter value
     */
    public GetFilteredDeliveriesOperation(final Context context,
                                          final String recipientId,
                                          final String dataSource,
                                          final String filter,
                                          final String filterValue) {
        super(context, recipientId, dataSource);
        //----------------------------------------------------------------
        // Set the class variables
        //----------------------------------------------------------------
        mFilter = filter;
        mFilterValue = filterValue;
    }

    @Override
    protected LoadShortListModel getPersisted() throws JustThrowable {
        //----------------------------------------------------------------
        // Set the model
        //----------------------------------------------------------------
        final LoadShortListModel model = new LoadShortListModel();
        // The value is lowercased before querying, so "ABC" is looked up as "abc". Because
        // toLowerCase is called on it, the filter value must not be null.
        model.setDeliveries(mProviderHelper.getFilteredDeliveries(mRecipientId, mFilter, mFilterValue.toLowerCase()));

        return model;
    }
}
