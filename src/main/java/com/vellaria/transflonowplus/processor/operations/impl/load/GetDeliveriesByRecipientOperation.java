/*
 * Fetches the short-form delivery list for one recipient and mirrors it in local storage through
 * the CachedOperation hooks. doWork downloads and parses the list, updatePersisted stores the
 * deliveries under the recipient id, and getPersisted rebuilds a LoadShortListModel from what was
 * stored. The recipient id is protected so subclasses can reuse it for their own local queries.
 */
package com.vellaria.transflonowplus.processor.operations.impl.load;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.vellaria.transflonowplus.data.model.loads.LoadShortListModel;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.LoadsApi;
import com.vellaria.transflonowplus.processor.operations.base.CachedOperation;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Operation used to load deliveries of a specific recipient
 *
 */
public class GetDeliveriesByRecipientOperation extends CachedOperation<LoadShortListModel> {
    private static final String TAG = LogUtils.makeLogTag(GetDeliveriesByRecipientOperation.class);

    protected final String mRecipientId;

    /**
     * Class constructor
     *
     * @param context           Context
     * @param recipientId       Recipient id
     * @param dataSource        Data source
     */
    public GetDeliveriesByRecipientOperation(final Context context,
                                             final String recipientId, final String dataSource) {
        super(context, dataSource);
        //----------------------------------------------------------------
        // Set class variables
        //----------------------------------------------------------------
        mRecipientId = recipientId;
    }

    @Override
    protected void updatePersisted(final LoadShortListModel updated) throws JustThrowable {
        // Only getDeliveries() is passed on, so getPersisted can restore nothing but that list.
        mProviderHelper.persistDeliveriesByRecipient(mRecipientId, updated.getDeliveries());
    }

    @Override
    protected LoadShortListModel getPersisted() throws JustThrowable {
        LoadShortListModel model = new LoadShortListModel();
        model.setDeliveries(mProviderHelper.getDeliveriesByRecipient(mRecipientId));
        return model;
    }

    @Override
    protected LoadShortListModel doWork() throws JustThrowable {
        final String deliveriesResult = LoadsApi.getDeliveryByRecipient(mContext, mRecipientId);
        Log.d(TAG, "deliveriesResult" + deliveriesResult);
        final JsonHandler<LoadShortModel> jsonHandler = new JsonHandler<>();
        LoadShortListModel model = new LoadShortListModel();
        // An anonymous TypeToken subclass keeps the generic List<LoadShortModel> type, which a
        // plain class literal cannot express, so the JSON array is parsed into LoadShortModel
        // elements.
        Type listType = new TypeToken<List<LoadShortModel>>() {
        }.getType();
        // The raw cast bridges the handler's LoadShortModel type parameter to the list that the
        // parser returns for the array type.
        model.setDeliveries((List)
                jsonHandler.fromJsonString(deliveriesResult, listType));
        return model;
    }
}
